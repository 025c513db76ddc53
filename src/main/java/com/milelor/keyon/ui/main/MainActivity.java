/*
 * Builds the customer home: a ViewPager of five fragments and a TabLayout whose custom tabs come
 * from tabItems. Selecting a tab moves the pager, and changing the page sets the toolbar title.
 * The screen also listens to the signed-in user's profile and publishes each update to AppData and
 * as a sticky EventBus event. It hides the tabs while the soft keyboard is open and forwards back
 * presses and activity results to its pages.
 */
package com.milelor.keyon.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.milelor.keyon.R;
import com.milelor.keyon.TabItemLayout;
import com.milelor.keyon.ViewpagerAdapter;
import com.milelor.keyon.base.BaseActivity;
import com.milelor.keyon.base.BaseFragment;
import com.milelor.keyon.data.AppData;
import com.milelor.keyon.model.UserModel;
import com.milelor.keyon.ui.main.accont.UserOrderFragment;
import com.milelor.keyon.ui.main.booknow.BookNowFragment;
import com.milelor.keyon.ui.main.call.CallFragment;
import com.milelor.keyon.ui.main.introduction.IntroductionFragment;
import com.milelor.keyon.ui.main.qa.QaFragment;
import com.milelor.keyon.util.FirebaseUtil;
import com.milelor.keyon.util.KeyboardUtils;
import com.milelor.keyon.util.listner.SimpleOnTabSelectedListener;
import com.milelor.keyon.util.listner.SimplePagerChangeListener;
import com.milelor.keyon.util.listner.SimpleValueEventListener;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer home screen with five tabbed pages. Tab positions, tabItems rows and mFragments entries
 * must stay in the same order.
 */
public class MainActivity extends BaseActivity {

    /**
     * Position of the account and order page in mFragments, tabItems and the tab bar.
     */
    private static final int INDEX_ACCOUNT = 4;

    private List<BaseFragment> mFragments;

    private ViewPager vpgMain;
    private TabLayout tabMain;

    /**
     * Each row is {title string, tab icon}: row n labels page n, and the title in row 0 is the
     * starting title.
     */
    private final int[][] tabItems = new int[][]{
            {R.string.title_introduction, R.drawable.ic_main_tab_item_introduction},
            {R.string.title_book_now, R.drawable.ic_main_tab_item_book_now},
            {R.string.title_call, R.drawable.ic_main_tab_item_call},
            {R.string.title_q_a, R.drawable.ic_main_tab_item_qa},
            {R.string.title_account_order, R.drawable.ic_main_tab_item_account}
    };

    private DatabaseReference mUserRef;

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        // Clearing the task leaves this as the only screen, so pressing back with nothing left to
        // pop leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        setupViewPager();
        setupTabLayout();
        triggerKeyBoard();
        initData();
    }

    private void initView() {
        vpgMain = findViewById(R.id.vpg_main);
        tabMain = findViewById(R.id.tab_main);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The toolbar's navigation icon acts like the system back key, so the current page pops
        // its child screen first.
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void setupViewPager() {
        mFragments = new ArrayList<>();
        final ViewpagerAdapter adapter = new ViewpagerAdapter(getSupportFragmentManager(), this);
        mFragments.add(new IntroductionFragment());
        mFragments.add(new BookNowFragment());
        mFragments.add(new CallFragment());
        mFragments.add(new QaFragment());
        mFragments.add(new UserOrderFragment());
        // Fragments go into the adapter in mFragments order, so a list index equals a pager
        // position.
        for (final Fragment fragment : mFragments) {
            adapter.addFragment(fragment);
        }
        vpgMain.setAdapter(adapter);
        // Keeps all five pages alive, so a page's child screens survive switching tabs.
        vpgMain.setOffscreenPageLimit(4);
        vpgMain.addOnPageChangeListener(new SimplePagerChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The title follows the page rather than the tab, so a swipe also updates it.
                mToolbar.setTitle(mFragments.get(position).getTitle());
            }
        });
        setTitle(tabItems[0][0]);
    }

    private void setupTabLayout() {
        tabMain.setTabMode(TabLayout.MODE_FIXED);
        tabMain.setTabGravity(TabLayout.GRAVITY_FILL);
        for (final int[] item : tabItems) {
            final TabLayout.Tab tab = tabMain.newTab();
            tab.setCustomView(TabItemLayout.newTab(this, item[0], item[1]));
            tabMain.addTab(tab);
        }
        // This listener is added after the tabs, so the automatic selection of the first tab does
        // not call onSelect on page 0.
        tabMain.addOnTabSelectedListener(new SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                final int position = tab.getPosition();
                vpgMain.setCurrentItem(position);
                // onSelect runs on each tab selection, after the pager has moved to that page.
                mFragments.get(position).onSelect();
            }
        });
    }

    private void triggerKeyBoard() {
        // While the keyboard is up the tab bar is taken out of the layout, which gives the page
        // the full height.
        KeyboardUtils.addKeyboardToggleListener(this, isOpen -> {
            if (isOpen)
                hideTab();
            else
                showTab();
        });
    }

    private void initData() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            mUserRef = FirebaseUtil.getUsersRef().child(user.getUid());
            // A live listener: it fires once with the current value and again after each change,
            // until onDestroy removes it.
            mUserRef.addValueEventListener(mUserCallBack);
        }
    }

    private SimpleValueEventListener mUserCallBack = new SimpleValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            UserModel user = dataSnapshot.getValue(UserModel.class);
            // A missing profile node leaves AppData.user and the event bus as they were.
            if (user == null) return;
            // The uid is the node's key, copied into the model here.
            user.uid = dataSnapshot.getKey();
            AppData.user = user;
            // The event is sticky, so subscribers that register later still receive the latest
            // profile.
            EventBus.getDefault().postSticky(user);
        }
    };

    /**
     * Switches to the Account tab. The Book now page stays alive, so its child screens stay
     * attached.
     */
    public void gotoOther() {
        tabMain.getTabAt(INDEX_ACCOUNT).select();
    }

    @Override
    public void onBackPressed() {
        // The current page pops its own child screen first.
        if (!mFragments.get(vpgMain.getCurrentItem()).onBackPress()) {
            // Reached only when the current page returned false, meaning it had nothing of its own
            // to pop.
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each page ignores request codes it does not own.
        for (BaseFragment fragment : mFragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops profile updates from arriving after this screen is gone.
        if (mUserRef != null) mUserRef.removeEventListener(mUserCallBack);
        // The listener list is static, so this clears every registered keyboard listener,
        // including any added by other screens.
        KeyboardUtils.removeAllKeyboardToggleListeners();
    }

    public void showTab() {
        if (tabMain.getVisibility() != View.VISIBLE) {
            // The tab bar is made visible on a later pass of the message loop, not inside the
            // current layout callback.
            new Handler().post(() -> tabMain.setVisibility(View.VISIBLE));
        }
    }

    public void hideTab() {
        // GONE rather than INVISIBLE, so the tab bar takes up no space.
        if (tabMain.getVisibility() != View.GONE)
            tabMain.setVisibility(View.GONE);
    }
}
