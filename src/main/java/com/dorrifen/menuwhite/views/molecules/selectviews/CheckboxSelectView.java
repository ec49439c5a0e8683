/*
 * Inflates view_checkbox_select into a vertical row whose whole body takes the taps, not the check
 * box. init makes the box neither clickable nor focusable and routes the row's click to toggle.
 * toggle runs only while checkable is true and the view is enabled, so removeChecking and both
 * forms of setEnabled block it. When toggle runs, it flips the box and then calls the single
 * listener with the new state.
 */
package com.dorrifen.menuwhite.views.molecules.selectviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Selectable row: title and info text with a check box at the end. A tap toggles the box and
 * tells the listener, passing this view; setChecked changes the box without telling it.
 */
public class CheckboxSelectView extends LinearLayout {

    private LinearLayout container;
    private MenuTextView textViewTitle;
    private MenuTextView textViewInfo;
    private AppCompatCheckBox checkBox;
    private DividerView divider;
    private OnCheckChangedListener onCheckChangedListener;
    /**
     * Cleared only by removeChecking, and no method sets it back, so once cleared the row never
     * toggles from a tap again.
     */
    private boolean checkable = true;

    public CheckboxSelectView(@Nullable Context context) {
        super(context);
        init();
    }

    public CheckboxSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_checkbox_select, this);
        container = findViewById(R.id.container);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewInfo = findViewById(R.id.text_view_info);
        checkBox = findViewById(R.id.check_box);
        divider = findViewById(R.id.divider_view);

        textViewTitle.setTextViewStyle(4);
        textViewInfo.setTextViewStyle(11);
        // The info line stays hidden until setInfoText receives non-empty text.
        textViewInfo.setVisibility(GONE);
        // With the box neither clickable nor focusable, a tap on it is not consumed by the box and
        // reaches the row's click listener, so toggle is the only tap path.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        // Tints the box with the default accent colour for every state, because
        // ColorStateList.valueOf yields a single colour.
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(ResourceManager.getAccentDefault(getContext())));
        // View.setOnClickListener also marks the row clickable.
        setOnClickListener(v -> toggle());
    }

    private void toggle() {
        // Both guards are needed: removeChecking clears checkable, and setEnabled(false, …)
        // disables the view.
        if (!checkable || !isEnabled()) {
            return;
        }
        checkBox.setChecked(!checkBox.isChecked());
        // The listener is called after the flip, so it receives the new state; for example,
        // tapping an unchecked row reports true. The listener is optional, and without one the tap
        // changes the box silently.
        if (onCheckChangedListener != null) {
            onCheckChangedListener.onCheckChanged(this, checkBox.isChecked());
        }
    }

    /**
     * Ignores checkable, so code can still change the hidden box after removeChecking.
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setOnCheckChangedListener(@Nullable OnCheckChangedListener listener) {
        this.onCheckChangedListener = listener;
    }

    /**
     * Hides the check box and stops taps from changing the state, for a choice with one option.
     */
    public void removeChecking() {
        checkable = false;
        checkBox.setVisibility(GONE);
    }

    public void setTitle(@Nullable String title) {
        textViewTitle.setText(title);
    }

    /**
     * Also sets end truncation; for example, maxLines 2 with a long title shows two lines ending
     * in an ellipsis.
     */
    public void setTitleMaxLines(int maxLines) {
        textViewTitle.setMaxLines(maxLines);
        textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setInfoText(@Nullable String info) {
        textViewInfo.setText(info);
        textViewInfo.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    /**
     * Sets the description on the whole row rather than on the title.
     */
    public void setViewContentDescription(@Nullable String contentDescription) {
        setContentDescription(contentDescription);
    }

    public void setDividerStyle(int style) {
        divider.setStyle(style);
    }

    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }

    /**
     * Sets the minimum height on the inner container, not on this view.
     */
    public void setMinHeight(int minHeight) {
        container.setMinimumHeight(minHeight);
    }

    /**
     * A disabled row is dimmed; a row that is not clickable ignores taps.
     */
    public void setEnabled(boolean enabled, boolean clickable) {
        // Only the title and the box are dimmed to 0.4 when disabled; the info text and the
        // divider keep full opacity. The clickable flag is set independently, so a row can be
        // enabled but not clickable.
        setEnabled(enabled);
        setClickable(clickable);
        float alpha = enabled ? 1f : 0.4f;
        textViewTitle.setAlpha(alpha);
        checkBox.setAlpha(alpha);
        checkBox.setEnabled(enabled);
    }

    /**
     * The row itself is passed in, so one listener can tell several rows apart.
     */
    public interface OnCheckChangedListener {
        void onCheckChanged(View view, boolean isChecked);
    }
}
