/*
 * Inflates view_simple_item into a vertical row and configures it in init: the counter badge
 * background, the disclosure arrow, the switch colours and the starting visibilities. The
 * AttributeSet constructors then read android:title. showSwitch is the only place that trades the
 * arrow for the switch, and both switch setters call it, so the change cannot be undone from this
 * class. The getters return the current child state, and content descriptions are converted to
 * String, or null when unset.
 */
package com.dorrifen.menuwhite.views.molecules.simpleitemviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.DrawablesUtil;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Navigation row: icon, title over an optional description, an unread counter and a disclosure
 * arrow at the end. Setting a switch listener or switch description turns the arrow into a
 * switch. Style 3 is a plain row without an icon.
 */
public class SimpleItemView extends LinearLayout {

    private LinearLayout container;
    private MenuImageView icon;
    private MenuImageView arrow;
    private MenuTextView textViewTitle;
    private MenuTextView textViewDescription;
    private MenuTextView textViewCounter;
    private SwitchCompat switchCompat;
    private DividerView divider;

    public SimpleItemView(Context context, int style) {
        super(context);
        init(style);
    }

    public SimpleItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(0);
        // Must come after init, because it writes into textViewTitle, which exists only once the
        // layout is inflated.
        setTitleFromLayout(attrs);
    }

    public SimpleItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(0);
        setTitleFromLayout(attrs);
    }

    /**
     * A layout may give the row its title with android:title.
     */
    private void setTitleFromLayout(@Nullable AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        // Without android:title, getString returns null and setTitle(null) leaves the title empty.
        setTitle(a.getString(0));
        // Returns the TypedArray to the framework; it must not be read after this point.
        a.recycle();
    }

    private void init(int style) {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_simple_item, this);
        container = findViewById(R.id.container);
        icon = findViewById(R.id.image_view_icon);
        arrow = findViewById(R.id.image_view_arrow);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewDescription = findViewById(R.id.text_view_description);
        textViewCounter = findViewById(R.id.text_view_counter);
        switchCompat = findViewById(R.id.switch_compat);
        divider = findViewById(R.id.divider_view);

        textViewTitle.setTextViewStyle(4);
        textViewDescription.setTextViewStyle(7);
        // The counter is light text on an oval in the secondary colour, built in code. The oval
        // fills the text's bounds, so a wide count such as 100 gives an ellipse rather than a
        // circle.
        textViewCounter.setTextViewStyle(13);
        textViewCounter.setTextColor(ResourceManager.getLightFontColor(getContext()));
        GradientDrawable counterBackground = new GradientDrawable();
        counterBackground.setShape(GradientDrawable.OVAL);
        counterBackground.setColor(ResourceManager.getSecondaryColor(getContext()));
        textViewCounter.setBackground(counterBackground);
        arrow.setImageDrawable(DrawablesUtil.iconDisclosure(getContext()));
        // The first matching state set wins: a checked switch gets the accent thumb, and the empty
        // set matches every other state and gets the background colour.
        switchCompat.setThumbTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{ResourceManager.getAccentDefault(getContext()), ResourceManager.getBackgroundDefault(getContext())}));
        // Style 3 hides the icon here, but setImage later shows it again whatever the style.
        icon.setVisibility(style == 3 ? GONE : VISIBLE);
        // Starts with the arrow in place of the switch and the counter hidden.
        switchCompat.setVisibility(GONE);
        textViewCounter.setVisibility(GONE);
        setDescription(null);
    }

    public void setTitle(@Nullable String title) {
        textViewTitle.setText(title);
    }

    public String getTitle() {
        return textViewTitle.getText().toString();
    }

    public CharSequence getTitleText() {
        return textViewTitle.getText();
    }

    public void setTitleStyle(int style) {
        textViewTitle.setTextViewStyle(style);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    public String getTitleContentDescription() {
        // The shared toString helper returns null when no description was set, where getTitle
        // returns an empty string.
        return toString(textViewTitle.getContentDescription());
    }

    public void setDescription(@Nullable CharSequence description) {
        textViewDescription.setText(description);
        textViewDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    public CharSequence getDescription() {
        return textViewDescription.getText();
    }

    public void setDescriptionStyle(int style) {
        textViewDescription.setTextViewStyle(style);
    }

    public MenuTextView getDescriptionTextView() {
        return textViewDescription;
    }

    public void setDescriptionMaxLines(int maxLines) {
        textViewDescription.setMaxLines(maxLines);
    }

    public int getDescriptionMaxLines() {
        return textViewDescription.getMaxLines();
    }

    public void setDescriptionEllipsize(@Nullable TextUtils.TruncateAt ellipsize) {
        textViewDescription.setEllipsize(ellipsize);
    }

    public TextUtils.TruncateAt getDescriptionEllipsize() {
        return textViewDescription.getEllipsize();
    }

    public void setDescriptionContentDescription(@Nullable String contentDescription) {
        textViewDescription.setContentDescription(contentDescription);
    }

    public String getDescriptionContentDescription() {
        return toString(textViewDescription.getContentDescription());
    }

    /**
     * Loads the brand asset from the URL, with the drawable as fallback.
     */
    public void setImage(@Nullable String url, @Nullable Drawable defaultDrawable) {
        icon.setImage(url, defaultDrawable);
        // Always made visible, even when the URL and the drawable are both null.
        icon.setVisibility(VISIBLE);
    }

    /**
     * Shows the counter for a positive count, hides it otherwise.
     */
    public void setNumberOfUnreadMessages(int count) {
        // The text is always set, but zero and negative counts hide the badge; for example, 0
        // gives "0" hidden, and 5 gives "5" shown.
        textViewCounter.setText(String.valueOf(count));
        textViewCounter.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public void setArrowCenter() {
        container.setGravity(Gravity.CENTER_VERTICAL);
        // The cast assumes the arrow's parent in view_simple_item is a LinearLayout; any other
        // parent type makes it throw ClassCastException.
        LayoutParams params = (LayoutParams) arrow.getLayoutParams();
        params.gravity = Gravity.CENTER_VERTICAL;
        arrow.setLayoutParams(params);
    }

    public void setCheckChangedLister(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        // Shows the switch even when the listener is null; null only clears the callback.
        showSwitch();
        switchCompat.setOnCheckedChangeListener(listener);
    }

    public boolean getSwitchStatus() {
        return switchCompat.isChecked();
    }

    public void setSwitchContentDescription(@Nullable String contentDescription) {
        // Setting only a description also swaps the arrow for the switch.
        showSwitch();
        switchCompat.setContentDescription(contentDescription);
    }

    public String getSwitchContentDescription() {
        return toString(switchCompat.getContentDescription());
    }

    public void setDividerStyle(int style) {
        divider.setStyle(style);
    }

    private void showSwitch() {
        // Nothing in the class reverses this, so the arrow stays hidden for the life of the view.
        switchCompat.setVisibility(VISIBLE);
        arrow.setVisibility(GONE);
    }

    @Nullable
    private static String toString(@Nullable CharSequence text) {
        return text != null ? text.toString() : null;
    }
}
