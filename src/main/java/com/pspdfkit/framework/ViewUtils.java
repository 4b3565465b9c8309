package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

/** Drawable tinting and background helpers; view measurements and redraw helpers. */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setBackground(View view, Drawable background) {
        ViewCompat.setBackground(view, background);
    }

    public static Drawable tintDrawable(Context context, int drawableRes, int color) {
        return tintDrawable(ContextCompat.getDrawable(context, drawableRes), color);
    }

    /** Returns a tinted copy; the original drawable stays as it was. */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void invalidate(View view) {
        view.invalidate();
    }

    public static void invalidateOnAnimation(View view) {
        ViewCompat.postInvalidateOnAnimation(view);
    }

    /** Walks the view's context wrappers to its activity; null when there is none. */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Whether two screen points are close enough to count as one tap. */
    public static boolean isWithinTapDistance(Context context, float x1, float y1, int x2, int y2) {
        return isWithin(x1, y1, x2, y2, ViewConfiguration.get(context).getScaledDoubleTapSlop());
    }

    /** Whether a move between two screen points stays below the touch slop. */
    public static boolean isWithinTouchSlop(Context context, float x1, float y1, int x2, int y2) {
        return isWithin(x1, y1, x2, y2, ViewConfiguration.get(context).getScaledTouchSlop());
    }

    private static boolean isWithin(float x1, float y1, int x2, int y2, int distance) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return dx * dx + dy * dy <= (float) distance * distance;
    }
}
