/*
 * Shows one offer card per discount in a RecyclerView with no header row. setListOfDiscounts
 * copies the given discounts and redraws the whole list. Holder looks up the card's views and
 * styles them once. onBindViewHolder fills the image, text, end date and primary tag for each
 * position, and sets a tap that goes through the coordinator to the details screen or the adding
 * screen, depending on openDetailsOnClick.
 */
package com.dorrifen.menuwhite.adapters.discounts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.coordinators.BaseCoordinator;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.imageview.MenuNetworkImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.menuwhite.views.molecules.discount.PrimaryDiscountTagView;
import com.dorrifen.sdk.models.Discount;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;
import com.dorrifen.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The offers list: one card per coupon or promotion. A tap opens the offer's details, or, when
 * the list is shown to pick an offer for the current order, adds it.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.Holder> {

    private final Context context;
    private final BaseCoordinator coordinator;
    private final BaseFragment fragment;
    private final boolean openDetailsOnClick;
    /**
     * Final and owned by the adapter; it is refilled in place, never swapped for another list.
     */
    private final List<Discount> discounts = new ArrayList<>();

    public OffersAdapter(Context context, BaseCoordinator coordinator, BaseFragment fragment, boolean openDetailsOnClick) {
        this.context = context;
        this.coordinator = coordinator;
        this.fragment = fragment;
        this.openDetailsOnClick = openDetailsOnClick;
    }

    /**
     * A null list leaves the adapter empty.
     */
    public void setListOfDiscounts(List<Discount> listOfDiscounts) {
        discounts.clear();
        if (listOfDiscounts != null) {
            discounts.addAll(listOfDiscounts);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same card layout and view ids as the discount cards of DiscountsAdapter.
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_offer, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Discount discount = discounts.get(position);
        // A discount with no image passes a null address to the image view.
        holder.image.setImageUrl(discount.getImage() != null ? discount.getImage().getThumbnailMedium() : null);
        holder.title.setText(discount.getName());
        holder.description.setText(discount.getDescription());
        // TextUtils.isEmpty treats null and "" alike, so both hide the description.
        holder.description.setVisibility(TextUtils.isEmpty(discount.getDescription()) ? View.GONE : View.VISIBLE);
        // Unlike DiscountsAdapter, no flag turns this off: an end date is always shown when it is
        // present.
        if (discount.getDateTo() != null) {
            holder.validity.setText(StringResourceManager.get().getString("valid_until",
                    new StringResourceParameter(StringResourceParameter.DATE, DateUtils.formatDateWithSlash(discount.getDateTo()))));
            holder.validity.setVisibility(View.VISIBLE);
        } else {
            holder.validity.setVisibility(View.GONE);
        }
        // Both branches set visibility, so a recycled card does not keep a tag from an earlier
        // offer.
        if (discount.getPrimaryDiscountTag() != null) {
            holder.tag.setPrimaryTag(discount.getPrimaryDiscountTag());
            holder.tag.setVisibility(View.VISIBLE);
        } else {
            holder.tag.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind and captures this row's final discount.
        // coordinator is called without a null check.
        holder.itemView.setOnClickListener(v -> {
            if (openDetailsOnClick) {
                coordinator.onGoToDiscountDetailsFragment(discount, fragment, false);
            } else {
                coordinator.onGoToDiscountAddingScreen(discount);
            }
        });
    }

    @Override
    public int getItemCount() {
        return discounts.size();
    }

    /**
     * Looks up the views once per card, so bind only sets their content.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final MenuNetworkImageView image;
        final MenuTextView title;
        final MenuTextView description;
        final MenuTextView validity;
        final PrimaryDiscountTagView tag;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.offer_image);
            title = itemView.findViewById(R.id.offer_title);
            description = itemView.findViewById(R.id.offer_description);
            validity = itemView.findViewById(R.id.offer_validity);
            tag = itemView.findViewById(R.id.offer_tag);
            // The bordered card background and the text styles are fixed for every card, so they
            // are applied here rather than on each bind.
            itemView.setBackground(ResourceManager.getCardBorderBackground(itemView.getContext()));
            title.setTextViewStyle(6);
            description.setTextViewStyle(11);
            validity.setTextViewStyle(12);
        }
    }
}
