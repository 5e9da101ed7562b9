// Stands in for Firebase Storage's StorageReference: a path under the app's firebase-storage
// folder; each call completes its Task from a message posted to the main looper.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    static File root() {
        return new File(FirebaseInitProvider.context.getFilesDir(), "firebase-storage");
    }

    public StorageReference child(String pathString) {
        // A name may itself be a file path; its slashes just make more folders.
        String child = path;
        for (String name : pathString.split("/")) {
            if (!name.isEmpty()) {
                child = child.isEmpty() ? name : child + "/" + name;
            }
        }
        return new StorageReference(child);
    }

    public String getPath() {
        return "/" + path;
    }

    public Task<UploadTask.TaskSnapshot> putFile(final Uri uri) {
        // The copy runs on the main thread when the posted message is handled, unlike Firebase,
        // which transfers data on its own background threads.
        return later(() -> {
            File file = new File(root(), path);
            file.getParentFile().mkdirs();
            try (InputStream in = FirebaseInitProvider.context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            return new UploadTask.TaskSnapshot();
        });
    }

    public Task<Uri> getDownloadUrl() {
        return later(() -> {
            File file = new File(root(), path);
            if (!file.exists()) {
                // A missing file fails with FileNotFoundException, where Firebase fails with a
                // StorageException.
                throw new FileNotFoundException(path);
            }
            return Uri.fromFile(file);
        });
    }

    public Task<Void> delete() {
        return later(() -> {
            if (!new File(root(), path).delete()) {
                throw new FileNotFoundException(path);
            }
            return null;
        });
    }

    private static <T> Task<T> later(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
