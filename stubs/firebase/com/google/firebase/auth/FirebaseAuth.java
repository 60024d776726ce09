/* Stand-in for Firebase Authentication, which is not served here: accounts live in memory for this process. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /* a new account signs its user in; an email that has one already fails */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Fails with IllegalStateException, where Firebase uses
        // FirebaseAuthUserCollisionException, and checks no password strength.
        if (users.containsKey(email))
            return Tasks.forException(new IllegalStateException("The email address is already in use"));
        passwords.put(email, password);
        users.put(email, new FirebaseUser(UUID.randomUUID().toString()));
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // Fails with IllegalArgumentException, where Firebase uses
        // FirebaseAuthInvalidUserException or FirebaseAuthInvalidCredentialsException.
        if (!users.containsKey(email) || !passwords.get(email).equals(password))
            return Tasks.forException(new IllegalArgumentException("Wrong email or password"));
        currentUser = users.get(email);
        return Tasks.forResult(new AuthResult());
    }

    public void signOut() {
        currentUser = null;
    }
}
