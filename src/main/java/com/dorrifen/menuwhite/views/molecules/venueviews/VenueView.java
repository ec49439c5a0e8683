/*
 * Venue card view with a network image, a title and an optional description. A caller or subclass
 * inflates a layout through initViews, and the setters then fill the three children, hide empty
 * text, set tag overlays and add an unread dot. Style turns availability flags into one of four
 * states, and viewIsActive turns that state into text colors. Every setter uses the children bound
 * in initViews, so that method must run first.
 */
package com.dorrifen.menuwhite.views.molecules.venueviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.menuwhite.views.molecules.base.BaseLinearLayout;

public class VenueView extends BaseLinearLayout {

    protected MenuNetworkImageView imageview;
    protected MenuTextView textviewDescription;
    protected MenuTextView textviewTitle;
    /**
     * View.inflate with a non-null root returns the root, so this holds this layout itself rather
     * than the inflated child.
     */
    protected View view;

    public enum Style {
        ACTIVE, DISABLED, WILL_OPEN, DISABLED_ORDER;

        /**
         * Checks run in priority order. Unavailable always gives DISABLED_ORDER; then an active
         * non-orderable venue or any limited-time offer gives ACTIVE; then a not-yet-open
         * non-orderable venue gives WILL_OPEN; then any orderable venue gives DISABLED_ORDER.
         * Example: isActive=true, isOrderable=true and isLimitedTimeOffer=false skip the ACTIVE
         * branch and return DISABLED_ORDER, while the same with isLimitedTimeOffer=true returns
         * ACTIVE.
         */
        public static Style toStyle(boolean isActive,boolean willOpen,boolean isOrderable,boolean isUnavailable, boolean isLimitedTimeOffer) {
            if (isUnavailable) {
                return DISABLED_ORDER;
            } else if ((isActive && !isOrderable) || isLimitedTimeOffer) {
                return ACTIVE;
            } else if (willOpen && !isOrderable){
                return WILL_OPEN;
            } else if(isOrderable){
                return DISABLED_ORDER;
            }
            return DISABLED;
        }

        /**
         * Unlike the other overload, unavailable or past-cutoff input returns DISABLED rather than
         * DISABLED_ORDER, and there is no limited-time override. Example: available, before cutoff
         * and isCISEnabled=false gives DISABLED whatever the other flags are; with
         * isCISEnabled=true, isActive=true and isOrderable=false it gives ACTIVE.
         */
        public static Style toStyle(boolean isActive, boolean willOpen, boolean isOrderable, boolean isUnavailable, boolean isCISEnabled, boolean isBeforeCutOffTime) {
            if (!isUnavailable && isBeforeCutOffTime) {
                if (!isCISEnabled) {
                    return DISABLED;
                }
                if ((isActive && !isOrderable)) {
                    return ACTIVE;
                } else if (willOpen && !isOrderable) {
                    return WILL_OPEN;
                } else if (isOrderable) {
                    return DISABLED_ORDER;
                }
            }
            // Also reached when the venue is available and before cutoff but is neither active,
            // about to open nor orderable.
            return DISABLED;
        }
    }

    /**
     * Unlike setTitleMaxLines, this leaves the ellipsize setting unchanged.
     */
    public void setMaxLines(int lines) {
        textviewTitle.setMaxLines(lines);
    }

    public VenueView(Context context) {
        super(context);
    }

    public VenueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VenueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout must contain imageView, text_view_title and text_view_description. The
     * description starts hidden, in the getFontDefaultColor60 shade, until setDescription gives it
     * text.
     */
    protected void initViews(int layoutId) {
        view = inflate(getContext(), layoutId, this);
        imageview = view.findViewById(R.id.imageView);
        textviewTitle = view.findViewById(R.id.text_view_title);
        textviewDescription = view.findViewById(R.id.text_view_description);
        textviewDescription.setVisibility(View.GONE);
        textviewDescription.setTextColor(ResourceManager.getFontDefaultColor60(getContext()));
    }

    public void setImageUrl(String url) {
        setImageUrl(url, false);
    }

    public void setImageUrl(String url, boolean uses_transparency) {
        imageview.setImageUrl(url, uses_transparency);
    }

    public void setTitle(String title) {
        // Null or empty text hides the title with GONE, so it takes no space; setText still runs,
        // so getTitle then returns empty text.
        int visibility = title != null && !title.isEmpty() ? View.VISIBLE : View.GONE;
        textviewTitle.setVisibility(visibility);
        textviewTitle.setText(title);
    }

    public void setTitle(CharSequence title) {
        int visibility = title != null && title.length() != 0 ? View.VISIBLE : View.GONE;
        textviewTitle.setVisibility(visibility);
        textviewTitle.setText(title);
    }

    public void setTitleContentDescription(String title) {
        textviewTitle.setContentDescription(title);
    }

    public CharSequence getTitle() {
        return textviewTitle.getText();
    }

    public void setDescription(String description) {
        int visibility = description != null  && !description.isEmpty() ? View.VISIBLE : View.GONE;
        textviewDescription.setVisibility(visibility);
        textviewDescription.setText(description);
    }

    public void setDescription(CharSequence description) {
        // Emptiness is tested through toString, so a spanned value with no characters also hides
        // the view.
        int visibility = description != null  && !description.toString().isEmpty() ? View.VISIBLE : View.GONE;
        textviewDescription.setVisibility(visibility);
        textviewDescription.setText(description);
    }

    public void setDescriptionContentDescription(String description) {
        textviewDescription.setContentDescription(description);
    }

    public CharSequence getDescription() {
        return textviewDescription.getText();
    }

    public void setTagText(String tagText) {
        imageview.setOverlayWithText(tagText);
    }

    public MenuNetworkImageView getImageview() {
        return imageview;
    }

    public MenuTextView getTextViewDescription() {
        return textviewDescription;
    }

    /**
     * Calls toString on the argument, so tagText must not be null; the String overload accepts
     * null.
     */
    public void setTagText(CharSequence tagText) { imageview.setOverlayWithText(tagText.toString()); }

    public void setTagText(int resId) {
        // resId 0 counts as no tag and passes null instead of looking up a string.
        imageview.setOverlayWithText(resId != 0 ? getResources().getString(resId) : null);
    }

    public String getTagText() {
        return imageview.getOverlayText();
    }

    /**
     * Adds an end ellipsis, so text longer than maxLines is cut off with "…".
     */
    public void setTitleMaxLines(int maxLines) {
        textviewTitle.setMaxLines(maxLines);
        textviewTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setDescriptionMaxLines(int maxLines) {
        textviewDescription.setMaxLines(maxLines);
        textviewDescription.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void viewIsActive(Style style) {
        // Only the two disabled states dim, so ACTIVE and WILL_OPEN look the same here. The title
        // switches between the 40 and full default colors, and the description between the 40 and
        // 60 colors.
        boolean isDisabled = style == Style.DISABLED || style == Style.DISABLED_ORDER;
        Context context = getContext();
        textviewTitle.setTextColor(isDisabled ? ResourceManager.getFontDefaultColor40(context) : ResourceManager.getFontDefaultColor(context));
        textviewDescription.setTextColor(isDisabled ? ResourceManager.getFontDefaultColor40(getContext()) : ResourceManager.getFontDefaultColor60(getContext()));
    }

    public void setTextViewTitleStyle(int textViewStyle) {
        textviewTitle.setTextViewStyle(textViewStyle);
    }

    /**
     * true forces the title visible even if setTitle hid it, and puts a dot left of the text with
     * margin_4 spacing. false removes every compound drawable but keeps the visibility and padding
     * as they were.
     */
    public void setTitleUnreadIndicator(boolean isUnread) {
        if (isUnread) {
            textviewTitle.setVisibility(View.VISIBLE);
            textviewTitle.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.margin_4));
            textviewTitle.setCompoundDrawablesWithIntrinsicBounds(getDrawableIndicator(), null, null, null);
        } else {
            textviewTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Builds a new oval on each call, filled with the secondary color and sized margin_8 on both
     * sides, so the intrinsic-bounds setter can use that size directly.
     */
    private Drawable getDrawableIndicator(){
        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(ResourceManager.getSecondaryColor(getContext()));
        shape.setSize(getContext().getResources().getDimensionPixelSize(R.dimen.margin_8),getContext().getResources().getDimensionPixelSize(R.dimen.margin_8));
        return shape;
    }

    public void setTitlePadding(int padding) {
        // Sets only the left padding and resets top, right and bottom to 0.
        textviewTitle.setPadding(padding,0,0,0);
    }
}
