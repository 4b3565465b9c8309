/*
 * Writes a CardStyle as its lowercase name and reads it back through CardStyle.fromValue, so any
 * unrecognised string, such as "video", reads as LINK.
 */
package com.renrivik.model.cards.jsonadapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.renrivik.model.cards.CardStyle;

import java.io.IOException;

public class CardStyleAdapter extends TypeAdapter<CardStyle> {
    private static Gson gson = new Gson();

    @Override
    public void write(JsonWriter out, CardStyle value) throws IOException {
        out.value(CardStyle.toValue(value));
    }

    @Override
    public CardStyle read(JsonReader in) throws IOException {
        // A number token is read as its text, such as "2", which matches no name and so gives
        // LINK.
        String value = in.nextString();
        return CardStyle.fromValue(value);
    }
}
