/*
 * Loads remote images with Glide, either straight into card ImageViews or as small square Bitmaps.
 * Both paths choose an SVG pipeline or Glide's default one from the URL's extension. getBitmap
 * also checks the Content-Type of a response it first fetches through HttpApi. SVGs go Uri →
 * InputStream → SVG → PictureDrawable and are then painted into a Bitmap. Other images are decoded
 * from the fetched bytes or, failing that, from the URL, and every Bitmap request blocks the
 * calling thread until Glide finishes.
 */
package com.renrivik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.atlassian.android.core.logging.Sawyer;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.renrivik.api.HttpApi;
import com.renrivik.beta.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import okhttp3.Headers;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GlideUtils {

    /**
     * Matched as a substring of Content-Type, so a header such as "image/svg+xml; charset=utf-8"
     * still counts as SVG.
     */
    public static final String SVG_CONTENT_TYPE = "image/svg+xml";
    private static final String TAG = GlideUtils.class.getSimpleName();
    /**
     * Width and height in pixels passed to every Bitmap request, so each result is requested at
     * 30×30.
     */
    private static final int BITMAP_DIMENSION = 30;

    /**
     * Used only by getBitmap, to fetch the response whose headers and body the Bitmap paths then
     * reuse or close.
     */
    private HttpApi api;

    public GlideUtils(HttpApi api) {
        this.api = api;
    }

    public static void handleCardImage(String uri, Context context, ImageView content) {
        // The extension is everything from the last dot, compared case-sensitively. "…/logo.svg"
        // takes the SVG path, while "…/logo.SVG" or "…/logo.svg?v=2" (extension ".svg?v=2") go to
        // the regular loader, as does a URI with no dot at all.
        int extensionIndex = uri.lastIndexOf(".");
        if (extensionIndex == -1) {
            handleCardRegularImage(context, uri, content);
            return;
        }
        String extension = uri.substring(extensionIndex);
        if (extension.equals(".svg")){
            handleCardSVGImage(context, uri, content);
        } else {
            handleCardRegularImage(context, uri, content);
        }
    }

    /**
     * Shows a grey placeholder while loading and the missing-image drawable on failure, then fades
     * the image in and center-crops it to fill the view.
     */
    private static void handleCardRegularImage(Context context, String uri, ImageView content) {
        Glide.with(context)
                .load(uri)
                .placeholder(R.color.ash_gray)
                .error(R.drawable.card_missing_image)
                .animate(android.R.anim.fade_in)
                .centerCrop()
                .into(content);
    }

    private static void handleCardSVGImage(Context context, String uri, ImageView content) {
        // Glide's default request cannot decode SVG, so this one names each stage. The stream
        // loader opens the Uri, SvgDecoder turns the stream into an SVG, and SvgDrawableTranscoder
        // turns that into a PictureDrawable the ImageView can draw.
        GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(context)
                .using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
                .from(Uri.class)
                .as(SVG.class)
                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                .sourceEncoder(new StreamEncoder())
                .cacheDecoder(new FileToStreamDecoder<>(new SvgDecoder()))
                .decoder(new SvgDecoder())
                .placeholder(R.color.ash_gray)
                .error(R.drawable.card_missing_image)
                .animate(android.R.anim.fade_in);
        // Disk caching is off for this request, so every load decodes again from the source
        // stream.
        requestBuilder
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .load(Uri.parse(uri))
            .animate(android.R.anim.fade_in)
            .into(content);
    }

    /**
     * The response is fetched once here and handed on, so the chosen path can reuse its headers
     * and body; each path closes the body itself.
     */
    public Bitmap getBitmap(Context context, String url) {
        // Check if SVG image
        Response response = api.executeRequestForURL(url);
        return isSVGImage(url, response) ? getSVGBitmap(context, url, response) : getNonSVGBitmap(context, url, response);
    }

    public boolean isSVGImage(String url, Response response) {
        boolean isSVGImage = false;
        int extensionIndex = url.lastIndexOf(".");
        if (extensionIndex != -1) {
            String extension = url.substring(extensionIndex);
            if (extension.equals(".svg")) {
                isSVGImage = true;
            } else {
                // The extension is not ".svg", so use Content-Type to figure it out
                if (response != null) {
                    Headers headers = response.headers();
                    if (headers != null) {
                        String contentType = headers.get("Content-Type");
                        isSVGImage = (contentType != null && contentType.contains(SVG_CONTENT_TYPE));
                    }
                }
            }
        }
        return isSVGImage;
    }

    /**
     * Status codes 101 to 399 reuse the body bytes. A code of 100 or 400 and up closes the body
     * and returns null without trying the URL, while a null response or missing body lets Glide
     * download the URL itself.
     */
    private static Bitmap getNonSVGBitmap(Context context, String url, Response response) {
        GenericRequestBuilder requestBuilder;

        if (response != null && response.body() != null) {
            if (response.code() < 400 && response.code() > 100) {
                try {
                    // bytes() reads the whole body into memory; the finally block closes the body
                    // whether the read succeeded or not.
                    byte[] body = response.body().bytes();
                    requestBuilder = Glide.with(context).load(body);
                } catch (IOException e) {
                    Sawyer.e(TAG, e, "IOException reusing request body, falling back to URL %s ", url);
                    requestBuilder = createRequestBuilderUsingURL(context, url);
                } finally {
                    closeResponseBody(url, response);
                }
            } else {
                closeResponseBody(url, response);
                return null;
            }
        } else {
            requestBuilder = createRequestBuilderUsingURL(context, url);
        }

        Bitmap bitmap = null;

        try {
            // The builder is a raw type, so the result comes back as Object; into(w, h).get()
            // blocks until Glide delivers the drawable or fails.
            Object drawable = requestBuilder
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(BITMAP_DIMENSION, BITMAP_DIMENSION)
                    .get();

            // Only a GlideBitmapDrawable yields a Bitmap; any other drawable type leaves the
            // result null.
            if (drawable instanceof GlideBitmapDrawable) {
                bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
            }
        } catch (InterruptedException e) {
            // An interrupt or a load failure is logged and returns null rather than throwing to
            // the caller.
            Sawyer.i(TAG, "InterruptedException - Error downloading image bitmap:  %s", url);
        } catch (ExecutionException e) {
            Sawyer.e(TAG, e, "ExecutionException - Error downloading image bitmap:  %s", url);
        }
        return bitmap;
    }

    private static GenericRequestBuilder createRequestBuilderUsingURL(Context context, String url) {
        // Glide fetches this Uri on its own, independent of the response already requested through
        // HttpApi.
        return Glide.with(context).load(Uri.parse(url));
    }

    private static void closeResponseBody(String uri, Response response) {
        // Exceptions from closing are logged and swallowed, so cleanup never changes the method's
        // result.
        try {
            if (response.body() != null) {
                response.body().close();
            }
        } catch (Exception e) {
            Sawyer.e(TAG, e, "IOException closing the body after use for URL: %s", uri);
        }
    }

    private static Bitmap getSVGBitmap(Context context, String uri, Response response) {
        // close the response opened in getBitmap
        closeResponseBody(uri, response);

        GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> requestBuilder = Glide.with(context)
                .using(Glide.buildStreamModelLoader(Uri.class, context), InputStream.class)
                .from(Uri.class)
                .as(SVG.class)
                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                .sourceEncoder(new StreamEncoder())
                .cacheDecoder(new FileToStreamDecoder<>(new SvgDecoder()))
                .decoder(new SvgDecoder());

        Bitmap bitmap = null;

        try {

            PictureDrawable drawable = requestBuilder
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(Uri.parse(uri))
                    .into(BITMAP_DIMENSION, BITMAP_DIMENSION)
                    .get();

            // The PictureDrawable has no backing bitmap, so drawableToBitmap rasterizes it at the
            // picture's intrinsic size.
            bitmap = drawableToBitmap(drawable);
        } catch (InterruptedException e) {
            Sawyer.i(TAG, "InterruptedException - Error downloading image bitmap");
        } catch (ExecutionException e) {
            Sawyer.e(TAG, e, "ExecutionException - Error downloading image bitmap");
        }

        return bitmap;
    }

    /**
     * A BitmapDrawable that holds a bitmap returns that same bitmap, not a copy. Otherwise a new
     * ARGB_8888 bitmap of the drawable's intrinsic size is made, falling back to 1×1 when either
     * dimension is zero or negative (a ColorDrawable reports -1). The drawable is then drawn
     * stretched to fill it.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable would draw into an empty rectangle and leave the
        // bitmap blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Starts two independent fire-and-forget streams: clearMemory runs on the main thread and
     * clearDiskCache on the io scheduler, because Glide requires the first on the main thread and
     * the second off it. Nothing orders the two, and errors go to the error logger instead of the
     * subscriber.
     */
    public static void clearGlideCache(Context context) {
        final Glide glide = Glide.get(context);
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                glide.clearMemory();
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(new CrashlyticsErrorLogger(null))
            .subscribe();

        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                glide.clearDiskCache();
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(new CrashlyticsErrorLogger(null))
            .subscribe();
    }
}
