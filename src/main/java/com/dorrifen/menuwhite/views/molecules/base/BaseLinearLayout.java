/*
 * Declares no members of its own; it only gives the row molecules a shared LinearLayout supertype
 * and forwards the three standard constructors.
 */
package com.dorrifen.menuwhite.views.molecules.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * Common parent of the list-row molecules (venue and item views), so lists can hold any of them
 * under one type.
 */
public abstract class BaseLinearLayout extends LinearLayout {

    /**
     * Because the class is abstract, it can only be created through a subclass.
     */
    public BaseLinearLayout(Context context) {
        super(context);
    }

    public BaseLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
