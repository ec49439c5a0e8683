/*
 * Lays out view_combo_check and turns the whole row into one toggle: the check box ignores touches
 * and focus, and a row tap flips it through setChecked. setChecked also shows or hides the
 * customize link, so code that checks the box must go through it to keep the link in step. Only
 * row taps call the check listener; calling setChecked from code does not.
 */
package com.dorrifen.menuwhite.views.molecules.combo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.menuwhite.views.molecules.selectviews.CheckboxSelectView;
import com.dorrifen.sdk.models.DiscountObject;
import com.dorrifen.sdk.resources.StringResourceManager;

/**
 * Item of a discount group: check box, image, title and description, with a "customize" link
 * shown while the item is checked. The bound DiscountObject is kept as this view's tag, and both
 * listeners get this view, so they can read it.
 */
public class CheckComboView extends LinearLayout {

    private AppCompatCheckBox checkBox;
    private MenuNetworkImageView imageView;
    private MenuTextView textViewTitle;
    private MenuTextView textViewDescription;
    private MenuTextView textViewCustomize;
    private DividerView divider;

    /**
     * Called with this view and the new state after a row tap; when null, no callback is made.
     */
    private CheckboxSelectView.OnCheckChangedListener onCheckChanged;
    private OnClickListener onCustomizeClickListener;
    /**
     * When false, row taps are ignored and the check box is shown disabled.
     */
    private boolean checkable = true;

    public CheckComboView(Context context) {
        super(context);
        init();
    }

    public CheckComboView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_combo_check, this);
        checkBox = findViewById(R.id.check_box);
        imageView = findViewById(R.id.imageView);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewDescription = findViewById(R.id.text_view_description);
        textViewCustomize = findViewById(R.id.text_view_link);
        divider = findViewById(R.id.divider_view);

        textViewTitle.setTextViewStyle(3);
        textViewDescription.setTextViewStyle(7);
        textViewCustomize.setTextViewStyle(22);
        textViewCustomize.setText(StringResourceManager.get().getString("customize"));
        // Because the box is neither clickable nor focusable, taps on it reach the row listener,
        // and the row stays the single place where the state changes.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(ResourceManager.getAccentDefault(getContext())));

        setOnClickListener(v -> {
            if (!checkable) {
                return;
            }
            // The new state is set first and then read back for the listener; e.g. a tap on an
            // unchecked row checks it, shows the customize link and passes true to the listener.
            setChecked(!checkBox.isChecked());
            if (onCheckChanged != null) {
                onCheckChanged.onCheckChanged(this, checkBox.isChecked());
            }
        });
        // The row itself is passed, not the link, so the listener can reach the bound tag.
        textViewCustomize.setOnClickListener(v -> {
            if (onCustomizeClickListener != null) {
                onCustomizeClickListener.onClick(this);
            }
        });
        // Starts with the description hidden and sets the link's visibility to match the box's
        // initial state.
        setDescription(null);
        updateCustomizeVisibility();
    }

    public void setData(DiscountObject discountObject) {
        setTag(discountObject);
    }

    public void setTitle(@Nullable String title) {
        textViewTitle.setText(title);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    public void setDescription(@Nullable String description) {
        textViewDescription.setText(description);
        textViewDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    public void setImageUrl(@Nullable String url) {
        // Passing true keeps the image background transparent instead of showing the loading
        // colour.
        imageView.setImageUrl(url, true);
    }

    public void setOnCheckChanged(@Nullable CheckboxSelectView.OnCheckChangedListener listener) {
        this.onCheckChanged = listener;
    }

    public void setOnCustomizeClickListener(@Nullable OnClickListener listener) {
        this.onCustomizeClickListener = listener;
    }

    public void setCustomizeButtonContentDescription(@Nullable String contentDescription) {
        textViewCustomize.setContentDescription(contentDescription);
    }

    public void setCheckBoxContentDescription(@Nullable String contentDescription) {
        checkBox.setContentDescription(contentDescription);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        // Disables only the box; the row stays clickable, but its listener returns early.
        checkBox.setEnabled(checkable);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        updateCustomizeVisibility();
    }

    public void setDividerStyle(int style) {
        divider.setStyle(style);
    }

    private void updateCustomizeVisibility() {
        textViewCustomize.setVisibility(checkBox.isChecked() ? VISIBLE : GONE);
    }
}
