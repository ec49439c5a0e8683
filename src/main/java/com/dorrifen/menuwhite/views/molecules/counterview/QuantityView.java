/*
 * A quantity stepper: a title showing the current count between minus and plus image buttons whose
 * icons come from brand assets, with themed drawables as the fallback. Clicks move the count by
 * one within counterMin and counterMax and route through setCounter, which updates the title and
 * notifies the listener. The minus button is greyed to 0.4 alpha and disabled at the lower bound.
 * setItemUpdate picks that bound, 0 or 1, and should run before the user starts clicking.
 */
package com.dorrifen.menuwhite.views.molecules.counterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.viewmodels.branding.AssetsHelper;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.brandresources.BrandResourceManager;
import com.dorrifen.sdk.resources.StringResourceManager;
import com.dorrifen.sdk.resources.StringResourceParameter;

public class QuantityView extends LinearLayout {

    private MenuTextView counterTitle;
    private MenuImageView minusButton;
    private MenuImageView plusButton;

    /**
     * Starts at 1; counterMin stays at its default 0 until setItemUpdate runs, so before that call
     * the count can drop to 0.
     */
    private int counter = 1;
    private int counterMax = 99;
    private QuantityCounterListener quantityCounterListner;
    private float textSize;
    private float textScaleUp;
    private boolean isItemUpdate;
    private DividerView divider;

    private StringResourceManager resources = StringResourceManager.get();
    private final BrandResourceManager brandResourceManager = BrandResourceManager.get();
    private AssetsHelper assetsHelper;
    private int counterMin;

    public QuantityView(Context context) {
        super(context);
        initView();
    }

    public QuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QuantityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setQuantityCounterListner(QuantityCounterListener quantityCounterListner) {
        this.quantityCounterListner = quantityCounterListner;
    }

    /**
     * Item updates may go down to 0, so a line can be removed. New items stop at 1. This only
     * disables minus when the count already sits on the new bound; it never re-enables it.
     */
    public void setItemUpdate(boolean itemUpdate) {
        isItemUpdate = itemUpdate;
        counterMin = isItemUpdate ? 0 : 1;
        if (counter == counterMin) {
            minusButton.setEnabled(false);
            minusButton.setAlpha(0.4f);
        }
    }

    private void initView() {
        // Inflates into this layout, so the child lookups below search the inflated counter_view.
        View view = inflate(getContext(), R.layout.counter_view, this);
        counterTitle = view.findViewById(R.id.counter_title);
        minusButton = view.findViewById(R.id.minus_button);
        plusButton = view.findViewById(R.id.plus_button);
        divider = view.findViewById(R.id.view_divider);
        assetsHelper = new AssetsHelper();
        assetsHelper.loadRemoteDrawable(
                plusButton,
                brandResourceManager.getAsset(getContext(), "plus_button"),
                ResourceManager.getQuantityButtonDrawable(getContext(), R.attr.iconPlus)
        );
        assetsHelper.loadRemoteDrawable(
                minusButton,
                brandResourceManager.getAsset(getContext(), "minus_button"),
                ResourceManager.getQuantityButtonDrawable(getContext(), R.attr.iconMinus)
        );
        // Shows the starting count of 1 through the "quantity" string, which takes the count as
        // its parameter.
        counterTitle.setText(resources.getString("quantity", new StringResourceParameter("quantity", String.valueOf(counter))));
        setOnClickListeners();
        textSize = counterTitle.getTextSize();
        textScaleUp = textSize * 1.1f;
    }

    private void setOnClickListeners() {
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops the count going below counterMin if the button is somehow
                // clicked while enabled at the bound. Example with counterMin 1: 2 becomes 1, then
                // the check below disables the button.
                if (counter != counterMin) {
                    counter--;
                    setCounter(counter);
                }
                if (counter == counterMin) {
                    v.setEnabled(false);
                    v.setAlpha(0.4f);
                }
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enables minus before leaving the bound; setCounter would also do this, since
                // the new count is above counterMin.
                if (counter == counterMin) {
                    minusButton.setEnabled(true);
                    minusButton.setAlpha(1.0f);
                }
                // At counterMax, 99, clicks do nothing, and the plus button stays enabled.
                if (counter < counterMax) {
                    counter++;
                    setCounter(counter);
                }
            }
        });
    }

    /**
     * Does not clamp the value; re-enables the minus button when above counterMin. Callers must keep
     * it within counterMin and counterMax.
     */
    public void setCounter(int counter) {
        this.counter = counter;
        if (counter > counterMin) {
            minusButton.setEnabled(true);
            minusButton.setAlpha(1.0f);
        }
        counterTitle.setText(resources.getString("quantity", new StringResourceParameter("quantity", String.valueOf(counter))));
        // The listener fires on every call, including calls made from outside, not only on clicks.
        if (quantityCounterListner != null) {
            quantityCounterListner.quantityChangeListener(counter);
        }
    }

    public void setDividerStyle(int dividerStyle) {
        divider.setStyle(dividerStyle);
    }

    public void setCounterTitleContentDescription(String contentDescription) {
        counterTitle.setContentDescription(contentDescription);
    }

    public void setPlusButtonContentDescription(String contentDescription) {
        plusButton.setContentDescription(contentDescription);
    }

    public void setMinusButtonContentDescription(String contentDescription) {
        minusButton.setContentDescription(contentDescription);
    }

    public interface QuantityCounterListener {
        void quantityChangeListener(int newValue);
    }

    public int getCounter() {
        return counter;
    }

}
