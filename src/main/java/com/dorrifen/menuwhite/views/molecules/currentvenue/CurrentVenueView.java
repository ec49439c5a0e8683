/*
 * A venue header showing a title, a caption, an optional network image and a divider. The image's
 * visibility is fixed once, at construction, by a style that is either passed in or read from the
 * styleCurrentVenueView XML attribute. Text and the image URL are set afterwards through setters.
 */
package com.dorrifen.menuwhite.views.molecules.currentvenue;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IntDef;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CurrentVenueView extends LinearLayout {

    public static final int DEFAULT = 0;
    public static final int IMAGE = 1;

    /**
     * Limits style arguments to DEFAULT or IMAGE at compile time only; the annotation is dropped
     * from the compiled class.
     */
    @IntDef({DEFAULT, IMAGE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Style {
    }

    private MenuTextView currentTitle;
    private MenuTextView currentCaption;
    private MenuNetworkImageView currentImage;

    public CurrentVenueView(Context context, @Style int style) {
        super(context);
        initView(style);
    }


    public CurrentVenueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CurrentVenueView);
        // Falls back to DEFAULT, which hides the image, when the attribute is absent.
        @Style final int style = a.getInt(R.styleable.CurrentVenueView_styleCurrentVenueView, DEFAULT);
        a.recycle();
        initView(style);
    }

    public CurrentVenueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CurrentVenueView);
        @Style final int style = a.getInt(R.styleable.CurrentVenueView_styleCurrentVenueView, DEFAULT);
        a.recycle();
        initView(style);
    }

    private void setStyle(@Style int style) {
        // A value other than DEFAULT or IMAGE matches no case, leaving the image visibility as the
        // layout defines it.
        switch (style) {
            case DEFAULT:
                setDefault();
                break;
            case IMAGE:
                setImage();
        }
    }

    private void initView(@Style int style) {
        View v = inflate(getContext(), R.layout.current_venue, this);
        currentCaption = v.findViewById(R.id.current_text_caption);
        currentTitle = v.findViewById(R.id.current_text_title);
        currentImage = v.findViewById(R.id.current_image);

        setStyle(style);
    }

    public void setCurrentTitleText(String text) {
        currentTitle.setText(text);
    }

    public void setCurrentCaptionText(String text) {
        currentCaption.setText(text);
    }


    private void setDefault() {
        currentImage.setVisibility(View.GONE);
    }

    private void setImage() {
        currentImage.setVisibility(View.VISIBLE);
    }

    public void setImageUrl(String url) {
        // Null or empty URLs are ignored, so any image already loaded stays in place.
        if (url != null && !url.isEmpty())
            currentImage.setImageUrl(url);
    }

    public void setDividerVisibility(int visibility) {
        // Searches from the window's root view, not from this view, so it returns the first view
        // with id divider_view anywhere in the hierarchy. The argument goes to setStyle as it is.
        DividerView divider = getRootView().findViewById(R.id.divider_view);
        divider.setStyle(visibility);
    }

}
