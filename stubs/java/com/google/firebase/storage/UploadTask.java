// Stands in for Firebase Storage's UploadTask; here putFile returns a plain Task and this class
// only names the upload's result type.
package com.google.firebase.storage;

public class UploadTask {

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
