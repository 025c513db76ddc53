/*
 * Drives the screen for the one call held by WebRtcSessionManager. onCreate reads that session and
 * wires the buttons, then initData registers for session callbacks, shows the other party and the
 * call type, and starts ringing for an outgoing call. Accept, reject and hang-up act on the
 * session directly. The screen closes when the client reports that same session closed, and it
 * unregisters in onDestroy.
 */
package com.milelor.keyon.quickbox.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.milelor.keyon.R;
import com.milelor.keyon.quickbox.WebRtcSessionManager;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.quickblox.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;

import java.util.Map;

/**
 * The call in progress (WebRtcSessionManager's current session): the other party and the call type; an outgoing
 * call rings at once, an incoming one waits for accept or reject. Closes when the call ends.
 */
public class CallActivity extends AppCompatActivity implements QBRTCClientSessionCallbacks {

    private static final String EXTRA_IS_INCOMING = "is_incoming_call";

    private TextView mTvName;
    private TextView mTvType;
    private TextView mTvStatus;
    private View mBtnAccept;
    private View mBtnReject;
    private View mBtnHangUp;

    private QBRTCSession mSession;
    private QBRTCClient mRtcClient;

    /**
     * The new-task flag lets callers outside an activity start this screen, such as the session
     * manager with its application context.
     */
    public static void start(Context context, boolean isIncoming) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra(EXTRA_IS_INCOMING, isIncoming);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        mSession = WebRtcSessionManager.getInstance(this).getCurrentSession();
        // With no current session there is nothing to show, so the screen closes before any view
        // is touched, and onDestroy then finds mRtcClient still null.
        if (mSession == null) {
            finish();
            return;
        }
        initView();
        setUpView();
        // savedInstanceState is null only on a fresh start, so a recreated screen, for example
        // after rotation, does not start the same outgoing call again.
        initData(savedInstanceState == null);
    }

    private void initView() {
        mTvName = findViewById(R.id.tv_call_name);
        mTvType = findViewById(R.id.tv_call_type);
        mTvStatus = findViewById(R.id.tv_call_status);
        mBtnAccept = findViewById(R.id.btn_call_accept);
        mBtnReject = findViewById(R.id.btn_call_reject);
        mBtnHangUp = findViewById(R.id.btn_call_hang_up);
    }

    private void setUpView() {
        mBtnAccept.setOnClickListener(v -> {
            // Accepting updates the screen at once; onCallAcceptByUser below only changes the
            // status text.
            mSession.acceptCall(null);
            showAnswered();
        });
        // Reject and hang-up change nothing on screen; the screen closes when onSessionClosed
        // reports this session.
        mBtnReject.setOnClickListener(v -> mSession.rejectCall(null));
        mBtnHangUp.setOnClickListener(v -> mSession.hangUp(null));
    }

    private void initData(boolean firstStart) {
        boolean isIncoming = getIntent().getBooleanExtra(EXTRA_IS_INCOMING, false);
        mRtcClient = QBRTCClient.getInstance(this);
        // The listener is registered before startCall below, so callbacks for this session arrive
        // while the screen is open.
        mRtcClient.addSessionCallbacksListener(this);

        // For an incoming call the other party is the caller; for an outgoing call it is the first
        // opponent, so a call to several users names only the first one.
        Integer otherId = isIncoming ? mSession.getCallerID() : mSession.getOpponents().get(0);
        // The numeric id shows until the user lookup returns, and a failed lookup leaves it in
        // place.
        mTvName.setText(String.valueOf(otherId));
        QBUsers.getUser(otherId, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser user, Bundle params) {
                mTvName.setText(user.getFullName());
            }

            @Override
            public void onError(QBResponseException e) {
            }
        });
        // Any conference type other than video is shown as audio.
        mTvType.setText(mSession.getConferenceType() == QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO
                ? R.string.call_type_video : R.string.call_type_audio);

        if (isIncoming) {
            mTvStatus.setText(R.string.call_status_incoming);
            mBtnHangUp.setVisibility(View.GONE);
        } else {
            mTvStatus.setText(R.string.call_status_calling);
            mBtnAccept.setVisibility(View.GONE);
            mBtnReject.setVisibility(View.GONE);
            if (firstStart) {
                mSession.startCall(null);
            }
        }
    }

    private void showAnswered() {
        mTvStatus.setText(R.string.call_status_connected);
        mBtnAccept.setVisibility(View.GONE);
        mBtnReject.setVisibility(View.GONE);
        mBtnHangUp.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCallAcceptByUser(QBRTCSession session, Integer userId, Map<String, String> userInfo) {
        // The client reports callbacks for all sessions, so events for other sessions are ignored.
        if (session == mSession) {
            mTvStatus.setText(R.string.call_status_connected);
        }
    }

    @Override
    public void onSessionClosed(QBRTCSession session) {
        if (session == mSession) {
            finish();
        }
    }

    @Override
    public void onReceiveNewSession(QBRTCSession session) {
    }

    @Override
    protected void onDestroy() {
        // mRtcClient is still null when onCreate finished early because there was no session.
        if (mRtcClient != null) {
            mRtcClient.removeSessionCallbacksListener(this);
        }
        super.onDestroy();
    }
}
