/*
 * Turns the core module's login, loyalty and payment state, and the helper's order calculations,
 * into LiveData that the order summary view observes. Each private MutableLiveData is written here
 * and exposed read-only beside it. init sets the bars up, onUpdateView refreshes them when the
 * view is shown again, and updateLoyalty follows each new calculation with the earned points and
 * the cap note. The balance shown is the account balance minus the points the cart's discount
 * spends, never below zero. Every value goes out with postValue, so callers may be on any thread.
 */
package com.dorrifen.menuwhite.viewmodels.loyalty;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback;
import com.dorrifen.menuwhite.common.SingleLiveEvent;
import com.dorrifen.menuwhite.helper.OrderHelper;
import com.dorrifen.menuwhite.viewmodels.BaseOrderViewModel;
import com.dorrifen.sdk.models.Calculations;
import com.dorrifen.sdk.models.LoyaltyInfo;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;

/**
 * Loyalty part of the order summary: the points bar with the balance left after this order, the
 * points the order will earn, the cap on points, and the note that cash orders earn no points.
 */
public class LoyaltyViewModel extends BaseOrderViewModel {

    private final MutableLiveData<Boolean> _shouldShowLayoutBarContainerWide = new MutableLiveData<>();
    public final LiveData<Boolean> shouldShowLayoutBarContainerWide = _shouldShowLayoutBarContainerWide;
    private final MutableLiveData<Boolean> _shouldShowPointsBarComponent = new MutableLiveData<>();
    public final LiveData<Boolean> shouldShowPointsBarComponent = _shouldShowPointsBarComponent;
    private final MutableLiveData<Boolean> _initPointsBarComponent = new MutableLiveData<>();
    public final LiveData<Boolean> initPointsBarComponent = _initPointsBarComponent;
    private final MutableLiveData<Boolean> _updatePointsBarComponent = new MutableLiveData<>();
    public final LiveData<Boolean> updatePointsBarComponent = _updatePointsBarComponent;
    private final MutableLiveData<Boolean> _initScrollObserver = new MutableLiveData<>();
    public final LiveData<Boolean> initScrollObserver = _initScrollObserver;
    private final MutableLiveData<Float> _updateBarContainerWide = new MutableLiveData<>();
    public final LiveData<Float> updateBarContainerWide = _updateBarContainerWide;
    private final MutableLiveData<String> _updatePointsBalance = new MutableLiveData<>();
    public final LiveData<String> updatePointsBalance = _updatePointsBalance;
    private final MutableLiveData<String> _updatePointsText = new MutableLiveData<>();
    public final LiveData<String> updatePointsText = _updatePointsText;
    private final MutableLiveData<Boolean> _initSubtotalItem = new MutableLiveData<>();
    public final LiveData<Boolean> initSubtotalItem = _initSubtotalItem;
    private final MutableLiveData<String> _showPointsReached = new MutableLiveData<>();
    public final LiveData<String> showPointsReached = _showPointsReached;
    /**
     * Fired with call() and no value, unlike showPointsReached, which carries the note's text.
     */
    private final SingleLiveEvent _hidePointsReached = new SingleLiveEvent();
    public final LiveData hidePointsReached = _hidePointsReached;
    private final MutableLiveData<String> _updateNumberOfPoints = new MutableLiveData<>();
    public final LiveData<String> updateNumberOfPoints = _updateNumberOfPoints;
    private final MutableLiveData<Boolean> _showCashPaymentLoyaltyMessage = new MutableLiveData<>();
    public final LiveData<Boolean> showCashPaymentLoyaltyMessage = _showCashPaymentLoyaltyMessage;
    private final MutableLiveData<String> _loyaltyMessage = new MutableLiveData<>();
    public final LiveData<String> loyaltyMessage = _loyaltyMessage;

    /**
     * The wide bar's alpha as last drawn; the scroll position moves it between 0 and 1.
     */
    private float barContainerWideAlpha = 0f;

    public LoyaltyViewModel(Application application, MenuCoreModule coreModule, OrderHelper helper,
                            StringResourceManager resources, AnalyticsCallback analyticsCallback) {
        super(application, coreModule, helper, resources, analyticsCallback);
    }

    /**
     * Sets the loyalty views up for the first time; the init flags carry showMap so the view knows
     * whether to build the floating bar and the scroll observer. Example: a logged-in user at a
     * venue with loyalty but no map gets the wide bar shown, the points bar component hidden and
     * both init flags false.
     */
    public void init() {
        boolean showPoints = shouldShowPoints();
        boolean showMap = shouldShowMap();
        // Over the map a floating points bar is shown and the wide bar fades in on scroll; without
        // the map the wide bar stays in place.
        _shouldShowLayoutBarContainerWide.postValue(showPoints);
        _shouldShowPointsBarComponent.postValue(showPoints && showMap);
        // Posted even when points are hidden, so a logged-out user, or a venue without the menu
        // loyalty program, gets false and the subtotal row hides.
        _initSubtotalItem.postValue(shouldShowEarnedPoints());
        if (showPoints) {
            _initPointsBarComponent.postValue(showMap);
            _initScrollObserver.postValue(showMap);
            updatePointsData();
        }
    }

    /**
     * Runs the same checks as init, but the bar gets an update signal instead of an init one, and
     * the cash payment note is recomputed from the current preselected payment.
     */
    public void onUpdateView() {
        boolean showPoints = shouldShowPoints();
        boolean showMap = shouldShowMap();
        _shouldShowLayoutBarContainerWide.postValue(showPoints);
        _shouldShowPointsBarComponent.postValue(showPoints && showMap);
        _initSubtotalItem.postValue(shouldShowEarnedPoints());
        if (showPoints) {
            _updatePointsBarComponent.postValue(showMap);
            _initScrollObserver.postValue(showMap);
            updatePointsData();
        }
        handleDisplayLoyaltyMessage();
    }

    /**
     * Stores the alpha the view has applied without posting it, and without the 0 to 1 clamp that
     * calculateAlphaValue uses; updateAlpha posts it later.
     */
    public void updateLoyaltyContainerWide(float alpha) {
        barContainerWideAlpha = alpha;
    }

    /**
     * The wide bar is transparent until the first heading reaches the toolbar and fully opaque
     * once it has scrolled a bar height past it; for a 48 dp bar, 24 dp past gives half.
     */
    public void calculateAlphaValue(int scrolledDistance) {
        int fadeDistance = getApplication().getResources().getDimensionPixelSize(R.dimen.margin_48);
        // A fade distance of zero makes the bar opaque at once instead of dividing by it. Example:
        // 150 px scrolled over a 96 px distance gives 1.56, which is clamped to 1; a negative
        // distance gives 0.
        float alpha = fadeDistance > 0 ? (float) scrolledDistance / fadeDistance : 1f;
        barContainerWideAlpha = Math.max(0f, Math.min(1f, alpha));
        _updateBarContainerWide.postValue(barContainerWideAlpha);
    }

    /**
     * Re-posts the last alpha unchanged, so a view that starts observing again gets the bar as it
     * was left.
     */
    public void updateAlpha() {
        _updateBarContainerWide.postValue(barContainerWideAlpha);
    }

    public void updateLoyalty(Calculations calculations) {
        // With no calculation there is nothing to show, and the previously posted values stay.
        if (calculations == null) {
            return;
        }
        // The balance and spent text refresh for every program, before the earned-points check
        // below can return.
        updatePointsData();
        if (!shouldShowEarnedPoints()) {
            return;
        }

        LoyaltyInfo loyaltyInfo = calculations.getLoyaltyInfo();
        // Absent loyalty info counts as zero points earned.
        int pointsAccrued = loyaltyInfo != null ? loyaltyInfo.getPointsAccrued() : 0;
        _updateNumberOfPoints.postValue(String.valueOf(pointsAccrued));

        // Points above the program's cap are not earned; the note tells the user so.
        int pointsLimit = coreModule.getPointsLimit();
        // A limit of zero or less means there is no cap. Example: a limit of 1000, with 950 left
        // after this order and 80 earned, gives 1030, so the note names 1000.
        if (pointsLimit > 0 && getPointsAfterOrder() + pointsAccrued > pointsLimit) {
            _showPointsReached.postValue(resources.getString("maximum_points_reached",
                    new StringResourceParameter("number", String.valueOf(pointsLimit)),
                    new StringResourceParameter("points", resources.getString("points_plural"))));
        } else {
            // Below the cap, or with no cap, any note shown for an earlier calculation is hidden.
            _hidePointsReached.call();
        }
        handleDisplayLoyaltyMessage();
    }

    /**
     * Cash orders are not paid in the app, so they earn no points until paid; the note says so.
     */
    public void handleDisplayLoyaltyMessage() {
        PaymentMethod paymentMethod = coreModule.getPreselectedPaymentMethod();
        // A null payment method counts as not cash.
        boolean isCash = paymentMethod != null && paymentMethod.getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT;
        boolean show = isCash && shouldShowEarnedPoints();
        _showCashPaymentLoyaltyMessage.postValue(show);
        // The text is only posted when the note is shown, so loyaltyMessage keeps its last text
        // while the note is hidden.
        if (show) {
            _loyaltyMessage.postValue(resources.getString("cash_payment_loyalty_message",
                    new StringResourceParameter("points", resources.getString("points_plural"))));
        }
    }

    /**
     * Posts the balance after the order and its label. Example: a balance of 500 with 200 spent
     * posts "300" and the points_used text for 200; with nothing spent, the label is just the
     * plural points word.
     */
    private void updatePointsData() {
        int pointsSpent = getPointsSpent();
        _updatePointsBalance.postValue(String.valueOf(getPointsAfterOrder()));
        _updatePointsText.postValue(pointsSpent > 0
                ? resources.getString("points_used",
                new StringResourceParameter("number", String.valueOf(pointsSpent)),
                new StringResourceParameter("points", resources.getString("points_plural")))
                : resources.getString("points_plural"));
    }

    private int getPointsAfterOrder() {
        // Clamped, so spending 150 of a known balance of 100 shows 0 rather than -50.
        return Math.max(0, coreModule.getPointsBalance() - getPointsSpent());
    }

    /**
     * The points the discount in the cart costs; none before the first calculation.
     */
    private int getPointsSpent() {
        Calculations calculations = helper.getCalculations();
        // In the menu loyalty program, a calculation without loyalty info counts no points as
        // spent; otherwise the helper's figure is used once any calculation exists.
        if (calculations == null || (coreModule.isMenuLoyaltyProgram() && calculations.getLoyaltyInfo() == null)) {
            return 0;
        }
        return helper.getPointsSpent();
    }

    /**
     * Points show only for a logged-in user at a venue with loyalty.
     */
    private boolean shouldShowPoints() {
        return coreModule.isLoggedIn() && coreModule.hasLoyalty();
    }

    /**
     * The earned points, the cap note and the cash note also need the menu loyalty program.
     */
    private boolean shouldShowEarnedPoints() {
        return shouldShowPoints() && coreModule.isMenuLoyaltyProgram();
    }
}
