/*
 * Keeps the signed-in call user in a private preferences file, writing every value as a string and
 * parsing the id back to an integer on read. getInstance hands out one shared instance. Each call
 * fetches the preferences again from the application instance, so QuickBoxApp must already have
 * been created.
 */
package com.quickblox.sample.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quickblox.sample.groupchatwebrtc.QuickBoxApp;
import com.quickblox.users.model.QBUser;

/**
 * The app's saved values, among them the call user of the last sign-in.
 */
public class SharedPrefsHelper {

    private static final String SHARED_PREFS_NAME = "qb";
    private static final String QB_USER_ID = "qb_user_id";
    private static final String QB_USER_LOGIN = "qb_user_login";
    private static final String QB_USER_PASSWORD = "qb_user_password";
    private static final String QB_USER_FULL_NAME = "qb_user_full_name";

    private static SharedPrefsHelper sInstance;

    private SharedPreferences prefs() {
        return QuickBoxApp.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefsHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPrefsHelper();
        }
        return sInstance;
    }

    public void save(String key, Object value) {
        // String.valueOf turns an Integer id 42 into "42". apply writes in the background, so the
        // call returns before the disk write finishes.
        prefs().edit().putString(key, String.valueOf(value)).apply();
    }

    public void saveQbUser(QBUser qbUser) {
        save(QB_USER_ID, qbUser.getId());
        save(QB_USER_LOGIN, qbUser.getLogin());
        save(QB_USER_PASSWORD, qbUser.getPassword());
        save(QB_USER_FULL_NAME, qbUser.getFullName());
    }

    public QBUser getQbUser() {
        QBUser user = new QBUser();
        // A missing id reads as the default "0" and gives id 0.
        user.setId(Integer.valueOf(prefs().getString(QB_USER_ID, "0")));
        user.setLogin(prefs().getString(QB_USER_LOGIN, null));
        user.setPassword(prefs().getString(QB_USER_PASSWORD, null));
        user.setFullName(prefs().getString(QB_USER_FULL_NAME, null));
        return user;
    }

    public boolean hasQbUser() {
        // Only the login and the password decide whether a user counts as saved; the id and the
        // full name are not checked.
        return prefs().contains(QB_USER_LOGIN) && prefs().contains(QB_USER_PASSWORD);
    }

    public void clear() {
        prefs().edit().clear().apply();
    }
}
