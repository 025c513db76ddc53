/*
 * Screen with a single click handler that closes it, first opening MainActivity when this activity
 * is the last one in its task.
 */
package com.milelor.keyon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.milelor.keyon.ui.main.MainActivity;

public class Main3Activity extends AppCompatActivity {
    private static final String TAG = "Main3Activity";

    public static void start(Context context) {
        Log.e(TAG, "start: ");
        context.startActivity(new Intent(context, Main3Activity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
    }

    public void onClick(View view) {
        // isTaskRoot is true when nothing lies beneath this activity in its task, so finishing
        // alone would leave no screen behind; MainActivity is started first in that case.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
