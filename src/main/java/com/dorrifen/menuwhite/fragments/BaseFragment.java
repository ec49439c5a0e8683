/*
 * onAttach wires everything that depends on the context: the three application callbacks are cast
 * from the application context, the coordinators from the host context, and the bar sizes come
 * from a BaseActivity host or are resolved from resources. Those fields stay null or 0 until
 * attach, so they cannot be used from a constructor or field initializer. onResume logs the screen
 * using getScreenName and getAnalyticsCustomAttributes, which subclasses override. The rest are
 * helpers that subclasses call: processing state for a button, error and toast messages, a list
 * divider, and the Adyen setup, which needs an attached fragment because it calls requireContext
 * and requireActivity.
 */
package com.dorrifen.menuwhite.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.adyen.checkout.adyen3ds2.Adyen3DS2Component;
import com.adyen.checkout.adyen3ds2.Adyen3DS2Configuration;
import com.adyen.checkout.core.api.Environment;
import com.adyen.checkout.redirect.RedirectComponent;
import com.adyen.checkout.redirect.RedirectConfiguration;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.activities.BaseActivity;
import com.dorrifen.menuwhite.activities.OrderActivity;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.callbacks.OptInCallback;
import com.dorrifen.menuwhite.callbacks.ScreenNameCallback;
import com.dorrifen.menuwhite.callbacks.UpdateViewCallback;
import com.dorrifen.menuwhite.coordinators.AuthCoordinator;
import com.dorrifen.menuwhite.coordinators.BaseCoordinator;
import com.dorrifen.menuwhite.coordinators.DiscountCardsCoordinator;
import com.dorrifen.menuwhite.coordinators.InboxCoordinator;
import com.dorrifen.menuwhite.coordinators.PermissionsCoordinator;
import com.dorrifen.menuwhite.coordinators.PopupCoordinator;
import com.dorrifen.menuwhite.coordinators.TabNavigationCoordinator;
import com.dorrifen.menuwhite.coordinators.VerifyCoordinator;
import com.dorrifen.menuwhite.utils.AlertDialogUtils;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.custom.MenuToast;
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.modules.modulescallbacks.CrashlyticsLogCallback;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;

import java.util.Collections;
import java.util.Map;

/**
 * Base of every screen fragment. It gives each screen the core module, the string and brand
 * resources, the application callbacks, and its host activity seen as each coordinator type the
 * host implements (null when the host does not implement that type).
 */
public abstract class BaseFragment extends Fragment implements ScreenNameCallback, UpdateViewCallback {

    /**
     * The alpha given to the other views while a request runs; 1 restores them.
     */
    private static final float PROCESSING_ALPHA = 0.5f;

    /**
     * Taken from the singletons when the fragment is constructed, before attach, so they do not
     * depend on the host.
     */
    protected MenuCoreModule coreModule = MenuCoreModule.get();
    protected StringResourceManager stringResources = StringResourceManager.get();
    protected BrandResourceManager brandResourceManager = BrandResourceManager.get();

    /**
     * These three stay null unless the Application class implements the matching interface, so
     * users check for null, as onResume does.
     */
    protected AnalyticsCallback analyticsCallback;
    protected OptInCallback optInCallback;
    protected CrashlyticsLogCallback crashlyticsLogCallback;

    /**
     * Any host that implements BaseCoordinator, exposed through getActiveCoordinator; the typed
     * fields below hold the same host cast to narrower types.
     */
    private BaseCoordinator activeCoordinator;
    protected AuthCoordinator authCoordinator;
    protected TabNavigationCoordinator tabNavigationCoordinator;
    /**
     * Typed as the concrete OrderActivity class, not an interface, so it is set only when the host
     * is that activity or a subclass of it.
     */
    protected OrderActivity orderCoordinator;
    protected PopupCoordinator popupCordinator;
    protected InboxCoordinator inboxCoordinator;
    protected VerifyCoordinator verifyCoordinator;
    protected PermissionsCoordinator permissionsCoordinator;
    protected DiscountCardsCoordinator discountCardsCoordinator;

    /**
     * Pixel heights filled in onAttach, copied from a BaseActivity host when possible, otherwise
     * resolved from resources with 0 as the fallback.
     */
    protected int statusBarSize;
    protected int actionBarSize;

    /**
     * Adyen components for the 3-D Secure steps of a payment; set by initiateAdyenSDK only when the
     * brand pays through Adyen, otherwise null.
     */
    protected Adyen3DS2Component threeDComponent;
    protected RedirectComponent redirectThreeDComponent;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The app-wide callbacks are looked up on the application context rather than the host, so
        // they are found whatever activity hosts the screen.
        Context application = context.getApplicationContext();
        analyticsCallback = application instanceof AnalyticsCallback ? (AnalyticsCallback) application : null;
        optInCallback = application instanceof OptInCallback ? (OptInCallback) application : null;
        crashlyticsLogCallback = application instanceof CrashlyticsLogCallback ? (CrashlyticsLogCallback) application : null;

        // Each instanceof check runs on its own, so a host implementing several coordinator types
        // fills several fields with the same object.
        activeCoordinator = context instanceof BaseCoordinator ? (BaseCoordinator) context : null;
        authCoordinator = context instanceof AuthCoordinator ? (AuthCoordinator) context : null;
        tabNavigationCoordinator = context instanceof TabNavigationCoordinator ? (TabNavigationCoordinator) context : null;
        orderCoordinator = context instanceof OrderActivity ? (OrderActivity) context : null;
        popupCordinator = context instanceof PopupCoordinator ? (PopupCoordinator) context : null;
        inboxCoordinator = context instanceof InboxCoordinator ? (InboxCoordinator) context : null;
        verifyCoordinator = context instanceof VerifyCoordinator ? (VerifyCoordinator) context : null;
        permissionsCoordinator = context instanceof PermissionsCoordinator ? (PermissionsCoordinator) context : null;
        discountCardsCoordinator = context instanceof DiscountCardsCoordinator ? (DiscountCardsCoordinator) context : null;

        // A BaseActivity host has already measured the bars, so its values are reused; any other
        // host gets them measured here.
        if (context instanceof BaseActivity) {
            statusBarSize = ((BaseActivity) context).statusBarHeight;
            actionBarSize = ((BaseActivity) context).actionBarSize;
        } else {
            statusBarSize = getStatusBarHeight(context);
            actionBarSize = getActionBarHeight(context);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when the application provides no analytics callback.
        if (analyticsCallback != null) {
            analyticsCallback.logScreenName(getScreenName(), getAnalyticsCustomAttributes());
        }
    }

    public BaseCoordinator getActiveCoordinator() {
        return activeCoordinator;
    }

    public Context getApplicationContext() {
        // requireContext throws IllegalStateException when the fragment is not attached, so this
        // works only between onAttach and onDetach.
        return requireContext().getApplicationContext();
    }

    /**
     * The analytics name of the screen, a string resource.
     */
    @Override
    @StringRes
    public int getScreenName() {
        // The default resource id for screens that do not override it; onResume logs whatever this
        // returns.
        return R.string.analytics_empty_screen_name;
    }

    /**
     * Attributes sent with the screen view; none unless a screen adds its own.
     */
    public Map<String, String> getAnalyticsCustomAttributes() {
        // An immutable empty map; a screen that sends attributes returns its own map.
        return Collections.emptyMap();
    }

    /**
     * Called by the host when the screen is shown again; screens with data refresh it here.
     */
    @Override
    public void onUpdateView() {
    }

    /**
     * Called by the host on a back press. Returning true lets the host go back; a screen that
     * handles the press itself returns false.
     */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Called by the host when the device goes on or off line.
     */
    public void onConnectivityStateChanged() {
    }

    public boolean isFragmentVisible() {
        // All three must hold: added to an activity, visible, and not hidden by a fragment
        // transaction.
        return isAdded() && isVisible() && !isHidden();
    }

    public String getString(String key, StringResourceParameter... parameters) {
        // Overloads Fragment.getString by parameter type: a String key goes to
        // StringResourceManager, while an int id still goes to the Android resources.
        return stringResources.getString(key, parameters);
    }

    /**
     * While processing, the button shows its spinner and the other views are dimmed and disabled
     * so nothing else can be sent; the title is put on the button either way.
     */
    public void setProcessingBackground(MenuButton button, Boolean processing, String title, View... views) {
        // A null Boolean counts as not processing, so the views stay enabled until a value
        // arrives.
        boolean isProcessing = processing != null && processing;
        if (button != null) {
            button.setTitle(title);
            if (isProcessing) {
                button.startProcessing();
            } else {
                button.stopProcessing();
            }
        }
        // A null array comes only from an explicit null argument; a call with no views gives an
        // empty array, and the loop then runs zero times.
        if (views == null) {
            return;
        }
        for (View view : views) {
            // The button is skipped so the dimming does not affect it, because its state was
            // already set above; null entries are allowed.
            if (view == null || view == button) {
                continue;
            }
            // For example, processing true gives alpha 0.5 with every view in the subtree
            // disabled, and false gives alpha 1 with them enabled again.
            view.setAlpha(isProcessing ? PROCESSING_ALPHA : 1f);
            setEnabledWithChildren(view, !isProcessing);
        }
    }

    private void setEnabledWithChildren(View view, boolean enabled) {
        // The method recurses through the whole subtree, because disabling a ViewGroup in Android
        // does not disable its children.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledWithChildren(group.getChildAt(i), enabled);
            }
        }
    }

    public void showGenericPaymentMethodError() {
        // Title and message are looked up by key through the StringResourceManager overload above.
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
                getContext(),
                getString("could_not_add_payment_method_dialog_title"),
                getString("could_not_add_payment_method_dialog_message"));
    }

    /**
     * Shows the message the server sent after a password reset.
     */
    public void onPasswordReset(String message) {
        // A null or empty message shows nothing.
        if (message != null && !message.isEmpty()) {
            // A short toast at the bottom, using the success colour from ResourceManager.
            MenuToast.LENGTH_SHORT.makeText(getContext(), message, Gravity.BOTTOM, ResourceManager.getSystemSuccess(getContext()));
        }
    }

    protected DividerItemDecoration getItemBottomDividerDecoration() {
        // Builds a new vertical divider on every call using requireContext, so it must be called
        // while the fragment is attached.
        return new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL);
    }

    /**
     * Builds the Adyen 3-D Secure and redirect components with the brand's Adyen client key. With
     * no Adyen processor both stay null and the payment goes on without them.
     */
    protected void initiateAdyenSDK() {
        // The guard comes first, so without Adyen nothing is read and both components keep the
        // values they had, null at first.
        if (!coreModule.isPaymentProcessorAvailable(PaymentProcessorType.ADYEN)) {
            return;
        }
        String clientKey = coreModule.getClientAuthenticationKey();
        // The match on "live" ignores case, so "LIVE" selects LIVE, while "test", any other value,
        // or null selects TEST.
        Environment environment = "live".equalsIgnoreCase(coreModule.getEnvironmentForAdyenConfiguration())
                ? Environment.LIVE
                : Environment.TEST;
        // Both configurations share the same client key and environment.
        Adyen3DS2Configuration threeDConfiguration = new Adyen3DS2Configuration.Builder(requireContext(), clientKey)
                .setEnvironment(environment)
                .build();
        RedirectConfiguration redirectConfiguration = new RedirectConfiguration.Builder(requireContext(), clientKey)
                .setEnvironment(environment)
                .build();
        // The fragment and the application are handed to the providers, and requireActivity means
        // this must run while the fragment is attached.
        threeDComponent = Adyen3DS2Component.PROVIDER.get(this, requireActivity().getApplication(), threeDConfiguration);
        redirectThreeDComponent = RedirectComponent.PROVIDER.get(this, requireActivity().getApplication(), redirectConfiguration);
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The platform dimension is looked up by name; getIdentifier returns 0 when no such
        // resource exists, which makes the height 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    private static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // resolveAttribute returns false when the theme lacks the attribute, giving 0; otherwise
        // the dimension is converted with the display metrics, e.g. 56 dp at density 2.0 gives 112
        // px.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Where a delivery configuration was started from, so it returns there when done.
     */
    public enum DeliveryFlow {
        FROM_ORDER,
        FROM_SUMMARY,
        FROM_DISCOUNT,
        FROM_STORE_FINDER;

        /**
         * An enum constant is one shared instance, so setting this on FROM_ORDER changes it for
         * every user of FROM_ORDER until it is set again.
         */
        private DeliveryDetailFlow deliveryDetailFlow;

        /**
         * null until a caller sets it.
         */
        public DeliveryDetailFlow getDeliveryDetailFlow() {
            return deliveryDetailFlow;
        }

        public void setDeliveryDetailFlow(DeliveryDetailFlow deliveryDetailFlow) {
            this.deliveryDetailFlow = deliveryDetailFlow;
        }
    }

    /**
     * Whether the address details screen adds a new address or edits a saved one.
     */
    public enum DeliveryDetailFlow {
        ADD_NEW_ADDRESS,
        EDIT_ADDRESS
    }
}
