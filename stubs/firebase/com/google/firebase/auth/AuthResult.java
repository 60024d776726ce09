/* Stand-in for Firebase Authentication's sign-in result, which is not served here. */
package com.google.firebase.auth;

/**
 * Empty, where Firebase's AuthResult offers getUser().
 */
public class AuthResult {
}
