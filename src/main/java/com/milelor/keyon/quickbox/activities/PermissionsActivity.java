/*
 * A passing screen that asks for runtime permissions and closes as soon as the system answers,
 * whatever the answer. Callers pass a list of permission names, and the audio-only flag replaces
 * that list with just RECORD_AUDIO.
 */
package com.milelor.keyon.quickbox.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for the microphone, and the camera unless only audio is needed, then closes.
 */
public class PermissionsActivity extends AppCompatActivity {

    private static final int PERMISSION_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "extra_permissions";
    private static final String EXTRA_CHECK_ONLY_AUDIO = "extra_check_only_audio";

    /**
     * permissions travels as a string array extra and is ignored when checkOnlyAudio is true.
     */
    public static void startActivity(Activity activity, boolean checkOnlyAudio, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_CHECK_ONLY_AUDIO, checkOnlyAudio);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is made only on a fresh start, so a recreated screen does not issue a second
        // request while the first is still pending.
        if (savedInstanceState == null) {
            String[] permissions = getIntent().getBooleanExtra(EXTRA_CHECK_ONLY_AUDIO, false)
                    ? new String[]{Manifest.permission.RECORD_AUDIO}
                    : getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grants and denials are not inspected here; the screen closes in both cases, so the
        // caller must check the permissions itself.
        finish();
    }
}
