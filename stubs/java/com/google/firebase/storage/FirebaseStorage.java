// Stands in for Firebase Storage: objects are files under the app's files folder,
// firebase-storage/<reference path>, and their download URLs are file: URIs.
package com.google.firebase.storage;

import android.net.Uri;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    public StorageReference getReferenceFromUrl(String url) {
        return getReference().child(Uri.parse(url).getPath().substring(StorageReference.root().getPath().length()));
    }
}
