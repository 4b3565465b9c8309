package com.renrivik.model;

/**
 * A sent message with the id of the room or user it went to.
 */
public class MessageChatHostIdPair {
    public final String chatHostId;
    public final RenriVikMessage renriVikMessage;

    public MessageChatHostIdPair(String chatHostId, RenriVikMessage renriVikMessage) {
        this.chatHostId = chatHostId;
        this.renriVikMessage = renriVikMessage;
    }
}
