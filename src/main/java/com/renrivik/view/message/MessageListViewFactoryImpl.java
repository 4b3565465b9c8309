/*
 * Maps each message to an integer view type and builds the view for a type, so the list can create
 * one view class per kind of message. getMessageViewType tests file data first, then the type of
 * the first metadata entry, then code, then the message type, and returns 0 if nothing matched.
 * createViewForType switches over the same numbers and hands the retry and code-snippet listeners
 * to the views that take them.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.view.View;

import com.renrivik.model.RenriVikMessage;
import com.renrivik.model.RenriVikMessageType;

public class MessageListViewFactoryImpl implements MessageListViewFactory {

    // View types: 0 regular, 1 twitter, 2 video, 3 file preview, 4 notification,
    // 6 attachment, 7 link, 8 code, 9 system, 10 header.
    @Override
    public int getMessageViewType(RenriVikMessage msg) {
        // File data wins over metadata: a message with a file that has no thumbnail and a first
        // metadata entry of type video yields 6, not 2.
        if (msg.fileData != null && msg.fileData.hasThumbnail()) {
            return 3;
        } else if (msg.fileData != null) {
            return 6;
        }

        // metadatas must be non-null here. A null first entry, a missing type or an unknown type
        // skips to the later checks, so a plain text message with unknown metadata ends at 0.
        if (msg.metadatas.size() > 0 && msg.metadatas.get(0) != null) {
            final String msgMetaType = msg.metadatas.get(0).get("type");
            if ("twitter_user".equals(msgMetaType)) {
                return 1;
            } else if ("twitter_status".equals(msgMetaType)) {
                return 1;
            } else if ("link".equals(msgMetaType)) {
                return 7;
            } else if ("video".equals(msgMetaType)) {
                return 2;
            } else if ("image".equals(msgMetaType)) {
                return 3;
            }
        }

        if (msg.isCode()) {
            return 8;
        }

        if (msg.messageType == RenriVikMessageType.ROOM_TOPIC_CHANGE
                || msg.messageType == RenriVikMessageType.GUEST_ACCESS_ENABLED
                || msg.messageType == RenriVikMessageType.GUEST_ACCESS_DISABLED) {
            return 4;
        }

        if (msg.messageType == RenriVikMessageType.SYSTEM) {
            return 9;
        }

        return 0;
    }

    @Override
    public int getHeaderViewType() {
        return 10;
    }

    @Override
    public View createViewForType(Context context, int viewType, RetryMessageListener retryMessageListener,
                                  CodeSnippetMessageView.CodeSnippetClickListener listener) {
        View v;
        switch (viewType) {
            case 10:
                v = new MessageListHeaderView(context);
                break;
            case 3:
                v = new MessageAttachmentPreview(context);
                break;
            case 6:
                v = new MessageAttachmentView(context);
                break;
            case 8:
                final CodeSnippetMessageView codeSnippetLayout = new CodeSnippetMessageView(context);
                codeSnippetLayout.setCodeSnippetClickListener(listener);
                v = codeSnippetLayout;
                break;
            case 7:
                v = new LinkMessageView(context);
                break;
            case 4:
                v = new NotificationMessageView(context);
                break;
            case 9:
                v = new IntegrationMessageView(context);
                break;
            case 0:
                v = new RegularMessageView(context);
                break;
            case 1:
                v = new TwitterMessageView(context);
                break;
            case 2:
                v = new MessageVideoView(context);
                break;
            // Any number the type mapping never yields gets a plain View with an opaque red
            // background.
            default:
                v = new View(context);
                v.setBackgroundColor(0xffff0000);
                break;
        }

        // The retry listener reaches only views implementing RetryableMessageView, such as
        // RegularMessageView; the code-snippet listener was set above for type 8 alone.
        if (v instanceof RetryableMessageView) {
            ((RetryableMessageView)v).setRetryMessageListener(retryMessageListener);
        }

        return v;
    }
}
