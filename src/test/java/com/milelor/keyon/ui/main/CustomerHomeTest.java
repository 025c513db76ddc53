/*
 * Robolectric tests of the customer's main screen: tab titles, icons and the keyboard-driven
 * hiding of the tabs, the Introduction image pager and HTML text, the Account order list with
 * pull-to-refresh and a read-only preview, and the Q&A pages with the KCP screen. setUp resets
 * shared state and creates one customer whose uid owns the orders written by addOrder.
 */
package com.milelor.keyon.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelor.keyon.R;
import com.milelor.keyon.TestSupport;
import com.milelor.keyon.model.OrderModel;
import com.milelor.keyon.ui.admin.preview.AdminPreviewActivity;
import com.milelor.keyon.ui.main.kcp.KCPActivity;
import com.milelor.keyon.ui.main.qa.QaFragment;
import com.milelor.keyon.util.FirebaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The customer's home, Introduction, Account and Q&A. */
@RunWith(RobolectricTestRunner.class)
public class CustomerHomeTest {

    private String mUid;

    @Before
    public void setUp() {
        TestSupport.reset();
        mUid = TestSupport.createUser("ann@mail.example", "secret1", "Ann Lee", false);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // The root taller than the window's visible part by more than 200 dp: the keyboard is open.
    private static void layoutRoot(View decor, int height) {
        // Resizes the window's root view and fires the global-layout listeners, which is how the
        // activity sees the change.
        decor.layout(0, 0, decor.getWidth(), height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void customerLandsOnHomeWithTabs() {
        MainActivity activity = TestSupport.openTab(MainActivity.class, 0);
        TabLayout tabs = activity.findViewById(R.id.tab_main);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        String[] titles = {"Introduction", "Book now", "Call", "Q&A", "Account"};
        assertEquals(5, tabs.getTabCount());
        assertEquals("Introduction", toolbar.getTitle());
        PorterDuffColorFilter tint = new PorterDuffColorFilter(
                activity.getResources().getColor(R.color.color_highlight), PorterDuff.Mode.SRC_IN);
        PorterDuffColorFilter black = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        // Tabs are selected from last to first. After each selection the toolbar shows that tab's
        // title, the selected tab's icon is tinted with the highlight colour, and the other icons
        // are black.
        for (int i = 4; i >= 0; i--) {
            tabs.getTabAt(i).select();
            assertEquals(titles[i], toolbar.getTitle().toString());
            for (int j = 0; j < 5; j++) {
                View tab = tabs.getTabAt(j).getCustomView();
                ImageView icon = tab.findViewById(R.id.iv_icon);
                assertEquals(titles[j], text(tab, R.id.tv_title));
                assertTrue(icon.getDrawable() != null);
                assertEquals(i == j ? tint : black, icon.getColorFilter());
            }
        }

        View decor = activity.getWindow().getDecorView();
        int height = decor.getHeight();
        // A root 1000 px taller than the window hides the tabs; restoring the height and idling
        // shows them again.
        layoutRoot(decor, height + 1000);
        assertEquals(View.GONE, tabs.getVisibility());
        layoutRoot(decor, height);
        TestSupport.idle();
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void introductionAdvancesImagesAndShowsHtml() {
        MainActivity activity = TestSupport.openTab(MainActivity.class, 0);
        ViewPager images = activity.findViewById(R.id.vpg_image_header);
        assertEquals(2, images.getAdapter().getCount());
        // The header advances every five seconds and wraps from the last image (1) back to 0.
        for (int page : new int[]{0, 1, 0}) {
            assertEquals(page, images.getCurrentItem());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        for (int id : new int[]{R.id.tv_will_help_you, R.id.tv_will_providing}) {
            CharSequence text = ((TextView) activity.findViewById(id)).getText();
            // Each text is rendered HTML: no raw tag remains, and it carries exactly one style
            // span.
            assertFalse(text.toString(), text.toString().contains("<"));
            assertEquals(1, ((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length);
        }
    }

    /**
     * Builds the order directly, without fromBookModel, with option and payment types as strings.
     */
    private void addOrder(String uid, String status, String duration) {
        OrderModel order = new OrderModel();
        order.userID = uid;
        order.status = status;
        order.duration = duration;
        order.receiveOptionType = "1";
        order.returnOptionType = "2";
        order.paymentType = "1";
        FirebaseUtil.getOrderRef().push().setValue(order);
        TestSupport.idle();
    }

    @Test
    public void accountListsOwnOrdersRefreshesAndOpensOneReadOnly() {
        addOrder(mUid, OrderModel.STATUS_PENDING, "06/01/2031 - 06/02/2031");
        // An order owned by another uid is not listed, so three rows show.
        addOrder("someone-else", OrderModel.STATUS_PENDING, "06/03/2031 - 06/04/2031");
        addOrder(mUid, OrderModel.STATUS_CONFIRMED, "07/01/2031 - 07/03/2031");
        addOrder(mUid, OrderModel.STATUS_REJECTED, "08/01/2031 - 08/05/2031");
        MainActivity activity = TestSupport.openTab(MainActivity.class, 4);
        RecyclerView list = activity.findViewById(R.id.rcl_order);
        // Rows keep insertion order: pending red, confirmed blue, rejected gray.
        int[] colours = {Color.RED, Color.BLUE, Color.GRAY};
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], ((TextView) list.getChildAt(i).findViewById(R.id.tv_status)).getCurrentTextColor());
        }

        addOrder(mUid, OrderModel.STATUS_PENDING, "09/01/2031 - 09/02/2031");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // A pull from y=10 down to y=400 at x=100, then release; the drag starts the refresh.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] move : moves) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
        }
        assertTrue(swipe.isRefreshing());
        // View animations run only while drawing, which this machine doesn't do: end the spinner's.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
        // Idling after the spinner animation ends completes the reload, which now includes the
        // fourth order.
        TestSupport.idle();
        assertFalse(swipe.isRefreshing());
        assertEquals(4, list.getAdapter().getItemCount());

        // Row 1 is the confirmed order. It opens the preview for a result, where the status is
        // shown and the confirm and reject buttons are gone.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        AdminPreviewActivity preview = Robolectric.buildActivity(AdminPreviewActivity.class, intent).setup().get();
        View screen = preview.getWindow().getDecorView();
        assertEquals("07/01/2031 - 07/03/2031 Confirmed", text(screen, R.id.tv_time) + " " + text(screen, R.id.tv_status));
        assertEquals(View.GONE, preview.findViewById(R.id.tv_confirm).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.tv_reject).getVisibility());
    }

    @Test
    public void qaShowsFourAssetPagesAndKcp() {
        MainActivity activity = TestSupport.openTab(MainActivity.class, 3);
        TabLayout tabs = activity.findViewById(R.id.tab_q_a);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.vpg_q_a)).getAdapter();
        String[] titles = {"Service", "Payment", "KCP", "Others"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        ((QaFragment) activity.getSupportFragmentManager().getFragments().get(3)).gotoKCP();
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("file:///android_asset/QA_KCP.html",
                shadowOf((WebView) pages.getItem(2).getView()).getLastLoadedUrl());

        // The KCP screen loads the same asset page in its own web view.
        KCPActivity.start(activity);
        KCPActivity kcp = Robolectric.buildActivity(KCPActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/QA_KCP.html",
                shadowOf((WebView) kcp.findViewById(R.id.wb_kcp)).getLastLoadedUrl());
    }
}
