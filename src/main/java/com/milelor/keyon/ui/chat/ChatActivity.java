/*
 * Shows a live chat thread stored under a per-user child of FirebaseUtil.getMessagesRef() and lets
 * the current user post to it. The thread key comes from EXTRA_UID when an admin opens another
 * user's chat; otherwise it is the signed-in user's uid. A ChildEventListener adds each stored
 * message to mMessages, which the adapter shares, and scrolls to it. Sent messages are only
 * written to the database and appear through that same listener, not by adding them locally. The
 * listener is removed in onDestroy.
 */
package com.milelor.keyon.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.milelor.keyon.R;
import com.milelor.keyon.data.AppData;
import com.milelor.keyon.model.MessageModel;
import com.milelor.keyon.util.FirebaseUtil;
import com.milelor.keyon.util.SimpleChildEventListener;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String EXTRA_UID = "uid";
    private Toolbar toolbar;
    private RecyclerView rclMain;
    private EditText edtMessage;
    private ImageView ivSend;
    private List<MessageModel> mMessages;

    private String mUid;
    private DatabaseReference mMessageRef;
    private ChatRecyclerAdapter mAdapter;
    private ChildEventListener mListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // setUpView must run before initData because onChildAdded uses mMessages, mAdapter and the
        // layout manager it sets up.
        initView();
        setUpView();

        initData();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        rclMain = findViewById(R.id.rcl_main);
        edtMessage = findViewById(R.id.edt_message);
        ivSend = findViewById(R.id.iv_send);
    }

    private void setUpView() {
        mMessages = new ArrayList<>();
        toolbar.setNavigationOnClickListener(view -> finish());
        mAdapter = new ChatRecyclerAdapter(this, mMessages, AppData.user.isAdmin());
        rclMain.setAdapter(mAdapter);
        rclMain.setLayoutManager(new LinearLayoutManager(this));
        ivSend.setOnClickListener(this);
    }

    private void initData() {
        mUid = getIntent().getStringExtra(EXTRA_UID);
        // start(Context) puts no extra, so the user opens their own thread.
        if (mUid == null) {
            mUid = AppData.user.uid;
        }
        mMessageRef = FirebaseUtil.getMessagesRef().child(mUid);
        mListener = new SimpleChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                try {
                    MessageModel model = snapshot.getValue(MessageModel.class);
                    if (model != null) {
                        mMessages.add(model);
                        // The new item is always last: after the third message arrives, index 2 is
                        // inserted and scrolled into view.
                        mAdapter.notifyItemInserted(mMessages.size() - 1);
                        rclMain.getLayoutManager().scrollToPosition(mMessages.size() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mMessageRef.addChildEventListener(mListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_send:
                trySendMessage();
                break;
        }
    }

    private void trySendMessage() {
        String message = edtMessage.getText().toString();
        // Whitespace-only input is ignored, but the text is stored untrimmed.
        if (TextUtils.isEmpty(message.trim())) return;
        // push() makes a unique, time-ordered key; the write isn't awaited, and the input is
        // cleared right away.
        String key = mMessageRef.push().getKey();
        MessageModel model = MessageModel.getInstance(AppData.user, message);
        mMessageRef.child(key).setValue(model);
        edtMessage.setText("");
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, ChatActivity.class);
        context.startActivity(starter);
    }

    public static void start(Context context, String uid) {
        Intent starter = new Intent(context, ChatActivity.class);
        starter.putExtra(EXTRA_UID, uid);
        context.startActivity(starter);
    }

    /**
     * Converts dp to pixels using the display density: 8dp on a density of 2.0 gives 16px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without removal the listener would keep adding messages to this destroyed activity's
        // list.
        if (mMessageRef != null) {
            mMessageRef.removeEventListener(mListener);
        }
    }
}
