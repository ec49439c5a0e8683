/*
 * Shows a remote image fetched through the Volley image loader held by MenuCoreModule, with
 * optional rounded clipping and overlays drawn over it. The public setters set background, scale
 * type and placeholder or error images first, then funnel into load, which hands the URL and
 * loader to NetworkImageView. roundedCorners, heroOverlay and overlayText are read on every
 * onDraw, so each setter only has to invalidate. The hero paint's gradient depends on the view
 * height, so it is rebuilt in onSizeChanged, which runs during layout before the view is drawn at
 * that size.
 */
package com.dorrifen.menuwhite.views.elements.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.sdk.modules.MenuCoreModule;

/**
 * Network image with rounded corners, loaded through the SDK's Volley image loader. It can draw a
 * dark overlay with a centred text (for example "closed") or a top gradient for hero images.
 */
public class MenuNetworkImageView extends NetworkImageView {

    /**
     * Reused across draws so onDraw allocates no Path or RectF; both are reset each frame from the
     * current width and height.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * No anti-alias flag: it only fills an axis-aligned rectangle with the gradient shader set in
     * onSizeChanged.
     */
    private final Paint heroPaint = new Paint();

    /**
     * Rounded clipping is on by default; setRectangleShapeImage turns it off for this view.
     */
    private boolean roundedCorners = true;
    private boolean heroOverlay;
    /**
     * Null means no overlay; setOverlayWithText never stores an empty string, so onDraw only needs
     * a null test.
     */
    private String overlayText;

    public MenuNetworkImageView(Context context) {
        super(context);
        init();
    }

    public MenuNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
        // Alpha 153 of 255 makes the scrim about 60% opaque black.
        overlayPaint.setColor(Color.argb(153, 0, 0, 0));
        textPaint.setColor(ResourceManager.getLightFontColor(getContext()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        // Paint works in pixels, so 14sp is converted with the display metrics; e.g. at density 3
        // with the default font scale this gives 42px.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setImageUrl(@Nullable String url) {
        setImageUrl(url, false);
    }

    /**
     * usesTransparency keeps the view's background clear; otherwise the loading placeholder colour
     * shows behind the image until it arrives.
     */
    public void setImageUrl(@Nullable String url, boolean usesTransparency) {
        // The background is set before loading starts, so it is already in place while the request
        // runs.
        setBackgroundColor(usesTransparency ? Color.TRANSPARENT : ResourceManager.getBackgroundPoop(getContext()));
        load(url);
    }

    public void setImageUrlWithErrorHandler(@Nullable String url, boolean usesTransparency) {
        // The error image must be set before the load, because the request may complete or fail as
        // soon as setImageUrl runs.
        setErrorImageResId(R.drawable.view_image_placeholder);
        setImageUrl(url, usesTransparency);
    }

    public void setImageUrlWithErrorHandlerAndPlaceholder(@Nullable String url, @Nullable Drawable placeholder, boolean usesTransparency) {
        // The same drawable serves as the image while loading and as the image after a failure.
        setDefaultImageDrawable(placeholder);
        setErrorImageDrawable(placeholder);
        setImageUrl(url, usesTransparency);
    }

    public void setImageUrlCenterFit(@Nullable String url, boolean usesTransparency) {
        // FIT_CENTER stays on this view for later loads too; only init sets CENTER_CROP.
        setScaleType(ScaleType.FIT_CENTER);
        setImageUrl(url, usesTransparency);
    }

    public void setRectangleShapeImage() {
        roundedCorners = false;
        invalidate();
    }

    public void useHeroOverlay() {
        heroOverlay = true;
        invalidate();
    }

    /**
     * A null or empty text removes the overlay.
     */
    public void setOverlayWithText(@Nullable String text) {
        overlayText = TextUtils.isEmpty(text) ? null : text;
        invalidate();
    }

    public String getOverlayText() {
        return overlayText;
    }

    private void load(@Nullable String url) {
        MenuCoreModule coreModule = MenuCoreModule.get();
        ImageLoader imageLoader = coreModule != null ? coreModule.getImageLoader() : null;
        // With an empty URL, or with no core module or loader, a null URL is passed, so nothing is
        // fetched and NetworkImageView falls back to its default image.
        if (TextUtils.isEmpty(url) || imageLoader == null) {
            super.setImageUrl(null, imageLoader);
        } else {
            super.setImageUrl(url, imageLoader);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs from half-transparent black at the top to clear at mid-height and is
        // clamped below that; e.g. h = 400 fades over the top 200px. Because it depends on h, it
        // is rebuilt on every size change.
        heroPaint.setShader(new LinearGradient(0, 0, 0, h / 2f, Color.argb(128, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        if (roundedCorners) {
            // The radius is read from resources and the path is rebuilt on each draw, so the clip
            // always follows the current bounds.
            float radius = getResources().getDimensionPixelSize(R.dimen.corner_radius);
            clipPath.reset();
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            // Clipping happens before super.onDraw, so the image and every overlay drawn after it
            // share the rounded shape.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
        if (heroOverlay) {
            canvas.drawRect(bounds, heroPaint);
        }
        if (overlayText != null) {
            // When both overlays are on, the scrim is drawn over the hero gradient and the text
            // goes on top of both.
            canvas.drawRect(bounds, overlayPaint);
            // ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // and centres the glyphs: with ascent -13 and descent 4 on a 100px tall view, y = 50 -
            // (-9)/2 = 54.5.
            float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(overlayText, bounds.centerX(), y, textPaint);
        }
    }
}
