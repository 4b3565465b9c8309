package com.renrivik.analytics;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.analytics.event.RenriVikAnalyticsMessageEchoEvent;
import com.renrivik.util.time.TimeProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Used for the MessageTime Analytics metric. Will keep track of each sent message from the client
 * until an echo message is sent that matches yielding the total time it took for the echo to be sent to be viewed by
 * the client (and thus the client sent the message)
 */
public class MessageConfirmationMonitor {

    private final static String TAG = MessageConfirmationMonitor.class.getSimpleName();

    /**
     * Send time in millis, keyed by the ID of the sent message.
     */
    private Map<String, Long> unconfirmedMessages = new HashMap<>();

    TimeProvider timeProvider = new TimeProvider();


    public MessageConfirmationMonitor() {

    }

    public void sentMessage(String messageId) {
        Sawyer.d(TAG, "Message sent (though not confirmed). %s", messageId);
        // A repeated id overwrites the earlier send time, so timing restarts from the latest send.
        unconfirmedMessages.put(messageId, timeProvider.getCurrentTimeMillis());
    }

    public void messageTimedOut(String messageId) {
        Sawyer.d(TAG, "Message timed out... removing: %s", messageId);
        unconfirmedMessages.remove(messageId);
    }

    public void confirmedMessageSent(String messageId, String chatId) {
        // Unboxing the stored Long throws NullPointerException if the id was never sent, already
        // timed out or already confirmed. Check isWaitingForConfirmation first.
        long totalTime = timeProvider.getCurrentTimeMillis() - unconfirmedMessages.get(messageId);

        Sawyer.d(TAG, "Confirming message as sent! Total time: %s (millis)", String.valueOf(totalTime));

        // Removing the id means a second confirmation for the same message is not counted again.
        unconfirmedMessages.remove(messageId);
        new RenriVikAnalyticsMessageEchoEvent(totalTime, chatId).post();
    }


    boolean isWaitingForConfirmation(String messageId) {
        return unconfirmedMessages.containsKey(messageId);
    }

}
