/*
 * Shows the chosen order type in a check row. Underneath it is an optional pair of takeout and
 * curbside rows that behave like a radio group. setOrderTypeValues titles the row from a string
 * key and decides whether the pair is visible. setPreselectedOrderTypeValue and
 * unselectTakeoutTypes set the pair's checks directly. A check change on either row goes through
 * selectTakeoutType, which leaves only that row checked and then calls the optional listener.
 */
package com.dorrifen.menuwhite.views.custom.configureorderselectview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.molecules.selectviews.CheckboxSelectView;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.resources.StringResourceManager;

import java.util.List;

/**
 * Order type choice of the order configuration: a check row for the type and, for takeout at a
 * venue that also offers curbside, two sub-choices (takeout at the counter or curbside). Picking
 * a sub-choice tells the TakeoutSelectNotify listener.
 */
public class ConfigureOrderSelectTypeCustomView extends LinearLayout {

    /**
     * The main row; the getter hands it to the owner.
     */
    private CheckboxSelectView orderTypeSelectCheckbox;
    private LinearLayout takeoutTypesContainer;
    private CheckboxSelectView takeoutCheckbox;
    private CheckboxSelectView curbsideCheckbox;
    private TakeoutSelectNotify takeoutSelectNotify;

    public ConfigureOrderSelectTypeCustomView(Context context) {
        super(context);
        init();
    }

    public ConfigureOrderSelectTypeCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_select_order_type, this);
        orderTypeSelectCheckbox = findViewById(R.id.order_type_checkbox);
        takeoutTypesContainer = findViewById(R.id.takeout_types_container);
        takeoutCheckbox = findViewById(R.id.takeout_checkbox);
        curbsideCheckbox = findViewById(R.id.curbside_checkbox);

        // Titles are looked up by key in StringResourceManager.
        StringResourceManager resources = StringResourceManager.get();
        orderTypeSelectCheckbox.setDividerStyle(1);
        takeoutCheckbox.setTitle(resources.getString("takeout"));
        takeoutCheckbox.setDividerStyle(1);
        curbsideCheckbox.setTitle(resources.getString("order_type_curbside"));
        curbsideCheckbox.setDividerStyle(2);
        // isChecked is ignored: any check change on a row selects that row's type and clears the
        // other row.
        takeoutCheckbox.setOnCheckChangedListener((view, isChecked) -> selectTakeoutType(OrderType.Type.TAKEOUT));
        curbsideCheckbox.setOnCheckChangedListener((view, isChecked) -> selectTakeoutType(OrderType.Type.CURBSIDE));
        // Hidden until setOrderTypeValues finds takeout with curbside on offer.
        takeoutTypesContainer.setVisibility(GONE);
    }

    public CheckboxSelectView getOrderTypeSelectCheckbox() {
        return orderTypeSelectCheckbox;
    }

    /**
     * Titles the row after the type and shows the takeout sub-choices when the types offered
     * include curbside.
     */
    public void setOrderTypeValues(@Nullable List<OrderType> orderTypes, OrderType.Type type) {
        // A null or unlisted type gives an empty key from getTypeNameKey.
        orderTypeSelectCheckbox.setTitle(StringResourceManager.get().getString(getTypeNameKey(type)));
        boolean hasCurbside = false;
        if (orderTypes != null) {
            for (OrderType orderType : orderTypes) {
                // One curbside entry is enough. A null list leaves hasCurbside false, which hides
                // the sub-choices.
                hasCurbside |= orderType.getType() == OrderType.Type.CURBSIDE;
            }
        }
        // Example: type TAKEOUT with types [TAKEOUT, CURBSIDE] shows the pair. Type DELIVERY with
        // the same list, or TAKEOUT with only [TAKEOUT], hides it.
        takeoutTypesContainer.setVisibility(type == OrderType.Type.TAKEOUT && hasCurbside ? VISIBLE : GONE);
    }

    public void setTakeoutSelectNotify(@Nullable TakeoutSelectNotify takeoutSelectNotify) {
        this.takeoutSelectNotify = takeoutSelectNotify;
    }

    /**
     * Checks the sub-choice matching the pickup type, if it is takeout or curbside.
     */
    public void setPreselectedOrderTypeValue(@Nullable OrderType.Type type) {
        // Any other type, or null, leaves both rows unchecked.
        takeoutCheckbox.setChecked(type == OrderType.Type.TAKEOUT);
        curbsideCheckbox.setChecked(type == OrderType.Type.CURBSIDE);
    }

    public void unselectTakeoutTypes() {
        takeoutCheckbox.setChecked(false);
        curbsideCheckbox.setChecked(false);
    }

    private void selectTakeoutType(OrderType.Type type) {
        // Checking one row and unchecking the other keeps at most one sub-choice checked.
        takeoutCheckbox.setChecked(type == OrderType.Type.TAKEOUT);
        curbsideCheckbox.setChecked(type == OrderType.Type.CURBSIDE);
        if (takeoutSelectNotify != null) {
            takeoutSelectNotify.onTakeoutTypeSelected(type);
        }
    }

    private static String getTypeNameKey(@Nullable OrderType.Type type) {
        if (type == null) {
            return "";
        }
        // DINEIN_QS shares the dine-in key, and both catering types share one key.
        switch (type) {
            case DINEIN:
            case DINEIN_QS:
                return "dine_in";
            case TAKEOUT:
                return "takeout";
            case DELIVERY:
                return "delivery";
            case CURBSIDE:
                return "order_type_curbside";
            case FOODSPOT:
                return "foodspot";
            case CATERING_DELIVERY:
            case CATERING_PICKUP:
                return "order_type_cta_catering";
            default:
                return "";
        }
    }

    public interface TakeoutSelectNotify {
        void onTakeoutTypeSelected(OrderType.Type type);
    }
}
