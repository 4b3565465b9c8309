/*
 * Message request that adds a link to the message text held by MessageRequest; toString shows only
 * the link.
 */
package com.renrivik.http.model;

public class LinkMessageRequest extends MessageRequest {

    private final String link;

    public LinkMessageRequest(String message, String link) {
        super(message);
        this.link = link;
    }

    @Override
    public String toString() {
        return "LinkMessageRequest{" +
                "link='" + link + '\'' +
                '}';
    }
}
