package com.renrivik.view.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Date label with a 2 px horizontal line on each side of the text. The lines assume the text is
 * horizontally centered.
 */
public class DateHeaderView extends TextView {

    public DateHeaderView(Context context) {
        super(context);
    }

    public DateHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint p = getPaint( );
        // This returns the width of the date string that it is showing on the screen.
        float textWidth = p.measureText(getText().toString());
        // This subtracts that date string width from our total width and then divides it in two
        // to get the width of the line to draw on each side.
        int horizontalLineW = (int) (getWidth() - textWidth)/2;
        // This just adds some padding between the date and the left or right line.
        int horizontalLinePadding = 40;
        // Bounds of the line on the left.
        Rect leftRect  = new Rect( 0, getHeight()/2, (horizontalLineW - horizontalLinePadding), (getHeight()/2 + 2));
        // Bounds of the line on the right.
        Rect rightRect = new Rect((int) (horizontalLineW + textWidth) + horizontalLinePadding, getHeight()/2, getWidth(), (getHeight()/2 + 2));
        // The text is drawn first. The lines then use the text's own paint, so they share its
        // color.
        super.draw(canvas);
        canvas.drawRect(leftRect,p);
        canvas.drawRect(rightRect,p);
    }
}
