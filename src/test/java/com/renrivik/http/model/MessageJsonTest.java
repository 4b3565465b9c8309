/*
 * Parses a page of history in the REST shape with the metadata adapter registered and checks how
 * times, senders, metadata and files map onto the model.
 */
package com.renrivik.http.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renrivik.http.model.adapter.MessageMetadataAdapter;

import org.junit.Test;

/** History messages as the REST API sends them, read with the client's Gson set-up. */
public class MessageJsonTest {
    /**
     * Only MessageMetaData gets a custom adapter; the other fields use Gson's defaults with the
     * model's own mappings.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(MessageMetaData.class, new MessageMetadataAdapter())
            .create();

    @Test
    public void historyMessagesKeepMicrosSendersMetadataAndFiles() {
        String json = "{\"items\":["
                + "{\"id\":\"m1\",\"type\":\"message\",\"message_format\":\"text\",\"message\":\"see\","
                + "\"date\":\"2017-05-01T12:00:00.123456+00:00\",\"from\":\"Build bot\","
                + "\"metadata\":[{\"type\":\"link\",\"url\":\"http://a.example/\",\"headerText\":\"A\",\"size\":3,\"extra\":{\"k\":1},\"gone\":null}],"
                + "\"replace_info\":{\"id\":\"m0\",\"timestamp\":\"1493640000.000001\"}},"
                + "{\"id\":\"m2\",\"date\":\"2017-05-01T12:00:01+00:00\",\"from\":{\"id\":5,\"name\":\"Bob\"},"
                + "\"authenticated_file\":{\"id\":\"u-1\",\"has_thumbnail\":true,\"desc\":\"d\",\"name\":\"a.png\",\"size\":10},"
                + "\"file\":{\"name\":\"b.pdf\",\"thumb_url\":\"http://t\",\"url\":\"http://f\",\"size\":2}}]}";
        ResponseCollection<Message> page = gson.fromJson(json, new TypeToken<ResponseCollection<Message>>() {}.getType());

        Message first = page.items.get(0);
        assertEquals("m1", first.mid);
        assertEquals("text", first.messageFormat);
        // The six fraction digits of the date end up as the last six digits of microsEpoch.
        assertEquals(1493640000123456L, first.microsEpoch);
        // A sender given as a plain string becomes a system user with that string as its name.
        assertTrue(first.fromUser.isSystemUser);
        assertEquals("Build bot", first.fromUser.name);
        MessageMetaData meta = first.metaDatas.get(0);
        assertEquals("link", meta.messageType);
        assertEquals("http://a.example/", meta.url);
        assertEquals("A", meta.values.get("headerText"));
        // Extra metadata keys land in values as strings: a number as its text, an object as its
        // JSON.
        assertEquals("3", meta.values.get("size"));
        assertEquals("{\"k\":1}", meta.values.get("extra"));
        // A key with a null value is left out of values altogether.
        assertFalse(meta.values.containsKey("gone"));
        assertEquals("m0", first.replaceInfo.id);

        Message second = page.items.get(1);
        // A date without fraction gives whole seconds times one million.
        assertEquals(1493640001000000L, second.microsEpoch);
        assertFalse(second.fromUser.isSystemUser);
        assertEquals(5, second.fromUser.id);
        assertEquals("u-1", second.authenticatedFile.id);
        assertTrue(second.authenticatedFile.hasThumbnail);
        assertEquals("http://t", second.file.thumbUrl);
        // A message without metadata leaves metaDatas null rather than an empty list.
        assertNull(second.metaDatas);
    }
}
