/*
 * Converts MessageMetaData to and from a single flat JSON object. write emits type and url, then
 * each entry of values as a string member. read parses the whole element into a tree first, then
 * sorts each key into one of the two fields or into the values map.
 */
package com.renrivik.http.model.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.renrivik.http.model.MessageMetaData;

import java.io.IOException;
import java.util.Map;

/**
 * Metadata arrives as one flat JSON object: "type" and "url" go to their fields, every other key
 * into values (nested values as their JSON text, nulls dropped).
 */
public class MessageMetadataAdapter extends TypeAdapter<MessageMetaData> {
    private static final String TYPE = "type";
    private static final String URL = "url";

    @Override
    public void write(JsonWriter out, MessageMetaData value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name(TYPE).value(value.messageType);
        out.name(URL).value(value.url);
        for (Map.Entry<String, String> entry : value.values.entrySet()) {
            out.name(entry.getKey()).value(entry.getValue());
        }
        out.endObject();
    }

    @Override
    public MessageMetaData read(JsonReader in) throws IOException {
        // Parsing to a tree lets the code check the shape first, so a JSON null or an array yields
        // null instead of throwing.
        JsonElement json = new JsonParser().parse(in);
        if (!json.isJsonObject()) {
            return null;
        }
        MessageMetaData result = new MessageMetaData();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            JsonElement element = entry.getValue();
            // A null member is skipped, so a target field keeps its default and values gets no
            // entry for that key.
            if (element.isJsonNull()) {
                continue;
            }
            // For example, {"type":"link","n":5,"o":{"a":1}} gives messageType "link", values
            // n→"5" and o→"{\"a\":1}". Primitives lose their JSON quoting, while objects and
            // arrays keep their JSON text.
            String text = element.isJsonPrimitive() ? element.getAsString() : element.toString();
            if (TYPE.equals(entry.getKey())) {
                result.messageType = text;
            } else if (URL.equals(entry.getKey())) {
                result.url = text;
            } else {
                result.values.put(entry.getKey(), text);
            }
        }
        return result;
    }
}
