/*
 * Stores the two parts read from JSON and resolves them only when getString is called, so the
 * result follows the string resources loaded at that moment. The nested Adapter, bound by
 * @JsonAdapter, reads both JSON shapes and always writes the object form, which read turns back
 * into the same key and string.
 */
package com.dorrifen.sdk.brandresources.home;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dorrifen.sdk.resources.StringResourceManager;

import java.io.IOException;

/**
 * A text (or image address) of the home config. In JSON it is either plain text or an object
 * {"key", "string"}: the key names a brand string resource, and the string is used when the
 * resource is missing.
 */
@JsonAdapter(MenuString.Adapter.class)
public class MenuString {

    private final String key;
    private final String string;

    public MenuString(String key, String string) {
        this.key = key;
        this.string = string;
    }

    /**
     * The brand string for the key in the current language when there is one, otherwise the
     * plain string.
     */
    public String getString() {
        StringResourceManager resources = StringResourceManager.get();
        // Falls back to the plain string when the key is empty, the manager is absent or the key
        // is unknown. {"key":"x"} with no such resource then gives null.
        if (!TextUtils.isEmpty(key) && resources != null && resources.hasString(key)) {
            return resources.getString(key);
        }
        return string;
    }

    public static class Adapter extends TypeAdapter<MenuString> {

        @Override
        public void write(JsonWriter out, MenuString value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            out.name("key").value(value.key);
            out.name("string").value(value.string);
            out.endObject();
        }

        @Override
        public MenuString read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token != JsonToken.BEGIN_OBJECT) {
                // A bare string or number token becomes the plain string, with no key.
                return new MenuString(null, in.nextString());
            }
            String key = null;
            String string = null;
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A null member leaves its field null, so {"key":null,"string":"Hi"} yields only
                // the plain string.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                } else if ("key".equals(name)) {
                    key = in.nextString();
                } else if ("string".equals(name)) {
                    string = in.nextString();
                } else {
                    // Unknown members are skipped so that extra fields do not stop the parse.
                    in.skipValue();
                }
            }
            in.endObject();
            return new MenuString(key, string);
        }
    }
}
