/*
 * Lists, for an admin, the users who have message threads, and marks those whose latest message is
 * not from an admin. When the view is first shown it reads the messages node once. For each child
 * key, which is a user id, it reads that user's profile once to add a row. It also attaches a live
 * listener on the last message of that thread, which tells the adapter whether to mark the user.
 * Every listener is kept in a map so onDestroy can detach it, and tapping a row opens ChatActivity
 * for that user.
 */
package com.milelor.keyon.ui.admin.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.milelor.keyon.R;
import com.milelor.keyon.base.BaseFragment;
import com.milelor.keyon.model.MessageModel;
import com.milelor.keyon.model.UserModel;
import com.milelor.keyon.ui.chat.ChatActivity;
import com.milelor.keyon.util.FirebaseUtil;
import com.milelor.keyon.util.SimpleChildEventListener;
import com.milelor.keyon.util.listner.SimpleValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListMessageFragment extends BaseFragment {
    private static final String TAG = ListMessageFragment.class.getSimpleName();

    private RecyclerView rclMessage;
    private FrameLayout flOverlay;
    private ProgressBar prgLoading;

    private MessageRecyclerAdapter mAdapter;
    /**
     * Shared with mAdapter, which reads this same list. Rows are only ever appended, and each
     * append is followed by notifyItemInserted.
     */
    private List<UserModel> mUserModels;
    DatabaseReference mMessageRef;

    SimpleValueEventListener mMessageListener;
    /**
     * Keyed by the query or reference each listener was attached to, so onDestroy can call
     * removeEventListener with the same pair. There is one entry per user id found in the messages
     * node.
     */
    private Map<Query, SimpleChildEventListener> mMapQueryChildListener = new HashMap<>();
    private Map<DatabaseReference, SimpleValueEventListener> mMapRefValueListener = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_list_message, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rclMessage = view.findViewById(R.id.rcl_message);
        flOverlay = view.findViewById(R.id.fl_overlay);
        prgLoading = view.findViewById(R.id.prg_loading);

        mUserModels = new ArrayList<>();
        // The click handler is supplied here because the adapter declares onItemClick abstract.
        // The row's uid picks the chat to open.
        mAdapter = new MessageRecyclerAdapter(getContext(), mUserModels) {
            @Override
            public void onItemClick(UserModel model) {
                ChatActivity.start(getContext(), model.uid);
            }
        };
        rclMessage.setAdapter(mAdapter);
        rclMessage.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void onViewCreatedFirstSight(View view) {
        // Loading starts from BaseFragment's onViewCreatedFirstSight hook rather than from
        // onCreateView.
        mMessageRef = FirebaseUtil.getMessagesRef();
        mMessageListener = new SimpleValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The overlay is hidden as soon as the thread list arrives, before any user rows
                // have been read.
                flOverlay.setVisibility(View.GONE);
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Each child of the messages node is keyed by a user id. That id is used both
                    // for the profile lookup and for the thread query.
                    String uid = snapshot.getKey();
                    if (uid == null) return;
                    // get user info
                    DatabaseReference refUser = FirebaseUtil.getUsersRef().child(uid);
                    SimpleValueEventListener valueListener = new SimpleValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            UserModel userModel = dataSnapshot.getValue(UserModel.class);
                            if (userModel != null) {
                                // The uid is not part of the stored profile, so it is filled in
                                // from the snapshot key. The adapter matches marked ids and opens
                                // chats by this value.
                                userModel.uid = dataSnapshot.getKey();
                                // Rows are appended as each profile read completes, so their order
                                // follows the order of responses, not the order of the thread
                                // keys. A missing profile adds no row.
                                mUserModels.add(userModel);
                                mAdapter.notifyItemInserted(mUserModels.size() - 1);
                            }
                        }
                    };
                    refUser.addListenerForSingleValueEvent(valueListener);
                    mMapRefValueListener.put(refUser, valueListener);

                    // listen new message
                    Query messQuery = FirebaseUtil.getMessagesRef().child(uid).limitToLast(1);
                    SimpleChildEventListener childListener = new SimpleChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            MessageModel messModel = dataSnapshot.getValue(MessageModel.class);
                            if (messModel == null) return;
                            Log.e(TAG, String.format("onChildAdded: %s", messModel));
                            // The message's parent key is the thread's user id. Example: a newest
                            // message whose isAdmin() is false marks that uid red, and a later
                            // admin reply clears the mark.
                            mAdapter.update(dataSnapshot.getRef().getParent().getKey(), !messModel.isAdmin());
                        }
                    };
                    messQuery.addChildEventListener(childListener);
                    mMapQueryChildListener.put(messQuery, childListener);
                }
            }
        };
        // This is a single read, so threads created after it are not added to the list by this
        // listener.
        mMessageRef.addListenerForSingleValueEvent(mMessageListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear all listener
        if (mMessageRef != null) {
            // mMessageRef is null when the view was never first shown, in which case nothing was
            // attached.
            mMessageRef.removeEventListener(mMessageListener);
        }
        // Removes each live last-message listener, so none of them keeps calling update on this
        // fragment's adapter after the fragment is destroyed.
        for (Query q: mMapQueryChildListener.keySet()) {
            q.removeEventListener(mMapQueryChildListener.get(q));
        }
        for (DatabaseReference ref: mMapRefValueListener.keySet()) {
            ref.removeEventListener(mMapRefValueListener.get(ref));
        }
    }

    @Override
    public int getTitle() {
        return R.string.title_list_message;
    }
}
