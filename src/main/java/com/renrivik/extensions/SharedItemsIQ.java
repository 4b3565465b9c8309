package com.renrivik.extensions;

import com.renrivik.model.SharedChatItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks a chat for the items shared in it, at most limit of them, dated before and/or after the
 * given times (epoch ms). The answer's items are kept oldest first.
 */
public abstract class SharedItemsIQ<T extends SharedChatItem> extends IQ {
    private final List<T> items = new ArrayList<T>();
    private int limit;
    private long before;
    private long after;

    public abstract String getNamespace();

    public abstract String getElementName();

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setBefore(long before) {
        this.before = before;
    }

    public void setAfter(long after) {
        this.after = after;
    }

    public List<T> getItems() {
        return items;
    }

    public void sortItems() {
        Collections.sort(items);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder("<").append(getElementName());
        attribute(xml, "xmlns", getNamespace());
        attribute(xml, "limit", limit > 0 ? String.valueOf(limit) : null);
        attribute(xml, "before", before != 0 ? String.valueOf(before) : null);
        attribute(xml, "after", after != 0 ? String.valueOf(after) : null);
        return xml.append("/>").toString();
    }
}
