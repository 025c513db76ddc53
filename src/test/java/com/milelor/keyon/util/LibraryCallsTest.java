/*
 * Robolectric tests of ShareProviderLib, AssetsUtils.getJsonAsString and UserModel's map
 * conversion. install registers a fake share activity in Robolectric's package manager; the share
 * test then checks which targets the library lists and that shareFacebookApp starts an activity
 * only once the com.facebook.katana package is present. The second test compares an asset read
 * through AssetsUtils with the file on disk, and checks that UserModel survives toMap and fromMap
 * and that fromMap rejects bad maps.
 */
package com.milelor.keyon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageManager;

import com.milelor.keyon.R;
import com.milelor.keyon.TestSupport;
import com.milelor.keyon.model.UserModel;
import com.quickblox.sample.core.utils.AssetsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    /**
     * Fake apps are registered against this exact intent, so only a query that matches it finds
     * them.
     */
    private static final Intent SEND = new Intent(Intent.ACTION_SEND).setType("text/plain");

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * The activity name is the package plus ".Share", so "com.facebook.katana" gives
     * "com.facebook.katana.Share", which the test later expects as the started component.
     */
    private static void install(PackageManager pm, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        shadowOf(pm).addResolveInfoForIntent(SEND, info);
    }

    @Test
    public void shareTargetsSkipBlacklistAndFacebookShareNeedsTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageManager pm = activity.getPackageManager();
        install(pm, "com.whatsapp");
        install(pm, "com.android.bluetooth");
        // With the katana package not yet installed, shareFacebookApp returns false and starts
        // nothing.
        assertFalse(ShareProviderLib.shareFacebookApp(activity, "Hi"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        install(pm, "com.facebook.katana");
        ShareProviderLib lib = ShareProviderLib.getInstance();
        lib.init(activity);
        List<ResolveInfo> targets = lib.getResolveInfoList();
        // Of three installed packages only com.whatsapp is listed; com.android.bluetooth and
        // com.facebook.katana are left out. The second entry is not an app: it has no activityInfo
        // and carries the accepted label.
        assertEquals(2, targets.size());
        assertEquals("com.whatsapp", targets.get(0).activityInfo.packageName);
        assertNull(targets.get(1).activityInfo);
        assertEquals(R.string.accepted, targets.get(1).labelRes);

        assertTrue(ShareProviderLib.shareFacebookApp(activity, "Hi"));
        // The share is started for result with request code 1234. It carries the text as
        // EXTRA_TEXT and the stop_share string as EXTRA_SUBJECT.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1234, started.requestCode);
        assertEquals("com.facebook.katana.Share", started.intent.getComponent().getClassName());
        assertEquals("Hi", started.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.stop_share), started.intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void assetJsonAndUserMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String file = new String(Files.readAllBytes(Paths.get("src/main/assets/QA_KCP.html")),
                StandardCharsets.UTF_8);
        // The asset text must equal the file with every \n or \r\n removed, so "a\r\nb\n" reads
        // back as "ab".
        assertEquals(file.replaceAll("\r?\n", ""), AssetsUtils.getJsonAsString("QA_KCP.html", context));

        UserModel user = new UserModel();
        user.uid = "u1";
        user.email_address = "ann@mail.com";
        user.full_name = "Ann Lee";
        user.is_admin = "YES";
        Map<String, Object> map = user.toMap();
        // The round trip keeps uid, email and full name, and is_admin "YES" reads back as an
        // admin.
        UserModel back = UserModel.fromMap(map);
        assertEquals("u1", back.uid);
        assertEquals("ann@mail.com", back.email_address);
        assertEquals("Ann Lee", back.full_name);
        assertTrue(back.isAdmin());
        // The String "true" under fb_user_admin makes fromMap return null, so the admin flag must
        // be a Boolean. With a Boolean put back but fb_user_email removed, fromMap again returns
        // null.
        map.put("fb_user_admin", "true");
        assertNull(UserModel.fromMap(map));
        map.put("fb_user_admin", false);
        map.remove("fb_user_email");
        assertNull(UserModel.fromMap(map));
    }
}
