/*
 * Drives the screen's action bar from the scroll position. Once the first HeadingView in the
 * content has scrolled under the bar, the coordinator is told to show the heading title and the
 * toolbar divider. In fullscreen mode the bar colour also fades in as the user scrolls. An animate
 * method stores the mode, flags and bar height and posts a first update, and every scroll change
 * then runs update again. Cached collapsed and alpha values make sure the coordinator is only
 * called when something changes, and resetting them forces the next update to apply everything
 * again. stopAnimateHeadingViewToActionbarFullscreen returns to MODE_NONE, which turns update into
 * a no-op.
 */
package com.dorrifen.menuwhite.views.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;

import com.dorrifen.menuwhite.activities.BaseActivity;
import com.dorrifen.menuwhite.coordinators.BaseCoordinator;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.molecules.headingviews.HeadingView;

/**
 * Scroll view that moves the title of its first heading into the action bar once the heading has
 * scrolled under the bar. In fullscreen mode the content starts under a transparent bar, which
 * fades to the background colour as the heading comes up.
 */
public class MenuScrollView extends NestedScrollView {

    /**
     * With MODE_NONE update does nothing. Fullscreen also measures the heading against the bottom
     * of the bar rather than the top of the view.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_ACTION_BAR = 1;
    private static final int MODE_FULLSCREEN = 2;

    /**
     * Reused on every update so nothing is allocated while scrolling.
     */
    private final Rect headingRect = new Rect();

    private BaseCoordinator coordinator;
    private int mode = MODE_NONE;
    private int actionBarSize;
    private boolean fadeActionbar;
    private boolean showDivider;
    private boolean showTitle;
    /**
     * Null means no state has been applied yet, so the next update always pushes the title and
     * divider.
     */
    private Boolean collapsed;
    /**
     * -1 lies outside the 0..1 range that alpha can take, so the first fullscreen update always
     * sets the colours.
     */
    private float lastAlpha = -1f;

    public MenuScrollView(Context context) {
        super(context);
    }

    public MenuScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void animateHeadingViewToActionBar(@Nullable BaseActivity activity, @Nullable BaseCoordinator coordinator) {
        animateHeadingViewToActionBar(activity, coordinator, true);
    }

    /**
     * showDivider also shows the toolbar divider while the title is in the bar.
     */
    public void animateHeadingViewToActionBar(@Nullable BaseActivity activity, @Nullable BaseCoordinator coordinator, boolean showDivider) {
        start(activity, coordinator, MODE_ACTION_BAR, false, showDivider, true);
    }

    public void animateHeadingViewToActionbarFullscreen(@Nullable BaseActivity activity, @Nullable BaseCoordinator coordinator) {
        animateHeadingViewToActionbarFullscreen(activity, coordinator, true, true, true);
    }

    /**
     * fadeActionbar fades the bar and status bar from transparent to the background colour,
     * showDivider shows the toolbar divider and showTitle puts the heading title in the bar, both
     * once the heading is under the bar.
     */
    public void animateHeadingViewToActionbarFullscreen(@Nullable BaseActivity activity, @Nullable BaseCoordinator coordinator,
                                                        boolean fadeActionbar, boolean showDivider, boolean showTitle) {
        start(activity, coordinator, MODE_FULLSCREEN, fadeActionbar, showDivider, showTitle);
    }

    /**
     * Applies the state for the current scroll position now, without waiting for a scroll.
     */
    public void updateHeadingViewToActionbar() {
        collapsed = null;
        lastAlpha = -1f;
        update();
    }

    public void stopAnimateHeadingViewToActionbarFullscreen() {
        mode = MODE_NONE;
        collapsed = null;
        lastAlpha = -1f;
    }

    public void setScrollChangedListener(@Nullable OnScrollChangeListener listener) {
        setOnScrollChangeListener(listener);
    }

    private void start(@Nullable BaseActivity activity, @Nullable BaseCoordinator coordinator, int mode,
                       boolean fadeActionbar, boolean showDivider, boolean showTitle) {
        this.coordinator = coordinator;
        this.mode = mode;
        this.fadeActionbar = fadeActionbar;
        this.showDivider = showDivider;
        this.showTitle = showTitle;
        // The activity's theme is preferred when one is given; otherwise the view's own context
        // resolves the bar height.
        this.actionBarSize = getActionBarSize(activity != null ? activity : getContext());
        collapsed = null;
        lastAlpha = -1f;
        // Posted so the first update runs after layout, when the heading has a position and a
        // size.
        post(this::update);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll step is evaluated again; the cached state keeps unchanged steps from
        // calling the coordinator.
        update();
    }

    private void update() {
        if (mode == MODE_NONE || coordinator == null) {
            return;
        }
        // The tree is searched depth first on each call, so the first HeadingView in child order
        // is the one tracked. Without a heading, the content never counts as collapsed.
        HeadingView heading = findHeading(this);
        int scrollY = getScrollY();
        int headingTop = 0;
        int headingBottom = 0;
        if (heading != null) {
            headingRect.set(0, 0, heading.getWidth(), heading.getHeight());
            // Converts the heading bounds into this view's content coordinates, which do not move
            // with its own scroll, so they compare directly with scrollY.
            offsetDescendantRectToMyCoords(heading, headingRect);
            headingTop = headingRect.top;
            headingBottom = headingRect.bottom;
        }
        int offset = mode == MODE_FULLSCREEN ? actionBarSize : 0;

        if (mode == MODE_FULLSCREEN && fadeActionbar) {
            // The fade range is the distance the heading top must travel to reach the bottom of
            // the bar. Clamping it to at least 1 avoids dividing by zero or by a negative number.
            // Example: heading top 400 and bar 56 give a range of 344, so at scrollY 172 alpha is
            // 0.5 and the colour alpha is 128.
            int range = Math.max(1, headingTop - offset);
            float alpha = Math.max(0f, Math.min(1f, scrollY / (float) range));
            if (alpha != lastAlpha) {
                lastAlpha = alpha;
                int color = ColorUtils.setAlphaComponent(ResourceManager.getBackgroundDefault(getContext()), Math.round(alpha * 255));
                coordinator.setActionbarColor(color);
                // The status bar stays fully transparent at the top and otherwise matches the bar
                // colour.
                coordinator.setStatusbarColor(alpha == 0f ? Color.TRANSPARENT : color);
                // Bar buttons keep their own background while the bar is partly transparent, and
                // drop it once alpha reaches 1.
                coordinator.setActionbarButtonsBackground(alpha < 1f);
            }
        }

        // Collapsed once the bottom of the heading's content, above its bottom padding, reaches
        // the lower edge of the bar. Example in fullscreen: bar 56, heading bottom 300 and padding
        // 20 collapse from scrollY 224 onwards.
        boolean isCollapsed = heading != null && scrollY + offset >= headingBottom - heading.getPaddingBottom();
        if (collapsed == null || collapsed != isCollapsed) {
            collapsed = isCollapsed;
            if (showTitle) {
                // isCollapsed is only true when heading is non-null, so reading the title is
                // guarded; the expanded state sets an empty title.
                coordinator.setToolbarTitle(isCollapsed ? heading.getTitle() : "");
            }
            if (showDivider) {
                coordinator.setToolbarDividerVisibility(isCollapsed ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Nullable
    private static HeadingView findHeading(View view) {
        if (view instanceof HeadingView) {
            return (HeadingView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                HeadingView heading = findHeading(group.getChildAt(i));
                if (heading != null) {
                    return heading;
                }
            }
        }
        return null;
    }

    private static int getActionBarSize(Context context) {
        TypedValue value = new TypedValue();
        // When the theme defines no actionBarSize, the bar height is 0 and the fullscreen offset
        // becomes zero.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
