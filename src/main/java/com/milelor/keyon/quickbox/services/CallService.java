/*
 * Background service that logs a QuickBlox user into chat and prepares the WebRTC client to
 * receive calls, or logs out and tears both down. Callers use the static start and logout helpers,
 * which put a command number (1 for login, 2 for logout) and the user into the intent.
 * onStartCommand parses these into fields and dispatches on the command, but only while
 * WebRtcSessionManager reports no current session. A successful login registers signaling and
 * session listeners on the RTC client, and the login outcome goes back through the optional
 * PendingIntent. Removing the app task also triggers the teardown.
 */
package com.milelor.keyon.quickbox.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.milelor.keyon.quickbox.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBSignaling;
import com.quickblox.chat.QBWebRTCSignaling;
import com.quickblox.chat.connections.tcp.QBTcpConfigurationBuilder;
import com.quickblox.chat.listeners.QBVideoChatSignalingManagerListener;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.sample.groupchatwebrtc.util.ChatPingAlarmManager;
import com.quickblox.sample.groupchatwebrtc.utils.SettingsUtil;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCConfig;

import org.jivesoftware.smackx.ping.PingFailedListener;

public class CallService extends Service {

    private static final String TAG = "CallService";

    private QBRTCClient rtcClient;
    private QBChatService chatService;
    private QBUser currentUser;
    /**
     * Optional callback taken from the last parsed intent; when it is null, sendResultToActivity
     * reports nothing.
     */
    private PendingIntent pendingIntent;
    /**
     * Command from the last parsed intent: 1 logs in, 2 logs out, and anything else does nothing,
     * including the default 0 when the extra is missing.
     */
    private int currentCommand;

    /**
     * Starts the service with command 1. parseIntentExtras reads the user back with
     * getSerializableExtra and the PendingIntent, which may be null, with getParcelableExtra.
     */
    public static void start(Context context, QBUser qbUser, PendingIntent pendingIntent) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra("command_for_service", 1);
        intent.putExtra("qb_user", qbUser);
        intent.putExtra("pending_Intent", pendingIntent);
        context.startService(intent);
    }

    /**
     * Variant without a PendingIntent, so the login result is not sent anywhere.
     */
    public static void start(Context context, QBUser qbUser) {
        start(context, qbUser, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The chat service reference is obtained once per service instance, before any command is
        // handled.
        createChatService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: ");
        WebRtcSessionManager webRtcSessionManager = WebRtcSessionManager.getInstance(this);

        // While a call session exists the intent is ignored entirely, so a login or logout request
        // arriving mid-call neither updates the fields nor runs.
        if (webRtcSessionManager.getCurrentSession() == null) {
            parseIntentExtras(intent);
            startSuitableActions();
        }

        // START_REDELIVER_INTENT makes the system restart the service with the last delivered
        // intent if the process is killed, so the command is run again.
        return START_REDELIVER_INTENT;
    }

    private void parseIntentExtras(Intent intent) {
        Log.e(TAG, "parseIntentExtras: ");
        // On a null intent, or one without extras, the previous command, user and PendingIntent
        // are kept, so startSuitableActions repeats the last command.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        currentCommand = intent.getIntExtra("command_for_service", 0);
        pendingIntent = intent.getParcelableExtra("pending_Intent");
        currentUser = (QBUser) intent.getSerializableExtra("qb_user");
    }

    private void startSuitableActions() {
        Log.e(TAG, "startSuitableActions: ");
        if (currentCommand == 1) {
            startLoginToChat();
        } else if (currentCommand == 2) {
            logout();
        }
    }

    private void createChatService() {
        if (chatService == null) {
            Log.e(TAG, "createChatService: ");
            new QBTcpConfigurationBuilder()
                    .setSocketTimeout(0);

            chatService = QBChatService.getInstance();
        }
    }

    private void startLoginToChat() {
        Log.e(TAG, "startLoginToChat: ");
        // An existing login skips the network call and reports success at once; in that case the
        // RTC client is not set up again.
        if (!chatService.isLoggedIn()) {
            loginToChat(currentUser);
        } else {
            sendResultToActivity(true, null);
        }
    }

    private void loginToChat(final QBUser qbUser) {
        Log.e(TAG, "loginToChat: ");
        chatService.login(qbUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser userFromRest, Bundle bundle) {
                Log.e(TAG, "loginToChat onSuccess");
                startActionsOnSuccessLogin();
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e(TAG, String.format("loginToChat onError: %s", e.getMessage()));
                // A null exception message is replaced with a fixed text, so the receiver always
                // gets a non-null error string on failure.
                sendResultToActivity(false, e.getMessage() != null ? e.getMessage() : "Login error");
            }
        });
    }

    private void startActionsOnSuccessLogin() {
        // Setup runs before the result is sent, so by the time the receiver sees success the call
        // listeners are registered.
        initQBRTCClient();
        sendResultToActivity(true, null);
    }

    private void initPingListener() {
        ChatPingAlarmManager.onCreate(this);
        ChatPingAlarmManager.getInstanceFor().addPingListener(new PingFailedListener() {
            @Override
            public void pingFailed() {
                Log.e(TAG, "Ping chat server failed");
            }
        });
    }


    private void initQBRTCClient() {
        Log.e(TAG, "initQBRTCClient");
        rtcClient = QBRTCClient.getInstance(getApplicationContext());

        // Only signalings opened by the remote side are handed to the client, so incoming call
        // offers reach it; locally created ones are skipped here.
        chatService.getVideoChatWebRTCSignalingManager()
                .addSignalingManagerListener(new QBVideoChatSignalingManagerListener() {
            @Override
            public void signalingCreated(QBSignaling qbSignaling, boolean createdLocally) {
                if (!createdLocally) {
                    rtcClient.addSignaling((QBWebRTCSignaling) qbSignaling);
                }
            }
        });

        QBRTCConfig.setDebugEnabled(true);
        SettingsUtil.configRTCTimers(this);

        // WebRtcSessionManager receives the session callbacks, and onStartCommand later queries it
        // for a current session. prepareToProcessCalls comes last, after every listener is in
        // place.
        rtcClient.addSessionCallbacksListener(WebRtcSessionManager.getInstance(this));
        rtcClient.prepareToProcessCalls();
    }

    /**
     * Returns the result to whoever created the PendingIntent, with code 1002 and the extras
     * login_result and login_error_message (null on success). A cancelled PendingIntent is only
     * logged.
     */
    private void sendResultToActivity(boolean isSuccess, String errorMessage) {
        if (pendingIntent != null) {
            Log.e(TAG, "sendResultToActivity()");
            try {
                Intent intent = new Intent();
                intent.putExtra("login_result", isSuccess);
                intent.putExtra("login_error_message", errorMessage);
                pendingIntent.send(this, 1002, intent);
            } catch (PendingIntent.CanceledException e) {
                String message = e.getMessage();
                Log.e(TAG, message == null ? "Error sending result to activity" : message);
            }
        }
    }

    /**
     * Sends command 2 without a user or PendingIntent. Because the intent still has extras,
     * parseIntentExtras sets pendingIntent and currentUser to null.
     */
    public static void logout(final Context context) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra("command_for_service", 2);
        context.startService(intent);
    }

    private void logout() {
        destroyRtcClientAndChat();
    }

    /**
     * Reached from both the logout command and onTaskRemoved, so rtcClient may still be null if
     * login never completed.
     */
    private void destroyRtcClientAndChat() {
        if (rtcClient != null) {
            rtcClient.destroy();
        }
        ChatPingAlarmManager.onDestroy();
        if (chatService != null) {
            // Chat is destroyed in both the success and error callbacks, so a failed logout still
            // releases it.
            chatService.logout(new QBEntityCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid, Bundle bundle) {

                    chatService.destroy();
                }

                @Override
                public void onError(QBResponseException e) {
                    Log.e(TAG, "logout onError " + e.getMessage());
                    chatService.destroy();
                }
            });
        }
        // stopSelf runs right after the asynchronous logout is issued, without waiting for its
        // callback.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "Service onDestroy()");
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "Service onBind)");
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e(TAG, "Service onTaskRemoved()");
        super.onTaskRemoved(rootIntent);
        // Swiping the app away from recents logs out and stops the service, the same as an
        // explicit logout.
        destroyRtcClientAndChat();
    }
}
