/*
 * Inflates view_item_expanded into a vertical layout: a title row with an icon and a SwitchCompat,
 * and a section below it that starts hidden. The view does not connect the switch to the section
 * itself. Callers register a listener through setCheckChangedLister and call showExpandedSection
 * or hideExpandedSection from it. The view keeps one piece of state, the time of the last accepted
 * click, which isSingleClick uses so callers can drop quick repeat taps.
 */
package com.dorrifen.menuwhite.views.molecules.tracking;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Row with an icon, a title and a switch; while the switch is on an extra section opens below,
 * with its own icon and a link (for example the travel mode with "change").
 */
public class ExpandedItemView extends LinearLayout {

    /**
     * Window in elapsedRealtime milliseconds within which a second click is rejected.
     */
    private static final long SINGLE_CLICK_INTERVAL_MS = 500;

    private MenuImageView icon;
    private MenuImageView expandedIcon;
    private MenuTextView textViewTitle;
    private MenuTextView textViewExpandedTitle;
    private MenuTextView textViewLink;
    private SwitchCompat switchCompat;
    private LinearLayout expandedSection;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; starts at zero.
     */
    private long lastClickTime;

    public ExpandedItemView(Context context) {
        super(context);
        init();
    }

    public ExpandedItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandedItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_item_expanded, this);
        icon = findViewById(R.id.image_view_icon);
        expandedIcon = findViewById(R.id.image_view_expanded_icon);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewExpandedTitle = findViewById(R.id.text_view_expanded_title);
        textViewLink = findViewById(R.id.text_view_link);
        switchCompat = findViewById(R.id.switch_compat);
        expandedSection = findViewById(R.id.expanded_section);

        textViewTitle.setTextViewStyle(9);
        textViewExpandedTitle.setTextViewStyle(9);
        textViewLink.setTextViewStyle(22);
        // A ColorStateList uses the first state set that matches, so the checked entry must come
        // before the empty one, which matches every state; the thumb is the accent colour when on
        // and the background colour when off.
        switchCompat.setThumbTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{ResourceManager.getAccentDefault(getContext()), ResourceManager.getBackgroundDefault(getContext())}));
        // The section starts closed and the link hidden, so a fresh row shows only the icon, title
        // and switch.
        expandedSection.setVisibility(GONE);
        setLinkText(null);
    }

    /**
     * True when no other click was accepted in the last half second; a true answer counts as the
     * accepted click.
     */
    public boolean isSingleClick() {
        // elapsedRealtime counts from boot and does not jump when the user changes the clock, so
        // the difference below cannot go negative.
        long now = SystemClock.elapsedRealtime();
        // Example: a click accepted at 1000 ms makes a call at 1300 ms return false without moving
        // lastClickTime, while a call at 1500 ms is 500 ms later, not under the limit, and is
        // accepted.
        if (now - lastClickTime < SINGLE_CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public void setTitle(@Nullable CharSequence title) {
        textViewTitle.setText(title);
    }

    public MenuTextView getTitle() {
        return textViewTitle;
    }

    /**
     * Text of the open section, next to its icon.
     */
    public void setExpandedTitle(@Nullable String title) {
        textViewExpandedTitle.setText(title);
    }

    public MenuTextView getLink() {
        return textViewLink;
    }

    public SwitchCompat getSwitchCompat() {
        return switchCompat;
    }

    public void setCheckChangedLister(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        switchCompat.setOnCheckedChangeListener(listener);
    }

    public void setSwitchContentDescription(@Nullable String contentDescription) {
        switchCompat.setContentDescription(contentDescription);
    }

    public void setIconDrawable(@Nullable String url, @Nullable Drawable defaultDrawable) {
        icon.setImage(url, defaultDrawable);
    }

    public void setExpandedIconDrawable(@Nullable String url, @Nullable Drawable defaultDrawable) {
        expandedIcon.setImage(url, defaultDrawable);
    }

    public void setLinkText(@Nullable String text) {
        textViewLink.setText(text);
        // Null or empty text hides the link so no empty line takes space in the section.
        textViewLink.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void showExpandedSection() {
        // Only visibility changes here; the switch state is left as it is, so callers keep the two
        // in step.
        expandedSection.setVisibility(VISIBLE);
    }

    public void hideExpandedSection() {
        expandedSection.setVisibility(GONE);
    }
}
