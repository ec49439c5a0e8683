/*
 * Builds the rows of an order-configuration list: order type choices, an optional date row, an
 * ASAP option with time slots, or a table number input for dine-in. getData flattens the order
 * types, the slot dates, the chosen date, the disabled dates and the venue state read from
 * MenuCoreModule into a list of Data rows. getItemViewType maps each row's flag to a view type,
 * and one bind handler per type draws it. A single PickupTime owned by the adapter holds the
 * chosen order type, date and ASAP flag; the tap handlers change it and pass it to
 * OnTimeSelectedListener. Changing the order type rebuilds every row, because dine-in shows a
 * table input where other types show dates and slots.
 */
package com.dorrifen.menuwhite.adapters.order_configuration;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.modelenums.LocationTypeEnum;
import com.dorrifen.menuwhite.utils.DrawablesUtil;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.custom.configureorderselectview.ConfigureOrderSelectTypeCustomView;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.molecules.emptyitem.EmptyItem;
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView;
import com.dorrifen.menuwhite.views.molecules.paragraphview.ParagraphView;
import com.dorrifen.menuwhite.views.molecules.sectionsview.SectionView;
import com.dorrifen.menuwhite.views.molecules.selectviews.CheckboxSelectView;
import com.dorrifen.menuwhite.views.molecules.selectviews.IconSelectView;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.models.Area;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.PickupTime;
import com.dorrifen.sdk.modules.MenuCoreModule;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;
import com.dorrifen.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Rows exist only after setItems or setDisableDates has run getData; until then the count is zero.
 */
public class TimeSelectionAdapter extends RecyclerView.Adapter<TimeSelectionAdapter.Holder> {

    /**
     * Row kinds passed to Data.Builder and returned by getItemViewType; onCreateViewHolder and
     * onBindViewHolder switch on the same values.
     */
    private static final int VIEW_TYPE_CHECKBOX = 0;
    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_ORDER_FOR_SECTION = 3;
    private static final int VIEW_TYPE_TIME_SLOT_ITEM = 4;
    private static final int VIEW_TYPE_EMPTY_ITEM = 6;
    private static final int VIEW_TYPE_ASAP = 7;
    private static final int VIEW_TYPE_INPUT_TABLE = 8;
    private static final int VIEW_TYPE_DATE = 9;
    private static final int VIEW_TYPE_DATE_VALUE = 10;
    private static final int VIEW_TYPE_DATE_NO_AVAILABLE_TABLE_INPUT = 11;
    private static final int VIEW_TYPE_SCHEDULE_NOT_AVAILABLE = 12;

    private Context context;

    private List<OrderType> orderTypes;
    /**
     * Slot dates from the last setItems call, wrapped by getItems; an empty list when setItems
     * received null.
     */
    private List<TimeSelectSlotData> items;
    /**
     * Flat row list rebuilt by getData; positions passed to the bind handlers index into it.
     */
    private List<Data> allRecyclerItems;
    /**
     * Live selection edited by every tap handler and handed to the listener as-is; getData may
     * also move its date or ASAP flag while it rebuilds rows.
     */
    private PickupTime pickupTimeSelected;
    private OnTimeSelectedListener listener;
    /**
     * Date picked for ordering in advance; null means no date was picked, and the rows then treat
     * the order as for today.
     */
    private Date selectedDate;
    /**
     * Every time-slot view that has been bound, appended on each bind; invalidateAllSelection
     * unchecks all of them.
     */
    private List<CheckboxSelectView> checkboxSelectViewList;
    /**
     * Every order type view that has been bound; used to keep a single order type checked and to
     * clear takeout sub-choices.
     */
    private List<ConfigureOrderSelectTypeCustomView> checkboxSelectOrderTypeList;
    /**
     * Last bound ASAP view, unchecked when a time slot is chosen.
     */
    private CheckboxSelectView asapCheckbox;
    /**
     * Height handed to the trailing EmptyItem row.
     */
    private int buttonHeight;
    /**
     * Last bound table number input, exposed through getTableInput; null until a dine-in input row
     * is bound.
     */
    private DefaultInputView tableInput;
    private MenuCoreModule coreModule = MenuCoreModule.get();
    private StringResourceManager resources = StringResourceManager.get();
    /**
     * Order type the user tapped; once set it outranks the type stored in MenuCoreModule, both in
     * setItems and in the checked state of the order type rows.
     */
    private OrderType.Type preselectedOrderType;
    /**
     * Days excluded from ordering in advance; their count is compared with the venue's days in
     * advance to choose between the date row and the no-schedule message.
     */
    private List<Calendar> disabledDates;

    /**
     * Seeds the selection from the pickup time stored in MenuCoreModule. When none is stored, the
     * type falls back to the current order type and ASAP becomes false. A stored ASAP survives
     * only while the venue is open. The venue is read only when a stored pickup time with ASAP set
     * exists, because the && chain stops earlier.
     */
    public TimeSelectionAdapter(Context context, List<OrderType> orderTypes, int buttonHeight) {
        this.context = context;
        this.buttonHeight = buttonHeight;
        this.orderTypes = orderTypes;
        checkboxSelectViewList = new ArrayList<>();
        checkboxSelectOrderTypeList = new ArrayList<>();
        pickupTimeSelected = new PickupTime();
        pickupTimeSelected.setDate(coreModule.getPickupTimeSelected() != null ? coreModule.getPickupTimeSelected().getDate() : null);
        pickupTimeSelected.setPickupType(coreModule.getPickupTimeSelected() != null ? coreModule.getPickupTimeSelected().getPickupType() : (coreModule.getCurrentOrderType() != null ? coreModule.getCurrentOrderType().getType() : null));
        pickupTimeSelected.setASAP(coreModule.getPickupTimeSelected() != null && coreModule.getPickupTimeSelected().isASAP() && coreModule.getCurrentVenue().isOpen());
        // -1 marks "no calculated preparation time"; handleAsapTime then uses the venue's pickup
        // time instead.
        pickupTimeSelected.setCalculationPreparationTime(coreModule.getPickupTimeSelected() != null ? coreModule.getPickupTimeSelected().getCalculationPreparationTime() : -1);
    }

    /**
     * Returns the adapter's own selection object, so callers see later taps. The null branch
     * repeats the constructor's seeding without the preparation time.
     */
    public PickupTime getPickupTimeSelected() {
        if (pickupTimeSelected == null) {
            pickupTimeSelected = new PickupTime();
            pickupTimeSelected.setDate(coreModule.getPickupTimeSelected() != null ? coreModule.getPickupTimeSelected().getDate() : null);
            pickupTimeSelected.setPickupType(coreModule.getPickupTimeSelected() != null ? coreModule.getPickupTimeSelected().getPickupType() : (coreModule.getCurrentOrderType() != null ? coreModule.getCurrentOrderType().getType() : null));
            pickupTimeSelected.setASAP(coreModule.getPickupTimeSelected() != null && coreModule.getPickupTimeSelected().isASAP() && coreModule.getCurrentVenue().isOpen());
        }
        return pickupTimeSelected;
    }

    /**
     * Resets the selection from MenuCoreModule, but a type the user already tapped
     * (preselectedOrderType) wins over the stored one. The slots and the chosen date are assigned
     * before getData, because getData reads both and may then adjust the selection's date and ASAP
     * flag.
     */
    public void setItems(List<Date> items, Date selectedDate) {
        pickupTimeSelected.setDate(coreModule.getPickupTimeSelected() != null && coreModule.getPickupTimeSelected().getDate() != null ? coreModule.getPickupTimeSelected().getDate() : null);
        pickupTimeSelected.setPickupType(preselectedOrderType != null ? preselectedOrderType : (coreModule.getPickupTimeSelected() != null ? coreModule.getPickupTimeSelected().getPickupType() : (coreModule.getCurrentOrderType() != null ? coreModule.getCurrentOrderType().getType() : null)));
        pickupTimeSelected.setASAP(coreModule.getPickupTimeSelected() != null && coreModule.getPickupTimeSelected().isASAP() && coreModule.getCurrentVenue().isOpen());
        this.items = getItems(items);
        this.selectedDate = selectedDate;
        allRecyclerItems = getData();
        notifyDataSetChanged();
    }

    /**
     * Stores the disabled days and rebuilds the rows, since they decide whether the date row or
     * the no-schedule message appears.
     */
    public void setDisableDates(List<Calendar> disableDates) {
        this.disabledDates = disableDates;
        allRecyclerItems = getData();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows after an order type change so the sections match the new type.
     */
    private void changeTypeItems() {
        allRecyclerItems = getData();
        notifyDataSetChanged();
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Some row kinds share a view class: TITLE and ORDER_FOR_SECTION both use SectionView,
     * TIME_SLOT_ITEM and ASAP both use CheckboxSelectView, and the two message kinds both use
     * ParagraphView. The -1 that getItemViewType returns for an unflagged row falls through to a
     * DividerView.
     */
    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CHECKBOX:
                ConfigureOrderSelectTypeCustomView sectionCheckbox = new ConfigureOrderSelectTypeCustomView(context);
                sectionCheckbox.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                sectionCheckbox.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
                return new Holder(sectionCheckbox);
            case VIEW_TYPE_TITLE:
            case VIEW_TYPE_ORDER_FOR_SECTION:
                SectionView section = new SectionView(context, 0);
                section.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                section.setDividerStyle(1);
                section.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
                return new Holder(section);
            case VIEW_TYPE_TIME_SLOT_ITEM:
            case VIEW_TYPE_ASAP:
                return new Holder(new CheckboxSelectView(context));
            case VIEW_TYPE_EMPTY_ITEM:
                return new Holder(new EmptyItem(context, buttonHeight));
            case VIEW_TYPE_INPUT_TABLE:
                DefaultInputView inputTableView = new DefaultInputView(context);
                inputTableView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new Holder(inputTableView);
            case VIEW_TYPE_DATE:
                SectionView sectionDate = new SectionView(context, 0);
                sectionDate.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                sectionDate.setDividerStyle(1);
                // The layout params were set just above, so they can be read back and given a top
                // margin that separates the date section from the order types.
                RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) sectionDate.getLayoutParams());
                params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_8);
                sectionDate.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
                return new Holder(sectionDate);
            case VIEW_TYPE_DATE_VALUE:
                IconSelectView dateIcon = new IconSelectView(context, 2);
                dateIcon.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                dateIcon.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
                return new Holder(dateIcon);
            case VIEW_TYPE_DATE_NO_AVAILABLE_TABLE_INPUT:
            case VIEW_TYPE_SCHEDULE_NOT_AVAILABLE:
                ParagraphView paragraphView = new ParagraphView(context, 0);
                // These rows get LinearLayout params where the other rows get RecyclerView params;
                // the top margin is applied through the cast that follows.
                paragraphView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams paramsLayout = (LinearLayout.LayoutParams) paragraphView.getLayoutParams();
                paramsLayout.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_8);
                paragraphView.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
                return new Holder(paragraphView);
                default:
                    return new Holder(new DividerView(context, 0));
        }
    }

    /**
     * EMPTY_ITEM rows and the divider fallback have no case because they need no binding.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_CHECKBOX:
                handleCheckbox(holder, position);
                break;
            case VIEW_TYPE_TITLE:
                handleSections(holder, position);
                break;
            case VIEW_TYPE_ORDER_FOR_SECTION:
                handleOrderForSection(holder, position);
                break;
            case VIEW_TYPE_TIME_SLOT_ITEM:
                handleTimeSlotItem(holder, position);
                break;
            case VIEW_TYPE_ASAP:
                handleASAP(holder);
                break;
            case VIEW_TYPE_INPUT_TABLE:
                handleInputTable(holder);
                break;
            case VIEW_TYPE_DATE:
                handleOrderDateTimeSection(holder);
                break;
            case VIEW_TYPE_DATE_VALUE:
                // Label for the date row. With a date chosen, the same day as now shows
                // "today_date" with the short date, and any other day shows the long form. With no
                // date chosen, a venue that is neither open nor about to open shows
                // "date_not_set"; otherwise today's short date is shown.
                handleOrderingInAdvanceView(holder, selectedDate != null ?
                        (DateUtils.compareDates(selectedDate, Calendar.getInstance().getTime()) ?
                                resources.getString("today_date",
                                        new StringResourceParameter("date", DateUtils.dateToDateInAdvanceShortString(selectedDate))) :
                                DateUtils.dateToDateInAdvanceString(selectedDate)) :
                        (!MenuCoreModule.get().getCurrentVenue().isOpen() && !MenuCoreModule.get().getCurrentVenue().isWillOpen() ?
                                resources.getString("date_not_set") :
                                resources.getString("today_date",
                                        new StringResourceParameter("date", DateUtils.dateToDateInAdvanceShortString(Calendar.getInstance().getTime())))));
                break;
            case VIEW_TYPE_DATE_NO_AVAILABLE_TABLE_INPUT:
                handleParagraphView(holder);
                break;
            case VIEW_TYPE_SCHEDULE_NOT_AVAILABLE:
                handleNoDaysView(holder);
                break;
        }
    }

    /**
     * Only rows with isTitle set reach here, because getItemViewType checks isTitle before the
     * other section flags, so the top margin resolves to 0.
     */
    private void handleSections(@NonNull Holder holder, int position) {
        SectionView section = ((SectionView) holder.itemView);
        Data item = allRecyclerItems.get(position);
        section.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
        section.setTitle(resources.getString("what_are_you_up_to"));
        RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) section.getLayoutParams());
        params.topMargin = !item.isTitle ? context.getResources().getDimensionPixelSize(R.dimen.margin_8) : 0;
    }

    /**
     * The heading asks where the guest is for dine-in and asks for the order time otherwise. These
     * rows never have isTitle set, since such rows would have mapped to TITLE, so they always get
     * the 8 dp top margin. A missing string hides the row.
     */
    private void handleOrderForSection(@NonNull Holder holder, int position) {
        SectionView section = ((SectionView) holder.itemView);
        Data item = allRecyclerItems.get(position);
        String title = pickupTimeSelected.getPickupType() == OrderType.Type.DINEIN
                ? resources.getString("where_are_you")
                : resources.getString("section_order_time");
        if (title != null) {
            section.setVisibility(View.VISIBLE);
            section.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
            section.setTitle(title);
            RecyclerView.LayoutParams params = ((RecyclerView.LayoutParams) section.getLayoutParams());
            params.topMargin = !item.isTitle ? context.getResources().getDimensionPixelSize(R.dimen.margin_8) : 0;
        } else {
            section.setVisibility(View.GONE);
        }
    }

    /**
     * A row is checked when its type is the one the user tapped. With no tap yet, a row is checked
     * when its type matches the selection. A CURBSIDE selection always checks the TAKEOUT row,
     * because getData hides the curbside row when takeout is also offered and curbside is then
     * reached through the takeout row.
     */
    private boolean shoudldSetCheckedOrderType(OrderType orderType) {
        return (preselectedOrderType != null && preselectedOrderType == orderType.getType())
                ? true
                : ((pickupTimeSelected.getPickupType() == OrderType.Type.CURBSIDE && orderType.getType() == OrderType.Type.TAKEOUT)
                || (pickupTimeSelected.getPickupType() == orderType.getType()
                    && preselectedOrderType == null));
    }

    /**
     * Binds one order type row. The view is registered in checkboxSelectOrderTypeList so that
     * later taps can uncheck it. It receives every offered type plus its own type, and its
     * checkbox state comes from shoudldSetCheckedOrderType.
     */
    private void handleCheckbox(@NonNull Holder holder, int position) {
        Data item = allRecyclerItems.get(position);
        ConfigureOrderSelectTypeCustomView sectionCheckbox = ((ConfigureOrderSelectTypeCustomView) holder.itemView);
        checkboxSelectOrderTypeList.add(sectionCheckbox);
        sectionCheckbox.setOrderTypeValues(orderTypes, item.getOrderType().getType());
        sectionCheckbox.getOrderTypeSelectCheckbox().setChecked(shoudldSetCheckedOrderType(item.getOrderType()));
        // With a single order type there is no choice to make, so the check control is removed.
        if (orderTypes == null || orderTypes.size() == 1) {
            sectionCheckbox.getOrderTypeSelectCheckbox().removeChecking();
        }

        // Fires when a takeout sub-type is picked inside the row. The sub-type becomes both the
        // selection and the user's choice, this row becomes the only checked one, and the rows are
        // rebuilt.
        sectionCheckbox.setTakeoutSelectNotify(type -> {
            pickupTimeSelected.setPickupType(type);
            preselectedOrderType = type;
            invalidateSelectedOrderTypes(sectionCheckbox.getOrderTypeSelectCheckbox());
            changeTypeItems();
        });
        sectionCheckbox.setPreselectedOrderTypeValue(pickupTimeSelected.getPickupType());
        // Tapping a row makes its type the selection and the user's choice and unchecks every
        // other row. Any type other than takeout also clears the takeout sub-choices on all
        // registered rows. The rows are then rebuilt, which switches between the dine-in and the
        // timed layouts.
        sectionCheckbox.getOrderTypeSelectCheckbox().setOnCheckChangedListener((view, isChecked) -> {
            pickupTimeSelected.setPickupType(item.getOrderType().getType());
            invalidateSelectedOrderTypes(((CheckboxSelectView) view));
            preselectedOrderType = item.getOrderType().getType();
            if (item.getOrderType().getType() != OrderType.Type.TAKEOUT){
                invalidateSelectedTakeoutCategorys();
                changeTypeItems();
            }
            changeTypeItems();
        });
    }

    /**
     * Gives radio-button behaviour: every registered order type checkbox is cleared, then the
     * tapped one is checked.
     */
    private void invalidateSelectedOrderTypes(CheckboxSelectView selectedCheckboxSelectView) {
        for (ConfigureOrderSelectTypeCustomView view : checkboxSelectOrderTypeList) {
            view.getOrderTypeSelectCheckbox().setChecked(false);
        }
        selectedCheckboxSelectView.setChecked(true);
    }

    /**
     * Clears the takeout sub-type choice on every registered order type view.
     */
    private void invalidateSelectedTakeoutCategorys() {
        for (ConfigureOrderSelectTypeCustomView view : checkboxSelectOrderTypeList) {
            view.unselectTakeoutTypes();
        }
    }

    /**
     * Binds one slot. The position is stored as the view's tag so that the change listener finds
     * the row the view currently shows after recycling. The title is the slot time shifted by the
     * venue's timezone offset.
     */
    private void handleTimeSlotItem(@NonNull Holder holder, int position) {
        TimeSelectSlotData item = allRecyclerItems.get(position).getTimeSlot();
        CheckboxSelectView timeSlotCheckbox = ((CheckboxSelectView) holder.itemView);
        timeSlotCheckbox.setTag(position);
        timeSlotCheckbox.setDividerVisibility(View.VISIBLE);
        timeSlotCheckbox.setDividerStyle(1);
        timeSlotCheckbox.setTitle(DateUtils.dateToTimeString(DateUtils.getDateWithTimezone(coreModule.getCurrentVenue().getTimezone().getOffset(), item.date)));
        String contentDescription = resources.getString("section_order_time")
                + " " + DateUtils.dateToTimeString(DateUtils.getDateWithTimezone(coreModule.getCurrentVenue().getTimezone().getOffset(), item.date));
        timeSlotCheckbox.setViewContentDescription(AccessibilityHandler.get().getCallback().getOrderTypePickupTimeCell(contentDescription));
        timeSlotCheckbox.setTitleContentDescription(AccessibilityHandler.get().getCallback().getOrderTypePickupTimeLabel());
        // With no date picked, a slot is checked only when the selection holds an exact, non-ASAP
        // date equal to this slot's date.
        if (selectedDate == null) {
            timeSlotCheckbox.setChecked(pickupTimeSelected.getDate() != null && !pickupTimeSelected.isASAP() && pickupTimeSelected.getDate().equals(item.date) );
        }
        else {
            // A concrete non-ASAP selection is matched exactly against this slot.
            if (pickupTimeSelected != null && pickupTimeSelected.getDate() != null && !pickupTimeSelected.isASAP()) {
                timeSlotCheckbox.setChecked(pickupTimeSelected != null && pickupTimeSelected.getDate() != null && pickupTimeSelected.getDate().equals(item.date) );
            }
            else {
                // For today with ASAP active, slots are checked only on an exact date match, which
                // keeps them clear while ASAP holds no date.
                if (pickupTimeSelected != null
                        && DateUtils.compareDates(selectedDate, Calendar.getInstance().getTime())
                        && pickupTimeSelected.isASAP()) {
                    pickupTimeSelected.setASAP(true);
                    timeSlotCheckbox.setChecked(pickupTimeSelected != null && pickupTimeSelected.getDate() != null && pickupTimeSelected.getDate().equals(item.date) );
                }
                else {
                    // For a picked day other than today with nothing else selected, the first slot
                    // becomes the selection. For example, after picking tomorrow, slot 0 is stored
                    // and checked and the later slots stay unchecked.
                    if (!DateUtils.compareDates(selectedDate, Calendar.getInstance().getTime())
                            && allRecyclerItems.get(position).getTimeSlot().position == 0) {
                        pickupTimeSelected.setDate(allRecyclerItems.get(position).getTimeSlot().date);
                        pickupTimeSelected.setASAP(false);
                    }
                    if (!pickupTimeSelected.isASAP()) {
                        timeSlotCheckbox.setChecked(allRecyclerItems.get(position).getTimeSlot().position == 0);
                    }
                }
            }
        }
        timeSlotCheckbox.setDividerStyle(2);
        timeSlotCheckbox.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
        checkboxSelectViewList.add(timeSlotCheckbox);
        // The position comes from the tag set on the latest bind. Choosing a slot clears every
        // other slot and the ASAP box, stores the slot's date with ASAP off, and notifies the
        // listener only when the box became checked.
        timeSlotCheckbox.setOnCheckChangedListener((compoundButton, value) -> {
            allRecyclerItems.get((int) compoundButton.getTag()).getTimeSlot().setIsSelected(value);
            invalidateSelection(((CheckboxSelectView) compoundButton), allRecyclerItems.get((int) compoundButton.getTag()).getTimeSlot());
            pickupTimeSelected.setDate(allRecyclerItems.get((int) compoundButton.getTag()).getTimeSlot().date);
            pickupTimeSelected.setASAP(false);
            if (value) {
                if (listener != null) {
                    listener.onTimeSelected(pickupTimeSelected);
                }
            }
        });
    }

    /**
     * Binds the ASAP row and keeps it in asapCheckbox so that slot taps can uncheck it. The title
     * fills "asap_in_about" with the minutes from handleAsapTime, and the checked state mirrors
     * the selection's ASAP flag.
     */
    private void handleASAP(@NonNull Holder holder) {
        CheckboxSelectView checkboxSelectView = (CheckboxSelectView) holder.itemView;
        asapCheckbox = checkboxSelectView;
        checkboxSelectView.setDividerVisibility(View.VISIBLE);
        String contentDescription = resources.getString("section_order_time")
                + " " + resources.getString("asap_in_about", new StringResourceParameter("time", String.valueOf(handleAsapTime())));
        checkboxSelectView.setViewContentDescription(AccessibilityHandler.get().getCallback().getOrderTypeAsapCell(contentDescription));
        checkboxSelectView.setTitle(resources.getString("asap_in_about", new StringResourceParameter("time", String.valueOf(handleAsapTime()))));
        checkboxSelectView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getOrderTypeAsapLabel());
        checkboxSelectView.setChecked(pickupTimeSelected.isASAP());
        checkboxSelectView.setDividerStyle(2);
        checkboxSelectView.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
        // invalidateSelectionASAP clears every slot and the date, then the ASAP flag is set to the
        // box's new value. The listener hears only about a checked box.
        checkboxSelectView.setOnCheckChangedListener((compoundButton, value) -> {
            invalidateSelectionASAP(((CheckboxSelectView) compoundButton));
            pickupTimeSelected.setASAP(value);
            if (value) {
                if (listener != null) {
                    listener.onTimeSelected(pickupTimeSelected);
                }
            }
        });
    }

    /**
     * Uses the stored calculated preparation time unless it is absent or -1, in which case the
     * venue's pickup time is used. For example, a stored 25 shows 25, while a stored -1 shows the
     * venue's value.
     */
    private int handleAsapTime() {
        return coreModule.getPickupTimeSelected() != null && coreModule.getPickupTimeSelected().getCalculationPreparationTime() != -1
                ? coreModule.getPickupTimeSelected().getCalculationPreparationTime()
                : coreModule.getCurrentVenue().getPickupTime();
    }

    /**
     * Heading above the date value row.
     */
    private void handleOrderDateTimeSection(@NonNull Holder holder) {
        SectionView section = ((SectionView) holder.itemView);
        section.setVisibility(View.VISIBLE);
        section.setDividerStyle(1);
        section.setTitle(resources.getString("section_order_date"));

    }

    /**
     * The fallback title of today's date covers a null label. The accessibility text names the
     * full day of a picked date, or reuses the label when no date is picked. Tapping the row asks
     * the listener to open a date picker.
     */
    private void handleOrderingInAdvanceView(@NonNull Holder holder, String changedDate) {
        IconSelectView iconSelectView = ((IconSelectView) holder.itemView);
        iconSelectView.setVisibility(View.VISIBLE);
        iconSelectView.setTitle(changedDate != null ? changedDate : DateUtils.dateToDateWithNoTimeString(Calendar.getInstance().getTime()));
        iconSelectView.setIconDrawable(BrandResourceManager.get().getAsset(context, "calendar"), DrawablesUtil.getIconCalender(context));
        iconSelectView.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
        iconSelectView.setInfoText(resources.getString("change"));
        iconSelectView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        iconSelectView.setDividerStyle(2);
        String contentDescription = selectedDate != null ? resources.getString("section_order_date")
                + " " +  DateUtils.dateToDateInAdvanceFullDayNameString(selectedDate) : changedDate;
        iconSelectView.setContentDescription(AccessibilityHandler.get().getCallback().getOrderingInAdvanceLabel(contentDescription));
        iconSelectView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onDatePickerSelected();
            }
        });
    }

    /**
     * Message shown when the venue is closed, dine-in is selected and ordering in advance exists;
     * it fills the "dine_in_fs" parameter with that string's own text.
     */
    private void handleParagraphView(@NonNull Holder holder) {
        ParagraphView paragraphView = ((ParagraphView) holder.itemView);
        paragraphView.setTitle(resources.getString("closed_order_in_advance_not_available_dine_in_fs",
                new StringResourceParameter("dine_in_fs", resources.getString("dine_in_fs"))));
        paragraphView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getDeliveryConfigurationNoDeliveryAddressMessage());
        paragraphView.setDividerStyle(2);
        paragraphView.setBackground(ResourceManager.getBackgroundDefaultToColorPressed(context));
        paragraphView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paragraphView.getLayoutParams();
        params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_8);
    }

    /**
     * Binds the table number input. The hint and the info label name the location type of the area
     * serving the selected order type; with no such area, LocationTypeEnum receives null
     * properties. The field takes digits only.
     */
    private void handleInputTable(@NonNull Holder holder) {
        DefaultInputView inputTableView = ((DefaultInputView) holder.itemView);
        tableInput = inputTableView;
        Area currentArea = coreModule.getCurrentVenue().getAreaByOrderType(getPickupTimeSelected().getPickupType());
        String locationTypeValue = LocationTypeEnum.getLocationType(currentArea != null ? currentArea.getProperties() : null).getName();
        String hintValue = resources.getString("area_location_type_with_number",
                new StringResourceParameter("area_location_type", locationTypeValue));
        inputTableView.setHintText(hintValue);
        inputTableView.setInputInfo(hintValue);
        inputTableView.setInputContentDescription(AccessibilityHandler.get().getCallback().getOrderTypeNumberInput());
        inputTableView.setInputInfoContentDescription(AccessibilityHandler.get().getCallback().getOrderTypeNumberInputTopLabel());
        inputTableView.setErrorTextContentDescription(AccessibilityHandler.get().getCallback().getOrderTypeNumberInputBottomLabel());
        inputTableView.setContentDescriptionForEditTextIcon(AccessibilityHandler.get().getCallback().getOrderTypeNumberInputClearButton());
        inputTableView.getInputMenu().setInputType(InputType.TYPE_CLASS_NUMBER);
        inputTableView.setBackgroundColor(ResourceManager.getBackgroundDefault(context));
        inputTableView.setPadding(0, 0, 0,context.getResources().getDimensionPixelSize(R.dimen.margin_24));
        // Prefills the table number only when a current area exists, the current singular point id
        // is nonzero, and that id maps to a table whose number is not empty.
        if (coreModule.getCurrentArea() != null
                && coreModule.getCurrentSingularPoint() != 0
                && coreModule.getCurrentArea().getTableBySingularPointId(coreModule.getCurrentSingularPoint()) != null
                && !coreModule.getCurrentArea().getTableBySingularPointId(coreModule.getCurrentSingularPoint()).getNumber().isEmpty()) {
            inputTableView.setInputText(coreModule.getCurrentArea().getTableBySingularPointId(coreModule.getCurrentSingularPoint()).getNumber());
        }
    }

    /**
     * Message shown when the venue will not open and every day of ordering in advance is disabled.
     */
    private void handleNoDaysView(@NonNull Holder holder) {
        ParagraphView paragraphView = ((ParagraphView) holder.itemView);
        paragraphView.setTitle(resources.getString("closed_order_in_advance_not_available"));
        paragraphView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getDeliveryConfigurationNoDeliveryAddressMessage());
        paragraphView.setDividerStyle(2);
        paragraphView.setBackground(ResourceManager.getBackgroundDefaultToColorPressed(context));
        paragraphView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paragraphView.getLayoutParams();
        params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_8);
    }

    /**
     * Plain holder; the bind handlers cast itemView to the view class that onCreateViewHolder
     * chose for the row's type.
     */
    class Holder extends RecyclerView.ViewHolder {

        public Holder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * Wraps each date with only its date set; getData later wraps the dates again with their index
     * and selected flag. A null list gives an empty one.
     */
    private List<TimeSelectSlotData> getItems(List<Date> items) {
        List<TimeSelectSlotData> list = new ArrayList<>();
        if (items != null) {
            for (Date item : items) {
                list.add(new TimeSelectSlotData.TimeSlotBuilder().setDate(item).build());
            }
        }
        return list;
    }

    /**
     * Returns the input bound most recently, so callers can read the table number; null when no
     * dine-in row has been bound.
     */
    public DefaultInputView getTableInput() {
        return tableInput;
    }

    /**
     * Clears everything first, because invalidateAllSelection also resets the ASAP flag, then
     * marks this slot's data and view and unchecks the ASAP box.
     */
    private void invalidateSelection(CheckboxSelectView selectedCheckboxSelectView, TimeSelectSlotData timeSlotData) {
        invalidateAllSelection();
        timeSlotData.setIsSelected(true);
        selectedCheckboxSelectView.setChecked(true);
        if (asapCheckbox != null) {
            asapCheckbox.setChecked(false);
        }
    }

    /**
     * Clears the slots, then switches the selection to ASAP with no date, since ASAP and a
     * concrete time exclude each other.
     */
    private void invalidateSelectionASAP(CheckboxSelectView selectedCheckboxSelectView) {
        invalidateAllSelection();
        selectedCheckboxSelectView.setChecked(true);
        pickupTimeSelected.setASAP(true);
        pickupTimeSelected.setDate(null);
    }

    /**
     * Unchecks every registered slot view and clears the selected flag on every time-slot row;
     * only rows flagged isTimeSlot carry slot data, hence the guard.
     */
    private void invalidateAllSelection() {
        for (CheckboxSelectView view : checkboxSelectViewList) {
            view.setChecked(false);
        }

        for (Data data : allRecyclerItems) {
            if (data.isTimeSlot)
                data.getTimeSlot().setIsSelected(false);
        }
        pickupTimeSelected.setASAP(false);
    }


    /**
     * Zero until the first rebuild assigns the row list.
     */
    @Override
    public int getItemCount() {
        return allRecyclerItems != null ? allRecyclerItems.size() : 0;
    }

    /**
     * Flags are tested in a fixed order and the first match wins; a row with no flag set returns
     * -1, which gets a divider view.
     */
    @Override
    public int getItemViewType(int position) {
        Data data = allRecyclerItems.get(position);
        if (data.isOrderTypeCheckbox)
            return VIEW_TYPE_CHECKBOX;
        if (data.isTitle)
            return VIEW_TYPE_TITLE;
        if (data.isOrderForSection)
            return VIEW_TYPE_ORDER_FOR_SECTION;
        if (data.isTimeSlot)
            return VIEW_TYPE_TIME_SLOT_ITEM;
        if (data.isEmptyItem)
            return VIEW_TYPE_EMPTY_ITEM;
        if (data.isASAP)
            return VIEW_TYPE_ASAP;
        if (data.isAddTable)
            return VIEW_TYPE_INPUT_TABLE;
        if (data.isDateForVisible)
            return VIEW_TYPE_DATE;
        if (data.isDatePickerVisible)
            return VIEW_TYPE_DATE_VALUE;
        if (data.isNoAvailableTableInput)
            return VIEW_TYPE_DATE_NO_AVAILABLE_TABLE_INPUT;
        if (data.isNoScheduleAvailable)
            return VIEW_TYPE_SCHEDULE_NOT_AVAILABLE;
        return -1;
    }

    /**
     * Rows in order: the title; the offered order types; a date heading and value; a time heading,
     * an ASAP row and the slots for non-dine-in orders; then the dine-in input or one message; and
     * a trailing empty item.
     */
    private List<Data> getData() {
        List<Data> list = new ArrayList<>();
        list.add(new Data.Builder(VIEW_TYPE_TITLE).build());
        for (OrderType orderType : orderTypes) {
            if (orderTypeAllowed(orderType.getType()))
                list.add(new Data.Builder(VIEW_TYPE_CHECKBOX).setOrderType(orderType).build());
        }
        // The date rows need a non-dine-in type, a venue that allows ordering in advance, and
        // fewer disabled days than days in advance. For example, with 7 days in advance, 3
        // disabled days keep the rows, while 7 disabled days remove them.
        if (pickupTimeSelected.getPickupType() != OrderType.Type.DINEIN
                && coreModule.getCurrentVenue() != null
                && coreModule.getCurrentVenue().isAvailableOrderingInAdvance()
                && (CollectionUtils.isEmpty(disabledDates) || !CollectionUtils.isEmpty(disabledDates)
                && disabledDates.size() < coreModule.getCurrentVenue().getDaysInAdvance())) {
            list.add(new Data.Builder(VIEW_TYPE_DATE).build());
            list.add(new Data.Builder(VIEW_TYPE_DATE_VALUE).build());
        }
        if (pickupTimeSelected.getPickupType() != OrderType.Type.DINEIN && !CollectionUtils.isEmpty(items)) {
            list.add(new Data.Builder(VIEW_TYPE_ORDER_FOR_SECTION).build());
        }
        // ASAP is offered only while the venue is open and the order is for today: either no date
        // is picked or the picked date matches now.
        if (pickupTimeSelected.getPickupType() != OrderType.Type.DINEIN && !(items.isEmpty())) {
            if (coreModule.getCurrentVenue().isOpen() && selectedDate == null) {
                list.add(new Data.Builder(VIEW_TYPE_ASAP).build());
            }
            else {
                if (coreModule.getCurrentVenue().isOpen()
                        && selectedDate != null
                        && DateUtils.compareDates(selectedDate, Calendar.getInstance().getTime()))
                    list.add(new Data.Builder(VIEW_TYPE_ASAP).build());
            }
            // False when no date is stored, when the stored date equals the first slot, or when it
            // lies after the first slot and DateUtils.compareDates matches it with that slot. Any
            // other stored date, such as one before the first slot, counts as outside the list.
            boolean isNotSelectedDateInList = !(pickupTimeSelected != null && (pickupTimeSelected.getDate() == null || items.isEmpty()
                    || (!items.get(0).date.after(pickupTimeSelected.getDate()) && (!items.get(0).date.before(pickupTimeSelected.getDate())
                    || DateUtils.compareDates(pickupTimeSelected.getDate(), items.get(0).date)))));
            if (pickupTimeSelected != null && isNotSelectedDateInList) {
                // When the selection falls outside the list, it moves to the first slot unless
                // that slot matches today. For today, an open venue switches to ASAP with no date,
                // while a closed venue takes the first slot with ASAP off.
                if (!DateUtils.compareDates(items.get(0).date, Calendar.getInstance().getTime())) {
                    pickupTimeSelected.setDate(items.get(0).date);
                } else {
                    pickupTimeSelected.setDate(!coreModule.getCurrentVenue().isOpen() ? items.get(0).date : null);
                    pickupTimeSelected.setASAP(coreModule.getCurrentVenue().isOpen());
                }
            }
            // Each slot records its index, which the slot binder uses for its first-slot default,
            // and is marked selected only when its date equals the selection's date exactly.
            for (int i = 0; i < items.size(); i++) {
                list.add(new Data.Builder(VIEW_TYPE_TIME_SLOT_ITEM).setTimeSlot(
                        new TimeSelectSlotData.TimeSlotBuilder()
                                .setPosition(i)
                                .setDate(items.get(i).date)
                                .setSelected(items.get(i).date.equals(pickupTimeSelected.getDate()))
                                .build()
                ).build());
            }
        }
        // An open venue with dine-in asks for a table number under the "where are you" heading.
        if (pickupTimeSelected != null
                && pickupTimeSelected.getPickupType() == OrderType.Type.DINEIN
                && coreModule.getCurrentVenue().isOpen()) {
            list.add(new Data.Builder(VIEW_TYPE_ORDER_FOR_SECTION).build());
            list.add(new Data.Builder(VIEW_TYPE_INPUT_TABLE).build());
        }
        else if (pickupTimeSelected!= null
                && pickupTimeSelected.getPickupType() == OrderType.Type.DINEIN
                && !coreModule.getCurrentVenue().isOpen()
                && coreModule.getCurrentVenue().isAvailableOrderingInAdvance()) {
            list.add(new Data.Builder(VIEW_TYPE_DATE_NO_AVAILABLE_TABLE_INPUT).build());
        }
        else if (!coreModule.getCurrentVenue().isOpenOrWillBeOpen() && coreModule.getCurrentVenue().isAvailableOrderingInAdvance()
                && !CollectionUtils.isEmpty(disabledDates) && disabledDates.size() >= coreModule.getCurrentVenue().getDaysInAdvance()) {
            list.add(new Data.Builder(VIEW_TYPE_SCHEDULE_NOT_AVAILABLE).build());
        }
        // A trailing spacer sized by buttonHeight.
        list.add(new Data.Builder(VIEW_TYPE_EMPTY_ITEM).build());
        return list;
    }

    /**
     * Curbside is hidden only when both curbside and takeout are offered. For example, for
     * [TAKEOUT, CURBSIDE] only takeout is shown, while for [CURBSIDE, DELIVERY] curbside stays.
     */
    private boolean orderTypeAllowed(OrderType.Type type) {
        return type != OrderType.Type.CURBSIDE || !isCurbsideAndTakeoutEnabled();
    }

    /**
     * Scans the whole list, so the result does not depend on the order of the types.
     */
    private boolean isCurbsideAndTakeoutEnabled() {
        boolean isCurbsideEnabled = false;
        boolean isTakeoutEnabled = false;
        for (OrderType orderType : orderTypes) {
            if (orderType.getType() == OrderType.Type.CURBSIDE)
                isCurbsideEnabled = true;
            if (orderType.getType() == OrderType.Type.TAKEOUT)
                isTakeoutEnabled = true;
        }
        return isCurbsideEnabled && isTakeoutEnabled;
    }

    /**
     * onTimeSelected receives the adapter's live PickupTime each time a slot or the ASAP box
     * becomes checked; onDatePickerSelected fires when the date value row is tapped.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(PickupTime time);
        void onDatePickerSelected();
    }

}
