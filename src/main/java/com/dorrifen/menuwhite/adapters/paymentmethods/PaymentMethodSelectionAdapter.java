/*
 * Shows a RecyclerView list where the user picks one saved payment method, followed by a single
 * row for adding a new one. The constructor turns the method list into Data items and appends one
 * add row at the end. getItemViewType marks that row as type 1, and both onCreateViewHolder and
 * onBindViewHolder branch on the type to build either the add row or a CheckboxSelectView.
 * Checking a box runs invalidateSelection, which records the default choice in MenuCoreModule for
 * the listed non-card types, rewrites each method's preselected flag and rebinds the whole list.
 * Venue availability is recomputed into a shared field just before each method row is bound.
 */
package com.dorrifen.menuwhite.adapters.paymentmethods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.coordinators.AuthCoordinator;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.molecules.input.cardvalidation.CardType;
import com.dorrifen.menuwhite.views.molecules.selectviews.CheckboxSelectView;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.modules.MenuCoreModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentMethodSelectionAdapter extends BasePaymentMethodAdapter<PaymentMethodSelectionAdapter.Holder> {

  /**
   * Overwritten by collectAvailableMethodForVenueValue at the start of every method-row bind and
   * read later in that same bind, so it only ever holds the result for the row being bound; the
   * initial false is never read.
   */
  private boolean isMethodAvailableForVenue = false;
  /**
   * Fetched once per adapter and used for two jobs: looking up which methods the venue accepts,
   * and storing the default method the user picks.
   */
  private MenuCoreModule coreModule = MenuCoreModule.get();

  /**
   * items is built here from methods into a new list, so adding to the passed list later does not
   * add rows. For two methods, items holds three entries: both method rows, then the add row.
   */
  public PaymentMethodSelectionAdapter(
    Context context, List<PaymentMethod> methods, AuthCoordinator coordinator) {
    this.context = context;
    this.paymentMethods = methods;
    this.coordinator = coordinator;
    this.items = getItems(methods);
  }

  /**
   * viewType comes from getItemViewType: 1 is the add row, and any other value builds an empty
   * checkbox row whose content is filled in onBindViewHolder.
   */
  @NonNull
  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    Holder holder;
    if (viewType == 1) {
      final View vg = getAddAnotherPaymentMethod(context);
      vg.setBackground(
        ResourceManager.getBackgroundDefaultToColorPressed(context));
      vg.setContentDescription(AccessibilityHandler.get().getCallback().getSelectPaymentAddPaymentMethodCell());
      final RecyclerView.LayoutParams layoutParams =
        new RecyclerView.LayoutParams(
          RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
      // The top margin is set only after setLayoutParams, by casting the stored params back. This
      // works because the params just set are RecyclerView.LayoutParams, which carry margins.
      vg.setLayoutParams(layoutParams);
      ((RecyclerView.LayoutParams) vg.getLayoutParams()).topMargin =
        context.getResources().getDimensionPixelSize(R.dimen.margin_8);
      holder = new Holder(vg);
    } else {

      // The checkbox row gets only its background, minimum height and width here, because recycled
      // holders are reused for different methods.
      final CheckboxSelectView vg = new CheckboxSelectView(context);
      vg.setBackground(ResourceManager.getBackgroundDefaultToColorPressed(context));
      vg.setMinHeight(
          context.getResources().getDimensionPixelSize(R.dimen.small_checkbox_select_view_min_height));
      RecyclerView.LayoutParams params =
          new RecyclerView.LayoutParams(
              RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
      vg.setLayoutParams(params);
      holder = new Holder(vg);
    }

    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull Holder holder, int position) {
    // The add row carries no payment method, so binding only attaches the click that starts the
    // add flow.
    if (getItemViewType(position) == 1) {
      holder.itemView.setOnClickListener(
          view -> {
            coordinator.onGoToPaymentMethodAdd(null);
          });
    } else {
      final CheckboxSelectView vg = (CheckboxSelectView) holder.itemView;
      final PaymentMethod method = getItem(position).paymentMethod;
      // Must run before the branch below, because the non-card branch reads the field this call
      // sets.
      collectAvailableMethodForVenueValue(method);
      String subtitle = "";

      // A non-card method is disabled and labelled unavailable when the venue does not accept its
      // type; otherwise its info text is the empty subtitle.
      if (PaymentMethod.isNonCreditCardPaymentMethod(method.getPaymentMethodType())) {
        vg.setTitleMaxLines(1);
        vg.setTitle(method.getPaymentMethodType().getTypeName());
        vg.setInfoText(!isMethodAvailableForVenue ?
                        resources.getString("payment_method_unavailable") :
                        subtitle);

        vg.setEnabled(isMethodAvailableForVenue, isMethodAvailableForVenue);
      } else {
        // Card rows use a label built from the card brand name, or from an empty string when
        // getCardType finds no brand.
        CardType cardType = CardType.getCardType(method.getPaymentMethodType());
        vg.setTitle(method.getCardLabel(cardType != null ? cardType.name : ""));
        // The expired text needs both a credit card type and an invalid expiry date, yet the row
        // below is disabled whenever the expiry date is invalid.
        vg.setInfoText(
            method.isCreditCardType() && !method.getProperties().isCardExpirationDateValid()
                ? resources.getString("expired")
                : subtitle);

        vg.setEnabled(
            method.getProperties().isCardExpirationDateValid(),
            method.getProperties().isCardExpirationDateValid());
      }

      // The checked state comes from the preselected flag that invalidateSelection rewrites, so
      // the rebind after a selection shows exactly the new choice.
      vg.setChecked(method.isPreselected());
      // The tag lets invalidateSelection find out which method the checked row belongs to.
      vg.setTag(method);
      vg.setContentDescription(AccessibilityHandler.get().getCallback().getSelectPaymentMethodCell());
      vg.setDividerStyle(2);
      // isChecked is not passed on, so checking and unchecking both make this row's method the
      // selected one.
      vg.setOnCheckChangedListener((checkBox, isChecked) -> invalidateSelection(checkBox));
    }
  }

  @Override
  public int getItemCount() {
    // Always at least one, because getItems appends the add row even when there are no methods.
    return items.size();
  }

  /**
   * The add row returns 1 and every method row returns -1; onCreateViewHolder only tests for 1.
   */
  @Override
  public int getItemViewType(int position) {
    if (items.get(position).isAddPaymentMethod) {
      return 1;
    }
    return -1;
  }

  /**
   * An empty method list yields a list holding only the add row.
   */
  private List<Data> getItems(List<PaymentMethod> paymentMethods) {
    final List<Data> items = new ArrayList<>();
    for (PaymentMethod method : paymentMethods) {
      items.add(new Data.Builder().setIsPaymentMethod(true).setPaymentMethod(method).build());
    }

    items.add(new Data.Builder().setAddPaymentMethod(true).build());

    return items;
  }

  /**
   * For each method item, the listed non-card types match the chosen method by type, and all other
   * types (cards included) match by id. Example: with PayPal and a Visa card in the list, picking
   * PayPal calls setPayPalDefault(true) and preselects PayPal, while the card's id differs, so it
   * is cleared. Picking the card instead calls setPayPalDefault(false), clears PayPal and
   * preselects the card.
   */
  private void invalidateSelection(View v) {
    PaymentMethod paymentMethod = (PaymentMethod) v.getTag();
    for (Data data : items) {
      if (data.isPaymentMethod) {
        // Each branch writes that type's default flag in coreModule, true only when the picked
        // method has the same type. It then sets preselected with the same comparison, so every
        // item of the picked type is marked.
        if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.PAY_PAL) {
          coreModule
              .setPayPalDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.MERCADO_PAGO) {
          coreModule
              .setMercadoPagoDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.IDEAL) {
          coreModule
              .setIdealDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.CASH_PAYMENT) {
          coreModule
              .setCashDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.BANK) {
          coreModule
              .setBankDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.TRANSFER) {
          coreModule
              .setTransferDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.USSD) {
          coreModule
              .setUSSDDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.VISAQR) {
          coreModule
              .setVisaQRDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.PAYMAYA) {
          coreModule
              .setPayMayaDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.GCASH) {
          coreModule
              .setGCashDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.GOOGLE_PAY) {
          coreModule
              .setGooglePayDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType()
            == PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD) {
          coreModule
              .setCreditCardDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.MOBILE_PAYMENT_P2C) {
          coreModule
              .setMobilePaymentP2CDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.MOBILE_PAYMENT_C2P) {
          coreModule
              .setMobilePaymentC2PDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.ZELLE) {
          coreModule
              .setZelleDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.IMMEDIATE_CREDIT) {
          coreModule
              .setImmediateCreditDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.BANPLUS_PAY) {
          coreModule
              .setBanPlusPayDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else if (data.paymentMethod.getPaymentMethodType() == PaymentMethod.Type.DEPOSIT) {
          coreModule
              .setDepositDefault(
                  context,
                  data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
          data.paymentMethod.setPreselected(
              data.paymentMethod.getPaymentMethodType() == paymentMethod.getPaymentMethodType());
        } else {
          // Types without a branch get no default written in coreModule; only the item whose id
          // equals the picked method's id stays preselected.
          data.paymentMethod.setPreselected(data.paymentMethod.getId().equals(paymentMethod.getId()));
        }
      }
    }
    // A full refresh, so every visible row rebinds and calls setChecked with its updated flag.
    notifyDataSetChanged();
  }

  /**
   * Sets the shared field instead of returning a value. It is true when any venue method has the
   * same type as the row's method. An empty venue array gives false. Example: with venue methods
   * [VISA], an untokenized card gives true and PayPal gives false.
   */
  private void collectAvailableMethodForVenueValue(PaymentMethod method) {
    // An untokenized credit card counts as available when the venue accepts any supported card brand.
    isMethodAvailableForVenue = Arrays.asList(coreModule.getAvailablePaymentMethodsForVenue()).stream()
      .anyMatch(
        availableMethod -> {
          // && binds tighter than ||, so this reads as "same type" OR "untokenized card AND venue
          // brand is VISA, MASTER_CARD or AMEX".
          return availableMethod.getPaymentMethodType() == method.getPaymentMethodType()
            || method.getPaymentMethodType() == PaymentMethod.Type.UNTOKENIZED_CREDIT_CARD
            && (availableMethod.getPaymentMethodType() == PaymentMethod.Type.VISA
            || availableMethod.getPaymentMethodType() == PaymentMethod.Type.MASTER_CARD
            || availableMethod.getPaymentMethodType() == PaymentMethod.Type.AMEX);
        }
      );
  }

  /**
   * Holds no references of its own; binding works directly on itemView.
   */
  class Holder extends RecyclerView.ViewHolder {

    public Holder(View v) {
      super(v);
    }
  }
}
