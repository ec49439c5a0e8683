/*
 * Stores the incoming link's data URI in the shared DeepLinkUtils singleton, then starts
 * SplashActivity with FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_NEW_TASK and finishes itself. The
 * link then waits until a later screen calls handleDeepLink. Returning false from checkPermissions
 * keeps a lost connection from opening the permission screen over this short-lived entry.
 */
package com.dorrifen.MenuAndroidApplication;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.activities.BaseActivity;
import com.dorrifen.menuwhite.utils.DeepLinkUtils;

/**
 * Receives the app's links (from the browser, mail or a push notice), keeps the link as pending
 * and hands on to the splash, whose next screens act on it.
 */
public class DeepLinkActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeepLinkUtils.getInstance().setDeepLink(getIntent().getData());
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean checkPermissions() {
        return false;
    }
}
