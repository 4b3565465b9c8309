/*
 * Chat-host event with a message count in a public mutable field; the inherited toString leaves
 * the count out.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public class HistoryLoadingCompletedEvent extends ChatHostEvent {
    public int numberofMessages;

    public HistoryLoadingCompletedEvent(ChatHost chatHost, int numberofMessages) {
        super(chatHost);
        this.numberofMessages = numberofMessages;
    }
}
