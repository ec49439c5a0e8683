/*
 * Chooses the image source from its arguments. With no URL the fallback drawable is shown at once.
 * A URL without a fallback goes to AssetsHelper.loadSvg, and a URL with a fallback goes to
 * loadRemoteDrawable along with it. A new AssetsHelper is created on every call.
 */
package com.dorrifen.menuwhite.views.elements.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dorrifen.menuwhite.viewmodels.branding.AssetsHelper;

/**
 * Image view that shows a brand asset loaded from a URL, or the given drawable when there is no
 * URL or the asset cannot be loaded.
 */
public class MenuImageView extends AppCompatImageView {

    public MenuImageView(Context context) {
        super(context);
    }

    public MenuImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImage(@Nullable String url, @Nullable Drawable defaultDrawable) {
        // TextUtils.isEmpty treats null and empty alike, so both show defaultDrawable; if that is
        // null too, the image is cleared.
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(defaultDrawable);
        } else if (defaultDrawable == null) {
            new AssetsHelper().loadSvg(this, url);
        } else {
            new AssetsHelper().loadRemoteDrawable(this, url, defaultDrawable);
        }
    }
}
