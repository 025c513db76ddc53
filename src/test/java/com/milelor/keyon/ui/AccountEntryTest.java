/*
 * Walks the account screens as a user would, starting from a LoginActivity built fresh after
 * TestSupport.reset. It covers signing up with a country code, which must leave a stored profile
 * and a welcome mail. It also covers logging in to the customer or admin home, resetting a
 * password while the field shifts above the keyboard, and the error shown for each bad input.
 * Screens are opened from the login links and fields are filled by id. After each click the main
 * looper is drained, so Firebase callbacks, toasts and dialogs appear before the asserts.
 */
package com.milelor.keyon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Display;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.milelor.keyon.R;
import com.milelor.keyon.TestSupport;
import com.milelor.keyon.model.UserModel;
import com.milelor.keyon.ui.admin.AdminMainActivity;
import com.milelor.keyon.ui.login.LoginActivity;
import com.milelor.keyon.ui.main.MainActivity;
import com.milelor.keyon.ui.resetpass.ResetPasswordActivity;
import com.milelor.keyon.ui.singup.SignUpActivity;
import com.milelor.keyon.util.FirebaseUtil;
import com.milelor.keyon.util.ViewUtils;
import com.milelor.keyon.util.listner.SimpleValueEventListener;
import com.rilixtech.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

/** Sign up, log in, reset password, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest {

    /**
     * The login screen under test; logInOpensCustomerOrAdminHome replaces it for its second login.
     */
    private LoginActivity mLogin;

    @Before
    public void setUp() {
        // Reset runs first so the new activity sees no signed-in user and no leftover data.
        TestSupport.reset();
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Clicks a link on the login screen, checks that the started intent targets the expected
     * class, then builds that screen from the same intent.
     */
    private <T extends Activity> T open(int link, Class<T> screen) {
        mLogin.findViewById(link).performClick();
        Intent intent = shadowOf(mLogin).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Fills fields in order. values may be longer than ids, so a five-string sign-up case row
     * fills four fields and leaves the expected message name unused.
     */
    private static void fill(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    /**
     * The field order here matches the column order of the sign-up value rows below.
     */
    private static final int[] SIGN_UP = {R.id.edt_full_name, R.id.edt_email, R.id.edt_phone, R.id.edt_password};
    private static final int[] LOGIN = {R.id.edt_email, R.id.edt_password};

    /**
     * Reads the message text of the most recent dialog, whichever screen showed it.
     */
    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    private void logIn(String email, String password) {
        fill(mLogin, LOGIN, email, password);
        mLogin.findViewById(R.id.btn_login).performClick();
        // Draining the looper delivers the sign-in result and whatever it starts or shows.
        TestSupport.idle();
    }

    @Test
    public void signUpStoresProfileMailsWelcomeAndFillsLogin() throws Exception {
        // Mail goes to a local server on a free port. The finally block stops that server even
        // when an assert fails.
        GreenMail mail = TestSupport.startMail();
        try {
            SignUpActivity signUp = open(R.id.tv_sign_up, SignUpActivity.class);
            CountryCodePicker ccp = signUp.findViewById(R.id.ccp);
            ccp.performClick();
            // Picking the first entry of the picker's list sets a known country, whose code and
            // name the stored profile must carry.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            fill(signUp, SIGN_UP, "Mai Lan", "mai@mail.test", "0901234567", "secret7");
            signUp.findViewById(R.id.btn_sign_up).performClick();
            TestSupport.idle();
            assertTrue(signUp.isFinishing());

            // A one-element array lets the anonymous listener hand its snapshot out, because local
            // variables the listener captures must be effectively final.
            UserModel[] stored = new UserModel[1];
            FirebaseUtil.getUsersRef().child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new SimpleValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            stored[0] = snapshot.getValue(UserModel.class);
                        }
                    });
            // The single-value read is delivered only when the looper runs.
            TestSupport.idle();
            UserModel user = stored[0];
            assertEquals("100", user.balance);
            assertEquals(ccp.getSelectedCountryCodeWithPlus(), user.dialingCode);
            assertEquals(ccp.getSelectedCountryName(), user.nationality);
            assertEquals("mai@mail.test", user.email_address);
            assertEquals("Mai Lan", user.full_name);
            assertEquals("NO", user.is_admin);
            assertEquals("0901234567", user.phone);
            // The username is set from the email, not from the full name.
            assertEquals("mai@mail.test", user.username);

            // Waits up to 100 × 100 ms, about ten seconds, for the welcome mail sent on a
            // background thread.
            MimeMessage[] got = TestSupport.awaitMail(mail, 1);
            assertEquals(1, got.length);
            assertEquals("mai@mail.test", got[0].getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(got[0]).contains("Mai Lan"));

            Intent request = new Intent(mLogin, SignUpActivity.class);
            // Feeds the sign-up screen's result back to the login screen as if it had returned,
            // which fills in the new email.
            shadowOf(mLogin).receiveResult(request, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
            assertEquals("mai@mail.test", ((EditText) mLogin.findViewById(R.id.edt_email)).getText().toString());
        } finally {
            mail.stop();
        }
    }

    @Test
    public void logInOpensCustomerOrAdminHome() {
        TestSupport.createUser("cus@mail.test", "pass123", "Cus", false);
        // Each createUser leaves its account signed in, so the admin is the current user when the
        // customer logs in.
        TestSupport.createUser("adm@mail.test", "pass456", "Adm", true);
        logIn("cus@mail.test", "pass123");
        assertEquals(MainActivity.class.getName(),
                shadowOf(mLogin).getNextStartedActivity().getComponent().getClassName());

        // A fresh login screen avoids the filled fields and the started activity left by the first
        // login.
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn("adm@mail.test", "pass456");
        assertEquals(AdminMainActivity.class.getName(),
                shadowOf(mLogin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordMovesFieldWithKeyboardAndSendsReset() {
        TestSupport.createUser("cus@mail.test", "pass123", "Cus", false);
        ResetPasswordActivity reset = open(R.id.tv_forgot_password, ResetPasswordActivity.class);
        int restTop = reset.findViewById(R.id.edt_email).getTop();
        Display display = ShadowDisplay.getDefaultDisplay();
        int height = display.getHeight();
        // Robolectric's visible window frame is the display: shrinking it is the keyboard opening.
        shadowOf(display).setHeight(height - ViewUtils.dpToPx(reset, 250));
        // Relayout makes the root see the smaller frame.
        reset.findViewById(R.id.root).requestLayout();
        TestSupport.idle();
        // With the keyboard open, the field sits 100 dp below the toolbar's bottom edge.
        assertEquals(reset.findViewById(R.id.toolbar).getBottom() + ViewUtils.dpToPx(reset, 100),
                reset.findViewById(R.id.edt_email).getTop());
        shadowOf(display).setHeight(height);
        reset.findViewById(R.id.root).requestLayout();
        TestSupport.idle();
        // Restoring the height puts the field back where it started.
        assertEquals(restTop, reset.findViewById(R.id.edt_email).getTop());

        ((EditText) reset.findViewById(R.id.edt_email)).setText("cus@mail.test");
        reset.findViewById(R.id.btn_reset_pass).performClick();
        TestSupport.idle();
        // A reset for a known email ends in a success dialog.
        assertEquals("Reset email success", dialogMessage());
    }

    @Test
    public void signUpChecksEachFieldInTurnAndFocusesIt() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Each row breaks one field while all fields before it are valid: empty name, email
        // without a domain suffix, five-digit phone, blank password, five-character password. The
        // last column names the expected string resource.
        String[][] cases = {
                {"", "x@mail.test", "123456", "secret7", "err_sign_up_full_name_empty"},
                {"An", "x@mail", "123456", "secret7", "err_sign_up_email_invalid"},
                {"An", "x@mail.test", "12345", "secret7", "err_sign_up_phone_invalid"},
                {"An", "x@mail.test", "123456", " ", "err_msg_password_empty"},
                {"An", "x@mail.test", "123456", "12345", "err_msg_password_min"}};
        // The field that should get focus for each row; both password rows focus the password
        // field.
        int[] focus = {R.id.edt_full_name, R.id.edt_email, R.id.edt_phone, R.id.edt_password, R.id.edt_password};
        for (int i = 0; i < cases.length; i++) {
            // Focus is moved to the button first, so the isFocused check below proves the activity
            // moved it to the bad field.
            signUp.findViewById(R.id.btn_sign_up).requestFocus();
            fill(signUp, SIGN_UP, cases[i]);
            signUp.findViewById(R.id.btn_sign_up).performClick();
            TestSupport.idle();
            // Resolves the resource name to its id so the toast can be compared with the string's
            // text.
            int msg = signUp.getResources().getIdentifier(cases[i][4], "string", signUp.getPackageName());
            assertEquals(signUp.getString(msg), ShadowToast.getTextOfLatestToast());
            assertTrue(cases[i][4], signUp.findViewById(focus[i]).isFocused());
        }
        // None of the failing attempts created an account.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signUpWithTakenEmailShowsServerMessage() {
        // The email is already taken before sign-up tries it.
        TestSupport.createUser("cus@mail.test", "pass123", "Cus", false);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fill(signUp, SIGN_UP, "Other", "cus@mail.test", "0901234567", "secret7");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        TestSupport.idle();
        assertEquals("This e-mail address is already used by another account.", ShadowToast.getTextOfLatestToast());
        // The server's message is toasted and the screen stays open for correction.
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void wrongPasswordShowsError() {
        TestSupport.createUser("cus@mail.test", "pass123", "Cus", false);
        logIn("cus@mail.test", "pass124");
        assertEquals("The password is wrong.", dialogMessage());
        // No home screen opens after the error dialog.
        assertNull(shadowOf(mLogin).getNextStartedActivity());
    }

    @Test
    public void resetWithEmptyEmailDoesNothingAndUnknownShowsError() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        reset.findViewById(R.id.btn_reset_pass).performClick();
        TestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
        ((EditText) reset.findViewById(R.id.edt_email)).setText("nobody@mail.test");
        reset.findViewById(R.id.btn_reset_pass).performClick();
        TestSupport.idle();
        // An unknown email gets the no-account dialog.
        assertEquals("There is no account for this e-mail address.", dialogMessage());
    }
}
