/*
 * Holds one SurfaceView for a camera preview and lays it out at the full view width, with a height
 * scaled to keep the preview's aspect ratio, so whatever falls outside the view is clipped. Until
 * setPreviewSize gives a nonzero height, the surface simply fills the view. setOffsetPreview
 * shifts the surface up by a third of its height, and because it does not request layout, it takes
 * effect at the next layout pass.
 */
package com.renrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class CroppedCameraPreview extends ViewGroup {

    private SurfaceView cameraSurface;

    private int previewWidth;
    private int previewHeight;
    private boolean offsetPreview;

    public CroppedCameraPreview(Context context) {
        super(context);
        initialize(context);
    }

    public CroppedCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        cameraSurface = new SurfaceView(context);
        addView(cameraSurface);
    }

    public void setPreviewSize(int w, int h) {
        previewWidth = w;
        previewHeight = h;
        requestLayout();
    }

    public SurfaceView getSurface() {
        return cameraSurface;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers and ignores the preview size; the child surface gets no
        // measure call here.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(previewHeight == 0) {
            cameraSurface.layout(0, 0, right - left, bottom - top);
        } else {
            int w, h;
            // Landscape sizes are turned to portrait, so 1920x1080 becomes w=1080 and h=1920.
            if (previewWidth > previewHeight) {
                w = previewHeight;
                h = previewWidth;
            } else {
                w = previewWidth;
                h = previewHeight;
            }
            // Scales to the view width. With a width of 720 and w=1080, p is about 0.667, so H=1280.
            double p = (double) (right - left) / w;
            int H = (int) (h * p);
            int offset = 0;
            if(offsetPreview) {
                // Integer division truncates toward zero: with H=1280 the offset is -426 and the
                // surface spans -426 to 854, clipping its top third.
                offset = (H*-1)/3;
            }
            // The bottom is H + offset so the surface keeps its full height H after the shift.
            cameraSurface.layout(0, offset, right - left, H + offset);
        }
    }

    public void setOffsetPreview(boolean offsetPreview) {
        this.offsetPreview = offsetPreview;
    }
}
