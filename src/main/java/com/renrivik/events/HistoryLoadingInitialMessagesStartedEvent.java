/*
 * Chat-host event with no extra data, marking the start of initial history loading.
 */
package com.renrivik.events;

import com.renrivik.model.ChatHost;

public class HistoryLoadingInitialMessagesStartedEvent extends ChatHostEvent {

    public HistoryLoadingInitialMessagesStartedEvent(ChatHost chatHost) {
        super(chatHost);
    }
}
