package com.renrivik.http.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.renrivik.http.adapter.ISO8601WithMicroSecondsDateAdapter;
import com.renrivik.http.model.adapter.MessageUserAdapter;

import java.util.List;

/**
 * A history message as the REST API gives it.
 */
public class Message {
    @SerializedName("id")
    public String mid;
    public String type;
    @SerializedName("message_format")
    public String messageFormat;
    public String message;
    public String color;
    /** The card as a JSON string. */
    public String card;

    @SerializedName("date")
    @JsonAdapter(ISO8601WithMicroSecondsDateAdapter.class)
    public long microsEpoch;

    @SerializedName("from")
    @JsonAdapter(MessageUserAdapter.class)
    public User fromUser;

    @SerializedName("metadata")
    public List<MessageMetaData> metaDatas;

    @SerializedName("authenticated_file")
    public AuthenticatedMessageFile authenticatedFile;

    public MessageFile file;

    @SerializedName("replace_info")
    public ReplaceInfo replaceInfo;

    public static class ReplaceInfo {
        /** The mid of the message this one edits. */
        public String id;
        /** "seconds.micros" of the edit. */
        public String timestamp;
    }
}
