package com.milelor.keyon.quickbox.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.milelor.keyon.quickbox.services.CallService;
import com.milelor.keyon.ui.login.LoginActivity;
import com.quickblox.sample.core.utils.SharedPrefsHelper;

/**
 * The screen behind "logout": logs out of chat and Firebase, forgets the saved call user and
 * returns to the login screen. It shows nothing itself.
 */
public class SettingsActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallService.logout(this);
        // Without a saved call user, App does not log in to chat on the next launch.
        SharedPrefsHelper.getInstance().clear();
        FirebaseAuth.getInstance().signOut();
        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task drops every earlier screen, so Back from login cannot return to a
        // signed-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
