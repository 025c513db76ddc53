/*
 * Boots the app under Robolectric and checks three things: the manifest's application is App, the
 * launcher intent targets LoginActivity, and the email, password and login views are visible once
 * that activity is built and resumed. With the keyon.show system property set, the test also walks
 * the view tree printing each text and renders the window into a PNG.
 */
package com.milelor.keyon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelor.keyon.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: App from the manifest, then its launcher activity built and resumed as a device does.
 * Run alone with -Dkeyon.show=true (README) it also prints the screen's texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsLoginFields() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The launch intent is resolved from the merged manifest, so this fails if another
        // activity becomes the launcher.
        Intent launch = pm.getLaunchIntentForPackage("com.milelor.keyon");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup runs create, start, post-create, resume and visible, so the views are laid out and
        // have sizes for the drawing below.
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edt_email).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edt_password).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());

        // Boolean.getBoolean is true only when the system property equals "true", ignoring case.
        if (Boolean.getBoolean("keyon.show")) {
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView, EditText included, prints its hint in brackets instead of its
            // text.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            // Depth-first walk: children are printed in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
