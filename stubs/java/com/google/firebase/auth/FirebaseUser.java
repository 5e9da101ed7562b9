// Stands in for Firebase Authentication's FirebaseUser: a user signed in by phone, with a uid
// and neither e-mail nor photo.
package com.google.firebase.auth;

import android.net.Uri;

import java.io.Serializable;

public class FirebaseUser implements Serializable {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
