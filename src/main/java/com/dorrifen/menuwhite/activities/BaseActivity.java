/*
 * Hosts a screen's fragments in one container under a hand-built action bar, and turns the
 * BaseCoordinator navigation callbacks into intents for the app's other activities. onCreate finds
 * the views and sizes the status bar spacer and toolbar from the platform and theme. initViews
 * then sets the default colours, style and back button, and updateContentOffset keeps the
 * container's top margin in step with the bar's style and visibility. Fragments are tagged and
 * back-stacked by class name, so getActiveFragment can find the top screen, which receives
 * connectivity, sign-in and permission results. Pending deep links are read from DeepLinkUtils and
 * dispatched by type, and most handlers clear the link they consume.
 */
package com.dorrifen.menuwhite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.dorrifen.menuwhite.ErrorHelper;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.callbacks.ScreenNameCallback;
import com.dorrifen.menuwhite.coordinators.BaseCoordinator;
import com.dorrifen.menuwhite.flows.PopupFlow;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.fragments.orderfragments.VenueInfoFragment;
import com.dorrifen.menuwhite.fragments.permissions.PermissionsFragment;
import com.dorrifen.sdk.utils.Preferences;
import com.dorrifen.menuwhite.utils.AlertDialogUtils;
import com.dorrifen.menuwhite.utils.DeepLinkUtils;
import com.dorrifen.menuwhite.utils.DrawablesUtil;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.Utils;
import com.dorrifen.menuwhite.views.Animation;
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.models.DeliveryPromise;
import com.dorrifen.sdk.models.DeliveryVenue;
import com.dorrifen.sdk.models.DirectoryType;
import com.dorrifen.sdk.models.DirectoryVenue;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.models.FBResponse;
import com.dorrifen.sdk.models.News;
import com.dorrifen.sdk.models.Order;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.TravelTypeModel;
import com.dorrifen.sdk.models.Venue;
import com.dorrifen.sdk.models.challenges.Challenge;
import com.dorrifen.sdk.models.richmessages.RichMessage;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.ConfirmationCodeBody;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.VerifyDataUpdateResponse;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen activity: one fragment container under a custom action bar (status bar
 * spacer, back or close button, title, right button, divider), a footer button and a progress
 * overlay. It is the default BaseCoordinator: each navigation callback opens the screen it names.
 *
 * Action bar styles: 0 lays the bar over the content, 1 puts the content below the bar. The action
 * bar overlay is a colour drawn over the bar, 0 for none. The left button colour overlay tints the
 * back or close icon, 0 for its own colour.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseCoordinator, ScreenNameCallback,
        FragmentManager.OnBackStackChangedListener {

    private static final String TAG = "BaseActivity";

    /**
     * Request codes for results started through startForResult. This class acts only on
     * REQUEST_AUTH, in onActivityResult; the other codes are handled by whoever receives the
     * result.
     */
    public static final int REQUEST_AUTH = 115;
    public static final int REQUEST_AUTH_FROM_ADD_REFERRALS = 141;
    public static final int REQUEST_TABLE_NUMBER = 148;
    public static final int REQUEST_ENTER_PROMO_CODE = 125;
    public static final int REQUEST_DISCOUNT_DETAILS = 119;
    public static final int REQUEST_OFFERS_FILTER = 137;
    public static final int REQUEST_SMART_ORDERS_LOCATION = 193;

    /**
     * Intent extra keys for the screens this class opens; the delivery keys also label the result
     * data built in finishWithDeliveryAddress.
     */
    public static final String EXTRA_WEB_ADDRESS = "bundle_web_address";
    public static final String EXTRA_WEB_TITLE = "bundle_web_title";
    public static final String EXTRA_DIRECTORY_TYPE = "bundle_directory_type";
    public static final String EXTRA_DISCOUNT = "bundle_discount_object";
    public static final String EXTRA_DELIVERY_ADDRESS = "bundle_delivery_address";
    public static final String EXTRA_DELIVERY_PROMISE = "bundle_delivery_promise";
    public static final String EXTRA_INITIAL_VENUE_ID = "bundle_initial_venue_id";
    public static final String EXTRA_DELIVERY_FLOW = "bundle_delivery_flow";

    /**
     * Opacity of the round button background as a fraction; getButtonBackground turns it into 0.9
     * × 255 = 229.5, rounded to 230 on the 0 to 255 scale.
     */
    private static final float BUTTON_BACKGROUND_ALPHA = 0.9f;

    /**
     * Core module taken once at construction; the venue, cart, account and email verification
     * calls below all go through it.
     */
    protected MenuCoreModule coreModule = MenuCoreModule.get();

    /**
     * Pixel heights read in onCreate before the layout is sized. Both are 0 until then, and also 0
     * when the platform or theme gives no value.
     */
    public int statusBarHeight;
    public int actionBarSize;

    protected FrameLayout frameLayout;
    private LinearLayout appBar;
    private View statusBarSpacer;
    private View toolbar;
    private View actionBarOverlay;
    private MenuImageView backButton;
    private MenuImageView rightButton;
    private MenuTextView toolbarTitle;
    private View toolbarDivider;
    private View footerContainer;
    private MenuButton footerButton;
    private View progressOverlay;

    /**
     * Kept so getActionBarColor returns the colour last passed to setActionbarColor.
     */
    private int actionBarColor;
    /**
     * 1 by default, the same style initViews sets; 0 makes updateContentOffset put the content
     * under the bar.
     */
    private int actionBarStyle = 1;
    /**
     * Set by hideActionBar and cleared only by showActionBar, which runs whenever a left icon is
     * set.
     */
    private boolean actionBarHidden;

    /**
     * Created in onCreate and given every activity result, so Facebook sign-ins started from this
     * activity get their answer.
     */
    private CallbackManager callbackManager;
    /**
     * When set, order configuration deep links are handed to it instead of opening a new order
     * screen.
     */
    private DeepLinkCallback deepLinkCallback;

    /**
     * Forwards every connectivity broadcast to onConnectivityStateChangedReceived. It is
     * registered in onResume and unregistered in onPause, so it only runs while the screen is in
     * the foreground.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityStateChangedReceived(context, intent);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before anything else so onActivityResult can always forward to it.
        callbackManager = CallbackManager.Factory.create();
        // Sizes are read before the layout so the spacer and toolbar heights below can be set from
        // them.
        statusBarHeight = readStatusBarHeight();
        actionBarSize = readActionBarSize();

        // The window draws behind the status bar; the spacer at the top of the action bar takes
        // its place and colour.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Content must be set before the findViewById calls below, or each lookup returns null.
        setContentView(R.layout.activity_base);

        frameLayout = findViewById(R.id.base_activity_container);
        appBar = findViewById(R.id.appbar);
        statusBarSpacer = findViewById(R.id.view_status_bar);
        toolbar = findViewById(R.id.toolbar);
        actionBarOverlay = findViewById(R.id.view_action_bar_overlay);
        backButton = findViewById(R.id.imageButtonToolbarBack);
        rightButton = findViewById(R.id.image_button_toolbar_right);
        toolbarTitle = findViewById(R.id.textViewToolbarTitle);
        toolbarDivider = findViewById(R.id.base_activity_separator);
        footerContainer = findViewById(R.id.layout_footer);
        footerButton = findViewById(R.id.footer_button);
        // The footer is the cart button: its callers set the title and the amount, shown at its end.
        footerButton.setStyle(1);
        progressOverlay = findViewById(R.id.layout_overlay_loading);

        // The spacer takes exactly the status bar's height so the toolbar starts below it, and the
        // toolbar takes the theme's action bar height; params changed before the first layout pass
        // apply without a requestLayout.
        statusBarSpacer.getLayoutParams().height = statusBarHeight;
        toolbar.getLayoutParams().height = actionBarSize;
        toolbarTitle.setTextViewStyle(1);
        // An empty listener makes the overlay clickable, so while it is shown it takes the touches
        // and the content below cannot be tapped.
        progressOverlay.setOnClickListener(view -> {
        });

        // Every back stack change, push or pop, then calls onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Puts the action bar in its default state: standard style, back button, default colours.
     * Subclasses call this first and then style the bar for their screens.
     */
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Content, action bar and status bar all start in the brand's default background colour,
        // with dark status bar icons.
        int background = ResourceManager.getBackgroundDefault(this);
        frameLayout.setBackgroundColor(background);
        setActionbarColor(background);
        setStatusbarColor(background);
        setStatusbarStyle(true);
        // Style 1 also recomputes the content offset; setActionbarBack then shows the bar again if
        // an earlier call hid it.
        setActionbarStyle(1);
        setActionbarBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered as not exported, so apps other than this one cannot send it broadcasts;
        // system connectivity broadcasts still arrive.
        ContextCompat.registerReceiver(this, connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registration in onResume: unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, whatever its request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // A sign-in this screen started (a sign-in link) shows the signed-in customer at once.
        if (requestCode == REQUEST_AUTH && resultCode == RESULT_OK) {
            // Only a BaseFragment can refresh; any other fragment on top is left as it is.
            Fragment fragment = getActiveFragment();
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onUpdateView();
            }
        }
    }

    /**
     * Lets callers register their Facebook callbacks on the same manager this activity forwards
     * results to.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Whether this screen sends the user to the permission screens when the device goes off line.
     */
    protected boolean checkPermissions() {
        // Subclasses return false to keep the off-line state from opening PermissionsActivity over
        // them.
        return true;
    }

    /**
     * Tells the screen on top about the change; off line, the permission screen is opened to show
     * the missing connection.
     */
    public void onConnectivityStateChangedReceived(Context context, Intent intent) {
        // The fragment hears about every change, online or off, before the permission check runs.
        Fragment fragment = getActiveFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onConnectivityStateChanged();
        }
        // Both conditions must hold, so a screen that returns false from checkPermissions is never
        // sent to the permission screen.
        if (checkPermissions() && !PermissionsActivity.Permissions.INTERNET_CONNECTION.isInternetEnabled(this)) {
            startActivity(new Intent(this, PermissionsActivity.class));
        }
    }

    /*
     * Fragments
     */

    /**
     * Fragments are tagged and named on the back stack by their class name, so the top entry's name
     * finds the fragment shown.
     */
    protected void addFragment(BaseFragment fragment, Animation animation) {
        // The class name serves as both the fragment tag and the back stack name, which
        // getActiveFragment relies on; two fragments of the same class share one tag.
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Animations are set before add because a transaction applies custom animations only to
        // the operations added after the call.
        setAnimations(transaction, animation);
        // add keeps the screen below in place under the new one, while replaceFragment removes it.
        transaction.add(R.id.base_activity_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * The default replace animates nothing and still adds a back stack entry.
     */
    protected void replaceFragment(BaseFragment fragment) {
        replaceFragment(fragment, Animation.NO_ANIMATION);
    }

    /**
     * POP_NO_BACKSTACK swaps the screen without a back stack entry of its own.
     */
    protected void replaceFragment(BaseFragment fragment, Animation animation) {
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        setAnimations(transaction, animation);
        transaction.replace(R.id.base_activity_container, fragment, tag);
        // With POP_NO_BACKSTACK no entry is added, so back skips this screen and the top entry
        // still carries the name of the screen before it.
        if (animation != Animation.POP_NO_BACKSTACK) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    private void setAnimations(FragmentTransaction transaction, Animation animation) {
        // A null animation leaves the fragment manager's default transitions.
        if (animation != null) {
            transaction.setCustomAnimations(animation.getAnimationEnter(), animation.getAnimationExit(),
                    animation.getAnimationPopEnter(), animation.getAnimationPopExit());
        }
    }

    /**
     * Pops back to the named screen and keeps it.
     */
    protected void popBackStackFragment(String fragmentName) {
        // Flag 0, rather than POP_BACK_STACK_INCLUSIVE, keeps the named entry, and a name not on
        // the stack pops nothing. The pop is asynchronous, so the screen changes after the current
        // call returns.
        getSupportFragmentManager().popBackStack(fragmentName, 0);
    }

    /**
     * The fragment named by the top back stack entry, or the one in the container when the stack
     * is empty.
     */
    public Fragment getActiveFragment() {
        FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        // Example: after addFragment of A then B the count is 2, and entry 1 carries B's class
        // name, so B is found by its tag. If no fragment has that tag, as after a POP_NO_BACKSTACK
        // replace, the fragment now in the container is returned instead, or null when the
        // container is empty.
        if (count > 0) {
            Fragment fragment = manager.findFragmentByTag(manager.getBackStackEntryAt(count - 1).getName());
            if (fragment != null) {
                return fragment;
            }
        }
        return manager.findFragmentById(R.id.base_activity_container);
    }

    /**
     * The permission screen asks for location through its activity, so the answer is handed back
     * to it here: once granted the flow goes on, once refused a place is picked by hand. Either way
     * the first run does not ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the location request code with a PermissionsFragment on top is handled here; any
        // other code or screen gets just the super call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getActiveFragment();
        if (fragment instanceof PermissionsFragment
                && requestCode == PermissionsActivity.Permissions.LOCATION_PERMISSION.getPermissionRequestCode()) {
            Preferences.setLocationPermissionDone(this, true);
            if (PermissionsActivity.Permissions.LOCATION_PERMISSION.checkSelfPermission(this)) {
                ((PermissionsFragment) fragment).selectLocationManually();
            } else {
                ((PermissionsFragment) fragment).onLocationPermissionGranted();
            }
        }
    }

    /**
     * The keyboard of the screen that was left does not stay over the next one.
     */
    @Override
    public void onBackStackChanged() {
        // Also runs for pops started by popBackStackFragment and for back presses.
        Utils.hideKeyboard(this);
    }

    /**
     * The last screen is not popped off the stack: going back from it closes the activity.
     */
    @Override
    public void onBackPressed() {
        // With one entry left, a pop would leave the container empty, so the whole activity closes
        // instead; with 2 or more entries the super call pops the top screen.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getScreenName() {
        Fragment fragment = getActiveFragment();
        // Any screen that is not a BaseFragment reports the empty screen name resource.
        return fragment instanceof BaseFragment ? ((BaseFragment) fragment).getScreenName() : R.string.analytics_empty_screen_name;
    }

    /**
     * String keys are looked up through StringResourceManager, unlike the inherited int overload,
     * which reads the app's own resources.
     */
    public String getString(String key, StringResourceParameter... parameters) {
        return StringResourceManager.get().getString(key, parameters);
    }

    /*
     * Action bar, status bar and footer
     */

    @Override
    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    @Override
    public void setStatusbarColor(int statusbarColor) {
        // The spacer shows the colour the user sees under the status bar, since the window draws
        // behind it; the window's status bar colour is set to match.
        statusBarSpacer.setBackgroundColor(statusbarColor);
        getWindow().setStatusBarColor(statusbarColor);
    }

    @Override
    public void setStatusbarStyle(boolean darkContent) {
        // true asks for a light status bar appearance, which gives dark icons for light
        // backgrounds.
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(darkContent);
    }

    @Override
    public void setActionbarColor(int actionbarColor) {
        actionBarColor = actionbarColor;
        toolbar.setBackgroundColor(actionbarColor);
    }

    @Override
    public int getActionBarColor() {
        return actionBarColor;
    }

    @Override
    public void setActionbarStyle(int style) {
        // Stored before updateContentOffset, which reads it.
        actionBarStyle = style;
        updateContentOffset();
    }

    @Override
    public void setActionbarOverlay(int overlay) {
        actionBarOverlay.setBackgroundColor(overlay);
        // Colour 0 is fully transparent, so the overlay view is removed from layout and drawing
        // instead of painting nothing.
        actionBarOverlay.setVisibility(overlay == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLeftActionbarButtonColorOverlay(int color) {
        // A null tint list restores the icon's own colours; any other value tints every state with
        // the one colour.
        ImageViewCompat.setImageTintList(backButton, color == 0 ? null : ColorStateList.valueOf(color));
    }

    @Override
    public void setToolbarDividerVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE. hideActionBar sets GONE and showActionBar does
        // not bring the divider back, so callers that want it call this again.
        toolbarDivider.setVisibility(visibility);
    }

    @Override
    public void setActionbarButtonsAlpha(float alpha) {
        // Both buttons take the same alpha, from 0 transparent to 1 opaque.
        backButton.setAlpha(alpha);
        rightButton.setAlpha(alpha);
    }

    /**
     * A round background behind the buttons keeps them readable over an image.
     */
    @Override
    public void setActionbarButtonsBackground(boolean withBackground) {
        // Each button gets its own drawable from getButtonBackground, so a change to one
        // background never affects the other; false clears both.
        backButton.setBackground(withBackground ? getButtonBackground() : null);
        rightButton.setBackground(withBackground ? getButtonBackground() : null);
    }

    private GradientDrawable getButtonBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(ResourceManager.getBackgroundDefault(this));
        // setAlpha takes a value from 0 to 255, hence the scaling of the fraction.
        drawable.setAlpha(Math.round(BUTTON_BACKGROUND_ALPHA * 255));
        return drawable;
    }

    @Override
    public View getActionbarBackButton() {
        return backButton;
    }

    public View getActionbarRightButton() {
        return rightButton;
    }

    @Override
    public void setActionbarIconRight(int iconRightDrawable, String contentDescription, View.OnClickListener onClickListener) {
        // Icon id 0 hides the button and drops its listener, so a hidden button holds no reference
        // to the caller's click handler.
        if (iconRightDrawable == 0) {
            rightButton.setVisibility(View.GONE);
            rightButton.setOnClickListener(null);
            return;
        }
        rightButton.setImageResource(iconRightDrawable);
        rightButton.setContentDescription(contentDescription);
        rightButton.setOnClickListener(onClickListener);
        // The button is made visible only after its icon, description and listener are in place.
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * The brand asset, when there is one, replaces the bundled icon.
     */
    public void setActionbarIconLeft(boolean withBackground, int iconResId, String iconAsset, View.OnClickListener onClickListener) {
        // Any left icon brings back a hidden bar, so hideActionBar has to be called after this for
        // the bar to stay hidden.
        showActionBar();
        // Icon id 0 passes no fallback drawable, leaving only the asset.
        backButton.setImage(iconAsset, iconResId != 0 ? getDrawable(iconResId) : null);
        backButton.setBackground(withBackground ? getButtonBackground() : null);
        backButton.setOnClickListener(onClickListener);
        backButton.setVisibility(View.VISIBLE);
    }

    public void setActionbarBack() {
        // The back icon has no brand asset, and its click goes through onBackPressed, so on the
        // last screen it closes the activity.
        setActionbarIconLeft(false, R.drawable.abc_ic_ab_back_material, null, view -> onBackPressed());
        // setActionbarIconLeft sets no content description, so the back button's description is
        // added here.
        backButton.setContentDescription(getString(R.string.content_desription_back));
    }

    @Override
    public void setActionbarClose() {
        setActionbarClose(false);
    }

    public void setActionbarClose(Boolean withBackground) {
        // A null Boolean counts as no background.
        setActionbarIconLeft(withBackground != null && withBackground, DrawablesUtil.iconCloseResId(this),
                BrandResourceManager.get().getAsset(this, "close"), view -> onBackPressed());
    }

    public void setActionbarCloseAndFinishActivity() {
        // Unlike setActionbarClose, a click finishes the whole activity at once, however many
        // screens are on its back stack.
        setActionbarIconLeft(false, DrawablesUtil.iconCloseResId(this),
                BrandResourceManager.get().getAsset(this, "close"), view -> finishActivity());
    }

    /**
     * Hides the bar below the status bar; the content then starts right below the status bar.
     */
    public void hideActionBar() {
        // The flag is set before updateContentOffset reads it.
        actionBarHidden = true;
        toolbar.setVisibility(View.GONE);
        toolbarDivider.setVisibility(View.GONE);
        updateContentOffset();
    }

    private void showActionBar() {
        // Does nothing when the bar is already shown, so repeated icon changes do not lay the
        // content out again.
        if (actionBarHidden) {
            actionBarHidden = false;
            toolbar.setVisibility(View.VISIBLE);
            updateContentOffset();
        }
    }

    private void updateContentOffset() {
        // Example with a 24 px status bar and a 56 px bar: style 1 gives an 80 px top margin, or
        // 24 px once the bar is hidden, and style 0 gives 0 in both cases so the content runs
        // under both bars.
        int top = actionBarStyle == 0 ? 0 : statusBarHeight + (actionBarHidden ? 0 : actionBarSize);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
        params.topMargin = top;
        // The params are set back so the container is laid out again with the new margin.
        frameLayout.setLayoutParams(params);
    }

    @Override
    public void setFooterButtonVisibility(int visibility) {
        // The whole footer container is shown or hidden, not just the button.
        footerContainer.setVisibility(visibility);
    }

    @Override
    public void setFooterButtonStyle(int footerButtonStyle) {
        footerButton.setStyle(footerButtonStyle);
    }

    @Override
    public void setFooterButtonInfo(String infoText) {
        footerButton.setInfo(infoText);
    }

    @Override
    public void setFooterButtonTopMargin(int margin) {
        footerButton.setButtonTopMargine(margin);
    }

    @Override
    public void setFooterButtonOnClickListener(View.OnClickListener onClickListener) {
        footerButton.setOnClickListener(onClickListener);
    }

    @Override
    public void setFooterButtonTitle(String title) {
        footerButton.setTitle(title);
    }

    @Override
    public View getFooterButtonView() {
        return footerButton;
    }

    /*
     * Utility callbacks
     */

    @Override
    public void showProgressOverlay(boolean show) {
        // Calls come in pairs: each true needs a false on both the success and the error path, as
        // the request handlers below do.
        progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openLinkInBrowser(String url) {
        // A null or empty link opens nothing.
        if (url == null || url.isEmpty()) {
            return;
        }
        // With no app to view the link, startActivity throws ActivityNotFoundException, which is
        // logged and dropped here.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (android.content.ActivityNotFoundException e) {
            Log.w(TAG, "No browser for " + url, e);
        }
    }

    @Override
    public void openExternalLink(String url, String toolbarTitle) {
        // The link opens inside WebViewActivity rather than in an outside browser.
        startActivity(getWebViewIntent(url, toolbarTitle));
    }

    protected Intent getWebViewIntent(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(EXTRA_WEB_ADDRESS, url);
        intent.putExtra(EXTRA_WEB_TITLE, title);
        return intent;
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void finishActivity(int resultCode, Intent data) {
        // The result is set before finish so the calling screen receives it.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onFragmentsViewCreated(View fragmentView) {
        // A fragment view made after the first insets pass would get no insets; asking again sends
        // the current system bar insets to the new view.
        ViewCompat.requestApplyInsets(fragmentView);
    }

    /*
     * Deep links
     */

    public void setDeepLinkCallback(DeepLinkCallback deepLinkCallback) {
        // Held until it is replaced; passing null sends config links back to opening a new order
        // screen.
        this.deepLinkCallback = deepLinkCallback;
    }

    /**
     * Handles the pending deep link by its type; the screens that finish a link clear it.
     */
    protected void handleDeepLink() {
        DeepLinkUtils.DeepLink deepLink = DeepLinkUtils.getInstance().getDeepLink();
        if (deepLink == null) {
            return;
        }
        // Types without a case fall to default and stay pending, since nothing here clears them.
        switch (deepLink.getType()) {
            case COUPON:
                startDeepLinkCouponDetailsScreen();
                break;
            case NEWS:
                startDeepLinkNewsDetailsScreen();
                break;
            case PROMOTIONS:
                startDeepLinkPromotionScreen();
                break;
            case VERIFY_EMAIL:
                // The link is cleared inside startVerifyEmailUpdateDeeplink once the server
                // answers; a success shows the email changed dialog.
                startVerifyEmailUpdateDeeplink(DeepLinkUtils.getInstance(), response -> AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                        this, getString("email_changed"), null));
                break;
            case LOGIN:
            case REGISTER:
                // The link is left pending for the sign-in screens. With no fragment passed, the
                // activity receives the REQUEST_AUTH result and refreshes the screen on top.
                startPasswordlessAuthProcess(null);
                break;
            case REFERRAL_OFFER:
                // A referral offer link opens the same offers list as a coupon link.
                startDeepLinkCouponDetailsScreen();
                break;
            case REFERRAL_LOYALTY:
                // Cleared before the popup starts, so a later handleDeepLink call does not open it
                // again.
                DeepLinkUtils.getInstance().clearDeepLink();
                startActivity(getReferralPushIntent(PopupFlow.ADD_DISCOUNT_FLOW));
                break;
            default:
                break;
        }
    }

    private Intent getReferralPushIntent(PopupFlow flow) {
        Intent intent = getPopupIntent(flow);
        // Marks the add-discount popup as opened from a referral push.
        intent.putExtra("is_referral_push_flow", true);
        return intent;
    }

    /**
     * The link carries no coupon id, so the offers list is opened.
     */
    protected void startDeepLinkCouponDetailsScreen() {
        DeepLinkUtils.getInstance().clearDeepLink();
        startActivity(getPopupIntent(PopupFlow.ADD_DISCOUNT_OFFERS_FLOW));
    }

    /**
     * The link carries no article, so the news list is opened.
     */
    protected void startDeepLinkNewsDetailsScreen() {
        DeepLinkUtils.getInstance().clearDeepLink();
        Intent intent = new Intent(this, OrderActivity.class);
        // The order screen is asked to open on its news list.
        intent.putExtra(OrderActivity.EXTRA_SHOW_NEWS, true);
        startActivity(intent);
    }

    /**
     * The link's code is the promotion to redeem.
     */
    protected void startDeepLinkPromotionScreen() {
        // Read before clearing so its code is still at hand to copy.
        DeepLinkUtils.DeepLink deepLink = DeepLinkUtils.getInstance().getDeepLink();
        DeepLinkUtils.getInstance().clearDeepLink();
        Intent intent = getPopupIntent(PopupFlow.ADD_DISCOUNT_OFFERS_FLOW);
        intent.putExtra("promotion_deep_link", true);
        // A missing link or code sends an empty string, so the extra is always present.
        intent.putExtra("redeem_promotion", deepLink != null && deepLink.getPasswordlessCode() != null ? deepLink.getPasswordlessCode() : "");
        startActivity(intent);
    }

    /**
     * Confirms the changed email with the link's code; the link is cleared either way.
     */
    protected void startVerifyEmailUpdateDeeplink(DeepLinkUtils deepLinkUtils, Response.Listener<VerifyDataUpdateResponse> onVerified) {
        DeepLinkUtils.DeepLink deepLink = deepLinkUtils.getDeepLink();
        // With no link there is no request and no overlay.
        if (deepLink == null) {
            return;
        }
        // A missing code is sent as an empty string.
        String code = deepLink.getPasswordlessCode() != null ? deepLink.getPasswordlessCode() : "";
        // The overlay blocks the screen until one of the two handlers hides it.
        showProgressOverlay(true);
        coreModule.verifyEmailUpdate(new ConfirmationCodeBody(code), response -> {
            showProgressOverlay(false);
            deepLinkUtils.clearDeepLink();
            onVerified.onResponse(response);
        }, error -> {
            showProgressOverlay(false);
            deepLinkUtils.clearDeepLink();
            ErrorHelper.handleError(this, error);
        });
    }

    /**
     * Order configuration links name the venue, order type and table; the screen that shows the
     * order takes them, otherwise the order screen is opened with them.
     */
    @Override
    public void onOpenConfigDeepLink(Uri deepLink) {
        // Each parameter is null when the link does not carry it, and is passed on as null.
        String venueId = deepLink.getQueryParameter("venue_id");
        String orderTypeId = deepLink.getQueryParameter("order_type_id");
        String tableNumber = deepLink.getQueryParameter("table_number");
        if (deepLinkCallback != null) {
            deepLinkCallback.updateOrderUI(venueId, orderTypeId, tableNumber);
            return;
        }
        Intent intent = new Intent(this, OrderActivity.class);
        if (venueId != null) {
            // Example: venue_id=42 puts 42 as an int and 42L as a long. A value like 3000000000
            // does not fit an int, so parseInt throws before any venue extra is put or the current
            // venue is cleared, and the order screen opens without a venue.
            try {
                intent.putExtra(EXTRA_INITIAL_VENUE_ID, Integer.parseInt(venueId));
                intent.putExtra("deeplink_venue_id", Long.parseLong(venueId));
                // The menu takes a venue already chosen before the one named here.
                coreModule.setCurrentVenue(null);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Venue id is not a number: " + venueId);
            }
        }
        // Order type and table go in as the raw query strings, null when absent.
        intent.putExtra("deeplink_order_type_id", orderTypeId);
        intent.putExtra("deeplink_table_number", tableNumber);
        startActivity(intent);
    }

    /*
     * Navigation: sign-in, account and verification
     */

    protected Intent getAuthIntent(AuthFlow authFlow) {
        // Every sign-in and account flow below opens AuthActivity; only the attached AuthFlow and
        // the extras differ.
        Intent intent = new Intent(this, AuthActivity.class);
        authFlow.attachTo(intent);
        return intent;
    }

    @Override
    public void startAuthProcess() {
        // Started without a result, so onActivityResult does not refresh the screen afterwards.
        startActivity(getAuthIntent(AuthFlow.REGISTER));
    }

    /**
     * From the menu the sign-in goes on to adding a payment method when the user has none.
     */
    @Override
    public void startAuthProcess(BaseFragment initiatorFragment, boolean fromMenu) {
        Intent intent = getAuthIntent(fromMenu ? AuthFlow.REGISTER_WITH_PAYMENT_METHOD_ADD : AuthFlow.REGISTER);
        // The fromMenu flag also goes in as its own extra, alongside the chosen flow.
        intent.putExtra("bundle_is_from_create_order", fromMenu);
        startForResult(initiatorFragment, intent, REQUEST_AUTH);
    }

    @Override
    public void startAuthProcessFromAddReferrals(BaseFragment initiatorFragment, boolean addReferral) {
        // Runs the plain register flow but under its own request code, so the receiver can tell
        // this result from an ordinary sign-in.
        startForResult(initiatorFragment, getAuthIntent(AuthFlow.REGISTER), REQUEST_AUTH_FROM_ADD_REFERRALS);
    }

    @Override
    public void startPasswordlessAuthProcess(BaseFragment baseFragment) {
        // A null fragment, as passed from handleDeepLink, makes the activity the receiver of the
        // result.
        startForResult(baseFragment, getAuthIntent(AuthFlow.REGISTER), REQUEST_AUTH);
    }

    @Override
    public void onGoToSocialRegisterDataAdd(FBResponse fbResponse) {
        Intent intent = getAuthIntent(AuthFlow.SOCIAL_REGISTER_DATA_ADD);
        // The Facebook response travels in the intent with the flow.
        intent.putExtra("intent_auth_social_data", fbResponse);
        startActivity(intent);
    }

    @Override
    public void onGoToReferralCodeRegistration(FBResponse fbResponse) {
        Intent intent = getAuthIntent(AuthFlow.SOCIAL_REGISTRATION_REFERRAL);
        intent.putExtra("intent_auth_social_data", fbResponse);
        startActivity(intent);
    }

    @Override
    public void onGoToRegistrationProcess(boolean isSocial, boolean isEmailVerification) {
        // Email verification takes precedence over the social flag when both are set.
        if (isEmailVerification) {
            onGoToVerifyEmail();
        } else {
            startActivity(getAuthIntent(isSocial ? AuthFlow.SOCIAL_REGISTER_DATA_ADD : AuthFlow.REGISTER));
        }
    }

    /**
     * The fragment that asked gets the result when there is one; otherwise the activity does.
     */
    private void startForResult(@Nullable Fragment fragment, Intent intent, int requestCode) {
        // A fragment that is not attached throws IllegalStateException from
        // startActivityForResult, so in that case, or with no fragment, the activity starts the
        // screen itself.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onLogInComplete(boolean isFirstLogin) {
        // Only a BaseFragment on top is refreshed.
        Fragment fragment = getActiveFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onUpdateView();
        }
    }

    @Override
    public void onGoToVerifyEmail() {
        Intent intent = new Intent(this, VerifyCustomerDataActivity.class);
        // EMAIL and PHONE are two flows of the same verification activity; only the phone flow is
        // opened in edit mode.
        VerificationFlow.EMAIL.attachTo(intent);
        startActivity(intent);
    }

    @Override
    public void onGoToVerifyPhone() {
        Intent intent = new Intent(this, VerifyCustomerDataActivity.class);
        VerificationFlow.PHONE.attachTo(intent);
        intent.putExtra("edit_mode", true);
        startActivity(intent);
    }

    @Override
    public void goToVerifyPhoneEnterCode(String phoneNumber) {
        onGoToVerifyPhone();
    }

    /**
     * Deleting the account is confirmed in a dialog; once the server has deleted it, the local
     * session is cleared and this screen closes.
     */
    @Override
    public void onGoToDeleteAccountScreen() {
        // Nothing is deleted until the confirm button is pressed; on a server error the local data
        // is kept and the screen stays open.
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
                this,
                getString("delete_account_dialog_title"),
                getString("delete_account_dialog_body"),
                getString("delete_account_confirmation"),
                getString("cancel"),
                view -> coreModule.deleteCustomerAccount(response -> {
                    // Local data is cleared only after the server confirms the deletion, and then
                    // the screen closes.
                    coreModule.deleteCustomerAccountData();
                    finishActivity();
                }, error -> ErrorHelper.handleError(this, error)));
    }

    /**
     * The terms must be accepted again before going on.
     */
    @Override
    public void onGoToTermsUpdate() {
        // The dialog has a single button, so agreeing is the only way on; the acceptance response
        // is only logged.
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                this,
                getString("terms_update_title"),
                getString("terms_update_paragraph"),
                getString("i_agree"),
                view -> coreModule.acceptTermsUpdate(response -> Log.i(TAG, "Terms update accepted"), null));
    }

    @Override
    public void addLocationManually(ActivityResultLauncher<Intent> storeFinderLauncher) {
        // The flag marks a manual location request for PermissionsActivity; the result goes to the
        // caller's launcher, not to onActivityResult.
        Intent intent = new Intent(this, PermissionsActivity.class);
        intent.putExtra("MANUAL_LOCATION_FLAG", true);
        storeFinderLauncher.launch(intent);
    }

    @Override
    public void onBackPress() {
        // Same path as the system back key, including closing the activity on the last screen.
        onBackPressed();
    }

    /*
     * Navigation: gift cards, inbox, challenges, web pages
     */

    @Override
    public void goToAddGiftCard() {
        // Adding a gift card runs as one of AuthActivity's flows.
        startActivity(getAuthIntent(AuthFlow.ADD_GIFTCARD));
    }

    @Override
    public void goToGiftCardDetails(long giftCardId) {
        Intent intent = new Intent(this, GiftCardsActivity.class);
        intent.putExtra("bundle_gift_card_id", giftCardId);
        startActivity(intent);
    }

    @Override
    public void goToGiftCardPayNow(long giftCardId) {
        // The gift card id goes along with the pay-now popup.
        Intent intent = getPopupIntent(PopupFlow.GIFT_CARD_PAY_NOW_OVERLAY);
        intent.putExtra("bundle_gift_card_id", giftCardId);
        startActivity(intent);
    }

    /**
     * Callers pass the brand's add-funds page.
     */
    @Override
    public void goToGiftCardAddFund(String giftCardId) {
        startActivity(getWebViewIntent(giftCardId, getString("add_funds")));
    }

    /**
     * Callers pass the brand's gift card shop page.
     */
    @Override
    public void goToBuyGiftCard(String giftCardId) {
        startActivity(getWebViewIntent(giftCardId, getString("buy_gift_card")));
    }

    @Override
    public void goToRichMessageDetails(RichMessage richMessage) {
        Intent intent = new Intent(this, InboxActivity.class);
        intent.putExtra("rich_message_extra", richMessage);
        startActivity(intent);
    }

    @Override
    public void onClickOnChallenge(Challenge challenge) {
        Intent intent = new Intent(this, ChallengesActivity.class);
        intent.putExtra("challenge_extra", challenge);
        startActivity(intent);
    }

    /*
     * Navigation: ordering
     */

    private Intent getOrderIntent(@Nullable Venue venue, @Nullable DirectoryType directoryType, @Nullable Discount discount,
                                  @Nullable DeliveryAddress deliveryAddress, @Nullable DeliveryPromise deliveryPromise) {
        // A given venue becomes the core module's current venue before the order screen opens;
        // null leaves the current venue alone.
        if (venue != null) {
            coreModule.setCurrentVenue(venue);
        }
        Intent intent = new Intent(this, OrderActivity.class);
        if (venue != null) {
            intent.putExtra(EXTRA_INITIAL_VENUE_ID, venue.getId());
        }
        // Null values are still put, so each key is present, holding null when a caller passes
        // nothing for it.
        intent.putExtra(EXTRA_DIRECTORY_TYPE, directoryType);
        intent.putExtra(EXTRA_DISCOUNT, discount);
        intent.putExtra(EXTRA_DELIVERY_ADDRESS, deliveryAddress);
        intent.putExtra(EXTRA_DELIVERY_PROMISE, deliveryPromise);
        return intent;
    }

    @Override
    public void onGoToMenuScreen(Venue venue, DirectoryType directoryType) {
        startActivity(getOrderIntent(venue, directoryType, null, null, null));
    }

    @Override
    public void onGoToMenuScreen(Discount discount, Venue venue, DirectoryType directoryType) {
        startActivity(getOrderIntent(venue, directoryType, discount, null, null));
    }

    @Override
    public void onGoToMenuScreenWithDiscount(Discount discount, Venue venue, DirectoryType directoryType, DeliveryAddress deliveryAddress, DeliveryPromise deliveryPromise) {
        startActivity(getOrderIntent(venue, directoryType, discount, deliveryAddress, deliveryPromise));
    }

    @Override
    public void onGoToMenuScreenWithDiscount(Discount discount, Venue venue, DirectoryType directoryType) {
        startActivity(getOrderIntent(venue, directoryType, discount, null, null));
    }

    @Override
    public void onGoToDelivery(DeliveryAddress deliveryAddressModel) {
        // Delivery starts with no venue, so the current venue is kept and no initial venue id is
        // sent.
        startActivity(getOrderIntent(null, DirectoryType.DELIVERY, null, deliveryAddressModel, null));
    }

    @Override
    public void onGoToDelivery(DeliveryAddress deliveryAddressModel, int orderId, Discount discount) {
        Intent intent = getOrderIntent(null, DirectoryType.DELIVERY, discount, deliveryAddressModel, null);
        intent.putExtra("bundle_order_id", orderId);
        startActivity(intent);
    }

    /**
     * The cart is filled with the past order's items as they can be ordered today; the menu then
     * opens on its venue as a reorder.
     */
    @Override
    public void onOrderAgainClickFromHome(int orderId, int venueId, OrderType.Type orderType) {
        showProgressOverlay(true);
        // A missing order type is sent as id -1.
        coreModule.getReorderingCart(orderId, orderType != null ? orderType.getId() : -1, response -> {
            showProgressOverlay(false);
            // The cart is emptied first, so afterwards it holds only the past order's items.
            coreModule.clearCart();
            if (response.getItems() != null) {
                response.getItems().forEach(item -> {
                    // Each item gets its default modifiers and price level chosen before it goes
                    // into the cart.
                    item.preselectModifiers();
                    item.preselectPriceLevel();
                    coreModule.addToCart(item);
                });
            }
            // Either list may be null, and is then skipped.
            if (response.getComboMeals() != null) {
                response.getComboMeals().forEach(combo -> {
                    // A combo without a menu item is still added, only without preselected
                    // modifiers.
                    if (combo.getMenuItem() != null) {
                        combo.getMenuItem().preselectModifiers();
                    }
                    coreModule.addToCart(combo);
                });
            }
            // The menu takes a venue already chosen before the past order's.
            coreModule.setCurrentVenue(null);
            Intent intent = new Intent(this, OrderActivity.class);
            // Venue, order id and order type go as reorder extras, the type as its enum ordinal,
            // or -1 when none was given.
            intent.putExtra("bundle_initial_venue_id_reordering", venueId);
            intent.putExtra("bundle_order_id", orderId);
            intent.putExtra("bundle_item_is_reordering", true);
            intent.putExtra("bundle_reordering_order_type", orderType != null ? orderType.ordinal() : -1);
            startActivity(intent);
        }, error -> {
            showProgressOverlay(false);
            ErrorHelper.handleError(this, error);
        });
    }

    /**
     * Reported by the location screen of smart orders once location is on.
     */
    @Override
    public void locationEnabledForSmartOrders() {
        // RESULT_OK with empty data answers the REQUEST_SMART_ORDERS_LOCATION request that opened
        // this screen.
        finishActivity(Activity.RESULT_OK, new Intent());
    }

    @Override
    public void onAddressSavedFromConfig(boolean isLocationDeliveryFlow, Discount deliveryAddressDiscount, int orderId, List<DeliveryVenue> deliveryVenues, List<DirectoryVenue> directoryVenues, BaseFragment.DeliveryFlow deliveryFlow, DeliveryAddress deliveryAddress) {
        // The location flag, order id and directory venues are not part of the result; both save
        // paths return the same data.
        finishWithDeliveryAddress(deliveryAddressDiscount, deliveryVenues, deliveryFlow, deliveryAddress);
    }

    @Override
    public void onAddressSavedFromDetail(Discount deliveryAddressDiscount, List<DeliveryVenue> deliveryVenues, List<DirectoryVenue> directoryVenues, BaseFragment.DeliveryFlow deliveryFlow, DeliveryAddress deliveryAddress) {
        finishWithDeliveryAddress(deliveryAddressDiscount, deliveryVenues, deliveryFlow, deliveryAddress);
    }

    /**
     * Returns the saved address, with the venues that deliver to it, to the screen that asked.
     */
    private void finishWithDeliveryAddress(Discount discount, List<DeliveryVenue> deliveryVenues, BaseFragment.DeliveryFlow deliveryFlow, DeliveryAddress deliveryAddress) {
        Intent data = new Intent();
        data.putExtra(EXTRA_DELIVERY_ADDRESS, deliveryAddress);
        data.putExtra(EXTRA_DISCOUNT, discount);
        data.putExtra(EXTRA_DELIVERY_FLOW, deliveryFlow);
        // putParcelableArrayListExtra needs an ArrayList, so the list is copied into one; a null
        // list leaves the extra out.
        if (deliveryVenues != null) {
            data.putParcelableArrayListExtra("bundle_delivery_venues", new ArrayList<>(deliveryVenues));
        }
        finishActivity(Activity.RESULT_OK, data);
    }

    /*
     * Navigation: popups
     */

    protected Intent getPopupIntent(PopupFlow flow) {
        // Every popup opens PopupActivity; only the attached PopupFlow and the extras differ
        // between them.
        Intent intent = new Intent(this, PopupActivity.class);
        flow.attachTo(intent);
        return intent;
    }

    private Intent getDeliveryIntent(@Nullable Discount discount, @Nullable BaseFragment.DeliveryFlow deliveryFlow, @Nullable String address) {
        // All the address entry and delivery configuration calls below share this one popup flow,
        // with null arguments put as null extras.
        Intent intent = getPopupIntent(PopupFlow.DELIVERY_TIME_AND_ADDRESS_SELECT);
        intent.putExtra(EXTRA_DISCOUNT, discount);
        intent.putExtra(EXTRA_DELIVERY_FLOW, deliveryFlow);
        intent.putExtra("bundle_delivery_address_text", address);
        return intent;
    }

    @Override
    public void onGoToDeliveryAddressEnter(Discount discount, BaseFragment.DeliveryFlow deliveryFlow) {
        startActivity(getDeliveryIntent(discount, deliveryFlow, null));
    }

    @Override
    public void onGoToDeliverAddressEnter(BaseFragment initiatorFragment, Discount discount, BaseFragment.DeliveryFlow deliveryFlow, String address) {
        startActivity(getDeliveryIntent(discount, deliveryFlow, address));
    }

    @Override
    public void onGoToDeliverAddressEnter() {
        startActivity(getDeliveryIntent(null, null, null));
    }

    @Override
    public void onGoToDeliveryAddressEnter(BaseFragment.DeliveryFlow deliveryFlow) {
        startActivity(getDeliveryIntent(null, deliveryFlow, null));
    }

    @Override
    public void onGoToDeliveryConfigureSelection(Discount discount, BaseFragment.DeliveryFlow deliveryFlow) {
        startActivity(getDeliveryIntent(discount, deliveryFlow, null));
    }

    @Override
    public void onGoToDeliveryConfigureSelection(ActivityResultLauncher<Intent> configureDeliveryFlowResult, Discount discount, BaseFragment.DeliveryFlow deliveryFlow) {
        // Launched through the caller's launcher, so the result goes back to that caller.
        configureDeliveryFlowResult.launch(getDeliveryIntent(discount, deliveryFlow, null));
    }

    @Override
    public void onGoToDeliveryConfiguration(Discount discount, BaseFragment.DeliveryFlow deliveryFlow) {
        startActivity(getDeliveryIntent(discount, deliveryFlow, null));
    }

    @Override
    public void startStoreFinderDeliveryFlow(ActivityResultLauncher<Intent> deliveryAutocomplete, BaseFragment.DeliveryFlow deliveryFlow, Discount discount) {
        // Discount and delivery flow travel with the store finder popup, whose result comes back
        // through the given launcher.
        Intent intent = getPopupIntent(PopupFlow.STORE_FINDER_DISCOUNT);
        intent.putExtra(EXTRA_DISCOUNT, discount);
        intent.putExtra(EXTRA_DELIVERY_FLOW, deliveryFlow);
        deliveryAutocomplete.launch(intent);
    }

    @Override
    public void onGoToDeliveryCateringSelection(BaseFragment initiatorFragment) {
        startActivity(getPopupIntent(PopupFlow.DELIVERY_CATERING));
    }

    @Override
    public void onGoToFoodspotSelection(boolean deliveryFlow) {
        Intent intent = getPopupIntent(PopupFlow.DELIVERY_FOODSPOT_OVERLAY);
        intent.putExtra("bundle_foodspot_delivery_flow", deliveryFlow);
        startActivity(intent);
    }

    @Override
    public void startSelectTakoutTypeScreen(BaseFragment initiatorFragment, Venue venue) {
        startSelectTakeoutTypeScreen(initiatorFragment, venue, null);
    }

    @Override
    public void startSelectTakeoutTypeScreen(BaseFragment initiatorFragment, Venue venue, Discount appliedDiscount) {
        Intent intent = getPopupIntent(PopupFlow.ORDER_TYPE_SELECTION);
        intent.putExtra("bundle_venue", venue);
        intent.putExtra(EXTRA_DISCOUNT, appliedDiscount);
        startActivity(intent);
    }

    @Override
    public void onTableEnterStarted(BaseFragment initiatorFragment, int venueId) {
        Intent intent = getPopupIntent(PopupFlow.TABLE_NUMBER);
        intent.putExtra("bundle_venue_id", venueId);
        // The table number comes back as REQUEST_TABLE_NUMBER to the initiating fragment while it
        // is attached, or else to the activity.
        startForResult(initiatorFragment, intent, REQUEST_TABLE_NUMBER);
    }

    @Override
    public void onGoToVenueInfoScreen(int venueId, VenueInfoFragment.InitialState initialState) {
        // Opens the venue info screen with no discount.
        onGoToVenueInfoScreen(venueId, null, initialState);
    }

    @Override
    public void onGoToVenueInfoScreen(int venueId, Discount discount, VenueInfoFragment.InitialState initialState) {
        Intent intent = getPopupIntent(PopupFlow.VENUE_INFO);
        intent.putExtra("bundle_venue_id", venueId);
        intent.putExtra(EXTRA_DISCOUNT, discount);
        intent.putExtra("bundle_venue_info_initial_state", initialState);
        startActivity(intent);
    }

    @Override
    public void onGoToOrder(Order order) {
        Intent intent = getPopupIntent(PopupFlow.STATUS);
        // A null order sends id 0L, so the extra is always a long.
        intent.putExtra("bundle_order_id", order != null ? order.getId() : 0L);
        startActivity(intent);
    }

    @Override
    public void onSelectedReceipt(long orderId) {
        Intent intent = getPopupIntent(PopupFlow.STATUS);
        intent.putExtra("bundle_order_id", orderId);
        startActivity(intent);
    }

    @Override
    public void onGoToSmartOrdersOverlay() {
        startActivity(getPopupIntent(PopupFlow.SMART_ORDERS_HOW_IT_WORKS));
    }

    @Override
    public void onGoToTurnOnLocationSmartOrdersScreen() {
        // The fragment on top, whatever its type, receives the REQUEST_SMART_ORDERS_LOCATION
        // result, which locationEnabledForSmartOrders answers with RESULT_OK.
        startForResult(getActiveFragment(), getPopupIntent(PopupFlow.SMART_ORDERS_TURN_LOCATION), REQUEST_SMART_ORDERS_LOCATION);
    }

    @Override
    public void onGoToTravelingTypeOverlay(TravelTypeModel.TravelType newTravelType, ActivityResultLauncher<Intent> configureDeliveryFlowResult) {
        Intent intent = getPopupIntent(PopupFlow.TRAVEL_TYPE_SELECTION);
        intent.putExtra("bundle_travel_type", newTravelType);
        configureDeliveryFlowResult.launch(intent);
    }

    @Override
    public void onGoToVehicleDetails() {
        startActivity(getPopupIntent(PopupFlow.VEHICLE_DETAILS));
    }

    @Override
    public void onGoToDemographicPopup(long promptId) {
        Intent intent = getPopupIntent(PopupFlow.DEMOGRAPHIC_DATA_OVERLAY);
        intent.putExtra("bundle_demographic_prompt_id", promptId);
        startActivity(intent);
    }

    @Override
    public void onGoToNewsDetailsScreen(BaseFragment initiatorFragment, News news, boolean startFromContainer) {
        Intent intent = getPopupIntent(PopupFlow.NEWS_DETAILS);
        intent.putExtra("bundle_news", news);
        intent.putExtra("bundle_news_show_as_announcement", startFromContainer);
        startActivity(intent);
    }

    @Override
    public void goToInstructionsScreen(String titleKey, String bodyKey, int imageId, int actionButtonKey) {
        Intent intent = getPopupIntent(PopupFlow.INSTRUCTIONS);
        // Title and body arrive as string keys and are looked up here; the image value and the
        // button key are passed on as given.
        intent.putExtra("bundle_instructions_title", getString(titleKey));
        intent.putExtra("bundle_instructions_description", getString(bodyKey));
        intent.putExtra("bundle_image_attr_value", imageId);
        intent.putExtra("bundle_instructions_action_button", actionButtonKey);
        startActivity(intent);
    }

    @Override
    public void goToFeedback(String orderId) {
        Intent intent = getPopupIntent(PopupFlow.ORDER_FEEDBACK);
        intent.putExtra(PopupActivity.EXTRA_FEEDBACK_URL, orderId);
        startActivity(intent);
    }

    /*
     * Navigation: loyalty, discounts and credit
     */

    @Override
    public void onStartLoyaltyCardOverlay() {
        startActivity(getPopupIntent(PopupFlow.LOYALTY_CARD));
    }

    @Override
    public void onStartLoyaltyCardCashRegisterOverlay(boolean showPmAdd) {
        Intent intent = getPopupIntent(PopupFlow.LOYALTY_CARD_CASH_REGISTER);
        intent.putExtra("bundle_show_pm_add", showPmAdd);
        startActivity(intent);
    }

    @Override
    public void onStartLoyaltyCardKioskOverlay(boolean enableLoyalty) {
        Intent intent = getPopupIntent(PopupFlow.LOYALTY_CARD_KIOSK);
        intent.putExtra("bundle_enable_loyalty", enableLoyalty);
        startActivity(intent);
    }

    @Override
    public void onStartScanLoyaltyCodeOverlay() {
        startActivity(getPopupIntent(PopupFlow.LOYALTY_CARD_OVERVIEW));
    }

    @Override
    public void onStartReceiptCodeScanner() {
        startActivity(getPopupIntent(PopupFlow.RECEIPT_CODE_SCANNER));
    }

    @Override
    public void goToLoyaltyProgramFragment() {
        startActivity(getPopupIntent(PopupFlow.LOYALTY_PROGRAM));
    }

    @Override
    public void goToUseCredit(boolean openPmAdd) {
        Intent intent = getPopupIntent(PopupFlow.USE_CREDIT_OVERLAY);
        intent.putExtra("bundle_open_pm_add", openPmAdd);
        startActivity(intent);
    }

    @Override
    public void goToChangeCreditAmount() {
        startActivity(getPopupIntent(PopupFlow.USE_CREDIT_INPUT_WITH_AMOUNT));
    }

    @Override
    public void goToUseCreditOnCashRegister() {
        startActivity(getPopupIntent(PopupFlow.USE_CREDIT_CODE));
    }

    @Override
    public void goToRedemptionCodeForCredit(double maxAmount) {
        Intent intent = getPopupIntent(PopupFlow.USE_CREDIT_CODE);
        // The credit limit goes as a double; goToUseCreditOnCashRegister opens the same flow with
        // no amount.
        intent.putExtra("bundle_credit_amount", maxAmount);
        startActivity(intent);
    }

    @Override
    public void goToRedemptionCodeForDiscount(Discount discount) {
        Intent intent = getPopupIntent(PopupFlow.DISCOUNT_POS_REDEMPTION_SCREEN);
        intent.putExtra(EXTRA_DISCOUNT, discount);
        startActivity(intent);
    }

    @Override
    public void startCouponPosRedemptionFragment(String couponCode) {
        Intent intent = getPopupIntent(PopupFlow.DISCOUNT_POS_REDEMPTION_SCREEN);
        // Shares the redemption popup with goToRedemptionCodeForDiscount but sends a coupon code
        // instead of a discount.
        intent.putExtra("bundle_coupon_code", couponCode);
        startActivity(intent);
    }

    @Override
    public void goToEnterPromoCode(boolean fromCheckout) {
        Intent intent = getPopupIntent(PopupFlow.ENTER_PROMO_CODE_MANUALLY);
        intent.putExtra("bundle_is_from_create_order", fromCheckout);
        // A null fragment makes the activity receive the REQUEST_ENTER_PROMO_CODE result.
        startForResult(null, intent, REQUEST_ENTER_PROMO_CODE);
    }

    @Override
    public void onGoToDiscountAddingScreen(Discount discount) {
        Intent intent = getPopupIntent(PopupFlow.ADD_DISCOUNT);
        intent.putExtra(EXTRA_DISCOUNT, discount);
        startActivity(intent);
    }

    @Override
    public void onGoToDiscountPreviewScreen(Discount discount) {
        Intent intent = getPopupIntent(PopupFlow.VIEW_DISCOUNT_FLOW);
        intent.putExtra(EXTRA_DISCOUNT, discount);
        startActivity(intent);
    }

    @Override
    public void onGoToDiscountDetailsFragment(Discount discount, BaseFragment fragment, boolean isFromManualInput) {
        Intent intent = getPopupIntent(PopupFlow.DISCOUNT_COUPON_SCREEN);
        intent.putExtra(EXTRA_DISCOUNT, discount);
        intent.putExtra("bundle_is_from_manual_input", isFromManualInput);
        // The result returns as REQUEST_DISCOUNT_DETAILS to the given fragment if it is attached,
        // or else to the activity.
        startForResult(fragment, intent, REQUEST_DISCOUNT_DETAILS);
    }

    @Override
    public void onGoToDiscountCards(ActivityResultLauncher<Intent> launcher) {
        launcher.launch(new Intent(this, DiscountCardsActivity.class));
    }

    private int readStatusBarHeight() {
        // getIdentifier returns 0 when the platform has no such dimension, which gives a height of
        // 0 and a spacer with no height.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private int readActionBarSize() {
        TypedValue value = new TypedValue();
        // The attribute resolves to a complex dimension; 56dp at a density of 2.75, for example,
        // becomes 154 px. An attribute that does not resolve gives 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Screens that show an order and take order configuration deep links.
     */
    public interface DeepLinkCallback {
        /**
         * Receives the raw query strings, any of which may be null.
         */
        void updateOrderUI(String venueId, String orderTypeId, String tableNumber);

        /**
         * The launcher for the screens the deep link opens on top; none by default.
         */
        default ActivityResultLauncher<Intent> getResultLauncher() {
            return null;
        }
    }
}
