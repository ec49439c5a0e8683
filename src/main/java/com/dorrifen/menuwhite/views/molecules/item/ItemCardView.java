/*
 * Shows one menu item as a card whose image area grows with the card's width. init inflates the
 * layout, styles the text lines and hides the optional parts. The ItemHolder setters then fill the
 * card, and each optional part shows only when it has content. setupByItemType stores the layout
 * type and asks for a relayout, and onMeasure turns that type into the image height on every
 * measure pass.
 */
package com.dorrifen.menuwhite.views.molecules.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.common.customization.ItemHolder;
import com.dorrifen.menuwhite.common.customization.ItemLayoutType;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.menuwhite.views.molecules.base.BaseLinearLayout;

/**
 * Menu item as a card: the image on top with a count bubble, then title, description, price and
 * tag. setupByItemType sizes the image for the grid (square) or jumbo (wide) layout.
 */
public class ItemCardView extends BaseLinearLayout implements ItemHolder {

    private MenuTextView textViewTitle;
    private MenuTextView textViewDescription;
    private MenuTextView textViewInfo;
    private MenuTextView textViewTag;
    private MenuTextView textViewCount;
    private FrameLayout imageContainer;
    private MenuNetworkImageView imageView;
    /**
     * Read only in onMeasure; until setupByItemType is called the card measures as a grid card
     * with a square image.
     */
    private ItemLayoutType itemLayoutType = ItemLayoutType.GRID;

    public ItemCardView(Context context) {
        super(context);
        init();
    }

    public ItemCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_item_card, this);
        textViewTitle = findViewById(R.id.text_view_title);
        textViewDescription = findViewById(R.id.text_view_description);
        textViewInfo = findViewById(R.id.text_view_info);
        textViewTag = findViewById(R.id.tag_text);
        textViewCount = findViewById(R.id.text_view_counter);
        imageContainer = findViewById(R.id.image_container);
        imageView = findViewById(R.id.imageView);

        // Title and description are capped at two lines ending in an ellipsis, so long texts
        // cannot make one card taller than its neighbours.
        textViewTitle.setTextViewStyle(6);
        textViewTitle.setMaxLines(2);
        textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
        textViewDescription.setTextViewStyle(11);
        textViewDescription.setMaxLines(2);
        textViewDescription.setEllipsize(TextUtils.TruncateAt.END);
        textViewInfo.setTextViewStyle(12);
        textViewTag.setTextViewStyle(24);
        textViewCount.setTextViewStyle(13);
        textViewCount.setTextColor(ResourceManager.getLightFontColor(getContext()));
        textViewCount.setBackground(getCountBackground(getContext()));
        // These calls reset the description, tag and count bubble to hidden, so a fresh card shows
        // none of them until data arrives.
        setDescription(null);
        setTagText(null);
        setCount(0);
    }

    /**
     * Shared with ItemView so both item views draw the same accent-coloured oval; each call builds
     * a new drawable, so no two counters share one instance.
     */
    static Drawable getCountBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(ResourceManager.getAccentDefault(context));
        return drawable;
    }

    /**
     * Grid cards get a square image, jumbo cards an image half as high as it is wide.
     */
    public void setupByItemType(ItemLayoutType type) {
        // The new ratio is only applied in onMeasure, so without requestLayout the old image
        // height would stay until some other change caused a layout pass.
        itemLayoutType = type;
        requestLayout();
    }

    public void setupClickableBackground() {
        TypedValue outValue = new TypedValue();
        // The theme attribute resolves to a resource id; when it resolves to 0 no ripple
        // foreground is set, but the card is still made clickable.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        if (outValue.resourceId != 0) {
            setForeground(ContextCompat.getDrawable(getContext(), outValue.resourceId));
        }
        setClickable(true);
    }

    public void setInfoTexViewStyle(int style) {
        textViewInfo.setTextViewStyle(style);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        textViewTitle.setContentDescription(contentDescription);
    }

    public void setInfoContentDescription(@Nullable String contentDescription) {
        textViewInfo.setContentDescription(contentDescription);
    }

    @Override
    public void setImageUrl(@Nullable String url, boolean keepContainer) {
        // keepContainer only decides whether the image area stays. With url null, keepContainer
        // false hides the container and true keeps the empty space, and the image view gets true
        // either way.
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
        // The count is written even when the bubble is hidden; any value of 0 or below hides the
        // bubble.
        textViewCount.setText(String.valueOf(count));
        textViewCount.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    @Override
    public void setInfo(@Nullable String info) {
        textViewInfo.setText(info);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The image fills the width inside the padding. For example, a 400px width with 16px
        // padding on each side gives 368px, so a grid image is 368px high and a jumbo image 184px.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // A width of 0 or less, as in an unspecified measure pass, leaves the current height alone
        // instead of collapsing the image to zero.
        if (width > 0) {
            // The cast assumes the container's layout params are this layout's LayoutParams type.
            LayoutParams params = (LayoutParams) imageContainer.getLayoutParams();
            int height = itemLayoutType == ItemLayoutType.JUMBO ? width / 2 : width;
            // setLayoutParams requests another layout, so it is only called when the height really
            // changes; otherwise every measure would schedule yet another pass.
            if (params.height != height) {
                params.height = height;
                imageContainer.setLayoutParams(params);
            }
        }
        // The parent is measured after the height update, so the children already use the new
        // image height in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
