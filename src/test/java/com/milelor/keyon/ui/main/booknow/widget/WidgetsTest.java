/*
 * Robolectric tests of two booking widgets on MainActivity, each started after state is reset and
 * a non-admin user is created. One checks that picking a receive option replaces the form inside
 * scv_receive and that a touch on an outer container hides the soft keyboard. The other checks
 * that the bank-details ExpandableLayout collapses to its header height and expands back to its
 * full height.
 */
package com.milelor.keyon.ui.main.booknow.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.milelor.keyon.R;
import com.milelor.keyon.TestSupport;
import com.milelor.keyon.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The booking pages' widgets, on the Book now tab of the customer's home. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private MainActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.createUser("ann@mail.com", "secret1", "Ann", false);
        // The user is created before the activity is built, so setup() runs with that user in
        // place; idle() then runs the work setup left queued.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    /**
     * Runs the main looper's tasks due within the next two seconds of Robolectric's clock, so
     * collapse and expand animations finish before any height is read.
     */
    private void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void receiveFormsReplaceEachOtherAndTouchHidesKeyboard() {
        ViewGroup scv = mActivity.findViewById(R.id.scv_receive);
        // Office is picked first and then place, so a child count of one shows that the place form
        // replaced the office form instead of being added to it.
        mActivity.findViewById(R.id.rb_receive_office).performClick();
        mActivity.findViewById(R.id.rb_receive_place).performClick();
        assertEquals(1, scv.getChildCount());
        assertTrue(scv.getChildAt(0) instanceof PlaceView);

        View city = scv.findViewById(R.id.edt_city);
        city.requestFocus();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(city, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Only an ACTION_DOWN at (5, 5) is sent, with no ACTION_UP, to the container two levels
        // above the scroll view, so the keyboard has to hide on the down event alone.
        long now = SystemClock.uptimeMillis();
        ((View) scv.getParent().getParent()).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void bankDetailsCollapseToHeaderAndExpandAgain() {
        View toggle = mActivity.findViewById(R.id.iv_toggle);
        // The toggle sits two levels inside the ExpandableLayout, under the header container
        // fl_header.
        ExpandableLayout layout = (ExpandableLayout) toggle.getParent().getParent();
        assertEquals(mActivity.getString(R.string.label_bank_title),
                ((TextView) layout.findViewById(R.id.tv_header)).getText().toString());
        // Both heights are read right after setup, while the layout is expanded; full must exceed
        // header for the collapse check to mean anything.
        int full = layout.getHeight();
        int header = layout.findViewById(R.id.fl_header).getHeight();
        assertTrue(full > header);

        toggle.performClick();
        animate();
        assertEquals(header, layout.getHeight());
        toggle.performClick();
        animate();
        // After expanding, the height goes back to WRAP_CONTENT rather than a fixed pixel count,
        // and the measured height matches the first one.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, layout.getLayoutParams().height);
        assertEquals(full, layout.getHeight());
    }
}
