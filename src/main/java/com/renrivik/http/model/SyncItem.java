package com.renrivik.http.model;

/**
 * Common result of the room and user sync calls. responseCode is set from the HTTP status; the
 * other fields describe a failed call.
 */
public class SyncItem {
    public boolean error;
    public int responseCode;
    public String responseMessage;
    public String responseType;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "error=" + error +
                ", responseCode=" + responseCode +
                ", responseMessage='" + responseMessage + '\'' +
                ", responseType='" + responseType + '\'' +
                '}';
    }
}
