/*
 * Implemented by the host activity; BaseFragment stores the host as permissionsCoordinator when it
 * implements this type, and null otherwise.
 */
package com.dorrifen.menuwhite.coordinators;

import android.app.Activity;

import com.dorrifen.menuwhite.fragments.permissions.Style;

/**
 * Callbacks from the permission screens to the activity that asks for them one after another.
 */
public interface PermissionsCoordinator extends BaseCoordinator {
    void onAllPermissionsApproved();

    /**
     * Shows the permission screen again for the next permission still missing.
     */
    void approveNewPermission();

    void onStyleInit(Style style);

    void addLocationManually();

    Activity getActivityContext();
}
