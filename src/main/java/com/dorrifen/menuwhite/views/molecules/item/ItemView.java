/*
 * Shows one menu item as a list row with a fixed-size image at the end. init inflates the layout,
 * styles the text lines and hides the description, tag and count until data arrives. The
 * ItemHolder setters fill the row, and the extra setters let the owner choose image size, title
 * wrapping and divider style. It borrows ItemCardView's counter background so both item views draw
 * the same bubble.
 */
package com.dorrifen.menuwhite.views.molecules.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.common.customization.ImageStyle;
import com.dorrifen.menuwhite.common.customization.ItemHolder;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.menuwhite.views.molecules.base.BaseLinearLayout;

/**
 * Menu item as a list row: title, description, price and tag on the start side, the image with a
 * count bubble on the end side.
 */
public class ItemView extends BaseLinearLayout implements ItemHolder {

    private MenuTextView textViewTitle;
    private MenuTextView textViewDescription;
    private MenuTextView textViewInfo;
    private MenuTextView textViewTag;
    private MenuTextView textViewCount;
    private FrameLayout imageContainer;
    private MenuNetworkImageView imageView;
    private DividerView divider;

    public ItemView(Context context) {
        super(context);
        init();
    }

    public ItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_item, this);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewDescription = findViewById(R.id.text_view_description);
        textViewInfo = findViewById(R.id.text_view_info);
        textViewTag = findViewById(R.id.tag_text);
        textViewCount = findViewById(R.id.text_view_counter);
        imageContainer = findViewById(R.id.image_container);
        imageView = findViewById(R.id.imageView);
        divider = findViewById(R.id.divider_view);

        // Unlike the card, the title gets no line limit or ellipsis here; those stay as the layout
        // defines them until setTitleMaxNumberOfTextLines and setTitleEllipsize are called.
        textViewTitle.setTextViewStyle(3);
        textViewDescription.setTextViewStyle(7);
        textViewInfo.setTextViewStyle(6);
        textViewTag.setTextViewStyle(24);
        textViewCount.setTextViewStyle(13);
        textViewCount.setTextColor(ResourceManager.getLightFontColor(getContext()));
        textViewCount.setBackground(ItemCardView.getCountBackground(getContext()));
        // Starting from empty values hides the description, tag and count bubble, so rows that
        // never get them take no space.
        setDescription(null);
        setTagText(null);
        setCount(0);
    }

    @Override
    public void setImageUrl(@Nullable String url, boolean keepContainer) {
        // With an empty url the image area disappears unless keepContainer is true, which keeps
        // its space so rows with and without pictures line up.
        imageView.setImageUrl(url, true);
        imageContainer.setVisibility(TextUtils.isEmpty(url) && !keepContainer ? GONE : VISIBLE);
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        textViewTitle.setText(title);
    }

    @Override
    public void setDescription(@Nullable String description) {
        textViewDescription.setText(description);
        textViewDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    @Override
    public void setTagText(@Nullable CharSequence tag) {
        textViewTag.setText(tag);
        textViewTag.setVisibility(TextUtils.isEmpty(tag) ? GONE : VISIBLE);
    }

    @Override
    public void setCount(int count) {
        textViewCount.setText(String.valueOf(count));
        // A count of 0 or below hides the bubble, though its text is still updated.
        textViewCount.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    @Override
    public void setInfo(@Nullable String info) {
        textViewInfo.setText(info);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    public void setInfoContentDescription(@Nullable String contentDescription) {
        textViewInfo.setContentDescription(contentDescription);
    }

    /**
     * The image box stays square. LARGE picks the large dimension, and any other value, null
     * included, picks the standard one.
     */
    public void setImageViewStyle(ImageStyle imageStyle) {
        int size = getResources().getDimensionPixelSize(imageStyle == ImageStyle.LARGE
                ? R.dimen.item_view_image_large : R.dimen.item_view_image_standard);
        LayoutParams params = (LayoutParams) imageContainer.getLayoutParams();
        params.width = size;
        params.height = size;
        // Reassigning the params makes the new width and height apply on the next layout pass.
        imageContainer.setLayoutParams(params);
    }

    public void setTitleMaxNumberOfTextLines(int lines) {
        textViewTitle.setMaxLines(lines);
    }

    public void setTitleEllipsize(TextUtils.TruncateAt ellipsize) {
        textViewTitle.setEllipsize(ellipsize);
    }

    public void setDividerStyle(int style) {
        divider.setStyle(style);
    }
}
