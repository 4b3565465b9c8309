/*
 * Test IQ carrying a stream_error element in the testing namespace, with the given condition as an
 * attribute and optional text as its body.
 */
package com.renrivik.extensions;

import org.jivesoftware.smack.packet.IQ;

public class ErrorRequest extends IQ {
    private final String condition;
    private final String text;

    public ErrorRequest(String condition) {
        // Without text, the element is written empty: <stream_error
        // condition="..."></stream_error>.
        this(condition, null);
    }

    public ErrorRequest(String condition, String text) {
        this.condition = condition;
        this.text = text;
    }


    /*
    type 1: <query xmlns='http://renrivik.com/protocol/testing'><stream_error condition='internal-server-error'>This is the end for you, young one</stream_error></query>
    */
    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();

        buf.append("<query xmlns=\"http://renrivik.com/protocol/testing\">");
        // The condition is placed into the attribute exactly as given.
        buf.append("<stream_error condition=\"").append(condition).append("\">");
        if (text != null) {
            buf.append(text);
        }
        buf.append("</stream_error>");
        buf.append("</query>");

        return buf.toString();
    }
}
