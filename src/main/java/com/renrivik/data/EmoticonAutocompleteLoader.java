/*
 * Loads emoticon images into ImageViews in the background and stops a stale result from landing in
 * a view that has since been asked for another emoticon. Two weak maps keyed by view record the
 * emoticon each view last requested and its pending load. An entry disappears once its view is
 * garbage collected. The maps are unsynchronized and the result callback runs on the main thread,
 * so loadEmoticonIntoView is expected to be called there as well.
 */
package com.renrivik.data;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.model.Emoticon;
import com.renrivik.renderEngine.util.EmoticonDrawableResponse;

import java.util.WeakHashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * EmoticonAutocompleteLoader allows us to set the emoticon in an imageview
 *
 */
public class EmoticonAutocompleteLoader {

    private static final String TAG = EmoticonAutocompleteLoader.class.getSimpleName();

    private final EmoticonDrawableLoader drawableLoader;
    private final WeakHashMap<ImageView, Emoticon> viewEmoticonMap;
    private final WeakHashMap<ImageView, Subscription> viewTaskMap;

    public EmoticonAutocompleteLoader(EmoticonDrawableLoader drawableLoader) {
        this.drawableLoader = drawableLoader;
        viewEmoticonMap = new WeakHashMap<>();
        viewTaskMap = new WeakHashMap<>();
    }

    public void loadEmoticonIntoView(final Emoticon emoticon, final ImageView view) {

        // The view is blanked at once, so a reused view does not show its old emoticon while the
        // new one loads.
        view.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The previous emoticon is kept before it is overwritten. The callback compares it with
        // the new one, so asking again for the same emoticon swaps the image directly instead of
        // fading.
        final Emoticon existingEmoticon = viewEmoticonMap.get(view);
        if (existingEmoticon != null) {
            viewEmoticonMap.remove(view);
        }
        viewEmoticonMap.put(view, emoticon);

        // Unsubscribing stops the earlier load's callback from running. Its map entry is then
        // replaced at the end of this method.
        Subscription previousSub = viewTaskMap.get(view);
        if (previousSub != null) {
            previousSub.unsubscribe();
        }

        // The load runs on the io scheduler and delivers on the main thread. If this method is
        // called on the main thread, the callback cannot run until the put below has finished.
        Subscription newSub = drawableLoader.getEmoticonDrawable(emoticon.shortcut,false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<EmoticonDrawableResponse>() {
                    @Override
                    public void call(EmoticonDrawableResponse emoticonDrawableResponse) {

                        // The load has finished, so its subscription no longer needs to be
                        // tracked.
                        viewTaskMap.remove(view);

                        Emoticon retrievingEmoticon = viewEmoticonMap.get(view);
                        // The result is dropped if the view has since been asked for a different
                        // emoticon.
                        if (Emoticon.isEqual(retrievingEmoticon, emoticon)) {
                            Drawable drawable = view.getDrawable();

                            if (Emoticon.isEqual(existingEmoticon, emoticon)) {
                                view.setImageDrawable(emoticonDrawableResponse.emoticonDrawable);

                            } else {
                                // This cross-fades from the view's current drawable, normally the
                                // transparent placeholder set above, to the loaded image over 200
                                // ms. Cross-fade mode also fades out the first layer.
                                Drawable existingDrawable = drawable == null
                                        ? new ColorDrawable(Color.TRANSPARENT)
                                        : drawable;
                                Drawable[] layers = new Drawable[2];
                                layers[0] = existingDrawable;
                                layers[1] = emoticonDrawableResponse.emoticonDrawable;

                                TransitionDrawable td = new TransitionDrawable(layers);
                                view.setImageDrawable(td);
                                td.setCrossFadeEnabled(true);
                                td.startTransition(200);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged. The view keeps its transparent placeholder, and
                        // its subscription stays in viewTaskMap until the next load for that view.
                        Sawyer.e(TAG, throwable, "error populating emoticon autocomplete");
                    }
                });

        viewTaskMap.put(view,newSub);
    }

}
