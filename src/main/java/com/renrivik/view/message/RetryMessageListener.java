/*
 * Callbacks through which a row asks to resend or drop its message.
 */
package com.renrivik.view.message;

import com.renrivik.model.RenriVikMessage;

public interface RetryMessageListener {
    void onRetryMessage(RenriVikMessage message);

    void onDeleteMessage(RenriVikMessage message);
}
