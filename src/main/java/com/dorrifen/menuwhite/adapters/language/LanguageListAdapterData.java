/*
 * Holds one row of the language list: a MenuLanguage plus flags for whether it is checked and what
 * kind of row it is. Rows are made through Builder, whose row type sets the two kind flags and
 * whose language sets the starting checked state.
 */
package com.dorrifen.menuwhite.adapters.language;

import com.dorrifen.sdk.models.MenuLanguage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Adapter data class to get and render language data
 */

class LanguageListAdapterData {
    /**
     * These flags are package-visible and are read directly by the adapter, not through getters.
     */
    boolean isSelected, isSectionAvailableLanguage, isLanguageItem;
    private MenuLanguage menuLanguage;

    public LanguageListAdapterData(Builder builder) {
        this.menuLanguage = builder.menuLanguage;
        // A row starts checked only when its language is the default one; a row with no language
        // starts unchecked.
        this.isSelected = menuLanguage != null && menuLanguage.isDefault();
        this.isSectionAvailableLanguage = builder.type == Builder.SECTION_AVAILABLE_LANGUAGES;
        this.isLanguageItem = builder.type == Builder.LANGUAGE_ITEM;
    }

    /**
     * The argument is unboxed, so passing null throws; callers pass true or false.
     */
    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public MenuLanguage getMenuLanguage() {
        return menuLanguage;
    }

    static class Builder {
        static final int SECTION_AVAILABLE_LANGUAGES = 1;
        static final int LANGUAGE_ITEM = 2;
        private int type;
        private MenuLanguage menuLanguage;

        public Builder(@ViewType int type) {
            this.type = type;
        }

        public Builder setMenuLanguage(MenuLanguage menuLanguage) {
            this.menuLanguage = menuLanguage;
            return this;
        }

        public LanguageListAdapterData build() {
            return new LanguageListAdapterData(this);
        }

        /**
         * Source retention only, so the marker is dropped at compile time and does no checking at
         * run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface ViewType {
        }
    }
}
