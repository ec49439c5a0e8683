/*
 * Two no-argument callbacks, one per scroll state, that a list page fires while scrolling.
 */
package com.dorrifen.menuwhite.fragments.discounts;

/**
 * Told by a list page whether its list is scrolled to the top or has moved down from it.
 */
public interface OnScrollListener {

    void onScrollToTop();

    void onScrollDown();
}
