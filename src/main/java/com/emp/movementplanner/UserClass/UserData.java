package com.emp.movementplanner.UserClass;

/**
 * Profile of one user, stored under "User Details/<User_ID>".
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
}
