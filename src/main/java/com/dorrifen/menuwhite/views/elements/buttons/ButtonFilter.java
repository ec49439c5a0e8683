/*
 * Filter chip that inflates its layout and keeps its active flag in a field. Each change is
 * mirrored into the view's selected state and into the label colour: accent when active, the
 * default font colour otherwise. It starts inactive.
 */
package com.dorrifen.menuwhite.views.elements.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Filter chip with one label. The owner draws the background; this view keeps the active state
 * and colours the label to match it.
 */
public class ButtonFilter extends LinearLayout {

    private MenuTextView buttonText;
    private boolean buttonActive;

    public ButtonFilter(Context context) {
        super(context);
        init();
    }

    public ButtonFilter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_filter_button, this);
        buttonText = findViewById(R.id.button_text);
        buttonText.setTextViewStyle(12);
        setButtonActiveState(false);
    }

    public void setButtonActiveState(boolean active) {
        buttonActive = active;
        // setSelected on a layout also passes the selected state to its children, so state-based
        // backgrounds from the owner or the layout follow the flag.
        setSelected(active);
        buttonText.setTextColor(active ? ResourceManager.getAccentDefault(getContext()) : ResourceManager.getFontDefaultColor(getContext()));
    }

    public boolean isButtonActive() {
        return buttonActive;
    }

    public void setButtonText(@Nullable String text) {
        buttonText.setText(text);
    }
}
