/*
 * Declares only the two standard view constructors and the tab-switch callback; nothing shown here
 * inflates tabs or calls the listener, so both come from the layout XML and from callers.
 */
package com.dorrifen.menuwhite.views.molecules.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.modelenums.TabType;

/**
 * Bottom tab bar of the home screen; screens that react to tab switches implement
 * TabChangeListener and register through their coordinator.
 */
public class TabNavigationView extends LinearLayout {

    public TabNavigationView(Context context) {
        super(context);
    }

    public TabNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Receives the tab selected before the switch and the one selected now.
     */
    public interface TabChangeListener {
        void onTabChanged(TabType previousData, TabType currentData);
    }
}
