/*
 * An immutable holder that keeps the list reference as passed, so changes its owner later makes to
 * that list show through getPairs.
 */
package com.dorrifen.menuwhite.data;

import android.util.Pair;

import java.util.List;

/**
 * Total of the cart and its calculation lines as label and formatted amount pairs.
 */
public class TotalCartItemsData {

    private final double total;
    private final List<Pair<String, String>> pairs;

    public TotalCartItemsData(double total, List<Pair<String, String>> pairs) {
        this.total = total;
        this.pairs = pairs;
    }

    public double getTotal() {
        return total;
    }

    public List<Pair<String, String>> getPairs() {
        return pairs;
    }
}
