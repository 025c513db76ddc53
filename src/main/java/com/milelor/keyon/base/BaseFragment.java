/*
 * Base fragment that tracks first user visibility and view creation, and manages a stack of
 * BaseChildFragment pages in its child fragment manager. addFragment pushes a page, tagging it
 * with its stack index, and onBackPress pops it; both update the host BaseActivity's title and
 * back icon. onSelect restores that title and icon when the fragment is shown again. The fragment
 * is unregistered from the default EventBus when its view or the fragment itself is destroyed.
 */
package com.milelor.keyon.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.View;

import com.milelor.keyon.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    /**
     * Set the first time the fragment becomes visible to the user and never reset.
     */
    protected boolean mUserSeen = false;
    protected boolean mViewCreated = false;

    @StringRes
    public abstract int getTitle();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the first visible hint triggers the first-sight hooks; tryViewCreatedFirstSight
        // covers the case where the view already exists.
        if (!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            onUserFirstSight();

            tryViewCreatedFirstSight();
        }

        onUserVisibleChanged(isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Covers the case where visibility came first; if the view is recreated after the first
        // sight, onViewCreatedFirstSight runs again with the new view.
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    protected void onViewCreatedFirstSight(View view) {

    }

    private void tryViewCreatedFirstSight() {
        if (mUserSeen && mViewCreated) {
            onViewCreatedFirstSight(getView());
        }
    }


    protected void onUserFirstSight() {
    }

    protected void onUserVisibleChanged(boolean visible) {
    }

    public boolean onBackPress() {
        if (isAdded() && (getFragmentCount() > 0)) {
            // Popping the last child page returns to this fragment's own screen, so the back icon
            // is hidden and its title restored.
            if (getFragmentCount() == 1) {
                try {
                    ((BaseActivity) getActivity()).hideNavIcon();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                updateTitle(getTitle());
            }

            getChildFragmentManager().popBackStackImmediate();

            // popBackStackImmediate has already lowered the count, so with two pages tagged "0"
            // and "1" this lookup now finds tag "0".
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                updateTitle(((BaseChildFragment) currentFragment).getTitle());
            }

            return true;
        }

        return false;
    }

    protected int getFragmentCount() {
        return getChildFragmentManager().getBackStackEntryCount();
    }

    protected Fragment getCurrentFragment() {
        return getFragmentAt(getFragmentCount() - 1);
    }

    protected Fragment getFragmentAt(int index) {
        if (getFragmentCount() > 0) {
            return getChildFragmentManager().findFragmentByTag(Integer.toString(index));
        }

        return null;
    }

    protected void addFragment(@IdRes int containerViewId,
                             BaseChildFragment fragment) {
        // The tag is the back-stack count before this add, so pages are tagged "0", "1" and so on
        // in push order, matching the lookup in getFragmentAt.
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.in_left, R.anim.out_right, R.anim.in_left, R.anim.out_right)
                .add(containerViewId, fragment, Integer.toString(getFragmentCount()))
                .addToBackStack(null)
                .commitAllowingStateLoss();

        updateTitle(fragment.getTitle());

        try {
            ((BaseActivity) getActivity()).showBackNavIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateTitle(int title) {
        // Host casts are wrapped so that an activity that is not a BaseActivity, or a detached
        // fragment, only logs a stack trace.
        try {
            ((BaseActivity) getActivity()).updateTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSelect() {
        if (getFragmentCount() > 0) {
            try {
                ((BaseActivity) getActivity()).showBackNavIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                updateTitle(((BaseChildFragment) currentFragment).getTitle());
            }
        } else {
            try {
                ((BaseActivity) getActivity()).hideNavIcon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unRegisterEventBus();
    }

    private void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unRegisterEventBus();
    }

}
