/*
 * Wraps a single MenuImageView from configure_order_type_molecul. Both setters go straight to that
 * child: one through its URL-loading setImage, the other by setting a drawable directly.
 */
package com.dorrifen.menuwhite.views.molecules.configureordertype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;

/**
 * Illustration of the chosen order type on the order configuration screen.
 */
public class ConfigureOrderTypeView extends LinearLayout {

    private MenuImageView configureImage;

    public ConfigureOrderTypeView(Context context) {
        super(context);
        init();
    }

    public ConfigureOrderTypeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.configure_order_type_molecul, this);
        configureImage = findViewById(R.id.image_view_icon);
    }

    /**
     * Loads the image from the URL, showing the drawable if it cannot be loaded.
     */
    public void setConfigureImage(@Nullable String url, @Nullable Drawable defaultDrawable) {
        configureImage.setImage(url, defaultDrawable);
    }

    public void setConfigureImage(@Nullable Drawable drawable) {
        // Sets the drawable directly, without the URL handling of setImage.
        configureImage.setImageDrawable(drawable);
    }
}
