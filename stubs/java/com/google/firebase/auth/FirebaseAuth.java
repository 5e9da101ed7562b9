// Stands in for Firebase Authentication: signing in makes a new user with a fresh uid, who stays
// the current user of the process; the Task completes on the main looper.
package com.google.firebase.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Context app = FirebaseInitProvider.context;
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        // A newly started application (process) begins signed out.
        if (instance == null || instance.app != FirebaseInitProvider.context) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            currentUser = new FirebaseUser(UUID.randomUUID().toString());
            source.setResult(new AuthResult(currentUser));
        });
        return source.getTask();
    }
}
