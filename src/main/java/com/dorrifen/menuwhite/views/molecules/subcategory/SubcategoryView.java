/*
 * Inflates view_subcategory into a LinearLayout with no orientation set, so the image sits beside
 * the texts under the horizontal default. Setters forward to the children. The description and the
 * image each collapse when given empty input, and the title and description getters return plain
 * strings.
 */
package com.dorrifen.menuwhite.views.molecules.subcategory;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Row of a menu subcategory or combo choice: image, then title over description.
 */
public class SubcategoryView extends LinearLayout {

    private MenuNetworkImageView imageView;
    private MenuTextView textViewTitle;
    private MenuTextView textViewDescription;

    public SubcategoryView(Context context) {
        super(context);
        init();
    }

    public SubcategoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Every constructor runs this before any setter, so the children exist when callers use
        // the view.
        inflate(getContext(), R.layout.view_subcategory, this);
        imageView = findViewById(R.id.imageView);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewDescription = findViewById(R.id.text_view_description);
        textViewTitle.setTextViewStyle(3);
        textViewDescription.setTextViewStyle(7);
        // Hides the description until a non-empty one is set.
        setDescription(null);
    }

    public void setTitle(@Nullable String title) {
        textViewTitle.setText(title);
    }

    public String getTitle() {
        // Returns an empty string rather than null when no title is set.
        return textViewTitle.getText().toString();
    }

    public void setDescription(@Nullable String description) {
        textViewDescription.setText(description);
        textViewDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    public String getDescription() {
        // Also returns an empty string when the description is unset or cleared.
        return textViewDescription.getText().toString();
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    public void setDescriptionContentDescription(@Nullable String contentDescription) {
        textViewDescription.setContentDescription(contentDescription);
    }

    /**
     * A missing image hides the image area.
     */
    public void setImageUrl(@Nullable String url) {
        // Visibility depends only on whether the URL is empty, not on whether loading succeeds;
        // for example, null or "" hides the image area.
        imageView.setImageUrl(url, true);
        imageView.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
    }
}
