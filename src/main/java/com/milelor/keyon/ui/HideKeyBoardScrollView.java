/*
 * Custom scroll container that changes only touch dispatch, adding a keyboard-hiding step after
 * the normal ScrollView handling.
 */
package com.milelor.keyon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.milelor.keyon.util.ViewUtils;

/**
 * {@link ScrollView} that hides the soft input keyboard on every touch down while a child view
 * has focus.
 */
public class HideKeyBoardScrollView extends ScrollView {
    public HideKeyBoardScrollView(Context context) {
        this(context, null);
    }

    public HideKeyBoardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {

        // The event is dispatched normally first and its result is returned unchanged, so hiding
        // the keyboard never consumes or blocks a scroll or a click.
        final boolean handled = super.dispatchTouchEvent(ev);

        // Only ACTION_DOWN triggers the hide, so it happens once per gesture rather than on every
        // move event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final View focusView = findFocus();
            if (focusView != null) {
                ViewUtils.hideKeyboard(getContext(), focusView);
            }
        }
        return handled;
    }
}
