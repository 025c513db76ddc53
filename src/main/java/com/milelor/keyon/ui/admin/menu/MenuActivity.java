/*
 * A plain activity whose onCreate calls the superclass first, as Android requires, and then only
 * sets activity_menu as its content view.
 */
package com.milelor.keyon.ui.admin.menu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.milelor.keyon.R;

public class MenuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
    }
}
