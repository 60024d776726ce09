/* Stand-in for Firebase Realtime Database's reference, which is not served here: a path in FirebaseDatabase's values. */
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference {
    private final Map<String, Object> values;
    private final String path;

    DatabaseReference(Map<String, Object> values, String path) {
        this.values = values;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(values, path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * Returns void, where Firebase's setValue returns a Task<Void>.
     */
    public void setValue(Object value) {
        values.put(path, value);
    }
}
