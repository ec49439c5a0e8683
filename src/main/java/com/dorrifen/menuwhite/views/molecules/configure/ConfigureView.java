/*
 * Builds a card from view_configure whose optional texts and icon hide themselves when given empty
 * content, so an owner only sets what it has. init fixes the info and link styles, applies the
 * regular title and description styles and a default background, then clears description, info and
 * link so they start hidden. Each later setter touches one child. setStyle changes only the title
 * and description styles, and the card background can be replaced at any time.
 */
package com.dorrifen.menuwhite.views.molecules.configure;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Option card: icon, title, description and an info line, with a link at the end and dividers
 * above and below (hidden until the owner shows them). Style 0 is the regular card, style 1 a
 * larger title for option lists in overlays.
 */
public class ConfigureView extends LinearLayout {

    private LinearLayout cardContainer;
    private MenuImageView icon;
    private MenuTextView textViewTitle;
    private MenuTextView textViewDescription;
    private MenuTextView textViewInfo;
    private MenuTextView textViewLink;
    private DividerView topDivider;
    private DividerView bottomDivider;

    public ConfigureView(Context context) {
        super(context);
        init();
    }

    public ConfigureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConfigureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_configure, this);
        cardContainer = findViewById(R.id.container);
        icon = findViewById(R.id.image_view_icon);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewDescription = findViewById(R.id.text_view_description);
        textViewInfo = findViewById(R.id.text_view_info);
        textViewLink = findViewById(R.id.text_view_link);
        topDivider = findViewById(R.id.divider_top);
        bottomDivider = findViewById(R.id.divider_bottom);

        topDivider.setStyle(2);
        bottomDivider.setStyle(2);
        topDivider.setVisibility(GONE);
        bottomDivider.setVisibility(GONE);
        textViewInfo.setTextViewStyle(6);
        textViewLink.setTextViewStyle(22);
        setStyle(0);
        setCardBackground(getDefaultCardBackground());
        setDescription(null);
        setInfo(null);
        setLink(null);
    }

    public void setStyle(@Nullable Integer style) {
        // Only 1 selects the large look; null, 0 or any other value gives the regular one. Regular
        // uses style 3 (16sp semibold) and style 7 (14sp regular, COLOR_60); large uses style 1
        // (18sp bold) and style 21 (14sp regular, COLOR_80).
        boolean large = style != null && style == 1;
        textViewTitle.setTextViewStyle(large ? 1 : 3);
        textViewDescription.setTextViewStyle(large ? 21 : 7);
    }

    public void setCardBackground(@Nullable Drawable background) {
        cardContainer.setBackground(background);
    }

    public void setCardBackgroundColor(int color) {
        // setBackgroundColor replaces a non-colour background with a plain colour drawable, so the
        // default corners and stroke are lost.
        cardContainer.setBackgroundColor(color);
    }

    public void setTitle(@Nullable String title) {
        textViewTitle.setText(title);
        // Makes the title visible again, which undoes setTitleGone.
        textViewTitle.setVisibility(VISIBLE);
    }

    /**
     * Collapses the title so no gap stays above the description.
     */
    public void setTitleGone() {
        textViewTitle.setVisibility(GONE);
    }

    public void setTitleMaxLines(int maxLines) {
        textViewTitle.setMaxLines(maxLines);
        // The ellipsis at the end marks text cut off by the line limit.
        textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setDescription(@Nullable String description) {
        textViewDescription.setText(description);
        textViewDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    public void setInfo(@Nullable String info) {
        textViewInfo.setText(info);
        textViewInfo.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
    }

    public void setLink(@Nullable String link) {
        textViewLink.setText(link);
        textViewLink.setVisibility(TextUtils.isEmpty(link) ? GONE : VISIBLE);
    }

    public void setIconDrawable(@Nullable String url, @Nullable Drawable defaultDrawable) {
        icon.setImage(url, defaultDrawable);
        // The icon is hidden only when there is neither a URL nor a fallback drawable; an empty
        // URL with a drawable still shows the icon.
        icon.setVisibility(TextUtils.isEmpty(url) && defaultDrawable == null ? GONE : VISIBLE);
    }

    public void setIconDrawable(@Nullable Drawable drawable) {
        setIconDrawable(null, drawable);
    }

    public void setImageMarginStart(int margin) {
        // The cast needs the icon's parent to be a LinearLayout, or it throws ClassCastException.
        // The margin is in pixels, and setting the params again triggers a new layout.
        LayoutParams params = (LayoutParams) icon.getLayoutParams();
        params.setMarginStart(margin);
        icon.setLayoutParams(params);
    }

    public void setLinkTextMarginEnd(int margin) {
        // The same rule as setImageMarginStart applies: the link's parent must be a LinearLayout,
        // and the value is in pixels.
        LayoutParams params = (LayoutParams) textViewLink.getLayoutParams();
        params.setMarginEnd(margin);
        textViewLink.setLayoutParams(params);
    }

    /**
     * Returned so the owner can set visibility and style directly.
     */
    public DividerView getTopDivider() {
        return topDivider;
    }

    public DividerView getBottomDivider() {
        return bottomDivider;
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    public void setDescriptionContentDescription(@Nullable String contentDescription) {
        textViewDescription.setContentDescription(contentDescription);
    }

    private Drawable getDefaultCardBackground() {
        GradientDrawable drawable = new GradientDrawable();
        // Corner radius and stroke width come from dimension resources in pixels; the stroke uses
        // the line colour and the fill uses the default background colour.
        drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.corner_radius));
        drawable.setColor(ResourceManager.getBackgroundDefault(getContext()));
        drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.stroke_height), ResourceManager.getLineDefault(getContext()));
        return drawable;
    }
}
