// Stands in for Firebase Realtime Database's DataSnapshot: a node of the stored JSON tree,
// turned back into the app's classes by Gson.
package com.google.firebase.database;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DataSnapshot {

    private final JsonElement node;

    DataSnapshot(JsonElement node) {
        this.node = node;
    }

    public boolean hasChildren() {
        return node != null && node.isJsonObject() && node.getAsJsonObject().size() > 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (hasChildren()) {
            for (String key : new TreeSet<>(node.getAsJsonObject().keySet())) {
                children.add(new DataSnapshot(node.getAsJsonObject().get(key)));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return node == null ? null : FirebaseDatabase.GSON.fromJson(node, valueType);
    }
}
