/*
 * A vertical, centred pair of icon and title inflated from a layout. setActivated is the entry
 * point for the selected look: it calls the base method and then recolours the title, using the
 * accent colour when activated and the default font colour otherwise. init applies the inactive
 * colour once, so a new button starts unselected.
 */
package com.dorrifen.menuwhite.views.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Order-type filter: a large icon above its title. The activated state is passed on to the icon,
 * whose state-list drawable shows the active or inactive art, and colours the title.
 */
public class OrderTypeFilterButton extends LinearLayout {

    private ImageView icon;
    private MenuTextView titleTextView;

    public OrderTypeFilterButton(Context context) {
        super(context);
        init();
    }

    public OrderTypeFilterButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderTypeFilterButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.view_order_type_filter_button, this);
        icon = findViewById(R.id.image_view_icon);
        titleTextView = findViewById(R.id.text_view_title);
        titleTextView.setTextViewStyle(12);
        updateTitleColor();
    }

    public void setTitle(@Nullable String title) {
        titleTextView.setText(title);
    }

    /**
     * Callers may restyle the title through this view, but any colour they set is overwritten on
     * the next setActivated.
     */
    public MenuTextView getTitleTextView() {
        return titleTextView;
    }

    public void setIcon(@Nullable Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        updateTitleColor();
    }

    private void updateTitleColor() {
        // Skips the recolour while the title view has not been found yet, so a call before init
        // finishes cannot fail.
        if (titleTextView != null) {
            titleTextView.setTextColor(isActivated()
                    ? ResourceManager.getAccentDefault(getContext())
                    : ResourceManager.getFontDefaultColor(getContext()));
        }
    }
}
