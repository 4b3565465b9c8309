/*
 * Ink strokes here are drawn as plain straight segments between their points in the opaque colour,
 * with y flipped from the box top, unlike the PDF library, which renders the annotation's
 * appearance through its engine.
 */
package com.pspdfkit.annotations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class InkAnnotation extends Annotation {
    public InkAnnotation(int pageIndex) {
        super(pageIndex);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.INK;
    }

    @SuppressWarnings("unchecked")
    public List<List<PointF>> getLines() {
        List<List<PointF>> lines = properties.getValue(2001, List.class);
        return lines != null ? lines : Collections.<List<PointF>>emptyList();
    }

    /** Sets the strokes; the bounding box becomes their extent grown by half the line width. */
    public void setLines(List<List<PointF>> lines) {
        properties.setObject(2001, new ArrayList<>(lines));
        RectF box = null;
        for (List<PointF> line : lines) {
            for (PointF p : line) {
                if (box == null) box = new RectF(p.x, p.y, p.x, p.y);
                else box.union(p.x, p.y);
            }
        }
        if (box != null) {
            float half = getLineWidth() / 2f;
            setBoundingBox(new RectF(box.left - half, box.bottom + half, box.right + half, box.top - half));
        }
    }

    public float getLineWidth() {
        return properties.getFloat(2002);
    }

    public void setLineWidth(float width) {
        properties.setObject(2002, width);
    }

    @Override
    public void updateTransformationProperties(RectF newBox, RectF oldBox) {
        float sx = newBox.width() / oldBox.width(), sy = newBox.height() / oldBox.height();
        List<List<PointF>> moved = new ArrayList<>();
        for (List<PointF> line : getLines()) {
            List<PointF> points = new ArrayList<>();
            for (PointF p : line) points.add(new PointF(newBox.left + (p.x - oldBox.left) * sx, newBox.top + (p.y - oldBox.top) * sy));
            moved.add(points);
        }
        properties.setObject(2001, moved);
    }

    @Override
    protected void draw(Canvas canvas, RectF box) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor() | 0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getLineWidth());
        float top = Math.max(box.top, box.bottom);
        for (List<PointF> line : getLines()) {
            for (int i = 1; i < line.size(); i++) {
                canvas.drawLine(line.get(i - 1).x - box.left, top - line.get(i - 1).y, line.get(i).x - box.left, top - line.get(i).y, paint);
            }
        }
    }
}
