/*
 * Inflates a button container with a title, info text, icon and progress bar, placed over a
 * gradient that runs from transparent to the background colour. Its look comes from three flags.
 * Enabled chooses the disabled fill, secondary switches to a clear outlined pill, and
 * customTitleColor stops updateBackground from overwriting text colours the caller set. setStyle
 * sets the title gravity and whether the info shows, and runs again whenever the info text or the
 * processing state changes. While processing, the spinner replaces the texts and performClick
 * refuses the click.
 */
package com.dorrifen.menuwhite.views.elements.buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.MenuProgressBar;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Main call-to-action button: a pill with a title, an optional icon and an optional info text
 * (for example a price), sitting on a gradient that fades the content scrolling under it.
 * Style 0 centres the title alone; style 1 puts the title at the start and the info at the end.
 */
public class MenuButton extends LinearLayout {

    private LinearLayout buttonContainer;
    private MenuTextView buttonTitle;
    private MenuTextView buttonInfo;
    private MenuImageView buttonIcon;
    private MenuProgressBar buttonProgress;

    /**
     * Kept so that setInfo and stopProcessing can apply the last style again.
     */
    private int style = 0;
    private boolean secondary;
    private boolean processing;
    /**
     * Set by either title colour setter and never cleared, so later changes to the enabled state
     * leave the caller's colours in place.
     */
    private boolean customTitleColor;

    public MenuButton(Context context) {
        super(context);
        init();
    }

    public MenuButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_button, this);
        buttonContainer = findViewById(R.id.button_container);
        buttonTitle = findViewById(R.id.button_title);
        buttonInfo = findViewById(R.id.button_info);
        buttonIcon = findViewById(R.id.button_icon);
        buttonProgress = findViewById(R.id.button_progress);

        buttonTitle.setTextViewStyle(20);
        buttonInfo.setTextViewStyle(20);
        buttonTitle.setMaxLines(2);
        buttonTitle.setEllipsize(TextUtils.TruncateAt.END);

        // updateBackground returns early while buttonContainer is null, so it has to run after the
        // container is found above.
        setBackground(getGradientBackground());
        setStyle(style);
        updateBackground();
    }

    public void setTitle(@Nullable String title) {
        buttonTitle.setText(title);
    }

    public String getTitle() {
        return buttonTitle.getText().toString();
    }

    public void setButtonContentDescription(@Nullable String contentDescription) {
        buttonContainer.setContentDescription(contentDescription);
    }

    public String getButtonContentDescription() {
        CharSequence description = buttonContainer.getContentDescription();
        return description != null ? description.toString() : null;
    }

    public void setStyle(int style) {
        this.style = style;
        boolean withInfo = style == 1;
        buttonTitle.setGravity(withInfo ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        // Info shows only in style 1 with non-empty text. For example, style 1 with info "12.50"
        // shows it, while style 1 with empty info, or style 0, hides it.
        buttonInfo.setVisibility(withInfo && !TextUtils.isEmpty(buttonInfo.getText()) ? VISIBLE : GONE);
    }

    /**
     * Outlined look: clear fill with a line-coloured border and default text colour.
     */
    public void setButtonSecondary() {
        secondary = true;
        buttonTitle.setTextColor(ResourceManager.getFontDefaultColor(getContext()));
        buttonInfo.setTextColor(ResourceManager.getFontDefaultColor(getContext()));
        // Secondary text colours are set here because updateBackground leaves text colours alone
        // once secondary is true.
        updateBackground();
    }

    public void setInfo(@Nullable String info) {
        buttonInfo.setText(info);
        // Running setStyle again updates the info visibility for the new text.
        setStyle(style);
    }

    public void setIconDrawable(@Nullable Drawable drawable) {
        buttonIcon.setImageDrawable(drawable);
        buttonIcon.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    public void setButtonTitleColor(int color) {
        // Only the title is recoloured, but the flag also stops updateBackground from changing the
        // info colour.
        customTitleColor = true;
        buttonTitle.setTextColor(color);
    }

    public void setButtonTitleTextColor(int color) {
        customTitleColor = true;
        buttonTitle.setTextColor(color);
        buttonInfo.setTextColor(color);
    }

    public void removeGradientBackground() {
        // Replaces the fade gradient with a plain transparent colour.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setButtonTopMargine(int topMargin) {
        // The container's params are read and set back, so the new top margin is applied on the
        // next layout.
        LayoutParams params = (LayoutParams) buttonContainer.getLayoutParams();
        params.topMargin = topMargin;
        buttonContainer.setLayoutParams(params);
    }

    /**
     * Shows the spinner in place of the texts and ignores clicks until stopProcessing.
     */
    public void startProcessing() {
        processing = true;
        buttonProgress.setVisibility(VISIBLE);
        buttonTitle.setVisibility(INVISIBLE);
        buttonInfo.setVisibility(GONE);
        // INVISIBLE keeps the space of the title and icon, so the button does not change size
        // while the spinner shows. Without a drawable the icon stays GONE.
        buttonIcon.setVisibility(buttonIcon.getDrawable() != null ? INVISIBLE : GONE);
        setClickable(false);
    }

    public void stopProcessing() {
        processing = false;
        buttonProgress.setVisibility(GONE);
        buttonTitle.setVisibility(VISIBLE);
        buttonIcon.setVisibility(buttonIcon.getDrawable() != null ? VISIBLE : GONE);
        // setStyle decides whether the info comes back, since start hid it without a condition.
        setStyle(style);
        setClickable(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateBackground();
    }

    @Override
    public boolean performClick() {
        // Short-circuits, so no click listener fires while processing or disabled.
        return !processing && isEnabled() && super.performClick();
    }

    private void updateBackground() {
        if (buttonContainer == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Half of button_size_56, which gives round ends for a container of that height.
        drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.button_size_56) / 2f);
        Context context = getContext();
        if (!isEnabled()) {
            drawable.setColor(ResourceManager.getButtonDisabled(context));
        } else if (secondary) {
            drawable.setColor(Color.TRANSPARENT);
            drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.stroke_height), ResourceManager.getLineDefault(context));
        } else {
            drawable.setColor(ResourceManager.getButtonDefault(context));
        }
        buttonContainer.setBackground(drawable);
        // Text colours set by setButtonSecondary or by the title colour setters are left
        // untouched.
        if (!secondary && !customTitleColor) {
            // Light title on the filled button, dark title on the pale disabled fill.
            int titleColor = isEnabled() ? ResourceManager.getLightFontColor(context) : ResourceManager.getFontDefaultColor(context);
            buttonTitle.setTextColor(titleColor);
            buttonInfo.setTextColor(titleColor);
        }
    }

    private Drawable getGradientBackground() {
        int background = ResourceManager.getBackgroundDefault(getContext());
        // Evenly spaced stops: transparent at the top, then the background colour from the middle
        // down, so content fades out over the upper half.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.TRANSPARENT, background, background});
    }
}
