/*
 * Lets an icon be a bare url string or an object: read wraps a string into an icon with only url
 * set, and write emits just the url string whenever url is non-null.
 */
package com.renrivik.model.cards.jsonadapters;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renrivik.model.cards.CardIcon;

import java.io.IOException;

public class CardIconAdapter extends TypeAdapter<CardIcon> {
    private static final String TAG = CardIconAdapter.class.getSimpleName();
    private static Gson gson = new Gson();

    @Override
    public void write(JsonWriter out, CardIcon value) throws IOException {
        // Only the url is written here, so url2x, width and height are left out; for example
        // {"url":"a","width":16} is written back as "a".
        if (value != null && value.url != null) {
            out.value(value.url);
        } else {
            gson.toJson(value, CardIcon.class, out);
        }
    }

    @Override
    public CardIcon read(JsonReader in) throws IOException {
        CardIcon icon = null;

        if (in.peek() == JsonToken.BEGIN_OBJECT) {
            // The object is read whole into a tree first; a failure converting it is logged and
            // null is returned.
            JsonElement element = gson.fromJson(in, JsonElement.class);
            try {
                icon = gson.fromJson(element, CardIcon.class);
            } catch (Exception e) {
                Sawyer.wtf(TAG, e, "Failed to read card icon json!");
            }
        } else {
            String value = in.nextString();
            icon = CardIcon.newBuilder().url(value).build();
        }

        return icon;
    }
}
