package com.renrivik.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.atlassian.android.core.logging.Sawyer;

/**
 * Webview which keeps its scroll position relative to the bottom when its size changes.
 */
public class StickyScrollWebView extends WebView
{
    protected static final String TAG = "StickyScrollWebView";

    private int pendingScrollY;
    private boolean pendingScroll;

    public StickyScrollWebView(Context context)
    {
        super(context);
    }

    public StickyScrollWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StickyScrollWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Figure out before changing anything whether it's scrolled to the bottom
        // or at least roughly near it (within 10dp).
        final float density = Resources.getSystem().getDisplayMetrics().density;
        // getContentHeight is in CSS pixels. Scaling by density converts it to the view pixels
        // that getScrollY and oldh use.
        final float contentHeight = getContentHeight() * density;
        final int scrollY = getScrollY();

        // For example, density 2, content 1000 → 2000 px, scrollY 1190 and oldh 800: 2000 − 1990 =
        // 10 < 20, so the view counts as at the bottom.
        final boolean wasScrolledToBottom = contentHeight - (scrollY + oldh) < 10 * density;

        super.onSizeChanged(w, h, oldw, oldh);
        
        // Moving the scroll by the height change keeps the bottom edge on the same content.
        // Growing from 800 to 1000 moves scrollY 1190 → 990, and 990 + 1000 = 1190 + 800.
        final int heightDiff = h - oldh;

        // Shift the previous scroll position by the change in height; the scroll
        // is applied after the next draw.
        pendingScrollY = scrollY - heightDiff;
        
        // Apply the scroll unless the view was at the bottom and did not shrink.
        if ((wasScrolledToBottom && heightDiff < 0) || !wasScrolledToBottom)
        {
            pendingScroll = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (pendingScroll)
        {
            pendingScroll = false;

            // Scrolls 120 ms after the first draw following a resize, using the latest
            // pendingScrollY.
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollTo(0, pendingScrollY);
                }
            }, 120);
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // IllegalArgumentException must be caught first because it is a RuntimeException. Anything
        // rethrown from the first handler is not seen by the second. Only the two matching
        // messages are swallowed.
        try
        {
            super.dispatchDraw(canvas);
        }
        catch (IllegalArgumentException e)
        {
            if (e.getMessage() != null && e.getMessage().contains("bitmap size exceeds 32bits"))
            {
                Sawyer.e(TAG, e, "Received weird 'bitmap size exceeds 32bits error. Ignoring.");
            }
            else
                throw e;
        }
        catch (RuntimeException e)
        {
            if (e.getMessage() != null && e.getMessage().contains("trying to use a recycled bitmap"))
            {
                Sawyer.e(TAG, e, "Received 'trying to used recycled bitmap' exception. Ignoring.");
            }
            else
                throw e;
        }
    }
}
