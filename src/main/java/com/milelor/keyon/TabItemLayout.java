/*
 * Tab view that inflates an icon-and-title layout into itself and tints the icon by selection
 * state: the highlight color when selected, black otherwise. newTab builds a tab from a string
 * resource and a drawable resource.
 */
package com.milelor.keyon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabItemLayout extends FrameLayout {

    private TextView tvTitle;
    private ImageView ivIcon;
    /**
     * Field initializers run after the FrameLayout constructor, so getContext() already returns
     * the context that was passed in.
     */
    private int tabIconColor =
            ContextCompat.getColor(getContext(), R.color.color_highlight);

    public TabItemLayout(@NonNull Context context) {
        this(context, null);
    }

    public TabItemLayout(@NonNull Context context,
                         @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_main_tab_item, this);

        tvTitle = findViewById(R.id.tv_title);
        ivIcon = findViewById(R.id.iv_icon);

        // Fills the parent in both directions; these params assume the tab is placed inside a
        // LinearLayout.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams
                .MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // SRC_IN keeps the icon's alpha shape and replaces its colors with the tint, so one
            // drawable serves both states.
            ivIcon.setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
        } else {
            ivIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        }
    }

    // ==== static methods ==== //

    public static TabItemLayout newTab(Context context,
                                       @StringRes int titleRes,
                                       @DrawableRes int iconRes) {
        // Uses the one-argument constructor, so attrs is null and the layout params set there
        // still apply.
        TabItemLayout tab = new TabItemLayout(context);
        tab.ivIcon.setImageResource(iconRes);
        tab.tvTitle.setText(titleRes);

        return tab;
    }
}
