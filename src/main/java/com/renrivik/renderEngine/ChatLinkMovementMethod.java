package com.renrivik.renderEngine;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.renderEngine.spans.MentionSpan;

/**
 * Routes mention touches through its own press tracking and hands only other ClickableSpan touches
 * to LinkMovementMethod.
 */
public class ChatLinkMovementMethod extends LinkMovementMethod {
    private static final String TAG = "ChatLinkMovementMethod";

    /**
     * Created on first call and shared by every TextView that uses getInstance.
     */
    private static ChatLinkMovementMethod movementMethod;

    /**
     * The mention under the finger between ACTION_DOWN and ACTION_UP, shared across all widgets
     * using the shared instance.
     */
    private MentionSpan pressedSpan;

    public static ChatLinkMovementMethod getInstance() {
        if (movementMethod == null) {
            movementMethod = new ChatLinkMovementMethod();
        }
        return movementMethod;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean retVal = false;

        try {
            // Mentions are tested first. A touch on no span at all returns false so the TextView
            // keeps the event.
            if ((pressedSpan != null && event.getAction() != MotionEvent.ACTION_DOWN)
                    || getPressedSpan(widget, buffer, event, MentionSpan.class) != null) {
                retVal = handleMentionTouch(widget, buffer, event);
            } else if (getPressedSpan(widget, buffer, event, ClickableSpan.class) != null){
                retVal = super.onTouchEvent (widget, buffer, event);
            }
        } catch (Exception e) {
            // Any failure is logged and the event is reported as unhandled.
            Sawyer.e(TAG, e, "Failed to handle touch event");
        }

        return retVal;
    }

    private boolean handleMentionTouch(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = getPressedSpan(widget, buffer, event, MentionSpan.class);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            MentionSpan touchedSpan = getPressedSpan(widget, buffer, event, MentionSpan.class);
            // Once the finger leaves the original mention, the press is dropped, so the later
            // ACTION_UP clicks nothing.
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                // No longer on the original touched span
                pressedSpan.setPressed(false);
                pressedSpan = null;
                return false;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                pressedSpan.onClick(widget);
                super.onTouchEvent (widget, buffer, event);
            }
            pressedSpan = null;
        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL && pressedSpan != null) {
            // A cancelled gesture, such as a scroll taken over by the list, drops the press
            // without clicking.
            pressedSpan.setPressed(false);
            pressedSpan = null;
        }
        // Redraw so the pressed state change shows.
        widget.invalidate();
        return true;
    }

    private <T>T getPressedSpan(TextView widget, Spannable buffer, MotionEvent event, Class<T> type) {
        // Due to frankly bizarre behaviour of ClickableSpan, the clickable area for a Span spreads horizontally
        // to the right edge of the screen for the line where it ends (or where the line wrapped into the next line),
        // so we can't use a ClickableSpan for handling mentions. To handle this we need to check to make sure your
        // finger actually touched within the horizontal range of the span itself and do nothing if the touch was outside.
        // This gives the desired behavior, but it means we need to do some manual touch detection here.

        int x = (int)event.getX();
        int y = (int)event.getY();

        // Convert view coordinates to layout coordinates by removing padding and adding scroll.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        int characterOffsetOfCharAfterLine = layout.getLineEnd(line);
        // getLineEnd is the offset after the line, so minus one is its last character. An empty
        // layout gives 0, which is clamped below.
        int endOfTappedLine = characterOffsetOfCharAfterLine - 1;
        
        if (characterOffsetOfCharAfterLine <= 0) {
            endOfTappedLine = 0;
        }
        float endOfTappedLineX = layout.getPrimaryHorizontal(endOfTappedLine);

        // Only the first span at the offset is used when several overlap.
        T[] link = buffer.getSpans(off, off, type);

        T pressedSpan = null;

        // Strict comparison against the left edge of the line's last character. If that edge is at
        // x=300, a touch at 300 or beyond counts as outside.
        boolean touchWasInHorizontalSpanRange = x < endOfTappedLineX;
        if (link.length > 0 && touchWasInHorizontalSpanRange) {
            pressedSpan = link[0];
        }
        
        return pressedSpan;
    }
}
