/*
 * Tells which mobile services platform the device offers. getServiceType asks Google Play services
 * first and returns GOOGLE only on a SUCCESS result; otherwise it checks whether the Huawei
 * package is installed and returns HUAWEI or NONE.
 */
package com.dorrifen.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Which mobile services the device offers: Google's, Huawei's, or none.
 */
public class MobileServicePlatform {

    private static final String HUAWEI_MOBILE_SERVICES_PACKAGE = "com.huawei.hwid";

    public enum Type {
        GOOGLE, HUAWEI, NONE
    }

    private MobileServicePlatform() {
    }

    public static Type getServiceType(Context context) {
        // Any other result, such as services that are present but need an update, falls through to
        // the Huawei check.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            return Type.GOOGLE;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // the catch maps that to NONE.
            context.getPackageManager().getPackageInfo(HUAWEI_MOBILE_SERVICES_PACKAGE, 0);
            return Type.HUAWEI;
        } catch (PackageManager.NameNotFoundException e) {
            return Type.NONE;
        }
    }
}
