// Stands in for Firebase Realtime Database's DatabaseReference: a path in the process's tree.
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Keys aren't validated here, while Firebase rejects ones with '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        String child = path;
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                child = child.isEmpty() ? key : child + "/" + key;
            }
        }
        return new DatabaseReference(database, child);
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Returns nothing here, while Firebase returns a Task.
     */
    public void setValue(Object value) {
        database.set(path, value == null ? null : FirebaseDatabase.GSON.toJsonTree(value));
    }

    public void removeValue() {
        setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }
}
