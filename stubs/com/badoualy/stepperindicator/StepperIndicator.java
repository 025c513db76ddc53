// Stand-in for com.badoualy:stepper-indicator (not served by any registry reachable here): a row of
// step circles joined by lines, the current one filled, labels under them; follows a ViewPager.
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StepperIndicator extends View {

    private static final int COLOR_DONE = 0xff90a4ae;
    private static final int COLOR_CURRENT = 0xff2196f3;
    private static final int COLOR_TODO = 0xffbdbdbd;

    private final List<OnStepClickListener> mListeners = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence[] mLabels;
    private int mStepCount = 2;
    private int mCurrentStep;
    private float mRadius;
    private float mTextSize;

    public StepperIndicator(Context context) {
        this(context, null);
    }

    /**
     * The stpi_ XML attributes the library reads (step count, colours, radius, labels) are ignored
     * here. This stub always starts with two steps, a 10dp radius and fixed colours, and only
     * setLabels or setViewPager changes the count.
     */
    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 10 * density;
        mTextSize = 12 * density;
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabels(CharSequence[] labels) {
        mLabels = labels;
        mStepCount = labels.length;
        requestLayout();
        invalidate();
    }

    public void addOnStepClickListener(OnStepClickListener listener) {
        mListeners.add(listener);
    }

    public void setCurrentStep(int step) {
        mCurrentStep = step;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        mStepCount = pager.getAdapter().getCount();
        setCurrentStep(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentStep(position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mRadius * 2 + mTextSize * 2.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float stepX(int step) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + width * (2 * step + 1) / (2f * mStepCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + mRadius;
        mPaint.setStrokeWidth(mRadius / 5);
        for (int i = 0; i < mStepCount; i++) {
            float cx = stepX(i);
            if (i + 1 < mStepCount) {
                mPaint.setColor(i < mCurrentStep ? COLOR_DONE : COLOR_TODO);
                canvas.drawLine(cx + mRadius, cy, stepX(i + 1) - mRadius, cy, mPaint);
            }
            // Done steps are drawn as plain filled circles, with no check-mark icon in them as the
            // library draws by default.
            mPaint.setColor(i == mCurrentStep ? COLOR_CURRENT : i < mCurrentStep ? COLOR_DONE : COLOR_TODO);
            mPaint.setStyle(i <= mCurrentStep ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, i <= mCurrentStep ? mRadius : mRadius - mPaint.getStrokeWidth() / 2, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            if (mLabels != null && i < mLabels.length) {
                mPaint.setColor(i == mCurrentStep ? COLOR_CURRENT : Color.DKGRAY);
                CharSequence label = mLabels[i];
                canvas.drawText(label, 0, label.length(), cx, cy + mRadius + mTextSize * 1.5f, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            int step = (int) ((event.getX() - getPaddingLeft()) * mStepCount / width);
            step = Math.max(0, Math.min(mStepCount - 1, step));
            for (OnStepClickListener listener : mListeners) {
                listener.onStepClicked(step);
            }
            performClick();
        }
        return true;
    }

    public interface OnStepClickListener {
        void onStepClicked(int step);
    }
}
