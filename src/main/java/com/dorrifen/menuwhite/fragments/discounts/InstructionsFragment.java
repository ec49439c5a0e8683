/*
 * Shows an instructions screen inside a popup, with a heading, a description and an optional
 * image. onAttach reads the title, description, image attribute and heading style from the
 * fragment arguments, with fallbacks when they are absent. onCreateView styles the popup's action
 * bar and status bar, then fills either the large or the default heading and ties the scroll
 * view's heading animation to the action bar. onViewCreated finally sets the window's brightness
 * from the system brightness setting.
 */
package com.dorrifen.menuwhite.fragments.discounts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.activities.BaseActivity;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.custom.MenuScrollView;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView;
import com.dorrifen.menuwhite.views.molecules.headingviews.LargeHeadingView;
import com.dorrifen.sdk.brandresources.BrandResourceManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InstructionsFragment extends BaseFragment {

    /**
     * Heading style values: only LARGE picks the large heading, and every other value picks the
     * default one.
     */
    public static final int DEFAULT = 0;
    public static final int LARGE = 1;

    private String title;
    private String description;
    private Drawable drawable;
    /**
     * Holds DEFAULT or LARGE, and is LARGE when the arguments give no style.
     */
    private @Style int headingStyle;

    private MenuScrollView scrollView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each value falls back when there are no arguments or the key is missing: title and
        // description to null, the image to -1 and the style to LARGE.
        title = getArguments() != null && getArguments().containsKey("bundle_instructions_title") ? getArguments().getString("bundle_instructions_title") : null;
        description = getArguments() != null && getArguments().containsKey("bundle_instructions_description") ? getArguments().getString("bundle_instructions_description") : null;
        int image = getArguments() != null && getArguments().containsKey("bundle_image_attr_value") ? getArguments().getInt("bundle_image_attr_value") : -1;
        // An image of -1 means no drawable, so initViews hides the icon; for example, arguments
        // without bundle_image_attr_value leave drawable null and the icon GONE.
        drawable = image != -1 ? ResourceManager.getDrawableResource(context, image) : null;
        headingStyle = getArguments() != null && getArguments().containsKey("bundle_instructions_large_style") ?
                getArguments().getInt("bundle_instructions_large_style") : LARGE;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar and status bar get the same default background as the heading views, with
        // the toolbar divider hidden, before the layout is inflated.
        popupCordinator.setActionbarStyle(1);
        popupCordinator.setActionbarColor(ResourceManager.getBackgroundDefault(getContext()));
        popupCordinator.setStatusbarColor(ResourceManager.getBackgroundDefault(getContext()));
        popupCordinator.setToolbarDividerVisibility(View.INVISIBLE);
        View view = inflater.inflate(R.layout.fragment_instructions, container, false);
        return initViews(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        popupCordinator.setLeftActionbarButtonColorOverlay(0);

        // Without an activity there is no window to change, so the brightness step is skipped.
        // Example: a system value of 128 gives 128 / 255f, about 0.50.
        if (getActivity() != null) {
            try {
                // The system brightness setting runs from 0 to 255, while screenBrightness expects
                // 0 to 1, so the value is divided by 255.
                int brightness = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                // Changes the attributes object in place and passes it back through setAttributes
                // so the window applies it.
                getActivity().getWindow().getAttributes().screenBrightness = brightness / 255f;
                getActivity().getWindow().setAttributes(getActivity().getWindow().getAttributes());
            } catch (Settings.SettingNotFoundException e) {
                // If the brightness setting cannot be read, the stack trace is printed and the
                // window keeps its current brightness.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getScreenName() {
        return R.string.analytics_rewards_how_it_works;
    }

    private View initViews(View view) {
        MenuImageView imageViewIcon = view.findViewById(R.id.image_view_icon);
        scrollView = view.findViewById(R.id.scroll_view);

        // A missing style argument defaults to LARGE, so the default heading appears only when the
        // caller passes another value such as DEFAULT.
        if (headingStyle == LARGE) {
            setLargeHeadingData(view);
        } else {
            setDefaultHeadingData(view);
        }

        imageViewIcon.setImage(BrandResourceManager.get().getAsset(getContext(), "scan_instructions"), drawable);
        // Visibility follows only the drawable from the arguments, not the brand asset passed
        // alongside it.
        imageViewIcon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);

        // The outer layout takes a separate background colour from the icon and heading, which use
        // the default background.
        view.findViewById(R.id.instructions_layout).setBackgroundColor(ResourceManager.getBackgroundPoop(getContext()));
        imageViewIcon.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        scrollView.animateHeadingViewToActionBar((BaseActivity) getActivity(), popupCordinator);

        return view;
    }

    /**
     * Reveals the large heading and fills it with the arguments' title and description, plus
     * accessibility labels for both from the shared AccessibilityHandler callback.
     */
    private void setLargeHeadingData(View view) {
        LargeHeadingView titleViewLarge = view.findViewById(R.id.view_large_heading_title);
        titleViewLarge.setVisibility(View.VISIBLE);
        titleViewLarge.setTitleContentDescription(
                AccessibilityHandler.get().getCallback().getScanInstructionsTitleLabel());
        titleViewLarge.setDescriptionContentDescription(
                AccessibilityHandler.get().getCallback().getScanInstructionsDescriptionLabel());
        titleViewLarge.setTitle(title);
        titleViewLarge.setDescription(description);
        titleViewLarge.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
    }

    /**
     * Does the same as setLargeHeadingData for the default heading, which also takes a divider
     * style.
     */
    private void setDefaultHeadingData(View view) {
        DefaultHeadingView titleViewDefault = view.findViewById(R.id.view_default_heading_title);
        titleViewDefault.setVisibility(View.VISIBLE);
        titleViewDefault.setTitleContentDescription(AccessibilityHandler.get().getCallback().getScanInstructionsTitleLabel());
        titleViewDefault.setDescriptionContentDescription(AccessibilityHandler.get().getCallback().getScanInstructionsDescriptionLabel());
        titleViewDefault.setTitle(title);
        titleViewDefault.setDescription(description);
        titleViewDefault.setDividerStyle(2);
        titleViewDefault.setBackgroundColor(ResourceManager.getBackgroundDefault(getContext()));
    }

    /**
     * Marks int values meant as heading styles; it is kept only in source, so it has no effect at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Style {

    }


}
