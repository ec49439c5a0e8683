/*
 * Pill button that inflates a holder with one text label, set to a single line with an end
 * ellipsis and a light colour. The holder's background is a rounded GradientDrawable built by
 * setButtonBackgroundColor. init applies the default button colour with an outline of 0. Changing
 * the text style keeps whatever colour was set before it.
 */
package com.dorrifen.menuwhite.views.elements.buttons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Small pill-shaped button with a single line of text, filled with the button colour until a
 * caller sets other colours.
 */
public class ButtonRounded extends LinearLayout {

    private LinearLayout buttonHolder;
    private MenuTextView buttonText;

    public ButtonRounded(Context context) {
        super(context);
        init();
    }

    public ButtonRounded(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonRounded(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_rounded_button, this);
        buttonHolder = findViewById(R.id.button_holder);
        buttonText = findViewById(R.id.button_text);
        buttonText.setMaxLines(1);
        buttonText.setEllipsize(TextUtils.TruncateAt.END);
        buttonText.setTextViewStyle(10);
        buttonText.setTextColor(ResourceManager.getLightFontColor(getContext()));
        setButtonBackgroundColor(ResourceManager.getButtonDefault(getContext()), 0);
    }

    /**
     * A new pill is built on each call; an outline colour of 0 draws no visible border.
     */
    public void setButtonBackgroundColor(int backgroundColor, int outlineColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is half of button_size_40, so a holder of that height gets fully round ends;
        // for example, 40 px gives a radius of 20.
        drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.button_size_40) / 2f);
        drawable.setColor(backgroundColor);
        // The stroke is always drawn at stroke_height width; only its colour decides whether it
        // can be seen.
        drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.stroke_height), outlineColor);
        buttonHolder.setBackground(drawable);
    }

    public void setButtonTextColor(int textColor) {
        buttonText.setTextColor(textColor);
    }

    /**
     * Changes size and font only; the current text colour is kept.
     */
    public void setButtonTextStyle(int style) {
        // The colour is read before the style change and written back after it, so the style
        // cannot replace it.
        int color = buttonText.getCurrentTextColor();
        buttonText.setTextViewStyle(style);
        buttonText.setTextColor(color);
    }

    public void setButtonText(@Nullable String text) {
        buttonText.setText(text);
    }
}
