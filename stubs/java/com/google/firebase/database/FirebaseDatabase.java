// Stands in for Firebase Realtime Database: one tree of data for the process, kept as Gson JSON
// (never changed in place, so a snapshot keeps what it saw); listeners are called on the main looper.
package com.google.firebase.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    static final Gson GSON = new Gson();
    // Push keys are the time in ms in this alphabet, which sorts the same way as the characters.
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static FirebaseDatabase instance;

    private final Context app = FirebaseInitProvider.context;
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();
    private JsonElement root;

    public static FirebaseDatabase getInstance() {
        // A newly started application (process) begins with an empty tree.
        if (instance == null || instance.app != FirebaseInitProvider.context) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static String pushKey() {
        long time = lastPushTime = Math.max(lastPushTime + 1, System.currentTimeMillis());
        char[] key = new char[8];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        return new String(key);
    }

    void set(String path, JsonElement value) {
        JsonElement old = root;
        root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
        for (Map.Entry<String, ValueEventListener> entry : listeners) {
            if (!Objects.equals(get(old, entry.getKey()), get(root, entry.getKey()))) {
                post(entry.getKey(), entry.getValue());
            }
        }
    }

    void listen(String path, ValueEventListener listener, boolean keep) {
        if (keep) {
            listeners.add(new AbstractMap.SimpleEntry<>(path, listener));
        }
        post(path, listener);
    }

    void unlisten(String path, ValueEventListener listener) {
        listeners.remove(new AbstractMap.SimpleEntry<>(path, listener));
    }

    private void post(String path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(get(root, path));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    private static JsonElement get(JsonElement node, String path) {
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        return node;
    }

    // Returns a copy of node with value at keys[i..]; a null or empty node is removed.
    private static JsonElement put(JsonElement node, String[] keys, int i, JsonElement value) {
        if (i == keys.length) {
            return value == null || value.isJsonNull() || value.isJsonObject() && value.getAsJsonObject().size() == 0 ? null : value;
        }
        JsonObject copy = new JsonObject();
        if (node != null && node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), entry.getValue());
            }
        }
        JsonElement child = put(copy.remove(keys[i]), keys, i + 1, value);
        if (child != null) {
            copy.add(keys[i], child);
        }
        return copy.size() == 0 ? null : copy;
    }
}
