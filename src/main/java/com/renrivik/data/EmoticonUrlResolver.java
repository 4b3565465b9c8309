/*
 * Builds the low- and high-resolution URLs for an emoticon from a path prefix, the emoticon's path
 * and the screen density, and keeps a persisted set of URLs whose downloads failed. The failed set
 * is restored from the cache directory on a background scheduler and assigned on the main thread,
 * so until then isFailedUrl answers false and notifyUrlFailure records nothing. The prefix starts
 * from preferences and is replaced whenever an EmoticonsLoadedEvent arrives on the event bus.
 */
package com.renrivik.data;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renrivik.events.EmoticonsLoadedEvent;
import com.renrivik.events.Event;
import com.renrivik.model.Emoticon;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.LocalStorage;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EmoticonUrlResolver {

    /**
     * Package-visible and non-final, so they can be replaced before a resolver is built; they
     * decide where the failed-URL store is loaded and where it is assigned.
     */
    static Scheduler cacheCreationScheduler = Schedulers.io();
    static Scheduler cacheCreationObservationScheduler = AndroidSchedulers.mainThread();

    int displayDensityDpi;
    String pathPrefix;

    LocalStorage<String> failedUrls;

    public EmoticonUrlResolver(final Context context, final RenriVikPrefs prefs) {
        createCacheInBackground(context);

        Event.eventBus.register(this);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        displayDensityDpi = metrics.densityDpi;

        pathPrefix = prefs.emoticonPathPrefix().get();
    }

    private void createCacheInBackground(final Context context) {
        Observable.create(new Observable.OnSubscribe<LocalStorage<String>>() {
            @Override
            public void call(Subscriber<? super LocalStorage<String>> subscriber) {
                final LocalStorage<String> ls = new LocalStorage<String>(context.getCacheDir(), "failedEmoticons", String.class);
                ls.restore();
                subscriber.onNext(ls);
                subscriber.onCompleted();
            }
        }).subscribeOn(cacheCreationScheduler).observeOn(cacheCreationObservationScheduler).subscribe(new Action1<LocalStorage<String>>() {
            @Override
            public void call(LocalStorage<String> storage) {
                failedUrls = storage;
            }
        });
    }

    public boolean isFailedUrl(String url) {
        return failedUrls != null && failedUrls.contains(url);
    }

    /**
     * Each failure is saved right away, so the skip survives a restart.
     */
    public void notifyUrlFailure(String failedUrl) {
        if (failedUrls != null) {
            failedUrls.addItem(failedUrl);
            failedUrls.persist();
        }
    }

    public String getLowResUrl(Emoticon em) {
        return pathPrefix + "/" + em.path;
    }

    public String getHighResUrl(Emoticon em) {
        String imageName = em.path;
        String filenameModifier = "";
        switch (displayDensityDpi) {
            case DisplayMetrics.DENSITY_XHIGH:
                filenameModifier = "2x";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                filenameModifier = "3x";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                filenameModifier = "4x";
                break;
        }
        final String[] parts = StringUtils.split(em.path, ".");

        if (parts.length >= 2 && !parts[0].endsWith(filenameModifier)) {
            imageName = String.format("%s@%s.%s", parts[0], filenameModifier, parts[1]);
        }
        return pathPrefix + "/" + imageName;
    }

    /**
     * Called through the event bus this object joined in its constructor; the new prefix affects
     * only URLs built afterwards.
     */
    public void onEvent(EmoticonsLoadedEvent event) {
        pathPrefix = event.getPathPrefix();
    }
}
