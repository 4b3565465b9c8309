package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

public final class GeometryUtils {

    /**
     * Clamps the value ("val") to the range ("min" - "max").
     */
    public static int clamp(int val, int min, int max) {
        // If min exceeds max, min wins: clamp(5, 8, 3) returns 8.
        return Math.max(min, Math.min(val, max));
    }

    /**
     * Clamps the value ("val") to the range ("min" - "max").
     */
    public static float clamp(float val, float min, float max) {
        return Math.max(min, Math.min(val, max));
    }

    /**
     * Returns a value indicating if the "value" is in the range ("0 - "range") inclusive.
     */
    public static boolean isInRange(float value, float range) {
        // Both ends are included. A negative range or a NaN value always gives false.
        return value >= 0 && value <= range;
    }

    /**
     * Returns the union of the given rectangles, whose top lies above their bottom. Invalid rectangles after the first are skipped.
     */
    public static RectF unionRects(List<RectF> rects) {
        // The first rectangle is taken as is, even if invalid; the next valid one then replaces
        // it.
        if (rects.isEmpty()) {
            throw new IllegalArgumentException("List of rects may not be empty.");
        }
        RectF r = new RectF(rects.get(0));
        for (int i = 1; i < rects.size(); ++i) {
            RectF nextRect = rects.get(i);
            // Rectangles here have top greater than bottom; empty or inverted ones add nothing.
            // Example: (0, 10, 5, 0) and (3, 20, 8, 5) give (0, 20, 8, 0).
            if (nextRect.left >= nextRect.right || nextRect.bottom >= nextRect.top) {
                continue;
            }
            if (r.left < r.right && r.bottom < r.top) {
                if (r.left > nextRect.left) {
                    r.left = nextRect.left;
                }
                if (r.top < nextRect.top) {
                    r.top = nextRect.top;
                }
                if (r.right < nextRect.right) {
                    r.right = nextRect.right;
                }
                if (r.bottom > nextRect.bottom) {
                    r.bottom = nextRect.bottom;
                }
            } else {
                r.left = nextRect.left;
                r.top = nextRect.top;
                r.right = nextRect.right;
                r.bottom = nextRect.bottom;
            }
        }
        return r;
    }

    /**
     * Returns the distance between the point and a rectangle.
     */
    public static float distanceToRect(PointF p, RectF r) {
        // dx and dy are the distances to the nearest vertical and nearest horizontal edge.
        float dx = Math.min(Math.abs(p.x - r.left), Math.abs(p.x - r.right));
        float dy = Math.min(Math.abs(p.y - r.top), Math.abs(p.y - r.bottom));
        float distance;
        // Unlike unionRects, this takes top less than bottom, as RectF.contains does. Inside the
        // rectangle it gives the distance to the nearest edge; beside it, the gap to that edge;
        // diagonally outside, the straight line to the corner. Example: rect (0, 0, 10, 10) and
        // point (13, 14) give dx 3, dy 4 and distance 5.
        if (r.contains(p.x, p.y)) {
            distance = Math.min(dx, dy);
        } else if (p.x > r.right || p.x < r.left) {
            if (p.y > r.top && p.y < r.bottom) {
                distance = dx;
            } else {
                distance = (float) Math.sqrt(dy * dy + dx * dx);
            }
        } else {
            distance = dy;
        }
        return distance;
    }

    /**
     * Intersects two lines defined by 2 points each.
     *
     * @param x1 line1 point1 x
     * @param y1 line1 point1 y
     * @param x2 line1 point2 x
     * @param y2 line1 point2 y
     * @param x3 line2 point1 x
     * @param y3 line2 point1 y
     * @param x4 line2 point2 x
     * @param y4 line2 point2 y
     * @return point of intersection; its coordinates are not finite if the lines are parallel
     */
    public static PointF intersectLines(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float xi;
        float yi;
        float denom;

        PointF intersection = new PointF();
        // The lines are treated as infinite, so the point may lie outside both segments. Example:
        // (0,0)-(2,2) and (0,2)-(2,0) give denom -8 and the point (1,1).
        denom = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);

        // Note: denom is 0 for parallel lines.
        xi = ((x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3 * y4 - y3 * x4)) / denom;
        yi = ((x1 * y2 - y1 * x2) * (y3 - y4) - (y1 - y2) * (x3 * y4 - y3 * x4)) / denom;

        intersection.x = xi;
        intersection.y = yi;

        return intersection;
    }
}
