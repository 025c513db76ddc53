/*
 * User profile record, with conversion to and from a map using fb_user_ keys that carries only id,
 * email, full name and admin flag.
 */
package com.milelor.keyon.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class UserModel {

    public String balance;
    public String dialingCode;
    public String email_address;
    public String full_name;
    public String is_admin; // YES, NO
    public String nationality;
    public String phone;
    public String username;

    public String uid;

    public UserModel() {

    }

    public boolean isAdmin() {
        // Case-sensitive: only exactly "YES" counts, so "yes" or null gives false.
        return TextUtils.equals(is_admin, "YES");
    }

    public Map<String, Object> toMap() {
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("fb_user_id", this.uid);
        objectMap.put("fb_user_email", this.email_address);
        objectMap.put("fb_user_full_name", this.full_name);
        // Stored as a Boolean, not as the YES/NO string.
        objectMap.put("fb_user_admin", isAdmin());

        return objectMap;
    }

    public static UserModel fromMap(Map<String, Object> objectMap) {
        UserModel userModel = new UserModel();
        // Any missing key, or an admin value that is not a Boolean, throws inside this try and
        // makes the method return null rather than a partial user. Balance, phone and other fields
        // not in the map stay null, so toMap followed by fromMap keeps only the four mapped
        // fields.
        try {
            userModel.uid = objectMap.get("fb_user_id").toString();
            userModel.email_address = objectMap.get("fb_user_email").toString();
            userModel.full_name = objectMap.get("fb_user_full_name").toString();
            Object isAdmin = objectMap.get("fb_user_admin");
            userModel.is_admin = (Boolean) isAdmin ? "YES" : "NO";

            return userModel;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String toString() {
        return "UserModel{" +
                "balance='" + balance + '\'' +
                ", dialingCode='" + dialingCode + '\'' +
                ", email_address='" + email_address + '\'' +
                ", full_name='" + full_name + '\'' +
                ", is_admin='" + is_admin + '\'' +
                ", nationality='" + nationality + '\'' +
                ", phone='" + phone + '\'' +
                ", username='" + username + '\'' +
                ", uid='" + uid +
                '\'' +
                '}';
    }
}
