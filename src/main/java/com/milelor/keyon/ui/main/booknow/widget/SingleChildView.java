/*
 * Frame layout that keeps one child at a time: replace drops the view at index 0 and adds the new
 * one, full width and wrapping its height.
 */
package com.milelor.keyon.ui.main.booknow.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SingleChildView extends FrameLayout {
    private static final String TAG = "SingleChildView";

    public SingleChildView(@NonNull Context context) {
        this(context, null);
    }

    public SingleChildView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the first child is removed, so the view holds a single child only while all children
     * are added through this method.
     */
    public void replace(View view) {
        if (getChildCount() > 0) {
            removeViewAt(0);
        }
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Leaves the view with no child; the next replace then simply adds a view.
     */
    public void removeAll(){
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
