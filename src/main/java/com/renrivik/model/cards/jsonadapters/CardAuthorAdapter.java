/*
 * Lets a card's author field accept either a JSON array or a single string, always producing a
 * list on read and an array on write.
 */
package com.renrivik.model.cards.jsonadapters;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CardAuthorAdapter extends TypeAdapter<List<String>> {
    private static final String TAG = CardAuthorAdapter.class.getSimpleName();
    private static Gson gson = new Gson();

    @Override
    public void write(JsonWriter out, List<String> value) throws IOException {
        gson.toJson(value, List.class, out);
    }

    @Override
    public List<String> read(JsonReader in) throws IOException {
        List<String> author = null;

        // An array is parsed as a raw List, so elements keep Gson's default types; if parsing
        // fails, the failure is logged and null is returned.
        if (in.peek() == JsonToken.BEGIN_ARRAY) {
            try {
                author = gson.fromJson(in, List.class);
            } catch (Exception e) {
                Sawyer.wtf(TAG, e, "Failed to read card author json!");
            }
        } else {
            // a single author may be sent as a plain string
            List<String> val = new ArrayList<>();
            // For example "Ann" becomes the list ["Ann"], which is later written back as ["Ann"].
            val.add(in.nextString());
            author = val;
        }

        return author;
    }
}
