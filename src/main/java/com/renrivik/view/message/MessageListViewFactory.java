package com.renrivik.view.message;

import android.content.Context;
import android.view.View;

import com.renrivik.model.RenriVikMessage;

/**
 * Chooses the row view for each message of the message list and builds it.
 */
public interface MessageListViewFactory {
    int getMessageViewType(RenriVikMessage msg);

    int getHeaderViewType();

    View createViewForType(Context context, int viewType, RetryMessageListener retryMessageListener,
                           CodeSnippetMessageView.CodeSnippetClickListener listener);
}
