/*
 * Supplies one rounded, outlined card for the home list. The constructor creates the component and
 * sets its layout params, background and accessibility description once; updateView then shows or
 * hides it according to a resource setting. No visibility is set at construction, so the card
 * keeps the component's starting visibility until updateView first runs.
 */
package com.dorrifen.menuwhite.resolvers;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.components.PoweredByMenuComponent;

public class PoweredByMenuResolver implements BaseResolver {

    private final PoweredByMenuComponent rootView;
    /**
     * Kept for resource lookups in updateView and the helper methods.
     */
    private Context context;

    public PoweredByMenuResolver(Context context) {
        this.context = context;
        rootView = new PoweredByMenuComponent(context);
        initViews();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void updateView() {
        // Read on every call, so a changed setting takes effect on the next update; GONE rather
        // than INVISIBLE removes the card and its margins from the layout.
        boolean isPoweredByMenuEnabled = ResourceManager.isPoweredByMenuEnabled(context);
        rootView.setVisibility(isPoweredByMenuEnabled ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        rootView.setLayoutParams(getLayoutParams());
        rootView.setBackground(getDrawableBackground());
        rootView.setContentDescription(AccessibilityHandler.get().getCallback().getPoweredByMenuHomeCell());
    }

    /**
     * LinearLayout params suit the vertical LinearLayout that HomeResolver places this view in.
     * Top, start and end margins are margin_24 and the bottom margin is zero.
     */
    private LinearLayout.LayoutParams getLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_24);
        layoutParams.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.margin_24));
        layoutParams.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.margin_24));
        return layoutParams;
    }

    /**
     * Fills a rounded rectangle with the default background color and outlines it with a stroke of
     * stroke_height width in the LineDark10 color.
     */
    private GradientDrawable getDrawableBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.corner_radius));
        gradientDrawable.setColor(ResourceManager.getBackgroundDefault(context));
        gradientDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.stroke_height),
                ResourceManager.getLineDark10(context));
        return gradientDrawable;
    }
}
