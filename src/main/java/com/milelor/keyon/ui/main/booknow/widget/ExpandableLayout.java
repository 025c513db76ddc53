/*
 * Shows a header, whose title comes from XML attributes, with a toggle icon, and animates this
 * view's height between the header height and the full measured content height when the icon is
 * tapped. The click handler picks a direction from the icon's rotation and calls expand or
 * collapse. Those set isExpand and hand a start and end height to animateHeight, which writes the
 * height into the layout params on each frame. isRunning is set for the length of an animation, so
 * taps during one are ignored. After an expand the height is released to WRAP_CONTENT, while after
 * a collapse the fixed header height stays in place.
 */
package com.milelor.keyon.ui.main.booknow.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milelor.keyon.R;

public class ExpandableLayout extends LinearLayout {
    private static final String TAG = "ExpandableLayout";
    private FrameLayout flHeader;
    private TextView tvHeader;
    private AppCompatImageView ivToggle;
    private LinearLayout flContainer;
    private String title;
    /**
     * True from animation start to animation end; the click handler returns early while it is set.
     */
    private boolean isRunning;
    /**
     * Direction of the latest animation, read when the animation ends to decide whether to release
     * the fixed height.
     */
    private boolean isExpand;

    public ExpandableLayout(@NonNull Context context) {
        this(context, null);
    }

    public ExpandableLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // Only the header title is read; with no attrs the title stays null and the header
            // shows empty text.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
            try {
                title = a.getString(R.styleable.ExpandableLayout_headerTitle);
            } finally {
                a.recycle();
            }
        }

        // The header layout must be added before initView, since initView looks up its child views
        // on this layout.
        inflate(context, R.layout.view_expandable_layout_header, this);
        initView();
    }

    private void initView() {
        flHeader = findViewById(R.id.fl_header);
        tvHeader = findViewById(R.id.tv_header);
        ivToggle = findViewById(R.id.iv_toggle);
        flContainer = findViewById(R.id.fl_container);

        // With no headerTitle attribute, title is null here.
        tvHeader.setText(title);

        ivToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunning) {
                    return;
                }

                // The icon's rotation doubles as the open state: the layout starts open at 0, so
                // there the click collapses and turns it to 180, otherwise it expands back to 0.
                int rotation = v.getRotation() == 0 ? 180 : 0;
                if (rotation == 0) {
                    expand();
                } else {
                    collapse();
                }

                ivToggle.animate()
                        .rotation(rotation)
                        .start();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void expand() {
        isExpand = true;
        // Measuring with the current width as an upper bound and an unspecified height gives the
        // full content height, even while the layout params pin the height to the header. For
        // example, with a 48px header and a measured height of 248px, the height animates from 48
        // to 248.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Animate from the header height up to the full measured height
        animateHeight(flHeader.getHeight(), getMeasuredHeight());
    }

    private void collapse() {
        isExpand = false;
        // Animate from the current height down to the header height
        animateHeight(getHeight(), flHeader.getHeight());
    }

    /**
     * The heights act as keyframes for ofInt; both callers pass exactly a start and an end value.
     */
    private void animateHeight(int... height) {
        final ValueAnimator animator = ValueAnimator.ofInt(height);

        // Add update listener
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Update height value with animation
                final ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // Each frame stores the animated value and reassigns the params, so that the new
                // height is laid out.
                layoutParams.height = (int) animation.getAnimatedValue();
                ExpandableLayout.this.setLayoutParams(layoutParams);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isExpand) {
                    // Only after an expand is the fixed pixel height swapped for WRAP_CONTENT, so
                    // later content changes still resize the view. The params are not reassigned,
                    // so the change applies on the next layout pass.
                    getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                isRunning = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isRunning = true;
            }
        });

        animator.start();
    }
}
