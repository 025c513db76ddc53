/*
 * Robolectric tests of the customer's booking flow on the "Book now" tab. It is a four-page pager
 * (dates, receive place, return place, payment) followed by a preview. Each step's Next button
 * validates the page and shows an error dialog instead of moving when something is missing. The
 * helpers click views and idle after each click, pick dates through the latest date-picker dialog,
 * and fill place fields by tag. Mail is captured only around the submit that sends it.
 */
package com.milelor.keyon.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.milelor.keyon.R;
import com.milelor.keyon.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.mail.internet.MimeMessage;

/** The four booking steps, the preview, submit and the booking e-mail. */
@RunWith(RobolectricTestRunner.class)
public class BookNowTest {

    /**
     * Main activity opened on tab 1 for each test, and the booking pager inside it.
     */
    private MainActivity mActivity;
    private ViewPager mSteps;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.createUser("ann@mail.example", "secret1", "Ann Lee", false);
        mActivity = TestSupport.openTab(MainActivity.class, 1);
        mSteps = mActivity.findViewById(R.id.vpg_book_now);
    }

    private TabLayout tabs() {
        return mActivity.findViewById(R.id.tab_main);
    }

    /**
     * Clicks the views in the given order, idling after each so dialogs and page changes settle
     * before the next click.
     */
    private void click(int... ids) {
        for (int id : ids) {
            click(mActivity.findViewById(id));
        }
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private String title() {
        return ((Toolbar) mActivity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Today's local date moved by the given number of days; an offset of 0 gives today.
     */
    private static Calendar day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar;
    }

    /**
     * The click opens a date picker; the latest dialog is set to the chosen day and confirmed with
     * its positive button.
     */
    private void pick(int id, int days) {
        click(id);
        Calendar c = day(days);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void click(android.view.View view) {
        view.performClick();
        TestSupport.idle();
    }

    // Next (or submit) shows the message and stays on the page.
    private void refused(int button, int message, int page) {
        // Checks that the dialog message equals the given string resource. Dismissing it keeps it
        // from being picked up by the next getLatestDialog call, and the pager must still be on
        // the given page.
        click(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mActivity.getString(message), shadowOf((AlertDialog) dialog).getMessage().toString());
        dialog.dismiss();
        assertEquals(page, mSteps.getCurrentItem());
    }

    /**
     * Values fill city, address and contact number in that order. Fields beyond the values passed
     * keep whatever they already hold.
     */
    private void type(int place, String... values) {
        String[] tags = {"city", "address", "contact_number"};
        for (int i = 0; i < values.length; i++) {
            ((TextView) mActivity.findViewById(place).findViewWithTag(tags[i])).setText(values[i]);
        }
    }

    @Test
    public void bookingIsPreviewedSubmittedAndMailed() throws Exception {
        // From is 10 days ahead and To is 12 days ahead, picked through the icon rather than the
        // text field.
        pick(R.id.tv_from, 10);
        pick(R.id.iv_pick_to, 12);
        click(R.id.iv_next, R.id.rb_receive_office, R.id.tv_place);
        android.support.v7.app.AlertDialog offices = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Selects the third office in the list; its city and address appear later on the preview.
        offices.getListView().performItemClick(null, 2, 2);
        click(offices.getButton(DialogInterface.BUTTON_POSITIVE));
        click(R.id.iv_next, R.id.rb_return_place);
        type(R.id.scv_return, "Busan", "1 Haeundae-ro", "010-5555-1234");
        // The last Next, on the payment page, opens the preview.
        click(R.id.iv_next, R.id.rb_cash, R.id.iv_next);

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        String duration = format.format(day(10).getTime()) + " - " + format.format(day(12).getTime());
        assertEquals("Booking preview", title());
        int[] ids = {R.id.tv_name, R.id.tv_email, R.id.tv_time, R.id.tv_receive_option, R.id.tv_receive_city,
                R.id.tv_receive_address, R.id.tv_return_option, R.id.tv_return_city, R.id.tv_return_address,
                R.id.tv_method, R.id.tv_amount};
        String[] values = {"Ann Lee", "ann@mail.example", duration, "At a KeyOn office", "Seoul Myeongdong",
                "24 Myeongdong-gil, Jung-gu, Seoul", "At my place", "Busan", "1 Haeundae-ro", "Cash", "U$15.00"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(ids[i]));
        }

        click(R.id.tv_agree);
        assertEquals("Rental agreement", title());
        mActivity.onBackPressed();
        assertEquals("Booking preview", title());
        // Back from the agreement returns to the preview and removes the PDF view.
        assertNull(mActivity.findViewById(R.id.pdfView));

        click(R.id.chb_confirm);
        // Checking only chb_confirm is not enough; submit stays on page 3 with the not-agreed
        // error.
        refused(R.id.tv_submit, R.string.err_book_preview_not_agree, 3);
        click(R.id.chb_agree);
        // The server is started just before submit and stopped in finally, even when an assertion
        // fails.
        GreenMail mail = TestSupport.startMail();
        try {
            click(R.id.tv_submit);
            AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(mActivity.getString(R.string.err_book_preview_submit_success),
                    shadowOf(done).getMessage().toString());
            click(done.getButton(DialogInterface.BUTTON_POSITIVE));
            // OK on the success dialog moves to the Account tab (4), where the new order is listed
            // as pending.
            assertEquals(4, tabs().getSelectedTabPosition());
            assertEquals("Account", title());
            RecyclerView orders = mActivity.findViewById(R.id.rcl_order);
            assertEquals(1, orders.getChildCount());
            assertEquals(duration, text(R.id.tv_duration));
            assertEquals("Pending", text(R.id.tv_status));
            // Two messages arrive, one per recipient; the first lists the desk then the customer,
            // and its body shows the status and return place as city:address.
            MimeMessage[] sent = TestSupport.awaitMail(mail, 2);
            assertEquals(2, sent.length);
            assertEquals("[booking.desk@mail.example, ann@mail.example]",
                    java.util.Arrays.toString(sent[0].getAllRecipients()));
            String body = GreenMailUtil.getBody(sent[0]);
            assertTrue(body, body.contains("<b>Pending</b>") && body.contains("Busan:1 Haeundae-ro"));
        } finally {
            mail.stop();
        }

        // Going back to Book now still shows the preview with the same booking.
        tabs().getTabAt(1).select();
        assertEquals("Booking preview", title());
        // A later message's OK does not repeat the success's switch and mail.
        click(R.id.chb_agree, R.id.tv_submit);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, tabs().getSelectedTabPosition());
        // Back from the preview returns to the first booking page, which has no submit button.
        mActivity.onBackPressed();
        assertEquals("Book now", title());
        assertNull(mActivity.findViewById(R.id.tv_submit));
    }

    @Test
    public void datesAreCheckedAndPricedByDayCount() {
        // Checks run in order: missing From, missing To, then From after To.
        refused(R.id.iv_next, R.string.err_book_from_empty, 0);
        pick(R.id.tv_from, 12);
        refused(R.id.iv_next, R.string.err_book_to_empty, 0);
        pick(R.id.tv_to, 12);
        pick(R.id.iv_pick_from, 13);
        refused(R.id.iv_next, R.string.err_book_invalid_date, 0);
        // To chosen before From: still three days, both ends counted.
        pick(R.id.tv_from, 10);
        // The "other" receive and return options need no fields, so the receive city is blank on
        // the preview.
        click(R.id.iv_next, R.id.rb_receive_other, R.id.iv_next, R.id.rb_return_other, R.id.iv_next, R.id.rb_bank, R.id.tv_preview_book);
        assertEquals("U$15.00", text(R.id.tv_amount));
        assertEquals("Other (we will contact you)", text(R.id.tv_receive_option));
        assertEquals("", text(R.id.tv_receive_city));
        assertEquals("Bank transfer", text(R.id.tv_method));
    }

    @Test
    public void swipedToPaymentStepsAreStillChecked() {
        // Jumping straight to the payment page skips the earlier Next checks, yet Next and preview
        // both still refuse on the empty From date.
        mSteps.setCurrentItem(3, false);
        click(R.id.rb_paypal);
        refused(R.id.iv_next, R.string.err_book_from_empty, 3);
        refused(R.id.tv_preview_book, R.string.err_book_from_empty, 3);
    }

    @Test
    public void receiveAndReturnPlacesAreCheckedFieldByField() {
        pick(R.id.tv_from, 3);
        pick(R.id.tv_to, 4);
        click(R.id.iv_next);
        int[][] steps = {
                {R.id.rb_receive_place, R.id.scv_receive, R.string.err_book_receive_option_empty,
                        R.string.err_book_receive_city_empty, R.string.err_book_receive_address_empty,
                        R.string.err_book_receive_contact_number_empty},
                {R.id.rb_return_place, R.id.scv_return, R.string.err_book_return_option_empty,
                        R.string.err_book_return_city_empty, R.string.err_book_return_address_empty,
                        R.string.err_book_return_contact_number_empty}};
        // The error index is 3 + (i + 1) / 2. i=0 (blank city) gives 3, the city error. i=1 and
        // i=2 (city only, then blank address) give 4, the address error. i=3 and i=4 (no contact,
        // then empty contact) give 5, the contact error. Whitespace-only input counts as empty.
        String[][] inputs = {{"   "}, {"Jeju"}, {"Jeju", " "}, {"Jeju", "2 Nohyeong-ro"},
                {"Jeju", "2 Nohyeong-ro", ""}, {"Jeju", "2 Nohyeong-ro", "064-123-4567"}};
        for (int page = 1; page <= 2; page++) {
            int[] step = steps[page - 1];
            // With no option chosen, the option error comes first; choosing the place option moves
            // the error to the empty city.
            refused(R.id.iv_next, step[2], page);
            click(step[0]);
            refused(R.id.iv_next, step[3], page);
            for (int i = 0; i < 5; i++) {
                type(step[1], inputs[i]);
                refused(R.id.iv_next, step[3 + (i + 1) / 2], page);
            }
            type(step[1], inputs[5]);
            click(R.id.iv_next);
            assertEquals(page + 1, mSteps.getCurrentItem());
        }
    }

    @Test
    public void paymentIsRequiredAndCashOnlyWithOfficePickup() {
        pick(R.id.tv_from, 1);
        pick(R.id.tv_to, 1);
        click(R.id.iv_next);
        CompoundButton cash = mActivity.findViewById(R.id.rb_cash);
        // Cash is disabled until receiving at an office is chosen.
        assertFalse(cash.isEnabled());
        click(R.id.rb_receive_office);
        assertTrue(cash.isEnabled());
        click(R.id.iv_next, R.id.rb_return_other, R.id.iv_next);
        refused(R.id.iv_next, R.string.err_book_pay_option_empty, 3);
        click(R.id.rb_cash);

        // Going back two pages and switching to receiving at my place disables and unchecks cash,
        // so payment is refused again.
        click(R.id.iv_previous, R.id.iv_previous, R.id.rb_receive_place);
        assertFalse(cash.isEnabled());
        assertFalse(cash.isChecked());
        type(R.id.scv_receive, "Seoul", "9 Jong-ro", "010-1234-5678");
        click(R.id.iv_next, R.id.iv_next);
        refused(R.id.iv_next, R.string.err_book_pay_option_empty, 3);
        click(R.id.rb_paypal, R.id.iv_next);
        assertEquals("PayPal", text(R.id.tv_method));
        // From and To on the same day count as one day, priced U$7.00.
        assertEquals("U$7.00", text(R.id.tv_amount));

        // The screen turns before the order write completes.
        click(R.id.chb_confirm, R.id.chb_agree);
        mActivity.findViewById(R.id.tv_submit).performClick();
        // The test makes no assertions here; it passes as long as recreating the activity and
        // idling throw nothing.
        mActivity.recreate();
        TestSupport.idle();
    }
}
