/*
 * Embeds a live camera preview in the message composer that can be expanded, switched between
 * cameras and used to take a still photo. show slides the view in and opens the back camera only
 * when the slide ends; surface destruction or a camera switch releases it. A capture hands the
 * JPEG to processImage, which rotates it on an I/O thread according to its orientation tag and
 * writes it to a folder under the public Pictures directory. Then, on the main thread, it reports
 * the file to the ImageCaptureListener and restarts the preview, which stops once a picture is
 * taken. Every click handler checks the shared camera field for null.
 */
package com.renrivik.view.message;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.beta.R;
import com.renrivik.util.DrawableUtils;
import com.renrivik.util.ExifUtils;
import com.renrivik.view.CroppedCameraPreview;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MessageAttachmentCameraPreview extends RelativeLayout
    implements Camera.AutoFocusCallback, SurfaceHolder.Callback {
  /**
   * Receives each saved photo file on the main thread.
   */
  public interface ImageCaptureListener {
    void imageCaptured(File file);
  }

  private static final String TAG = MessageAttachmentCameraPreview.class.getSimpleName();
  /**
   * Fixed-pattern date-time format with milliseconds. Its output becomes the file name, so the
   * characters in a name do not depend on the locale.
   */
  private static final DateFormat NAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
  /**
   * Subfolder under the public Pictures directory where captures are written.
   */
  private static final String FOLDER_NAME = "RenriVik";

  @BindView(R.id.camera_surface) CroppedCameraPreview cameraPreview;
  @BindView(R.id.capture_button) ImageView captureButton;
  @BindView(R.id.camera_switch) ImageView cameraSwitcher;
  @BindView(R.id.camera_expand_collapse) ImageView expandCollapse;

  private ImageCaptureListener listener;
  /**
   * Flipped by the expand button; true means the view uses the expanded height resource.
   */
  private boolean expanded;
  private Camera camera;
  /**
   * Records which facing was last requested, so switchCameras can ask for the other one; it is set
   * even when only one camera exists and the back camera opens instead.
   */
  private boolean isFront;

  public MessageAttachmentCameraPreview(Context context) {
    super(context);
    initialize(context);
  }

  public MessageAttachmentCameraPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  public MessageAttachmentCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(context);
  }

  @TargetApi(21)
  public MessageAttachmentCameraPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initialize(context);
  }

  public void setImageCaptureListener(ImageCaptureListener listener) {
    this.listener = listener;
  }

  private void initialize(Context context) {
    LayoutInflater.from(context).inflate(R.layout.message_attachment_camera_preview, this, true);
    ButterKnife.bind(this);

    // Registering as the surface callback ties camera release to surface destruction. The
    // push-buffers type matters only on older platform versions, which require it for camera
    // preview surfaces; newer ones ignore it.
    SurfaceHolder holder = cameraPreview.getSurface().getHolder();
    holder.addCallback(this);
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    cameraPreview.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // Taps before the camera opens or after it is released do nothing, and the focus result is
        // not used.
        if (camera != null) {
          camera.autoFocus(MessageAttachmentCameraPreview.this);
        }
      }
    });

    expandCollapse.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        expanded = !expanded;
        resize(expanded);
      }
    });

    // With fewer than two cameras the switch button is hidden and gets no click handler.
    if (Camera.getNumberOfCameras() < 2) {
      cameraSwitcher.setVisibility(GONE);
    } else {
      cameraSwitcher.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          switchCameras();
        }
      });
    }

    DrawableUtils.addUnBoundedRipplesToView(getContext(), expandCollapse);
    DrawableUtils.addUnBoundedRipplesToView(getContext(), cameraSwitcher);
    DrawableUtils.addUnBoundedRipplesToView(getContext(), captureButton);

    captureButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        capture();
      }
    });
  }

  /**
   * The camera is opened by show after its animation, not when the surface appears.
   */
  @Override public void surfaceCreated(SurfaceHolder holder) { }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

  /**
   * Releasing here frees the camera once the preview surface goes away; show must run again to
   * reopen it.
   */
  @Override public void surfaceDestroyed(SurfaceHolder holder) {
    releaseCamera();
  }

  @Override public void onAutoFocus(boolean success, Camera camera) {
    // Nothing to do after auto focus is complete
  }

  /**
   * Switches only the layout height between two dimension resources; the preview is told to offset
   * its image when collapsed and not when expanded.
   */
  private void resize(boolean expand) {
    final int height;
    if (expand) {
      height = getExpandedHeight();
    } else {
      height = getNormalHeight();
    }

    // getLayoutParams is null until the view has a parent, so both resize and show expect an
    // attached view.
    final ViewGroup.LayoutParams lp = getLayoutParams();
    //noinspection SuspiciousNameCombination
    lp.height = height;
    setLayoutParams(lp);
    cameraPreview.setOffsetPreview(!expand);
    requestLayout();
  }

  private int getNormalHeight() {
    return getResources().getDimensionPixelSize(R.dimen.message_camera_preview_height);
  }

  private int getExpandedHeight() {
    return getResources().getDimensionPixelSize(R.dimen.message_camera_preview_expanded_height);
  }

  public void show() {
    // Starts one full layout height below its resting place and slides up; with a 300 px height,
    // translationY animates from 300 to 0.
    final ObjectAnimator anim = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getLayoutParams().height, 0);
    anim.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        setVisibility(VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // The camera opens only after the slide ends, and show always asks for the back one.
        acquireCamera(false);
      }
    });
    anim.start();
  }

  /**
   * The facing constants are passed straight to Camera.open as camera ids (back 0, front 1).
   */
  private void acquireCamera(boolean front) {
    isFront = front;
    try {
      final int cameraId;
      // Front is used only when requested and more than one camera exists; otherwise the back id
      // is chosen.
      if (front && Camera.getNumberOfCameras() > 1) {
        cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
      } else {
        cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
      }
      camera = Camera.open(cameraId);

      final Camera.Size previewSize = camera.getParameters().getPreviewSize();
      // The preview view gets the camera's default preview size before the preview starts.
      cameraPreview.setPreviewSize(previewSize.width, previewSize.height);

      camera.setPreviewDisplay(cameraPreview.getSurface().getHolder());

      // Display orientation is set from the current screen rotation before the preview starts.
      setCameraDisplayOrientation(cameraId);
      camera.startPreview();
    } catch (Exception e) {
      Sawyer.e(TAG, e, "Error starting camera preview");
    }
  }

  private void releaseCamera() {
    // Does nothing when no camera is held, so repeated calls are harmless.
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  /**
   * Releases the held camera first, then requests the opposite facing, which flips isFront.
   */
  private void switchCameras() {
    releaseCamera();
    acquireCamera(!isFront);
  }

  /**
   * The callback goes in the JPEG slot; the shutter and raw slots are null. Without an open camera
   * the capture is ignored.
   */
  private void capture() {
    final Camera.PictureCallback callback = new Camera.PictureCallback() {
      @Override public void onPictureTaken(byte[] data, Camera camera) {
        processImage(data);
      }
    };

    if (camera == null) {
      return;
    }
    camera.takePicture(null, null, callback);
  }

  /**
   * subscribeOn puts rotation and writing on an I/O thread, and observeOn puts the listener call
   * and the preview restart on the main thread. The preview is restarted on both success and
   * error, because takePicture stops it.
   */
  private void processImage(byte[] jpeg) {
    correctRotation(jpeg)
        .flatMap(new Func1<byte[], Observable<File>>() {
          @Override public Observable<File> call(byte[] rotatedBytes) {
            return writeJpeg(rotatedBytes);
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<File>() {
          @Override public void call(File file) {
            listener.imageCaptured(file);
            if (camera != null) {
              camera.startPreview();
            }
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable e) {
            Sawyer.e(TAG, e, "Error saving captured image");
            if (camera != null) {
              camera.startPreview();
            }
          }
        });
  }

  private Observable<File> writeJpeg(final byte[] data) {
    return Observable.create(new Observable.OnSubscribe<File>() {
      @Override public void call(Subscriber<? super File> subscriber) {
        // The folder is created if missing and mkdir's result is ignored; if that fails, opening
        // the file throws an IOException that reaches onError.
        final File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File saveDir = new File(rootDir, FOLDER_NAME);

        if (!saveDir.exists()) {
          //noinspection ResultOfMethodCallIgnored
          saveDir.mkdir();
        }

        // The name is img_ followed by the yyyyMMdd_HHmmss_SSS timestamp, with no file extension.
        final String fileName = "img_" + NAME_FORMAT.format(System.currentTimeMillis());
        FileOutputStream fos = null;
        try {
          final File out = new File(saveDir, fileName);
          fos = new FileOutputStream(out);
          fos.write(data);
          fos.flush();
          fos.close();
          // onNext fires only after the bytes are written and the stream is closed; the close in
          // finally covers the error path.
          subscriber.onNext(out);
          subscriber.onCompleted();
        } catch (IOException e) {
          subscriber.onError(e);
        } finally {
          if (fos != null) {
            try {
              fos.close();
            } catch (IOException ignored) {
              // Nothing more to release.
            }
          }
        }
      }
    });
  }

  private Observable<byte[]> correctRotation(final byte[] data) {
    return Observable.create(new Observable.OnSubscribe<byte[]>() {
      @Override public void call(Subscriber<? super byte[]> subscriber) {
        // The correction angle comes from the EXIF orientation tag; a zero angle passes the
        // original bytes through without decoding.
        final int orientation = ExifUtils.getOrientation(data);
        final int rotationAmount = ExifUtils.getCorrectionAngle(orientation);

        if (rotationAmount == 0) {
          subscriber.onNext(data);
          subscriber.onCompleted();
          return;
        }

        // Otherwise the full image is decoded, rotated with a matrix and re-encoded as JPEG at
        // quality 90, and the new bytes carry no orientation tag, so the rotation is not applied
        // twice.
        final Bitmap bmp = BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotationAmount);

        // With filtering on, a 90-degree turn of a 4000x3000 bitmap yields 3000x4000.
        final Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
            matrix, true);

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        rotated.compress(Bitmap.CompressFormat.JPEG, 90, baos);

        subscriber.onNext(baos.toByteArray());
        subscriber.onCompleted();
      }
    });
  }

  /**
   * Combines the sensor mounting angle with the screen rotation. A back camera mounted at 90 on a
   * screen rotated 90 gives (90 - 90 + 360) % 360 = 0. A front camera at 270 on an unrotated
   * screen gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90 to undo the mirroring.
   */
  private void setCameraDisplayOrientation(int cameraId) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);

    // The context must be an Activity; otherwise the cast throws, and the catch in acquireCamera
    // logs it.
    final int rotation = ((Activity)getContext()).getWindowManager().getDefaultDisplay()
        .getRotation();
    int degrees;
    switch (rotation) {
      case Surface.ROTATION_0: degrees = 0; break;
      case Surface.ROTATION_90: degrees = 90; break;
      case Surface.ROTATION_180: degrees = 180; break;
      case Surface.ROTATION_270: degrees = 270; break;
      // Reached only by a value outside the four Surface rotation constants.
      default:
        throw new IllegalStateException();
    }

    int result;
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      result = (info.orientation + degrees) % 360;
      result = (360 - result) % 360;  // compensate the mirror
    } else {  // back-facing
      result = (info.orientation - degrees + 360) % 360;
    }
    camera.setDisplayOrientation(result);
  }
}
