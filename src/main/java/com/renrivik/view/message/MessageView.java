package com.renrivik.view.message;

import com.renrivik.model.RenriVikMessage;

/**
 * A row of the message list that shows one message.
 */
public interface MessageView {
    void setMessage(RenriVikMessage message);

    /**
     * The message shown above this one, or null; rows use it to group messages.
     */
    void setPreviousMessage(RenriVikMessage previousMessage);

    RenriVikMessage getMessage();
}
