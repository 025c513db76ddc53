/*
 * Shows a call screen that, once the app's user is known, gets that user a QuickBlox account,
 * lists users from the other side of the admin split, and starts audio or video calls to the one
 * picked. A sticky UserModel event on EventBus starts the flow. If an account is stored, it goes
 * straight to loading the list. Otherwise it signs up, logs into chat through CallService (the
 * result comes back in onActivityResult), signs in, and then loads the list. Calls need a live
 * chat login, and the callee is found by using the adapter's selected index in
 * currentOpponentsList.
 */
package com.milelor.keyon.ui.main.call;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseFragment;
import com.milelor.keyon.data.AppData;
import com.milelor.keyon.model.UserModel;
import com.milelor.keyon.quickbox.WebRtcSessionManager;
import com.milelor.keyon.quickbox.activities.CallActivity;
import com.milelor.keyon.quickbox.activities.PermissionsActivity;
import com.milelor.keyon.quickbox.services.CallService;
import com.milelor.keyon.ui.chat.ChatActivity;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.sample.core.utils.ErrorUtils;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.sample.groupchatwebrtc.QuickBoxApp;
import com.quickblox.sample.groupchatwebrtc.db.QbUsersDbManager;
import com.quickblox.sample.groupchatwebrtc.util.QBResRequestExecutor;
import com.quickblox.sample.groupchatwebrtc.utils.Consts;
import com.quickblox.sample.groupchatwebrtc.utils.PermissionsChecker;
import com.quickblox.sample.groupchatwebrtc.utils.PushNotificationSender;
import com.quickblox.sample.groupchatwebrtc.utils.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = CallFragment.class.getSimpleName();
    private SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
    private ListView opponentsListView;
    /**
     * Filled from the local user store by initUsersList; the adapter's selected index points into
     * this list, so the two must stay in step.
     */
    private ArrayList<QBUser> currentOpponentsList;
    private RecyclerView rvAdmin;
    private TextView tvAudioCall;
    private TextView tvVideoCall;
    private TextView tvChatLive;
    private PermissionsChecker checker;
    /**
     * The QuickBlox account in use, set from storage, sign-in or sign-up; its password is set to
     * the app uid at each of those points, and onActivityResult signs in with it.
     */
    private QBUser currentUser;
    private boolean isRunForCall;
    AdminRecyclerAdapter adminRecyclerAdapter;
    private WebRtcSessionManager webRtcSessionManager;
    protected QBResRequestExecutor requestExecutor = QuickBoxApp.getInstance().getQbResRequestExecutor();
    /**
     * Loading cover, made visible while users load and hidden when a load or sign-in finishes or
     * fails.
     */
    FrameLayout flOverlay;
    QbUsersDbManager dbManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_call, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code, not the request code, is compared with 1002, the number passed to
        // createPendingResult in startLoginService; the extras carry CallService's login outcome.
        if (resultCode == 1002) {
            boolean isLoginSuccess = data.getBooleanExtra("login_result", false);
            String errorMessage = data.getStringExtra("login_error_message");

            if (isLoginSuccess) {
                // A successful chat login is followed by a sign-in with the same account, which
                // saves it and loads the list.
                signInCreatedUser(currentUser, false);
            } else {
                flOverlay.setVisibility(View.GONE);
                Toaster.longToast(getString(R.string.login_chat_login_error) + errorMessage);
            }
        }
    }

    private void saveUserData(QBUser qbUser) {
        // Stores the first tag as the room name, so the user must carry at least one tag; an empty
        // tag list throws here.
        sharedPrefsHelper.save("current_room_name", qbUser.getTags().get(0));
        sharedPrefsHelper.saveQbUser(qbUser);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UserModel userModel) {
        // Unregisters at once, so the sticky event drives setup only once per registration.
        EventBus.getDefault().unregister(this);
        // Admins can't open live chat; the button is disabled and greyed out.
        if (AppData.user.isAdmin()) {
            tvChatLive.setEnabled(false);
            tvChatLive.setTextColor(ContextCompat.getColor(getContext(), R.color.color_gray_500));
        }
        if (sharedPrefsHelper.hasQbUser()) {
            currentUser = sharedPrefsHelper.getQbUser();
            initData();
            getListAdmin();
        } else {
            startSignUpNewUser(createQBUserWithCurrentData());
        }
    }

    private void initData() {
        dbManager = QbUsersDbManager.getInstance(getContext().getApplicationContext());
        webRtcSessionManager = WebRtcSessionManager.getInstance(getContext().getApplicationContext());
    }

    final void getListAdmin() {
        flOverlay.setVisibility(View.VISIBLE);
        // Loads the opposite group: an admin, tagged Admin by createQBUserWithCurrentData, gets
        // MWAP users, and anyone else gets Admin users.
        String tag = AppData.user.isAdmin() ? "MWAP" : "Admin";
        requestExecutor.loadUsersByTag(tag, new QBEntityCallback<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> users, Bundle params) {
                flOverlay.setVisibility(View.GONE);
                // The fetched users go into the local store first, because initUsersList rebuilds
                // the list from that store.
                dbManager.saveAllUsers(users, true);
                initUsersList();
            }

            @Override
            public void onError(QBResponseException error) {
                flOverlay.setVisibility(View.GONE);
                // The snackbar's retry action calls this method again, which shows the overlay
                // anew.
                showErrorSnackbar(R.string.loading_users_error, error, (view -> getListAdmin()));
            }
        });
    }

    final void initUsersList() {
        currentOpponentsList = dbManager.getAllUsers();
        // Takes the stored account out of the list so users can't pick themselves; this relies on
        // QBUser equality matching that entry.
        currentOpponentsList.remove(sharedPrefsHelper.getQbUser());
        adminRecyclerAdapter = new AdminRecyclerAdapter(currentOpponentsList);
        rvAdmin.setAdapter(adminRecyclerAdapter);
        rvAdmin.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        });
    }


    @Override
    protected void onViewCreatedFirstSight(View view) {
        checker = new PermissionsChecker(getContext().getApplicationContext());
        // Guards against a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private QBUser createQBUserWithCurrentData() {
        QBUser qbUser = new QBUser();

        StringifyArrayList<String> userTags = new StringifyArrayList<>();
        // The tag marks this user's own group, the reverse of the one getListAdmin loads for them.
        userTags.add(AppData.user.isAdmin() ? "Admin" : "MWAP");
        qbUser.setFullName(AppData.user.full_name);
        qbUser.setLogin(AppData.user.email_address);
        // The account's own uid, so no two users share a chat password.
        qbUser.setPassword(AppData.user.uid);
        qbUser.setEmail(AppData.user.email_address);
        qbUser.setTags(userTags);

        return qbUser;
    }

    private void startSignUpNewUser(final QBUser newUser) {
        // Sign-up success leads to chat login through CallService, whose outcome arrives in
        // onActivityResult rather than here.
        requestExecutor.signUpNewUser(newUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                loginToChat(result);
            }

            @Override
            public void onError(QBResponseException e) {
                // 422: login already taken, so sign in with the existing account
                if (e.getHttpStatusCode() == 422) {
                    signInCreatedUser(newUser, true);
                } else {
                    flOverlay.setVisibility(View.GONE);
                    Toaster.longToast(R.string.sign_up_error);
                }
            }
        });
    }

    private void signInCreatedUser(final QBUser user, final boolean deleteCurrentUser) {
        // On success keeps the result as currentUser with the uid as its password, saves it,
        // prepares the stores and loads the list; on failure hides the overlay and shows an error.
        requestExecutor.signInUser(user, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                currentUser = result;
                currentUser.setPassword(AppData.user.uid);
                saveUserData(currentUser);
                initData();
                getListAdmin();
            }

            @Override
            public void onError(QBResponseException responseException) {
                flOverlay.setVisibility(View.GONE);
                Toaster.longToast(R.string.sign_up_error);
            }
        });
    }

    private void loginToChat(final QBUser qbUser) {
        qbUser.setPassword(AppData.user.uid);
        currentUser = qbUser;
        startLoginService(qbUser);
    }

    private void startLoginService(QBUser qbUser) {
        // Request code 1002 makes CallService's reply come back as an activity result, which
        // onActivityResult then reads.
        PendingIntent pendingIntent = getActivity().createPendingResult(1002, new Intent(getContext(), CallService.class), 0);
        CallService.start(getContext(), qbUser, pendingIntent);
    }

    private void initView(View view) {
        Log.e(TAG, "initView: ");
        rvAdmin = view.findViewById(R.id.rv_admin);
        tvAudioCall = view.findViewById(R.id.tv_audio_call);
        tvVideoCall = view.findViewById(R.id.tv_video_call);
        tvChatLive = view.findViewById(R.id.tv_chat_live);

        tvAudioCall.setOnClickListener(this);
        tvVideoCall.setOnClickListener(this);
        tvChatLive.setOnClickListener(this);

        flOverlay = view.findViewById(R.id.fl_overlay);
    }

    protected void showErrorSnackbar(@StringRes int resId, Exception e,
                                     View.OnClickListener clickListener) {
        ErrorUtils.showSnackbar(rvAdmin, resId, e,
                R.string.dlg_retry, clickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_audio_call:
                if (isLoggedInChat()) {
                    // The permission check below runs whether or not the call started; audio
                    // checks only the second entry of Consts.PERMISSIONS.
                    startCall(false);
                }
                if (checker.lacksPermissions(Consts.PERMISSIONS[1])) {
                    startPermissionsActivity(true);
                }
                break;
            case R.id.tv_video_call:
                if (isLoggedInChat()) {
                    startCall(true);
                }
                // Video checks every entry in Consts.PERMISSIONS.
                if (checker.lacksPermissions(Consts.PERMISSIONS)) {
                    startPermissionsActivity(false);
                }
                break;

            case R.id.tv_chat_live:
                ChatActivity.start(getContext());
                break;
            default:
                break;
        }
    }

    private void startPermissionsActivity(boolean checkOnlyAudio) {
        PermissionsActivity.startActivity(getActivity(), checkOnlyAudio, Consts.PERMISSIONS);
    }

    @Override
    public int getTitle() {
        return R.string.title_call;
    }

    private void startCall(boolean isVideoCall) {
        // Returns without calling when no list is loaded or the selection is out of range; with
        // three users, an index of -1 or 3 stops here, while 0 to 2 go on.
        if (adminRecyclerAdapter == null || adminRecyclerAdapter.getSelectedIndex() < 0 || adminRecyclerAdapter.getSelectedIndex() >= currentOpponentsList.size()) {
            return;
        }
        int id = currentOpponentsList.get(adminRecyclerAdapter.getSelectedIndex()).getId();
        // A one-to-one session: the list holds only the selected user's id.
        List<Integer> opponentsIds = Arrays.asList(id);
        QBRTCTypes.QBConferenceType conferenceType = isVideoCall
                ? QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO
                : QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;
        QBRTCClient qbrtcClient = QBRTCClient.getInstance(getContext().getApplicationContext());
        QBRTCSession newQbRtcSession = qbrtcClient.createNewSessionWithOpponents(opponentsIds, conferenceType);
        // Set as the current session before CallActivity starts, so it is in place when that
        // screen opens.
        WebRtcSessionManager.getInstance(getContext()).setCurrentSession(newQbRtcSession);
        // The push message to the callee carries the caller's full name.
        PushNotificationSender.sendPushMessage(new ArrayList<Integer>(opponentsIds), currentUser.getFullName());
        CallActivity.start(getContext(), false);
    }

    private boolean isLoggedInChat() {
        // When not logged in, it warns, starts a new login and returns false, so this tap places
        // no call and the user must tap again after login.
        if (!QBChatService.getInstance().isLoggedIn()) {
            Toaster.shortToast(R.string.dlg_signal_error);
            tryReLoginToChat();
            return false;
        }
        return true;
    }

    private void tryReLoginToChat() {
        // Without a stored account there is nothing to log in with, so nothing happens.
        if (sharedPrefsHelper.hasQbUser()) {
            QBUser qbUser = sharedPrefsHelper.getQbUser();
            CallService.start(getContext(), qbUser);
        }
    }

}
