/*
 * Lets a description be a bare string or an object: read turns a string into a description with
 * format "plain", and write turns a "plain" description back into a bare string, so such values
 * round-trip unchanged.
 */
package com.renrivik.model.cards.jsonadapters;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renrivik.model.cards.CardDescription;

import java.io.IOException;

public class CardDescriptionAdapter extends TypeAdapter<CardDescription> {
    private static final String TAG = CardDescriptionAdapter.class.getSimpleName();
    private static Gson gson = new Gson();

    @Override
    public void write(JsonWriter out, CardDescription value) throws IOException {
        if (value != null
                && value.format != null
                && value.format.equals("plain")) {
            out.value(value.value);
        } else {
            // Any other format, and a null value, go through the default Gson mapping.
            gson.toJson(value, CardDescription.class, out);
        }
    }

    @Override
    public CardDescription read(JsonReader in) throws IOException {
        CardDescription descriptor = null;

        if (in.peek() == JsonToken.BEGIN_OBJECT) {
            // The whole object is read into a tree first, so a failure converting it leaves the
            // reader past the object; that failure is logged and null is returned.
            JsonElement element = gson.fromJson(in, JsonElement.class);
            try {
                descriptor = gson.fromJson(element, CardDescription.class);
            } catch (Exception e) {
                Sawyer.wtf(TAG, e, "Failed to read card description json!");
            }
        } else {
            String value = in.nextString();
            descriptor = CardDescription.newBuilder().format("plain").value(value).build();
        }

        return descriptor;
    }
}
