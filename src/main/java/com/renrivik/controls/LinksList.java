/*
 * Lists the links shared in a chat host: it builds its server request as a LinksIQ and flags new
 * items as pending when a link is added to the host it shows.
 */
package com.renrivik.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.renrivik.events.LinkAddedEvent;
import com.renrivik.extensions.LinksIQ;
import com.renrivik.extensions.SharedItemsIQ;
import com.renrivik.model.SharedChatItem;

public class LinksList extends SharedChatItemList {

    public LinksList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Events for other chat hosts are ignored; the match is by jid string equality.
     */
    public void onEvent(LinkAddedEvent e) {
        if (e.getChatHostJid().equals(getChatHost().jid)) {
            setNewItemsPending(true);
        }
    }

    @Override
    public SharedItemsIQ<? extends SharedChatItem> createIq() {
        return new LinksIQ();
    }
}
