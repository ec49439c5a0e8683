/*
 * Shows the active languages as a list of checkbox rows and keeps one language as the selection,
 * which getSelectedMenuLanguage returns. The constructor builds the row data once from the active
 * entries. It then picks the starting selection from the full list: the module's selected language
 * first, then the app language, then a default one, and finally the first entry. Binding checks
 * the row whose code matches the selection. Tapping a row makes its language the selection, and
 * invalidateSelection unchecks every tracked row before checking the tapped one. Each bound view
 * is kept in checkboxSelectViewList so that later taps can reach it.
 */
package com.dorrifen.menuwhite.adapters.language;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.molecules.selectviews.CheckboxSelectView;
import com.dorrifen.sdk.models.MenuLanguage;
import com.dorrifen.sdk.models.State;
import com.dorrifen.sdk.modules.MenuCoreModule;

import java.util.ArrayList;
import java.util.List;

public class LanguageSelectAdapter extends RecyclerView.Adapter<LanguageSelectAdapter.ViewHolder> {
    /**
     * Passed to the Builder in getData, so it must equal Builder.LANGUAGE_ITEM. With any other
     * value isLanguageItem would be false, getItemViewType would return -1 and no row would be
     * bound.
     */
    private static final int LANGUAGE_ITEM = 2;
    private Context context;
    private List<MenuLanguage> languageList;
    private List<LanguageListAdapterData> languageAdapterDataList;
    private List<CheckboxSelectView> checkboxSelectViewList;
    private MenuCoreModule menuCoreModule = MenuCoreModule.get();
    private MenuLanguage selectedMenuLanguage;

    public LanguageSelectAdapter(Context context, List<MenuLanguage> languageList) {
        this.context = context;
        this.languageList = languageList;
        // The rows are built once here, so later changes to languageList do not show up in the
        // rows.
        languageAdapterDataList = getData();
        checkboxSelectViewList = new ArrayList<>();
        // Throws on an empty list. Falls back to the first entry, even if it is not active, when no
        // language matches; a tap replaces it.
        MenuLanguage languageToSelect = getLanguageToSelect();
        selectedMenuLanguage = languageToSelect != null ? languageToSelect : languageList.get(0);
    }

    public MenuLanguage getSelectedMenuLanguage() {
        return selectedMenuLanguage;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == LANGUAGE_ITEM) {
            view = new CheckboxSelectView(context);
            return new ViewHolder(view);
        }
        view = new CheckboxSelectView(context);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder.getItemViewType() == LANGUAGE_ITEM)
            handleLanguageView(holder, position);
    }

    private void handleLanguageView(ViewHolder holder, int position) {
        LanguageListAdapterData languageListAdapterData = languageAdapterDataList.get(position);
        CheckboxSelectView checkboxSelectView = (CheckboxSelectView) holder.itemView;
        checkboxSelectView.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.small_checkbox_select_view_min_height));
        checkboxSelectView.setTitle(languageListAdapterData.getMenuLanguage().getName());
        checkboxSelectView.setBackground(ResourceManager.getBackgroundDefaultToColorPressed(context));
        checkboxSelectView.setDividerStyle(2);
        // The language code is compared case-insensitively. Only the selected row is checked here;
        // other rows are unchecked.
        boolean isSelectedLanguage = selectedMenuLanguage != null && selectedMenuLanguage.getCode().equalsIgnoreCase(languageListAdapterData.getMenuLanguage().getCode());
        checkboxSelectView.setChecked(isSelectedLanguage);
        checkboxSelectViewList.add(checkboxSelectView);
        checkboxSelectView.setOnCheckChangedListener(new CheckboxSelectView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(View view, boolean checked) {
                // The tapped row's language becomes the selection whatever the checked value is,
                // so tapping an already checked row keeps it selected.
                selectedMenuLanguage = languageListAdapterData.getMenuLanguage();
                invalidateSelection((CheckboxSelectView) view, languageListAdapterData);
            }
        });

        // This runs after setChecked above, so it describes the state the row was bound with.
        String selectedState = checkboxSelectView.isChecked() ? context.getResources().getString(R.string.content_desription_checked) : context.getResources().getString(R.string.content_desription_not_checked);
        checkboxSelectView.setContentDescription(selectedState);
    }

    @Override
    public int getItemCount() {
        // This check guards against null, although the constructor always assigns a list.
        return languageAdapterDataList != null ? languageAdapterDataList.size() : 0;
    }

    public List<LanguageListAdapterData> getData() {
        List<LanguageListAdapterData> languageDataList = new ArrayList();
        for (MenuLanguage language : languageList) {
            // Inactive languages get no row, but getLanguageToSelect searches the full list. The
            // starting selection can therefore be a language with no row, and then no row starts
            // checked.
            if (language.getState() == State.ACTIVE)
                languageDataList.add(new LanguageListAdapterData.Builder(LANGUAGE_ITEM).setMenuLanguage(language).build());
        }

        return languageDataList;
    }

    /**
     * Returns the first language whose code matches the module's selected language or, when the
     * module has none, the app_lang string; the loop stops at that match. With no module
     * selection, a default language seen before any match is kept, and a later default replaces
     * it. Example: [en (default), fr] with app_lang "fr" gives fr, and with app_lang "de" gives
     * en. When the module has a selection that matches nothing, the result is null.
     */
    private MenuLanguage getLanguageToSelect() {
        MenuLanguage selectedLanguage = null;

        for (MenuLanguage menuLanguage : languageList) {
            if (menuCoreModule.getSelectedMenulanguage() != null && menuCoreModule.getSelectedMenulanguage().getCode().equalsIgnoreCase(menuLanguage.getCode())
                    || (menuCoreModule.getSelectedMenulanguage() == null && context.getString(com.dorrifen.R.string.app_lang).equalsIgnoreCase(menuLanguage.getCode()))) {
                selectedLanguage = menuLanguage;
                break;
            }

            if (menuLanguage.isDefault() && menuCoreModule.getSelectedMenulanguage() == null) {
                selectedLanguage = menuLanguage;
            }
        }
        return selectedLanguage;
    }

    @Override
    public int getItemViewType(int position) {
        LanguageListAdapterData localeListAdapterData = languageAdapterDataList.get(position);
        if (localeListAdapterData.isLanguageItem) {
            return LANGUAGE_ITEM;
        }
        return -1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Every tracked view and every row flag is cleared before the tapped pair is checked. In the
     * reverse order the tapped row would end up unchecked.
     */
    private void invalidateSelection(CheckboxSelectView viewSelected, LanguageListAdapterData dataSelected) {
        for (CheckboxSelectView checkboxSelectView : checkboxSelectViewList) {
            checkboxSelectView.setChecked(false);
        }

        for (LanguageListAdapterData languageListAdapterData : languageAdapterDataList) {
            languageListAdapterData.setIsSelected(false);
        }

        dataSelected.setIsSelected(true);
        viewSelected.setChecked(true);
    }
}
