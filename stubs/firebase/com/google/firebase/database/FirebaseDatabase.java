/* Stand-in for Firebase Realtime Database, which is not served here: values kept in memory by path for this process. */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    /**
     * Firebase's FirebaseDatabase has no such public field.
     */
    public final Map<String, Object> values = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(values, "");
    }
}
