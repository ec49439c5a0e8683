/*
 * Inflates summery_view and builds the summary rows in code. setNameAndValue clears the container
 * and adds one horizontal row per pair. Every row uses the text style fixed in init from the
 * constructor's style. The name takes all width left over by the value, which pushes the value to
 * the end.
 */
package com.dorrifen.menuwhite.views.molecules.summaryView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.dividerview.DividerView;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

import java.util.List;

/**
 * Price summary: one row per name and value pair (e.g. subtotal, tip, total), names at the start
 * and values at the end, with a divider below. Style 1 shows the rows in a bolder font.
 */
public class SummaryView extends LinearLayout {

    private LinearLayout rowsContainer;
    private DividerView divider;
    /**
     * Fixed once in init; every row built later uses it, and nothing changes it afterwards.
     */
    private int textStyle;

    public SummaryView(Context context, int style) {
        super(context);
        init(style);
    }

    public SummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(0);
    }

    public SummaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(0);
    }

    private void init(int style) {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.summery_view, this);
        rowsContainer = findViewById(R.id.container);
        divider = findViewById(R.id.divider_view);
        // Style 1 gives one text style and every other value, including the 0 from layout files,
        // gives the other.
        textStyle = style == 1 ? 6 : 9;
    }

    /**
     * Replaces the rows shown before.
     */
    public void setNameAndValue(@Nullable List<Pair<String, String>> namesAndValues) {
        // Clearing first means a null or empty list leaves the summary with no rows rather than
        // the old ones.
        rowsContainer.removeAllViews();
        if (namesAndValues == null) {
            return;
        }
        // Each row is padded by margin_4 above and below, with no side padding.
        int rowPadding = getResources().getDimensionPixelSize(R.dimen.margin_4);
        for (Pair<String, String> pair : namesAndValues) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setPadding(0, rowPadding, 0, rowPadding);

            MenuTextView name = new MenuTextView(getContext());
            name.setTextViewStyle(textStyle);
            name.setText(pair.first);
            // A width of 0 with weight 1 gives the name all the width the value leaves, so a long
            // name wraps rather than pushing the value off the row.
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

            MenuTextView value = new MenuTextView(getContext());
            value.setTextViewStyle(textStyle);
            // END gravity aligns text within the value's own box, which matters when a value wraps
            // onto several lines.
            value.setGravity(Gravity.END);
            value.setText(pair.second);
            row.addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // Rows fill the container's width, which the name's weight needs in order to push the
            // value to the end.
            rowsContainer.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setDividerStyle(int style) {
        divider.setStyle(style);
    }
}
