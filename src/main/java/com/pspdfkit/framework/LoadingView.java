/*
 * Shows a centered loading indicator on a solid background that fills all the space it is offered.
 * The constructor picks the progress drawable and works out the background color, optionally
 * inverting it and then desaturating it.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFConfiguration;

public final class LoadingView extends LinearLayout {
  private ProgressBar progressBar;

  public LoadingView(Context context, Integer progressDrawableID, int backgroundColor, boolean invertColors, boolean grayScale) {
    super(context);
    setGravity(Gravity.CENTER);
    LayoutInflater.from(getContext()).inflate(R.layout.pspdf__loading_view, this);

    progressBar = (ProgressBar) findViewById(R.id.pspdf__loading_progress_bar);
    // A null ID hides the bar, the default ID keeps the layout's own drawable, and any other ID
    // replaces it.
    if (progressDrawableID == null) {
      progressBar.setVisibility(GONE);
    } else if (!progressDrawableID.equals(
        PSPDFConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE)) {
      progressBar.setIndeterminateDrawable(
          AppCompatDrawableManager.get()
              .getDrawable(getContext(), progressDrawableID));
    }

    Paint backgroundPaint = new Paint();
    if (invertColors) {
      // XOR flips the RGB bits and keeps alpha, so 0xFF202020 becomes 0xFFDFDFDF.
      backgroundColor ^= 0xFFFFFF;
    }
    backgroundPaint.setColor(backgroundColor);
    if (grayScale) {
      ColorMatrix matrix = new ColorMatrix();
      matrix.setSaturation(0f);
      backgroundPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
      // The color filter only takes effect when drawing, so the color is painted into one pixel
      // and read back to get a plain color for setBackgroundColor.
      Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
      new Canvas(pixel).drawPaint(backgroundPaint);
      backgroundColor = pixel.getPixel(0, 0);
      pixel.recycle();
    }
    setBackgroundColor(backgroundColor);
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // super runs first so the children are measured; the view then takes the full offered size
    // whatever the spec mode.
    setMeasuredDimension(
        MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
  }
}
