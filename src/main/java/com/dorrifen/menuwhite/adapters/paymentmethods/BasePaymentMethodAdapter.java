/*
 * Subclasses fill the context, method list, rows and coordinator, since nothing here assigns them.
 * getItem reads rows by position, and getAddAnotherPaymentMethod builds the row that starts adding
 * another method, leaving its click action to the caller.
 */
package com.dorrifen.menuwhite.adapters.paymentmethods;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.coordinators.AuthCoordinator;
import com.dorrifen.menuwhite.utils.DrawablesUtil;
import com.dorrifen.menuwhite.views.molecules.selectviews.IconSelectView;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.resources.StringResourceManager;

import java.util.List;

/**
 * Shared state of the payment method lists: the methods, their rows and the coordinator that the
 * "add payment method" row opens the add flow with.
 */
public abstract class BasePaymentMethodAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected Context context;
    protected List<PaymentMethod> paymentMethods;
    protected List<Data> items;
    protected AuthCoordinator coordinator;
    protected final StringResourceManager resources = StringResourceManager.get();

    /**
     * List.get throws for a position outside items; rows are expected to be built before the list
     * is drawn.
     */
    protected Data getItem(int position) {
        return items.get(position);
    }

    /**
     * The row that starts adding another payment method; the caller sets its click action.
     */
    protected View getAddAnotherPaymentMethod(Context context) {
        // The view comes without layout params or a click listener; the caller adds them.
        IconSelectView view = new IconSelectView(context, 0);
        view.setTitle(resources.getString("add_payment_method"));
        view.setTitleContentDescription(AccessibilityHandler.get().getCallback().getSelectPaymentAddPaymentMethodCell());
        view.setIconDrawable(null, DrawablesUtil.getIconCardDefault(context));
        view.setDividerStyle(2);
        return view;
    }
}
