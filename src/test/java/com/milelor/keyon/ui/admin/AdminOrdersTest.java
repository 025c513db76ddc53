/*
 * Robolectric tests of the admin side of the order workflow. Each test resets shared test state,
 * starts a mail server, and creates one customer and one admin account. Orders are written
 * straight to the order store through the model path a booking uses. The tests then drive the
 * admin home's order tabs and the preview screen, where a decision sends mail and disables both
 * decision buttons. The helpers share the global AppData.user: order() replaces it with the
 * customer, and preview() then flags that same object as admin, so preview() must follow an
 * order() call.
 */
package com.milelor.keyon.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.milelor.keyon.R;
import com.milelor.keyon.TestSupport;
import com.milelor.keyon.data.AppData;
import com.milelor.keyon.model.BookModel;
import com.milelor.keyon.model.OrderModel;
import com.milelor.keyon.model.UserModel;
import com.milelor.keyon.ui.admin.preview.AdminPreviewActivity;
import com.milelor.keyon.util.FirebaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class AdminOrdersTest {
    /**
     * Mail server started fresh for every test and stopped in tearDown, so each test sees only the
     * mail its own decisions send.
     */
    private GreenMail mMail;
    /**
     * Uid returned by createUser for the customer; every order written by order() is owned by it.
     */
    private String mCustomer;

    @Before
    public void setUp() {
        TestSupport.reset();
        mMail = TestSupport.startMail();
        mCustomer = TestSupport.createUser("ann@ex.com", "secret1", "Ann Lee", false);
        TestSupport.createUser("boss@ex.com", "secret2", "Boss", true);
    }

    @After
    public void tearDown() {
        mMail.stop();
    }

    // Stored as BookPreviewFragment stores a booking, then given the status.
    private OrderModel order(String name, int payType, String status) {
        // The order is built while the global user holds the customer's uid and name, and the user
        // is left in place afterwards because preview() writes to it.
        AppData.user = new UserModel();
        AppData.user.uid = mCustomer;
        AppData.user.full_name = name;
        BookModel book = new BookModel();
        book.duration = "01/06/2024 - 05/06/2024";
        book.receiveType = 1;
        book.returnType = 1;
        book.payType = payType;
        OrderModel order = OrderModel.fromBookModel(RuntimeEnvironment.getApplication(), book);
        order.status = status;
        // push() makes a new unique key and the order is stored under it; the idle step lets the
        // write and any listeners settle before the key is copied onto the returned object, which
        // is what preview() passes on.
        String key = FirebaseUtil.getOrderRef().push().getKey();
        FirebaseUtil.getOrderRef().child(key).setValue(order);
        TestSupport.idle();
        order.orderId = key;
        return order;
    }

    private static RecyclerView list(AdminMainActivity admin, int tab) {
        // The orders screen is the admin home's first fragment. Selecting a status tab and idling
        // lets its child fragment exist at the same index as the tab. The forced layout pass is
        // what gives the list child rows for getChildAt.
        Fragment orders = admin.getSupportFragmentManager().getFragments().get(0);
        ((TabLayout) orders.getView().findViewById(R.id.tab_order)).getTabAt(tab).select();
        TestSupport.idle();
        RecyclerView list = orders.getChildFragmentManager().getFragments().get(tab).getView().findViewById(R.id.rcl_order);
        TestSupport.layout(list);
        return list;
    }

    private static AdminPreviewActivity preview(OrderModel order) {
        // Flags the global user as admin before the screen is built, and passes the order under
        // the "book" extra as the list click would.
        AppData.user.is_admin = "YES";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminPreviewActivity.class);
        return Robolectric.buildActivity(AdminPreviewActivity.class, intent.putExtra("book", order)).setup().get();
    }

    /**
     * A decided order shows its status text, and both the confirm and the reject button are
     * disabled.
     */
    private static void assertLocked(AdminPreviewActivity preview, String status) {
        assertEquals(status, ((TextView) preview.findViewById(R.id.tv_status)).getText().toString());
        assertFalse(preview.findViewById(R.id.tv_confirm).isEnabled());
        assertFalse(preview.findViewById(R.id.tv_reject).isEnabled());
    }

    // Decides, then returns the mail: one message to the desk and the customer (a copy each).
    private String decide(AdminPreviewActivity preview, int button) throws Exception {
        // awaitMail waits for one message, but the server holds one copy per recipient, so two
        // arrive. Purging afterwards keeps a second decide() in the same test from counting this
        // decision's mail. Recipient index 1 is the customer.
        preview.findViewById(button).performClick();
        TestSupport.idle();
        MimeMessage[] mails = TestSupport.awaitMail(mMail, 1);
        mMail.purgeEmailFromAllMailboxes();
        assertEquals(2, mails.length);
        assertEquals("ann@ex.com", mails[0].getAllRecipients()[1].toString());
        return (String) mails[0].getContent();
    }

    @Test
    public void adminHomeHasFourTabs() {
        AdminMainActivity admin = TestSupport.openTab(AdminMainActivity.class, 0);
        TabLayout tabs = admin.findViewById(R.id.tab_main);
        String[] titles = {"Orders", "Messages", "Support", "Item declare"};
        assertEquals(4, tabs.getTabCount());
        assertEquals("Orders", ((Toolbar) admin.findViewById(R.id.toolbar)).getTitle());
        for (int i = 0; i < 4; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_title);
            assertEquals(titles[i], title.getText().toString());
        }
        tabs.getTabAt(3).select();
        TestSupport.idle();
        assertEquals("Item declare", ((Toolbar) admin.findViewById(R.id.toolbar)).getTitle());
        // The fourth tab's fragment view is itself a TextView; the check only asks that it shows
        // some text.
        assertTrue(((TextView) admin.getSupportFragmentManager().getFragments().get(3).getView()).length() > 0);
    }

    @Test
    public void adminConfirmsPendingOrder() throws Exception {
        // payType 1 is the payment type whose confirmation mail must carry the bank details
        // checked below.
        order("Ann Lee", 1, "Pending");
        AdminMainActivity admin = TestSupport.openTab(AdminMainActivity.class, 0);
        RecyclerView pending = list(admin, 0);
        // The click only records the start intent. The preview is then built by hand from that
        // intent, because Robolectric does not launch activities itself.
        pending.getChildAt(0).performClick();
        Intent started = shadowOf(admin).getNextStartedActivity();
        AdminPreviewActivity preview = Robolectric.buildActivity(AdminPreviewActivity.class, started).setup().get();
        String mail = decide(preview, R.id.tv_confirm);
        assertTrue(mail, mail.contains("<b>Confirmed</b>") && mail.contains("Woori Bank"));
        assertLocked(preview, "Confirmed");
        assertEquals(preview.getResources().getColor(R.color.color_gray_500),
                ((TextView) preview.findViewById(R.id.tv_reject)).getCurrentTextColor());

        // Back finishes the preview with a result. receiveResult replays that result into the
        // admin home, and idling 300 ms of main-looper time lets the delayed reload run. The order
        // then leaves the pending tab (0) and appears in the confirmed tab (1).
        preview.onBackPressed();
        shadowOf(admin).receiveResult(started, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, pending.getAdapter().getItemCount());
        assertEquals(1, list(admin, 1).getAdapter().getItemCount());
    }

    @Test
    public void statusTabsListOnlyTheirOrdersInTheirColour() {
        // Four orders with payType 0 and different statuses. Rows keep insertion order, so the
        // pending tab lists Ann Lee before Dan Cho.
        order("Ann Lee", 0, "Pending");
        order("Bob Kim", 0, "Confirmed");
        order("Cat Park", 0, "Rejected");
        order("Dan Cho", 0, "Pending");
        AdminMainActivity admin = TestSupport.openTab(AdminMainActivity.class, 0);
        String[][] names = {{"Ann Lee", "Dan Cho"}, {"Bob Kim"}, {"Cat Park"}};
        // Index matches the tab: pending names red, confirmed blue, rejected gray.
        int[] colours = {Color.RED, Color.BLUE, Color.GRAY};
        for (int tab = 0; tab < 3; tab++) {
            RecyclerView list = list(admin, tab);
            assertEquals(names[tab].length, list.getAdapter().getItemCount());
            for (int i = 0; i < names[tab].length; i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
                assertEquals(names[tab][i], name.getText().toString());
                assertEquals(colours[tab], name.getCurrentTextColor());
            }
        }
    }

    @Test
    public void decidedOrderOpensLocked() {
        // An order stored as already rejected opens with the buttons disabled from the start.
        assertLocked(preview(order("Ann Lee", 2, "Rejected")), "Rejected");
    }

    @Test
    public void mailTemplateFollowsDecisionAndPaymentType() throws Exception {
        // Each decision uses a fresh pending order. The reject mail states the new status, while
        // confirm mails follow the payment type: payType 0 mentions PayPal and payType 2 mentions
        // cash.
        String mail = decide(preview(order("Ann Lee", 0, "Pending")), R.id.tv_reject);
        assertTrue(mail, mail.contains("is now: <b>Rejected</b>"));
        mail = decide(preview(order("Ann Lee", 0, "Pending")), R.id.tv_confirm);
        assertTrue(mail, mail.contains("<b>Confirmed</b>") && mail.contains("by PayPal"));
        mail = decide(preview(order("Ann Lee", 2, "Pending")), R.id.tv_confirm);
        assertTrue(mail, mail.contains("<b>Confirmed</b>") && mail.contains("in cash"));
    }
}
