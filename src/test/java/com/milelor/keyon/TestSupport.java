package com.milelor.keyon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.milelor.keyon.data.AppData;
import com.milelor.keyon.model.UserModel;
import com.milelor.keyon.util.FirebaseUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;

import javax.mail.internet.MimeMessage;

/** Shared by the tests: a clean in-memory backend, accounts, a local SMTP server, the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Forgets all stored data, accounts, the signed-in user and sticky events. */
    public static void reset() {
        // Both stores are wiped, so accounts and data never leak from one test into the next.
        FirebaseDatabase.clearForTest();
        FirebaseAuth.clearForTest();
        // This static profile is cleared by hand, because the backend reset does not touch it.
        AppData.user = null;
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Runs everything posted to the main looper (Task listeners, database callbacks). */
    public static void idle() {
        // This runs only tasks already due; delayed tasks still wait for their time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds a home activity and selects one of its main tabs. */
    public static <T extends Activity> T openTab(Class<T> home, int tab) {
        T activity = Robolectric.buildActivity(home).setup().get();
        // Start-up listeners finish before the tab is chosen.
        idle();
        ((TabLayout) activity.findViewById(R.id.tab_main)).getTabAt(tab).select();
        idle();
        return activity;
    }

    /** Lays a list out so its rows exist. */
    public static void layout(View list) {
        // Zero specs mean UNSPECIFIED, so the list measures to its content; the fixed 1000 by 2000
        // box then places its rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    /** Creates an account with its users/{uid} profile; the account stays signed in. Returns the uid. */
    public static String createUser(String email, String password, String fullName, boolean admin) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        // Creating the account signs it in, so the uid is read from the current user once the task
        // has run.
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserModel user = new UserModel();
        user.email_address = email;
        user.full_name = fullName;
        user.username = fullName;
        user.phone = "0123456789";
        user.balance = "100";
        user.is_admin = admin ? "YES" : "NO";
        FirebaseUtil.getUsersRef().child(uid).setValue(user);
        idle();
        return uid;
    }

    /** A local SMTP server; GMailSender is pointed at it through its host and port setting. */
    public static GreenMail startMail() {
        // Port 0 picks a free port, and the real one is read back after start.
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        // These are set after start, since only then is the port known.
        System.setProperty("keyon.smtp.host", "127.0.0.1");
        System.setProperty("keyon.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        return mail;
    }

    /** Waits for the mails sent on background threads; returns what arrived. */
    public static MimeMessage[] awaitMail(GreenMail mail, int count) throws InterruptedException {
        // Polls at most 100 times at 100 ms, about 10 seconds, then returns whatever arrived; the
        // caller checks the count.
        for (int i = 0; i < 100 && mail.getReceivedMessages().length < count; i++) {
            Thread.sleep(100);
        }
        return mail.getReceivedMessages();
    }
}
