/*
 * Wraps the private "Login Status" preferences file. WriteLoginStatus saves all three values in
 * one edit, and each getter reads one back, giving null when nothing is saved, as after
 * remove_prefs.
 */
package com.emp.movementplanner.SharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the saved login: the user's name, photo link and database id.
 */
public class SharedPreference {

    private SharedPreferences sharedPreferences;

    public SharedPreference(Context context) {
        sharedPreferences = context.getSharedPreferences("Login Status", Context.MODE_PRIVATE);
    }

    public void WriteLoginStatus(String name, String image, String uid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("User Name", name);
        editor.putString("User Image", image);
        editor.putString("U_ID", uid);
        // apply writes to disk in the background, but reads through this SharedPreferences see the
        // new values at once.
        editor.apply();
    }

    public String get_userid() {
        return sharedPreferences.getString("User Name", null);
    }

    public String get_image() {
        return sharedPreferences.getString("User Image", null);
    }

    public String get_uid() {
        return sharedPreferences.getString("U_ID", null);
    }

    public void remove_prefs() {
        // Clears every key in this file, so all three getters return null afterwards.
        sharedPreferences.edit().clear().apply();
    }
}
