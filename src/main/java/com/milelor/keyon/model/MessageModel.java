/*
 * Chat message record with string fields; getInstance fills one from a UserModel, the given text
 * and the current local time.
 */
package com.milelor.keyon.model;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageModel {

    public String email;
    public String is_admin;
    public String message;
    public String send_date;
    public String user_name;

    public MessageModel() {

    }

    public boolean isAdmin() {
        // The admin flag here is lowercase "yes", unlike UserModel's "YES"; getInstance translates
        // between the two.
        return TextUtils.equals(this.is_admin, "yes");
    }

    public static MessageModel getInstance(UserModel userModel,
                                           String message) {
        MessageModel messageModel = new MessageModel();
        messageModel.email = userModel.email_address;
        messageModel.is_admin = userModel.isAdmin() ? "yes" : "no";
        messageModel.message = message;
        messageModel.send_date = getCurrentDate();
        messageModel.user_name = userModel.full_name;

        return messageModel;
    }

    private static String getCurrentDate() {
        // Produces a 14-digit timestamp in device-local time, year first, so strings sort in time
        // order within one time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
                Locale.getDefault());
        return sdf.format(new Date());
    }

    @Override
    public String toString() {
        return "MessageModel{" +
                "message='" + message + '\'' +
                '}';
    }
}
