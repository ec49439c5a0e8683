/*
 * Shows the conditions of one discount as small outlined text chips. setConditions replaces the
 * list and redraws everything. Each chip is a MenuTextView built in code, with no layout file. On
 * bind, the fulfilled flag picks one colour, which is used for both the text and the outline.
 * getConditionText turns a condition into text: it maps the condition's type id to a
 * DiscountCondition.Type and then fills a localized string from the condition's properties.
 */
package com.dorrifen.menuwhite.adapters.discounts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.modelenums.OrderTypeEnum;
import com.dorrifen.menuwhite.utils.CurrencyUtils;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.models.DiscountCondition;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions of a discount as a row of chips; a fulfilled condition is drawn in the accent
 * colour, an unfulfilled one dimmed.
 */
public class DiscountConditionsAdapter extends RecyclerView.Adapter<DiscountConditionsAdapter.Holder> {

    private final Context context;
    /**
     * A single string manager is kept for all the text lookups.
     */
    private final StringResourceManager resources = StringResourceManager.get();
    private List<DiscountCondition> conditions = new ArrayList<>();

    public DiscountConditionsAdapter(Context context, List<DiscountCondition> conditions) {
        this.context = context;
        setConditions(conditions);
    }

    /**
     * Keeps the caller's list itself, not a copy, and treats null as empty. Every call redraws all
     * chips.
     */
    public void setConditions(List<DiscountCondition> conditions) {
        this.conditions = conditions != null ? conditions : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MenuTextView textView = new MenuTextView(context);
        // Horizontal padding uses margin_12 and vertical padding uses margin_4, so the chip is
        // wider than it is tall.
        int horizontal = context.getResources().getDimensionPixelSize(R.dimen.margin_12);
        int vertical = context.getResources().getDimensionPixelSize(R.dimen.margin_4);
        textView.setPaddingRelative(horizontal, vertical, horizontal, vertical);
        textView.setTextViewStyle(12);
        textView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new Holder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DiscountCondition condition = conditions.get(position);
        MenuTextView textView = (MenuTextView) holder.itemView;
        textView.setText(getConditionText(condition));
        // The same colour is used for the text and for the outline stroke.
        int color = condition.isFulFilled()
                ? ResourceManager.getAccentDefault(context)
                : ResourceManager.getFontDefaultColor60(context);
        textView.setTextColor(color);
        // A new drawable is made on every bind, so chips never share one background whose stroke
        // colour would change under each other.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.corner_radius));
        background.setStroke(context.getResources().getDimensionPixelSize(R.dimen.stroke_height), color);
        textView.setBackground(background);
    }

    @Override
    public int getItemCount() {
        return conditions.size();
    }

    /**
     * Type ids are 1-based, DiscountCondition.Type ordinals 0-based.
     */
    private String getConditionText(DiscountCondition condition) {
        // For example, typeId 1 becomes index 0, the first declared constant. A typeId of 0, or
        // one past the number of constants, returns an empty string and never reaches
        // values()[...].
        int typeIndex = condition.getTypeId() - 1;
        if (condition.getProperties() == null || typeIndex < 0 || typeIndex >= DiscountCondition.Type.values().length) {
            return "";
        }
        switch (DiscountCondition.Type.values()[typeIndex]) {
            case CERTAIN_AMOUNT:
                return resources.getString("condition_minimum_amount",
                        new StringResourceParameter(StringResourceParameter.MINIMUM_AMOUNT,
                                CurrencyUtils.getFormattedLocalizedCurrency(condition.getProperties().getAmount())));
            case ORDER_COUNT:
                // An order count of 0 shows the first-order text. Any other count, for example 3,
                // fills the NUMBER parameter with "3".
                return condition.getProperties().getOrderCount() == 0
                        ? resources.getString("condition_first_order")
                        : resources.getString("condition_order_count",
                        new StringResourceParameter(StringResourceParameter.NUMBER,
                                String.valueOf(condition.getProperties().getOrderCount())));
            case SPECIFIC_ORDER_TYPE:
                // Each order type is mapped to its display name, and the names are joined with " ·
                // ". A null array gives an empty string.
                OrderType.Type[] orderTypes = condition.getProperties().getOrderTypes();
                List<String> names = new ArrayList<>();
                if (orderTypes != null) {
                    for (OrderType.Type type : orderTypes) {
                        names.add(OrderTypeEnum.getTypeByEnum(type).getName());
                    }
                }
                return android.text.TextUtils.join(" · ", names);
            default:
                return "";
        }
    }

    /**
     * Holds no view references, because the item view itself is the only view a chip has.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(MenuTextView itemView) {
            super(itemView);
        }
    }
}
