/*
 * A centred vertical card whose only content is a title taken from the powered_by string. Both its
 * text and its text style are fixed in init, which every constructor runs.
 */
package com.dorrifen.menuwhite.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.resources.StringResourceManager;

/**
 * Card naming the platform the app runs on; the owner sets its background and spacing.
 */
public class PoweredByMenuComponent extends LinearLayout {

    public PoweredByMenuComponent(Context context) {
        super(context);
        init();
    }

    public PoweredByMenuComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.view_powered_by_menu, this);
        MenuTextView title = findViewById(R.id.text_view_title);
        title.setTextViewStyle(11);
        // The string is looked up once at construction, so it stays in the language that was
        // active then.
        title.setText(StringResourceManager.get().getString("powered_by"));
    }
}
