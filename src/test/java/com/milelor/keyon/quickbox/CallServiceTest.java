/*
 * Drives the call side through Robolectric. It covers the call service logging a call user into
 * chat and out again, and a call push that restarts the service only once a call user is saved. It
 * also covers the application start logging a saved user in, and incoming video and audio calls
 * answered and rejected on the CallActivity screen. Each test starts from freshDevice, and started
 * services and activities are taken from the application shadow and run by hand.
 */
package com.milelor.keyon.quickbox;

import static com.milelor.keyon.ui.main.call.CallFragmentTest.callUser;
import static com.milelor.keyon.ui.main.call.CallFragmentTest.freshDevice;
import static com.milelor.keyon.ui.main.call.CallFragmentTest.listen;
import static com.milelor.keyon.ui.main.call.CallFragmentTest.runService;
import static com.milelor.keyon.ui.main.call.CallFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.milelor.keyon.R;
import com.milelor.keyon.TestSupport;
import com.milelor.keyon.quickbox.activities.CallActivity;
import com.milelor.keyon.quickbox.services.CallService;
import com.milelor.keyon.quickbox.services.gcm.GcmPushListenerService;
import com.quickblox.chat.QBChatService;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;

/** The call service, the incoming call, and App start with a saved call user. */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = freshDevice();
    }

    @Test
    public void loginReportsLogoutTearsDownPushLogsInAgain() throws Exception {
        QBUser me = callUser("svc@mail.com", "MWAP");
        ServiceController<CallService> service = Robolectric.buildService(CallService.class).create();
        // start only queues a service intent. The next line delivers it to the built service,
        // because Robolectric records started services without running them.
        CallService.start(app, me, PendingIntent.getBroadcast(app, 0, new Intent("login"), 0));
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        TestSupport.idle();
        assertTrue(QBChatService.getInstance().isLoggedIn());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must carry login_result true, reporting the login.
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("login_result", false));

        CallService.logout(app);
        // Start id 2 marks this as the second command to the same service instance.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        TestSupport.idle();
        assertFalse(QBChatService.getInstance().isLoggedIn());
        // After logout the service stops itself instead of staying idle.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        Intent push = new Intent(app, GcmPushListenerService.class).putExtra("message", "desk is calling you");
        Robolectric.buildService(GcmPushListenerService.class, push).create().startCommand(0, 1);
        // No call user is saved yet, so the push starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        // Saving the call user is what lets the same push start the service and log in.
        SharedPrefsHelper.getInstance().saveQbUser(me);
        Robolectric.buildService(GcmPushListenerService.class, push).create().startCommand(0, 2);
        runService(app);
        assertEquals(me.getId(), QBChatService.getInstance().getUser().getId());
    }

    @Test
    public void appStartWithSavedCallUserLogsIn() throws Exception {
        QBUser me = callUser("again@mail.com", "MWAP");
        SharedPrefsHelper.getInstance().saveQbUser(me);
        // Running onCreate again plays an app start that finds the saved call user.
        app.onCreate();
        runService(app);
        assertEquals(me.getId(), QBChatService.getInstance().getUser().getId());
    }

    @Test
    public void incomingCallAcceptRejectAndServiceWaitsForTheCall() throws Exception {
        QBUser me = callUser("kim@mail.com", "MWAP");
        QBUser desk = callUser("desk9@keyon.com", "Admin");
        CallService.start(app, me);
        runService(app);
        // The desk side gets its own client, so both users' calls run in one process. events
        // gathers what that client reports, such as "accept <id>" and "closed".
        QBRTCClient deskPhone = QBRTCClient.getInstanceForDevice(desk);
        List<String> events = listen(deskPhone);

        QBRTCSession ring = deskPhone.createNewSessionWithOpponents(Collections.singletonList(me.getId()),
                QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO);
        ring.startCall(null);
        TestSupport.idle();
        // The incoming call opens CallActivity by intent, and the screen is built from that
        // recorded intent.
        CallActivity call = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        TestSupport.idle();
        // The header joins caller name, call type and status, here desk9, Video call and Incoming
        // call.
        assertEquals("desk9 / Video call / Incoming call", text(call, R.id.tv_call_name) + " / "
                + text(call, R.id.tv_call_type) + " / " + text(call, R.id.tv_call_status));
        call.findViewById(R.id.btn_call_accept).performClick();
        TestSupport.idle();
        // Accepting is reported to the caller with the accepting user's id.
        assertEquals("[accept " + me.getId() + "]", events.toString());
        assertEquals("Connected", text(call, R.id.tv_call_status));

        // With a call in progress, logout leaves chat logged in.
        CallService.logout(app);
        runService(app);
        assertTrue(QBChatService.getInstance().isLoggedIn());

        // The caller's hang-up ends the call: the screen finishes and the session manager holds no
        // session.
        ring.hangUp(null);
        TestSupport.idle();
        assertTrue(call.isFinishing());
        assertNull(WebRtcSessionManager.getInstance(app).getCurrentSession());

        ring = deskPhone.createNewSessionWithOpponents(Collections.singletonList(me.getId()),
                QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO);
        ring.startCall(null);
        TestSupport.idle();
        call = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        call.findViewById(R.id.btn_call_reject).performClick();
        TestSupport.idle();
        assertEquals("closed", events.get(events.size() - 1));
        assertTrue(call.isFinishing());
    }
}
