package com.renrivik.view.message;

/**
 * A row that offers to resend or delete its message when sending failed.
 */
public interface RetryableMessageView {
    void setRetryMessageListener(RetryMessageListener listener);
}
