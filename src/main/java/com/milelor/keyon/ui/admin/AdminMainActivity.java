/*
 * Main screen for the admin role: a ViewPager of four fragments (orders, messages, real-time call
 * support, item declaration) driven by a custom tab bar built from tabItems. onCreate must run
 * initView before the pager and tab setup, because both use the views it looks up. The screen
 * listens to the signed-in user's Firebase node, copies each update into AppData.user, posts it as
 * a sticky EventBus event, and removes that listener in onDestroy. The tab bar hides while the
 * soft keyboard is open, and activity results are forwarded to every page fragment.
 */
package com.milelor.keyon.ui.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.milelor.keyon.R;
import com.milelor.keyon.TabItemLayout;
import com.milelor.keyon.ViewpagerAdapter;
import com.milelor.keyon.base.BaseActivity;
import com.milelor.keyon.base.BaseFragment;
import com.milelor.keyon.data.AppData;
import com.milelor.keyon.model.UserModel;
import com.milelor.keyon.ui.admin.declare.ItemDeclareFragment;
import com.milelor.keyon.ui.admin.message.ListMessageFragment;
import com.milelor.keyon.ui.admin.order.OrderFragment;
import com.milelor.keyon.ui.main.call.CallFragment;
import com.milelor.keyon.util.FirebaseUtil;
import com.milelor.keyon.util.KeyboardUtils;
import com.milelor.keyon.util.listner.SimpleOnTabSelectedListener;
import com.milelor.keyon.util.listner.SimplePagerChangeListener;
import com.milelor.keyon.util.listner.SimpleValueEventListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AdminMainActivity extends BaseActivity {

    private static final String TAG = "AdminMainActivity";

    private static final int INDEX_ORDERS = 0;
    private static final int INDEX_MESSAGES = 1;
    private static final int INDEX_SUPPORT = 2;

    private List<BaseFragment> mFragments;

    private ViewPager vpgMain;
    private TabLayout tabMain;
    private View root;

    /**
     * Each row is {title string, icon drawable}. Row order must match the fragment order in
     * setupViewPager, because a tab position selects the page and the fragment at the same index.
     */
    private final int[][] tabItems = new int[][]{
            {R.string.title_list_order, R.drawable.ic_order},
            {R.string.title_list_message, R.drawable.ic_message},
            {R.string.title_real_time_support, R.drawable.ic_support},
            {R.string.title_item_declare, R.drawable.ic_main_tab_item_account}
    };

    private FirebaseAuth mAuth;
    private FirebaseUser mUser;
    private DatabaseReference mUserRef;

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, AdminMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
        initView();
        setupViewPager();
        setupTabLayout();
        triggerKeyBoard();
        initData();
    }

    private void triggerKeyBoard() {
        // Opening the keyboard hides the tab bar and closing it shows the bar again; onDestroy
        // clears the registered toggle listeners.
        KeyboardUtils.addKeyboardToggleListener(this, isOpen -> {
            if (isOpen)
                hideTab();
            else
                showTab();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment gets every result, whatever the request code, so each fragment must
        // ignore codes it did not start.
        for (BaseFragment fragment : mFragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initData() {
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
        // Without a signed-in Firebase user no listener is attached, and this screen does not
        // update AppData.user.
        if (mUser != null) {
            mUserRef = FirebaseUtil.getUsersRef().child(mUser.getUid());
            mUserRef.addValueEventListener(mUserCallBack);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener added in initData stops Firebase from delivering updates to a
        // destroyed activity.
        if (mUserRef != null) mUserRef.removeEventListener(mUserCallBack);
        KeyboardUtils.removeAllKeyboardToggleListeners();
    }

    private SimpleValueEventListener mUserCallBack = new SimpleValueEventListener() {
        @Override
        public void onDataChange(final @NonNull DataSnapshot dataSnapshot) {
            // getValue returns null when the user node is missing; the last user known is kept then.
            UserModel user = dataSnapshot.getValue(UserModel.class);
            if (user == null) return;
            // The uid comes from the snapshot key, which is the node's name under the users
            // reference.
            user.uid = dataSnapshot.getKey();
            AppData.user = user;
            // Sticky posting keeps the latest user for subscribers that register later, such as
            // fragments created after the first update.
            EventBus.getDefault().postSticky(AppData.user);
        }
    };

    private void initView() {
        vpgMain = findViewById(R.id.vpg_main);
        tabMain = findViewById(R.id.tab_main);
        // mToolbar is an inherited field. It must be set here, before setupViewPager and
        // setupTabLayout use it.
        mToolbar = findViewById(R.id.toolbar);
        root = findViewById(R.id.container);
        setSupportActionBar(mToolbar);
    }

    private void setupViewPager() {
        mFragments = new ArrayList<>();
        final ViewpagerAdapter adapter = new ViewpagerAdapter(getSupportFragmentManager(), this);
        mFragments.add(new OrderFragment());
        mFragments.add(new ListMessageFragment());
        mFragments.add(new CallFragment());
        mFragments.add(new ItemDeclareFragment());
        for (final Fragment fragment : mFragments) {
            adapter.addFragment(fragment);
        }
        vpgMain.setAdapter(adapter);
        vpgMain.setOffscreenPageLimit(3); // keeps all four pages alive
        vpgMain.addOnPageChangeListener(new SimplePagerChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping between pages changes the toolbar title, taken from the fragment's
                // getTitle.
                mToolbar.setTitle(mFragments.get(position).getTitle());
            }
        });
        // Initial title for page 0, because ViewPager does not call onPageSelected for the
        // starting page.
        setTitle(tabItems[0][0]);
    }

    private void setupTabLayout() {
        // Fixed mode with fill gravity gives the four tabs equal widths across the bar.
        tabMain.setTabMode(TabLayout.MODE_FIXED);
        tabMain.setTabGravity(TabLayout.GRAVITY_FILL);
        for (final int[] item : tabItems) {
            final TabLayout.Tab tab = tabMain.newTab();
            tab.setCustomView(TabItemLayout.newTab(this, item[0], item[1]));
            tabMain.addTab(tab);
        }
        tabMain.addOnTabSelectedListener(new SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int position = tab.getPosition();
                vpgMain.setCurrentItem(position);
                // onSelect lets the fragment react each time its tab is chosen.
                mFragments.get(position).onSelect();
            }
        });

        setSupportActionBar(mToolbar);
        // The toolbar's navigation icon acts as the back button.
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());

    }

    public void showTab() {

        if (tabMain.getVisibility() != View.VISIBLE) {
            // Showing is posted to the calling thread's looper, so it runs after the current work,
            // while hiding happens at once. Both skip the call when the bar is already in that
            // state.
            new Handler().post(() -> tabMain.setVisibility(View.VISIBLE));
        }
    }

    public void hideTab() {
        if (tabMain.getVisibility() != View.GONE)
            tabMain.setVisibility(View.GONE);
    }
}
