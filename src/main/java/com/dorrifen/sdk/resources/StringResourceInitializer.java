/*
 * Sets up StringResourceManager once and hands back the ready manager. create calls init with the
 * application context before it calls get(), which depends on that order. The empty dependencies
 * list lets androidx.startup run it without waiting for other initializers.
 */
package com.dorrifen.sdk.resources;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * Sets up StringResourceManager at app start (SDK setup): through androidx.startup's
 * InitializationProvider, AppInitializer, or a direct call to create.
 */
public class StringResourceInitializer implements Initializer<StringResourceManager> {

    @NonNull
    @Override
    public StringResourceManager create(@NonNull Context context) {
        StringResourceManager.init(context.getApplicationContext());
        return StringResourceManager.get();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
