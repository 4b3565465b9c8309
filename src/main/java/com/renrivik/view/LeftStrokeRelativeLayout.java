/*
 * A RelativeLayout that paints a vertical line down its left edge, behind its children, in a
 * configurable color. ViewGroups skip onDraw by default, so every constructor calls
 * setWillNotDraw(false) to enable it.
 */
package com.renrivik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renrivik.beta.R;

public class LeftStrokeRelativeLayout extends RelativeLayout {

    private Paint paint;
    /**
     * Starts as the stroke resource color; getLineStrokeColor returns this value or whatever was
     * set later.
     */
    private int lineStrokeColor = getResources().getColor(R.color.metadata_stroke_color);


    public LeftStrokeRelativeLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        init();
    }

    public LeftStrokeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init();
    }

    public LeftStrokeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.metadata_stroke_color));
        // Width is in pixels; the stroke is centred on x=0, so about 2.5 px of the 5 falls inside
        // the view and the rest lies left of its bounds.
        paint.setStrokeWidth(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Runs before the children are drawn, so children overlapping the left edge paint over the
        // line.
        canvas.drawLine(0, 0,
                0, canvas.getHeight(), paint);
    }

    /**
     * Updates both the stored value and the paint; the new color appears on the next redraw.
     */
    public void setLineStrokeColor(int lineStrokeColor) {
        this.lineStrokeColor = lineStrokeColor;
        paint.setColor(lineStrokeColor);
    }

    public int getLineStrokeColor() {
        return this.lineStrokeColor;
    }

}
