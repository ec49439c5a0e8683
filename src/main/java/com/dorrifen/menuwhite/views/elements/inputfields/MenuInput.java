/*
 * Sets up an edit text with the shared body typeface at 16sp, the default font colour for text, a
 * separate ResourceManager colour for hints and a passive tint on its background, all applied once
 * from every constructor. setMaxLength rebuilds the filter array so that exactly one length limit
 * is active.
 */
package com.dorrifen.menuwhite.views.elements.inputfields;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.TypefaceProvider;
import com.dorrifen.menuwhite.views.Font;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit text in the brand's body font and colours.
 */
public class MenuInput extends AppCompatEditText {

    public MenuInput(Context context) {
        super(context);
        init();
    }

    public MenuInput(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuInput(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Context context = getContext();
        setTypeface(TypefaceProvider.getTypeFace(context, Font.BODY_REGULAR));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTextColor(ResourceManager.getFontDefaultColor(context));
        setHintTextColor(ResourceManager.getFontDefaultColor40(context));
        // The tint goes on the background drawable, which draws the edit text's underline;
        // ViewCompat applies it on older API levels too.
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ResourceManager.getInputPassive(context)));
    }

    /**
     * Replaces an earlier length limit and keeps any other filter already set.
     */
    public void setMaxLength(int maxLength) {
        // Example: filters {a caps filter, LengthFilter(10)} with setMaxLength(20) become {the
        // caps filter, LengthFilter(20)}. Without this copy, a second LengthFilter would be added
        // and the shorter limit would stay in force.
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        filters.add(new InputFilter.LengthFilter(maxLength));
        // setFilters takes an array, so the list is converted; the new limit always ends up last.
        setFilters(filters.toArray(new InputFilter[0]));
    }
}
