/*
 * Keeps one delivery address as Gson JSON in a file under the app's files directory and reads it
 * back. getLastAddress prefers the address selected in MenuCoreModule and writes it to the file on
 * every call, so the file follows the latest selection seen here; without a selection it reads the
 * file. Read and write failures are logged under TAG and become null or nothing; they never throw.
 */
package com.dorrifen.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.modules.MenuCoreModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The last delivery address a guest used, kept in a file of the app's internal storage so it
 * survives a restart and can be added to the account after sign-in.
 */
public class LastDeliveryAddressUtil {

    private static final String TAG = "LastDeliveryAddress";
    private static final String FILE_NAME = "last_delivery_address.json";

    private LastDeliveryAddressUtil() {
    }

    /**
     * The address selected in this session, which is then stored; without one, the stored
     * address; null when there is neither.
     */
    public static DeliveryAddress getLastAddress(MenuCoreModule coreModule, Context context) {
        // A null module counts as no selection, so the stored address is used.
        DeliveryAddress selected = coreModule != null ? coreModule.getSelectedDeliveryAddress() : null;
        if (selected != null) {
            saveLastAddress(context, selected);
            return selected;
        }
        return getLastAddressFromInternalStorage(context);
    }

    public static DeliveryAddress getLastAddressFromInternalStorage(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try (InputStream input = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked for, so the loop keeps reading until the
            // buffer is full or the stream ends.
            while (read < bytes.length) {
                int count = input.read(bytes, read, bytes.length - read);
                // -1 means end of stream; only the bytes read so far are decoded below.
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return new Gson().fromJson(new String(bytes, 0, read, StandardCharsets.UTF_8), DeliveryAddress.class);
        } catch (IOException | JsonParseException e) {
            Log.e(TAG, "Could not read the last delivery address", e);
            return null;
        }
    }

    public static void saveLastAddress(Context context, DeliveryAddress address) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (address == null) {
            // A null address removes the file, so the next read returns null.
            file.delete();
            return;
        }
        // FileOutputStream without append truncates the file, so only the newest address is kept.
        try (OutputStream output = new FileOutputStream(file)) {
            output.write(new Gson().toJson(address).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only logged; the caller gets no signal of it.
            Log.e(TAG, "Could not store the last delivery address", e);
        }
    }
}
