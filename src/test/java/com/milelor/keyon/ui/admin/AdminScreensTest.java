/*
 * Robolectric tests of the admin home's message and support screens, logout, and a few static
 * screens. setUp resets shared state and creates two customers and one admin. Messages are written
 * into per-customer threads in the message store, and the tests read back what the screens render.
 * Started activities are never launched by Robolectric, so each test builds the next activity from
 * the recorded intent.
 */
package com.milelor.keyon.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.milelor.keyon.Main3Activity;
import com.milelor.keyon.R;
import com.milelor.keyon.TestSupport;
import com.milelor.keyon.data.AppData;
import com.milelor.keyon.model.MessageModel;
import com.milelor.keyon.model.UserModel;
import com.milelor.keyon.quickbox.activities.SettingsActivity;
import com.milelor.keyon.ui.admin.menu.MenuActivity;
import com.milelor.keyon.ui.admin.message.SupportFragment;
import com.milelor.keyon.util.FirebaseUtil;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.model.QBUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdminScreensTest {
    /**
     * Uids of the three accounts from setUp; a customer's uid names that customer's message
     * thread.
     */
    private String mAnn;
    private String mBob;
    private String mBoss;

    @Before
    public void setUp() {
        TestSupport.reset();
        mAnn = TestSupport.createUser("ann@ex.com", "secret1", "Ann Lee", false);
        mBob = TestSupport.createUser("bob@ex.com", "secret3", "Bob Kim", false);
        mBoss = TestSupport.createUser("boss@ex.com", "secret2", "Boss", true);
    }

    /**
     * The uid picks the thread and the user model picks the writer. For example, say(mBob, "Boss",
     * "YES", ...) posts an admin reply into Bob's thread.
     */
    private static void say(String uid, String name, String isAdmin, String text) {
        UserModel user = new UserModel();
        user.full_name = name;
        user.is_admin = isAdmin;
        FirebaseUtil.getMessagesRef().child(uid).push().setValue(MessageModel.getInstance(user, text));
        TestSupport.idle();
    }

    // The row showing that text, laid out anew.
    private static TextView row(RecyclerView list, int id, String text) {
        // The list is laid out again on every call so rows written since the last call are
        // present. Rows are matched by text because their order is not asserted, and the missing
        // text becomes the failure message.
        TestSupport.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (text.contentEquals(view.getText())) return view;
        }
        throw new AssertionError(text);
    }

    @Test
    public void adminOpensCustomerThread() {
        say(mAnn, "Ann Lee", "NO", "Is my device ready?");
        AdminMainActivity admin = TestSupport.openTab(AdminMainActivity.class, 1);
        // Tab 1 is the message list; clicking a customer's thread row starts the chat activity.
        row(admin.findViewById(R.id.rcl_message), R.id.tv_name, "Ann Lee").performClick();
        Activity chat = Robolectric.buildActivity(com.milelor.keyon.ui.chat.ChatActivity.class,
                shadowOf(admin).getNextStartedActivity()).setup().get();
        // Idling lets the chat load the thread before the customer's message is looked up in it.
        TestSupport.idle();
        row(chat.findViewById(R.id.rcl_main), R.id.tv_message, "Is my device ready?");
    }

    @Test
    public void adminHomeKeepsTheUserWhenItsNodeGoes() {
        TestSupport.openTab(AdminMainActivity.class, 0);
        // The admin's user node is deleted after the home is open, yet the global user keeps the
        // name already loaded.
        FirebaseUtil.getUsersRef().child(mBoss).setValue(null);
        TestSupport.idle();
        assertEquals("Boss", AppData.user.full_name);
    }

    @Test
    public void threadIsRedWhileTheCustomerWroteLast() {
        say(mAnn, "Ann Lee", "NO", "Hello?");
        say(mBob, "Bob Kim", "NO", "Hi");
        // Trace: Ann's thread ends with her own message, so it is red. Bob's ends with an admin
        // reply, so it is blue. The two later writes swap which side wrote last, and the colours
        // swap with them.
        say(mBob, "Boss", "YES", "How can we help?");
        RecyclerView threads = TestSupport.openTab(AdminMainActivity.class, 1).findViewById(R.id.rcl_message);
        assertEquals(Color.RED, row(threads, R.id.tv_name, "Ann Lee").getCurrentTextColor());
        assertEquals(Color.BLUE, row(threads, R.id.tv_name, "Bob Kim").getCurrentTextColor());
        say(mAnn, "Boss", "YES", "Yes?");
        say(mBob, "Bob Kim", "NO", "It is broken");
        assertEquals(Color.BLUE, row(threads, R.id.tv_name, "Ann Lee").getCurrentTextColor());
        assertEquals(Color.RED, row(threads, R.id.tv_name, "Bob Kim").getCurrentTextColor());
    }

    @Test
    public void logoutForgetsTheUserAndReturnsToLogin() {
        // A saved QuickBlox user gives logout something to clear, which hasQbUser later checks.
        QBUser user = new QBUser();
        user.setLogin("boss");
        user.setPassword("secret22");
        SharedPrefsHelper.getInstance().saveQbUser(user);
        AdminMainActivity admin = TestSupport.openTab(AdminMainActivity.class, 0);
        ((Toolbar) admin.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_toolbar_logout, 0);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(admin).getNextStartedActivity()).setup().get();
        Intent service = shadowOf(settings.getApplication()).getNextStartedService();
        // The call service receives command 2 in its extra; the test checks only the value, not
        // its meaning.
        assertEquals(".quickbox.services.CallService", service.getComponent().getShortClassName());
        assertEquals(2, service.getIntExtra("command_for_service", 0));
        assertFalse(SharedPrefsHelper.getInstance().hasQbUser());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(".ui.login.LoginActivity", login.getComponent().getShortClassName());
        // The login screen starts in a new task with the old one cleared, so back cannot return to
        // the admin screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void staticScreensOpenAndMain3GoesBack() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ViewGroup content = menu.findViewById(android.R.id.content);
        // The menu screen's content holds one text view. Adding the support fragment to the same
        // container appends its view as the second child.
        assertEquals("Admin menu", ((TextView) content.getChildAt(0)).getText().toString());
        menu.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SupportFragment()).commitNow();
        assertTrue(((TextView) content.getChildAt(1)).getText().toString().startsWith("Need help?"));

        // With Main3Activity as task root, clicking the second child of its layout starts
        // MainActivity; otherwise nothing is started. The activity finishes in both cases.
        for (boolean root : new boolean[]{true, false}) {
            Main3Activity main3 = Robolectric.buildActivity(Main3Activity.class).setup().get();
            shadowOf(main3).setIsTaskRoot(root);
            content = main3.findViewById(android.R.id.content);
            ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
            Intent next = shadowOf(main3).getNextStartedActivity();
            assertEquals(root ? ".ui.main.MainActivity" : null, next == null ? null : next.getComponent().getShortClassName());
            assertTrue(main3.isFinishing());
        }
    }
}
