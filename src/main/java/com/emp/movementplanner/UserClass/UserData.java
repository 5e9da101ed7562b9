/*
 * A profile record that Firebase maps through its no-argument constructor and getter/setter pairs,
 * plus two static hash helpers. hash(password) draws a fresh random salt and passes its Base64
 * text to hash(password, salt). That method runs PBKDF2 and returns the salt text, a colon and the
 * Base64 hash. To check a password, split the stored string at ':' and call hash(candidate, salt);
 * an equal string means the same password.
 */
package com.emp.movementplanner.UserClass;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Profile of one user, stored under "User Details/<User_ID>". The password is kept only as
 * hash(password).
 */
public class UserData {

    private String name;
    private String phone;
    private String password;
    private String id;
    private String auth_id;
    private String image_URI;
    private boolean isfborgmail;

    public UserData() {
        //Default Constructor
    }

    public UserData(String name, String phone, String password, String id, String auth_id, String image_URI, boolean isfborgmail) {
        this.name = name;
        this.phone = phone;
        this.password = password;
        this.id = id;
        this.auth_id = auth_id;
        this.image_URI = image_URI;
        this.isfborgmail = isfborgmail;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuth_id() {
        return auth_id;
    }

    public void setAuth_id(String auth_id) {
        this.auth_id = auth_id;
    }

    public String getImage_URI() {
        return image_URI;
    }

    public void setImage_URI(String image_URI) {
        this.image_URI = image_URI;
    }

    public boolean getIsfborgmail() {
        return isfborgmail;
    }

    public void setIsfborgmail(boolean isfborgmail) {
        this.isfborgmail = isfborgmail;
    }

    /** A new random salt and the PBKDF2 hash of the password with it, as "salt:hash". */
    public static String hash(String password) {
        // 16 random bytes are 24 Base64 characters.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // The salt goes in as text and is decoded again in the overload, so new hashes and later
        // checks take the same path.
        return hash(password, Base64.encodeToString(salt, Base64.NO_WRAP));
    }

    public static String hash(String password, String salt) {
        try {
            // 10000 iterations; the length 256 is in bits, so the key is 32 bytes, which is 44
            // Base64 characters. With the 24-character salt and the colon, the stored string is 69
            // characters long.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            // NO_WRAP keeps line breaks out of both halves, so splitting at the single ':' is
            // exact.
            return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Thrown if the algorithm is missing or the spec is refused. A salt that is not valid
            // Base64 fails earlier, in Base64.decode, with IllegalArgumentException.
            throw new IllegalStateException(e);
        }
    }
}
