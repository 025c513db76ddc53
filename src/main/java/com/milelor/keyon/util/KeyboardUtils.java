/*
 * Each instance watches one activity's content view for global layouts and reports the keyboard as
 * open or closed by comparing the root view's height with the visible window frame. Instances are
 * made only through addKeyboardToggleListener and kept in a static list, and
 * removeAllKeyboardToggleListeners detaches and drops all of them at once.
 */
package com.milelor.keyon.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells when the soft keyboard opens or closes, from the gap between the window and its visible
 * frame after each layout.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The threshold is in dp, so the test gives the same result across screen densities.
     */
    private static final int MIN_KEYBOARD_DP = 200;

    private static final List<KeyboardUtils> sListeners = new ArrayList<>();

    private final View mRootView;
    private final SoftKeyboardToggleListener mCallback;
    private final float mDensity;
    /**
     * Boxed, so that null can mean no state has been reported yet.
     */
    private Boolean mPrevVisible;

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        mCallback = listener;
        mRootView = activity.findViewById(android.R.id.content);
        mDensity = activity.getResources().getDisplayMetrics().density;
        // Registration happens in the constructor, so a new instance starts reporting at the next
        // layout.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        mRootView.getWindowVisibleDisplayFrame(frame);
        // For example, a 1920 px root with a 1100 px visible frame at density 2.625 gives 820 px,
        // which is about 312 dp; that is above 200, so the keyboard counts as visible.
        int heightDiff = mRootView.getRootView().getHeight() - frame.height();
        boolean visible = heightDiff / mDensity > MIN_KEYBOARD_DP;
        // Only a change is reported; the first layout reports the starting state.
        if (mPrevVisible == null || visible != mPrevVisible) {
            mPrevVisible = visible;
            mCallback.onToggleSoftKeyboard(visible);
        }
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        sListeners.add(new KeyboardUtils(activity, listener));
    }

    public static void removeAllKeyboardToggleListeners() {
        for (KeyboardUtils utils : sListeners) {
            // Each instance is removed from the observer of its own view tree.
            utils.mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(utils);
        }
        sListeners.clear();
    }
}
