/*
 * Tab view that inflates its layout into itself and offers setters for its single title, which is
 * limited to one line. The owner picks the colour for each state.
 */
package com.dorrifen.menuwhite.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Custom view of a rewards screen tab: its title, coloured by the owner for the selected state.
 */
public class RewardTabView extends LinearLayout {

    private MenuTextView tabTitle;

    public RewardTabView(Context context) {
        super(context);
        init();
    }

    public RewardTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // Inflating with this as the root adds the layout as children, so findViewById can find
        // the title. init must run before any setter.
        inflate(getContext(), R.layout.reward_tab_view, this);
        tabTitle = findViewById(R.id.text_view_title);
        tabTitle.setTextViewStyle(6);
        tabTitle.setMaxLines(1);
    }

    public void setTabTitleColor(int color) {
        tabTitle.setTextColor(color);
    }

    public void setTableTitleText(@Nullable String text) {
        tabTitle.setText(text);
    }
}
