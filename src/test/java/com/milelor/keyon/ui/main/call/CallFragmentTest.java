/*
 * Robolectric tests of the Call tab in MainActivity and AdminMainActivity, run against an
 * in-process QuickBlox server reached through QBServer.getInstance(). freshDevice clears the app's
 * test state, logs chat out, destroys the call client and drops WebRtcSessionManager's singleton
 * before each test. callUser signs users up on that server with one tag, and listen records what
 * another device's call client receives. A typical test opens tab 2, logs in to chat through
 * runService and a handed-over activity result, reads names from rv_admin, then taps call buttons
 * and checks started intents, requested permissions, toasts and snackbars.
 */
package com.milelor.keyon.ui.main.call;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.milelor.keyon.R;
import com.milelor.keyon.TestSupport;
import com.milelor.keyon.quickbox.WebRtcSessionManager;
import com.milelor.keyon.quickbox.activities.CallActivity;
import com.milelor.keyon.quickbox.activities.PermissionsActivity;
import com.milelor.keyon.quickbox.services.CallService;
import com.milelor.keyon.ui.admin.AdminMainActivity;
import com.milelor.keyon.ui.chat.ChatActivity;
import com.milelor.keyon.ui.main.MainActivity;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.server.QBServer;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.sample.groupchatwebrtc.util.QBResRequestExecutor;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Call tab of the customer's and the admin's home. */
@RunWith(RobolectricTestRunner.class)
public class CallFragmentTest {

    /**
     * Password of every user made by the two-argument callUser.
     */
    static final String PASS = "<DEFAULT_USER_PASSWORD>";
    /**
     * Application from freshDevice; its shadow is used to read started services and activities and
     * to grant permissions.
     */
    private Application app;

    /** Each test a fresh device: the call side's singletons outlive Robolectric's App of the last test. */
    public static Application freshDevice() throws ReflectiveOperationException {
        TestSupport.reset();
        QBChatService.getInstance().logout(null);
        // Destroys the call client for the current application, so each test gets a new one.
        QBRTCClient.getInstance(RuntimeEnvironment.getApplication()).destroy();
        // Clearing the private static sInstance by reflection drops the session manager left over
        // from the previous test.
        Field manager = WebRtcSessionManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        return RuntimeEnvironment.getApplication();
    }

    public static QBUser callUser(String login, String tag) throws QBResponseException {
        return callUser(login, tag, PASS, login.substring(0, login.indexOf('@')));
    }

    static QBUser callUser(String login, String tag, String password, String fullName) throws QBResponseException {
        QBUser user = new QBUser();
        user.setLogin(login);
        user.setPassword(password);
        user.setFullName(fullName);
        // Each user gets exactly one tag; the tests use "Admin" and "MWAP".
        user.setTags(new StringifyArrayList<>());
        user.getTags().add(tag);
        QBUser stored = QBServer.getInstance().signUp(user);
        // The password is put back on the returned user so a caller can save it as the signed-in
        // user, as failedListLoadOffersRetry does.
        stored.setPassword(password);
        return stored;
    }

    /** What another device's call client sees. */
    public static List<String> listen(QBRTCClient client) {
        // Events are kept in arrival order as "ring <callerId> <conferenceType>", "accept
        // <userId>" or "closed".
        List<String> events = new ArrayList<>();
        client.addSessionCallbacksListener(new QBRTCClientSessionCallbacks() {
            public void onReceiveNewSession(QBRTCSession s) {
                events.add("ring " + s.getCallerID() + " " + s.getConferenceType());
            }

            public void onCallAcceptByUser(QBRTCSession s, Integer userId, Map<String, String> info) {
                events.add("accept " + userId);
            }

            public void onSessionClosed(QBRTCSession s) {
                events.add("closed");
            }
        });
        return events;
    }

    /** Runs the CallService command the app just sent. */
    public static void runService(Application app) {
        // Builds CallService with the intent of the next started service, then runs onCreate and
        // onStartCommand (flags 0, startId 1); idle() then runs whatever work the command posted.
        Robolectric.buildService(CallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestSupport.idle();
    }

    @Before
    public void setUp() throws Exception {
        app = freshDevice();
    }

    /** Under Robolectric createPendingResult is null: the service's result is handed over as a device does. */
    private void logInToChat(Activity home) {
        // runService carries out the chat login the home started. The result then goes to the home
        // with 1002 as both request and result code and login_result set to true.
        runService(app);
        assertTrue(QBChatService.getInstance().isLoggedIn());
        shadowOf(home).callOnActivityResult(1002, 1002, new Intent().putExtra("login_result", true));
        TestSupport.idle();
    }

    /** The names listed (the server keeps earlier tests' users). */
    private static List<String> rows(Activity home) {
        // Measuring and laying the list out at 480 by 9000 pixels makes the RecyclerView create
        // its row views. Only rows that fit within those 9000 pixels are created and counted.
        RecyclerView list = home.findViewById(R.id.rv_admin);
        list.measure(0, 0);
        list.layout(0, 0, 480, 9000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_full_name)).getText().toString());
        }
        return names;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * If the name is not listed, indexOf gives -1, getChildAt(-1) returns null, and performClick
     * throws NullPointerException.
     */
    private static void pick(Activity home, String name) {
        ((RecyclerView) home.findViewById(R.id.rv_admin)).getChildAt(rows(home).indexOf(name)).performClick();
    }

    private String[] asked(Intent permissions) {
        // Starting PermissionsActivity with the intent from a call tap shows which permissions
        // that tap would request.
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, permissions).setup().get();
        // Clears the activities PermissionsActivity started, so later getNextStartedActivity calls
        // see only what the home starts.
        shadowOf(app).clearNextStartedActivities();
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    /**
     * Returns the activity the click started, or null if it started none.
     */
    private Intent tap(Activity home, int id) {
        home.findViewById(id).performClick();
        TestSupport.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void customerSignsUpAndCallsSupport() throws Exception {
        QBUser desk = callUser("desk@keyon.com", "Admin");
        String uid = TestSupport.createUser("mai@mail.com", "secret1", "Mai Tran", false);
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        MainActivity main = TestSupport.openTab(MainActivity.class, 2);
        logInToChat(main);
        QBUser me = SharedPrefsHelper.getInstance().getQbUser();
        // The app's QuickBlox user logs in with the email and uses the uid returned by createUser
        // as its password.
        assertEquals("mai@mail.com " + uid, me.getLogin() + " " + me.getPassword());

        List<String> deskPhone = listen(QBRTCClient.getInstanceForDevice(desk));
        pick(main, "desk");
        CallActivity call = Robolectric.buildActivity(CallActivity.class, tap(main, R.id.tv_audio_call)).setup().get();
        TestSupport.idle();
        assertEquals("desk Audio call", text(call, R.id.tv_call_name) + " " + text(call, R.id.tv_call_type));
        // The desk's client got exactly one event, a ring from this user in audio mode, with no
        // accept or close before hang-up.
        assertEquals("[ring " + me.getId() + " QB_CONFERENCE_TYPE_AUDIO]", deskPhone.toString());
        call.findViewById(R.id.btn_call_hang_up).performClick();
        TestSupport.idle();
        assertTrue(call.isFinishing());
        assertEquals(ChatActivity.class.getName(), tap(main, R.id.tv_chat_live).getComponent().getClassName());
    }

    /**
     * An admin's list shows MWAP-tagged customers but not Admin-tagged desks, the admin's own
     * QuickBlox user carries the Admin tag, and live chat is disabled on the admin home.
     */
    @Test
    public void adminJoinsAsAdminAndListsCustomers() throws Exception {
        callUser("desk2@keyon.com", "Admin");
        callUser("binh@mail.com", "MWAP");
        callUser("yuna@mail.com", "MWAP", PASS, null);
        TestSupport.createUser("boss@keyon.com", "secret1", "Boss", true);
        AdminMainActivity home = TestSupport.openTab(AdminMainActivity.class, 2);
        logInToChat(home);
        assertTrue(rows(home).contains("binh"));
        // yuna was created with a null full name, so her row shows her login.
        assertTrue(rows(home).contains("yuna@mail.com"));
        assertFalse(rows(home).contains("desk2"));
        assertEquals("[Admin]", QBServer.getInstance().getUser(SharedPrefsHelper.getInstance().getQbUser().getId())
                .getTags().toString());
        assertFalse(home.findViewById(R.id.tv_chat_live).isEnabled());
    }

    @Test
    public void takenLoginSignsInAndListLeavesSelfOut() throws Exception {
        // A QuickBlox user with the same login and the uid as password exists before the app signs
        // in.
        String uid = TestSupport.createUser("lan@mail.com", "secret1", "Lan", false);
        QBUser earlier = callUser("lan@mail.com", "Admin", uid, "lan");
        callUser("desk3@keyon.com", "Admin");
        MainActivity main = TestSupport.openTab(MainActivity.class, 2);
        // The app signs in to that earlier user, with the same id, instead of creating another
        // one.
        assertEquals(earlier.getId(), SharedPrefsHelper.getInstance().getQbUser().getId());
        // The rows are read without logInToChat, so the list loads even before chat login. The
        // user's own name is left out although that user is tagged Admin.
        assertTrue(rows(main).contains("desk3"));
        assertFalse(rows(main).contains("lan"));
    }

    @Test
    public void callTapNeedsPickPermissionsAndChat() throws Exception {
        callUser("desk4@keyon.com", "Admin");
        TestSupport.createUser("hoa@mail.com", "secret1", "Hoa", false);
        MainActivity main = TestSupport.openTab(MainActivity.class, 2);
        logInToChat(main);

        // Without granted permissions, a call tap starts a permission request instead of a call.
        Intent ask = tap(main, R.id.tv_audio_call);
        // The tap started exactly one activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // An audio call asks only for RECORD_AUDIO, while a video call asks for CAMERA and
        // RECORD_AUDIO.
        assertArrayEquals(new String[]{RECORD_AUDIO}, asked(ask));
        assertArrayEquals(new String[]{CAMERA, RECORD_AUDIO}, asked(tap(main, R.id.tv_video_call)));

        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        // With permissions granted but nobody picked, the tap starts nothing.
        assertNull(tap(main, R.id.tv_video_call));
        pick(main, "desk4");
        QBChatService.getInstance().logout(null);
        // With a user picked but chat logged out, the tap starts nothing and shows
        // dlg_signal_error.
        assertNull(tap(main, R.id.tv_video_call));
        assertEquals(app.getString(R.string.dlg_signal_error), ShadowToast.getTextOfLatestToast());
        // Runs the CallService command queued since logInToChat took the first one; after it, the
        // same tap opens CallActivity.
        runService(app);
        assertEquals(CallActivity.class.getName(), tap(main, R.id.tv_video_call).getComponent().getClassName());
    }

    @Test
    public void failedListLoadOffersRetry() throws Exception {
        callUser("desk5@keyon.com", "Admin");
        // A QuickBlox user is saved before the activity is built, so the home starts with a
        // signed-in call user.
        SharedPrefsHelper.getInstance().saveQbUser(callUser("tuan@mail.com", "MWAP"));
        TestSupport.createUser("tuan@mail.com", "secret1", "Tuan", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Call tab's fragment is the third in the fragment manager, and the cast fails if that
        // order changes.
        CallFragment call = (CallFragment) main.getSupportFragmentManager().getFragments().get(2);
        QBResRequestExecutor server = call.requestExecutor;
        // The executor is replaced after setup and before the tab is selected, and the error still
        // shows, so the list is loaded when the tab is selected rather than during setup.
        call.requestExecutor = new QBResRequestExecutor() {
            @Override
            public void loadUsersByTag(String tag, QBEntityCallback<ArrayList<QBUser>> callback) {
                callback.onError(new QBResponseException(503, "offline"));
            }
        };
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(2).select();
        TestSupport.idle();
        // The snackbar reads the loading_users_error string, then ": " and the exception's
        // message, giving "...: offline".
        assertEquals(app.getString(R.string.loading_users_error) + ": offline",
                text(main, android.support.design.R.id.snackbar_text));
        // In chat with nobody listed, a call tap starts nothing.
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO);
        assertNull(tap(main, R.id.tv_audio_call));
        // Even after the chat login runs, an empty list still makes the tap start nothing.
        runService(app);
        assertNull(tap(main, R.id.tv_audio_call));
        // The real executor is put back before the snackbar's retry action, so the retry reaches
        // the server and lists desk5.
        call.requestExecutor = server;
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        TestSupport.idle();
        assertTrue(rows(main).contains("desk5"));
    }
}
