/*
 * Draws a link annotation as a filled rounded rectangle with a stroked border over its screen
 * rect, using either a normal or a highlighted pair of paints. The four paints are static and
 * shared by all instances. Their style, blend mode and colors are set once, on the first draw of
 * any instance, from that call's render configuration. Calls to isEditable, isResizable and
 * isSelectableByTouch switch the highlight state as a side effect, and handleEvent posts the
 * link's action to the event bus.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;

/**
 * Renders link annotations as a filled and outlined rounded box, with a separate highlighted look.
 */
public final class LinkAnnotationRenderer extends AnnotationWrapper {

    /**
     * This guard is static and is never reset, so colors from any later configuration are not
     * applied.
     */
    private static boolean stylesInitialized = false;
    private static Paint sharedPaint;

    private static Paint backgroundPaint = new Paint();
    private static Paint borderPaint = new Paint();

    private static Paint highlightBackgroundPaint = new Paint();
    private static Paint highlightBorderPaint = new Paint();


    /**
     * Each instance starts with the normal pair of paints.
     */
    private Paint fillPaint = backgroundPaint;
    private Paint strokePaint = borderPaint;

    public LinkAnnotationRenderer(LinkAnnotation annotation) {
        super(annotation);
    }

    @Override
    public void draw(Context context, AnnotationRenderConfiguration config, Canvas c) {
        super.draw(context, config, c);

        if (!stylesInitialized) {
            stylesInitialized = true;

            // All link paints share the same xfermode.
            PorterDuff.Mode mode = Build.VERSION.SDK_INT < 16 ? PorterDuff.Mode.SRC_ATOP : PorterDuff.Mode.DARKEN;
            // Android versions below 16 use SRC_ATOP and later ones use DARKEN; the same xfermode
            // instance is set on all four paints.
            PorterDuffXfermode m = new PorterDuffXfermode(mode);

            sharedPaint = null;

            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setXfermode(m);
            backgroundPaint.setColor(config.getLinkAnnotationBackgroundColor());

            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setXfermode(m);
            borderPaint.setColor(config.getLinkAnnotationBorderColor());

            highlightBackgroundPaint.setStyle(Paint.Style.FILL);
            highlightBackgroundPaint.setXfermode(m);
            highlightBackgroundPaint.setColor(config.getLinkAnnotationHighlightBackgroundColor());

            highlightBorderPaint.setStyle(Paint.Style.STROKE);
            highlightBorderPaint.setXfermode(m);
            highlightBorderPaint.setColor(config.getLinkAnnotationHighlightBorderColor());

            // Only the instance making the first draw is reset here, so it loses any highlight set
            // before that draw.
            fillPaint = backgroundPaint;
            strokePaint = borderPaint;
        }

        // The corner radius is 2dp in pixels; for example, density 3 gives 6px.
        float radius = context.getResources().getDisplayMetrics().density * 2.0f;
        // The fill is drawn before the stroke so the border stays visible on top.
        c.drawRoundRect(this.pageRect.getScreenRect(), radius, radius, fillPaint);
        c.drawRoundRect(this.pageRect.getScreenRect(), radius, radius, strokePaint);
    }

    @Override
    public boolean handleEvent(EventBus bus) {
        // The cast holds because the constructor accepts only a LinkAnnotation. The method returns
        // true even when the link has no action.
        Action action = ((LinkAnnotation)this.annotation).getAction();
        if (action != null) {
            bus.post(new Commands.ExecuteAction(action));
        }
        return true;
    }

    @Override
    public boolean isEditable() {
        // Example sequence: isEditable switches to the highlighted paints; a following
        // isSelectableByTouch restores the normal paints and returns true; a second
        // isSelectableByTouch returns false.
        highlighted = true;
        fillPaint = highlightBackgroundPaint;
        strokePaint = highlightBorderPaint;
        return true;
    }

    @Override
    public boolean isResizable() {
        // This clears the highlight unconditionally, unlike isSelectableByTouch, which clears it
        // only when it is set.
        highlighted = false;
        fillPaint = backgroundPaint;
        strokePaint = borderPaint;
        return true;
    }

    @Override
    public boolean isSelectableByTouch() {
        if (highlighted) {
            highlighted = false;
            fillPaint = backgroundPaint;
            strokePaint = borderPaint;
            return true;
        }

        return false;
    }

    private boolean highlighted = false;
}
