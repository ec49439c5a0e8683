/*
 * One-method contract: each call carries one key and an untyped value; nothing is returned.
 */
package com.dorrifen.sdk.modules.modulescallbacks;

/**
 * Lets the application attach a key and value to its crash reports, for example the signed-in
 * user id; a null value clears the key.
 */
public interface CrashlyticsLogCallback {

    void logCrashlyticsAdditionalData(String key, Object value);
}
