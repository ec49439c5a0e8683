/*
 * Opens the app's system settings page and answers cart questions about dine-in and takeout. Each
 * question is settled by one stream pass over the cart's items.
 */
package com.dorrifen.menuwhite.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorrifen.sdk.models.items.ItemInterface;

import java.util.List;

public class MenuUtils {

    private MenuUtils() {
    }

    /**
     * Opens the system settings page of the given app, e.g. to grant a denied permission.
     */
    public static void openAppInfo(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        // Needed when the context is not an Activity, such as the application context, because
        // starting an activity from such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean containsCartItemsNotAllowedForDineIn(List<ItemInterface> cart) {
        // True as soon as one item refuses dine-in, and false for an empty cart. For example, a
        // cart with one allowed and one refused item gives true here and false from
        // allCartItemsNotAllowedForDineIn.
        return cart.stream().anyMatch(item -> !item.allowDineInCartItem());
    }

    public static boolean containsCartItemsNotAllowedForTakeout(List<ItemInterface> cart) {
        // Same as the dine-in check but for takeout; an empty cart gives false.
        return cart.stream().anyMatch(item -> !item.allowTakeoutCartItem());
    }

    /**
     * True when no item of the cart may be ordered for dine-in (also for an empty cart).
     */
    public static boolean allCartItemsNotAllowedForDineIn(List<ItemInterface> cart) {
        return cart.stream().noneMatch(ItemInterface::allowDineInCartItem);
    }

    /**
     * True when no item of the cart may be ordered for takeout (also for an empty cart).
     */
    public static boolean allCartItemsNotAllowedForTakeout(List<ItemInterface> cart) {
        return cart.stream().noneMatch(ItemInterface::allowTakeoutCartItem);
    }
}
