/*
 * Mutable row of the string_resources table that is also its own Gson model through a custom
 * TypeAdapter. The constructor derives the compound key from name and language. The public fields
 * can be changed afterwards, and the key is not recomputed when they are. StringResourceDao builds
 * instances from query rows and writes the fields back column by column.
 */
package com.dorrifen.sdk.data.local;

import androidx.annotation.NonNull;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * One translated string of the brand: its key, its language ("en-US") and its text. The compound
 * key "key-language" identifies the row in the local DB and in StringResourceManager's cache.
 * From JSON it reads {"key", "language", "value"}.
 */
@JsonAdapter(StringResource.Adapter.class)
public class StringResource {

    @NonNull
    public String compoundKey;
    public String name;
    public String language;
    public String value;

    public StringResource(String name, String language, String value) {
        this.name = name;
        this.language = language;
        this.value = value;
        this.compoundKey = buildCompoundKey(name, language);
    }

    public static String buildCompoundKey(String name, String language) {
        // E.g. "welcome" and "en-US" give "welcome-en-US"; Java string concatenation writes a null
        // part as the text null.
        return name + "-" + language;
    }

    public static class Adapter extends TypeAdapter<StringResource> {

        @Override
        public void write(JsonWriter out, StringResource resource) throws IOException {
            // A null resource becomes JSON null rather than an empty object.
            if (resource == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            // Writes the name under "key", so reading this output back restores the same name.
            out.name("key").value(resource.name);
            out.name("language").value(resource.language);
            out.name("value").value(resource.value);
            out.endObject();
        }

        @Override
        public StringResource read(JsonReader in) throws IOException {
            // A JSON null yields a null resource instead of failing in beginObject.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String name = null;
            String language = null;
            String value = null;
            in.beginObject();
            while (in.hasNext()) {
                String field = in.nextName();
                // A null field value is consumed and skipped, which leaves that field null instead
                // of making nextString throw.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                switch (field) {
                    case "key":
                    // Both "key" and "name" fill the name; when both appear, the later one wins.
                    case "name":
                        name = in.nextString();
                        break;
                    case "language":
                        language = in.nextString();
                        break;
                    case "value":
                        value = in.nextString();
                        break;
                    default:
                        // Unknown fields, nested objects included, are skipped whole so the reader
                        // stays positioned on the next name.
                        in.skipValue();
                }
            }
            in.endObject();
            // Missing fields stay null and the compound key is still built: with no language it
            // becomes "welcome-null".
            return new StringResource(name, language, value);
        }
    }
}
