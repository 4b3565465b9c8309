package com.renrivik.view.message;

/**
 * A row whose message can be copied, quoted or shared as text.
 */
public interface ShareableMessageView {
    String getShareableMessage();
}
