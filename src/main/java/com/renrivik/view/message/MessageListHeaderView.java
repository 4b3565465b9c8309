/*
 * Shows the loading or retry state at the head of a message list: a layout holding a progress bar
 * and a text is inflated into this LinearLayout, and setState chooses which of the two is visible.
 * Every constructor runs init, so the view starts in LOADING, and the retry click listener goes on
 * the text.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrivik.beta.R;

public class MessageListHeaderView extends LinearLayout {

    public static enum State {
        HIDDEN,
        RETRY,
        LOADING
    }

    @BindView(R.id.message_list_header_progress)
    ProgressBar progressBar;

    @BindView(R.id.message_list_header_text)
    TextView text;

    public MessageListHeaderView(Context context) {
        super(context);
        init();
    }

    public MessageListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageListHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.message_list_header_view, this);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setLayoutParams(params);
        setGravity(Gravity.CENTER);

        // Binding must follow the inflate, since it finds both fields by id among the children
        // just added; setState then needs the bound fields.
        ButterKnife.bind(this);
        setState(State.LOADING);
    }

    public void setState(State state) {
        if (state == State.LOADING) {
            progressBar.setVisibility(VISIBLE);
            text.setVisibility(GONE);
        } else if (state == State.RETRY) {
            progressBar.setVisibility(GONE);
            text.setVisibility(VISIBLE);
        } else if (state == State.HIDDEN) {
            progressBar.setVisibility(GONE);
            text.setVisibility(GONE);
        }

        // Only RETRY leaves the text clickable; a null state changes no visibility and makes it
        // unclickable.
        text.setClickable(state == State.RETRY);
    }

    /**
     * View.setOnClickListener marks the text clickable again, so calling this outside RETRY keeps
     * it clickable until the next setState.
     */
    public void setOnRetryClickListener(View.OnClickListener retryClickListener) {
        text.setOnClickListener(retryClickListener);
    }
}
