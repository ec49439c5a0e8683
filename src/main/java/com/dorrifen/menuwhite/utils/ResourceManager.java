/*
 * Every colour getter goes through getBrandColor, which looks up the group and name in
 * ColorResourceManager and parses the value with Color.parseColor, returning the bundled R.color
 * entry when that fails. The faded font colours, the pressed-state selectors and the rounded card
 * drawables are built from those colours, so they follow the brand too. Drawable lookups resolve a
 * theme attribute with getDrawableResId, which DrawablesUtil also uses, and fall back to
 * R.drawable.placeholder_icon. This class caches nothing: each call reads the brand value again
 * and builds a new drawable.
 */
package com.dorrifen.menuwhite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.mapproviders.MapKit;
import com.dorrifen.menuwhite.models.map.BitmapDescriptor;
import com.dorrifen.sdk.brandresources.colors.ColorResourceManager;
import com.dorrifen.sdk.data.local.ColorResource;
import com.dorrifen.sdk.resources.StringResourceKeys;
import com.dorrifen.sdk.resources.StringResourceManager;

/**
 * The brand's colours, drawables and flags. A colour comes from the brand resources (the colour
 * group and name as the brand sends them, e.g. "background" / "default") and falls back to the
 * bundled colour when the brand has none or sends an unreadable value. Drawables come from theme
 * attributes, with a plain placeholder when the theme does not set the attribute.
 */
public class ResourceManager {

    /**
     * Factors that withAlpha applies to the colour's own alpha; they are not absolute alpha
     * values.
     */
    private static final float ALPHA_80 = 0.8f;
    private static final float ALPHA_60 = 0.6f;
    private static final float ALPHA_40 = 0.4f;
    /**
     * Corner radius in dp of the rounded backdrop and card drawables, converted to pixels on each
     * call.
     */
    private static final float CORNER_RADIUS_DP = 8f;

    private ResourceManager() {
    }

    public static int getBackgroundDefault(Context context) {
        return getBrandColor(context, "background", "default", R.color.backgroundDefaultColor);
    }

    public static int getBackgroundPoop(Context context) {
        return getBrandColor(context, "background", "poop", R.color.backgroundPoopColor);
    }

    public static int getFontDefaultColor(Context context) {
        return getBrandColor(context, "font", "default", R.color.fontDefaultColor);
    }

    public static int getFontDefaultColor80(Context context) {
        // With an opaque brand font colour this gives alpha 204 of 255; ALPHA_60 and ALPHA_40 give
        // 153 and 102.
        return withAlpha(getFontDefaultColor(context), ALPHA_80);
    }

    public static int getFontDefaultColor60(Context context) {
        return withAlpha(getFontDefaultColor(context), ALPHA_60);
    }

    public static int getFontDefaultColor40(Context context) {
        return withAlpha(getFontDefaultColor(context), ALPHA_40);
    }

    public static int getLightFontColor(Context context) {
        return getBrandColor(context, "font", "light", R.color.fontLightColor);
    }

    public static int getAccentDefault(Context context) {
        return getBrandColor(context, "accent", "default", R.color.accentDefaultColor);
    }

    public static int getAccentLight(Context context) {
        return getBrandColor(context, "accent", "light", R.color.accentLightColor);
    }

    public static int getAccentPressed(Context context) {
        return getBrandColor(context, "accent", "pressed", R.color.accentPressedColor);
    }

    public static int getLineDefault(Context context) {
        return getBrandColor(context, "line", "default", R.color.lineDefaultColor);
    }

    public static int getLineDark10(Context context) {
        return getBrandColor(context, "line", "dark10", R.color.lineDark10);
    }

    public static int getLineDark15(Context context) {
        return getBrandColor(context, "line", "dark15", R.color.lineDark15);
    }

    public static int getButtonDefault(Context context) {
        return getBrandColor(context, "button", "default", R.color.buttonDefaultColor);
    }

    public static int getButtonDisabled(Context context) {
        return getBrandColor(context, "button", "disabled", R.color.buttonDisabled);
    }

    public static int getSecondaryColor(Context context) {
        // Secondary has no name within its group, so null is passed as the name.
        return getBrandColor(context, "secondary", null, R.color.secondaryColor);
    }

    public static int getInputPassive(Context context) {
        return getBrandColor(context, "input", "passive", R.color.inputPassiveColor);
    }

    public static int getIconInvert(Context context) {
        return getBrandColor(context, "icon", "invert", R.color.icon_invert);
    }

    public static int getIconIdle(Context context) {
        return getBrandColor(context, "icon", "idle", R.color.iconIdleColor);
    }

    public static int getSystemSuccess(Context context) {
        return getBrandColor(context, "system", "success", R.color.systemSuccessColor);
    }

    public static int getSystemInfoDarkColor(Context context) {
        return getBrandColor(context, "system", "info_dark", R.color.systemInfoDarkColor);
    }

    public static int getSystemProcess1(Context context) {
        return getBrandColor(context, "system", "process1", R.color.systemProcess1Color);
    }

    public static int getSystemProcess2(Context context) {
        return getBrandColor(context, "system", "process2", R.color.systemProcess2Color);
    }

    /**
     * Private, because only the pressed-state selectors below use it.
     */
    private static int getColorPressed(Context context) {
        return getBrandColor(context, "background", "pressed", R.color.colorPressed);
    }

    /**
     * Colour of a theme attribute. backgroundDefault follows the brand like getBackgroundDefault;
     * any other attribute is read from the theme and is transparent when the theme lacks it.
     */
    public static int getColorResource(Context context, int attrId) {
        // Checked before the theme so that this attribute follows the brand colour instead of the
        // theme's fixed value.
        if (attrId == R.attr.backgroundDefault) {
            return getBackgroundDefault(context);
        }
        TypedValue value = new TypedValue();
        // Passing true follows attribute references through to the final value.
        if (!context.getTheme().resolveAttribute(attrId, value, true)) {
            return Color.TRANSPARENT;
        }
        // A value that came from a resource is loaded through ContextCompat.getColor. A literal
        // colour in the theme has resourceId 0 and is used from data as is.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /**
     * Backdrop behind cards, e.g. cross-selling items.
     */
    public static Drawable getBackdropDefault(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getBrandColor(context, "backdrop", "default", R.color.backdropDefaultColor));
        drawable.setCornerRadius(Utils.convertDpToPx(context, CORNER_RADIUS_DP));
        return drawable;
    }

    /**
     * Default background that turns to the pressed colour while touched.
     */
    public static Drawable getBackgroundDefaultToColorPressed(Context context) {
        // Both colours are read once, when the selector is built; a later brand change only shows
        // in a drawable from a new call.
        return pressedStateDrawable(getBackgroundDefault(context), getColorPressed(context));
    }

    /**
     * Poop (secondary) background that turns to the pressed colour while touched.
     */
    public static Drawable getBackgroundPoopDrawable(Context context) {
        return pressedStateDrawable(getBackgroundPoop(context), getColorPressed(context));
    }

    /**
     * Rounded card in the default background with a thin dark outline.
     */
    public static Drawable getCardBorderBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getBackgroundDefault(context));
        drawable.setCornerRadius(Utils.convertDpToPx(context, CORNER_RADIUS_DP));
        // The 1 dp width is rounded to whole pixels for setStroke, so for example 2.75 becomes 3.
        drawable.setStroke(Math.round(Utils.convertDpToPx(context, 1)), getLineDark15(context));
        return drawable;
    }

    /**
     * Drawable that the theme sets for the attribute; null for a null attribute, the placeholder
     * when the theme does not set it.
     */
    public static Drawable getDrawableResource(Context context, Integer attrId) {
        // The Integer parameter lets callers pass a possibly absent attribute. Only null returns
        // null; an unset attribute still gives the placeholder.
        if (attrId == null) {
            return null;
        }
        return ContextCompat.getDrawable(context, getDrawableResId(context, attrId));
    }

    /**
     * The plus/minus icon of a quantity counter, tinted in the accent colour.
     */
    public static Drawable getQuantityButtonDrawable(Context context, int attrId) {
        // mutate gives the wrapped drawable its own state, so the accent tint does not spread to
        // other drawables loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(getDrawableResource(context, attrId)).mutate();
        DrawableCompat.setTint(drawable, getAccentDefault(context));
        return drawable;
    }

    public static Drawable getSkeletonMenuItemJumboDrawable(Context context) {
        return getDrawableResource(context, R.attr.imageLoadingSkeletonMenuItemJumbo);
    }

    /**
     * Map marker drawn from a drawable resource at its intrinsic size.
     */
    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        // Drawables without a size report -1, and createBitmap rejects a width or height below 1,
        // so each side is clamped to at least 1 px.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        drawable.setBounds(0, 0, width, height);
        // ARGB_8888 keeps the transparency around the marker's shape.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return MapKit.getBitmapDescriptorFactory().fromBitmap(bitmap);
    }

    /**
     * Text appended to the hint of a mandatory input field.
     */
    public static String getRequiredFieldString() {
        return StringResourceManager.get().getString(StringResourceKeys.REQUIRED);
    }

    public static boolean isPoweredByMenuEnabled(Context context) {
        // This is a bool resource, so the value is fixed by the build and its resource qualifiers
        // and is not sent by the brand.
        return context.getResources().getBoolean(R.bool.powered_by_menu_enabled);
    }

    public static boolean showVatOnCalculations(Context context) {
        return context.getResources().getBoolean(R.bool.show_vat_on_calculations);
    }

    /**
     * Resource id the theme sets for a drawable attribute, or the placeholder's.
     */
    static int getDrawableResId(Context context, int attrId) {
        TypedValue value = new TypedValue();
        // resourceId is 0 when the attribute resolves to a literal value rather than a drawable
        // reference, and that case also falls back to the placeholder.
        if (context.getTheme().resolveAttribute(attrId, value, true) && value.resourceId != 0) {
            return value.resourceId;
        }
        return R.drawable.placeholder_icon;
    }

    private static int getBrandColor(Context context, String group, String name, @ColorRes int defaultColor) {
        String key = new ColorResource(group, name, "").getCompoundKey();
        String value = ColorResourceManager.get(context).getColor(key);
        // A null or empty value means the brand sends no colour for this key.
        if (!TextUtils.isEmpty(value)) {
            try {
                // parseColor accepts forms such as #RRGGBB, #AARRGGBB and some colour names;
                // anything else throws and ends at the bundled colour below.
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                // An unreadable brand value keeps the bundled colour.
            }
        }
        return ContextCompat.getColor(context, defaultColor);
    }

    private static int withAlpha(int color, float alpha) {
        // Scales the existing alpha: a colour with alpha 128 at ALPHA_80 gives round(102.4) = 102.
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha));
    }

    private static StateListDrawable pressedStateDrawable(int normalColor, int pressedColor) {
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(normalColor);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(pressedColor);
        StateListDrawable selector = new StateListDrawable();
        // The pressed entry goes first: StateListDrawable picks the first matching state.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // An empty state set matches every state, so this entry is the fallback whenever the view
        // is not pressed.
        selector.addState(new int[]{}, normal);
        return selector;
    }
}
