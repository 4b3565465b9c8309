/*
 * Turns an emoticon shortcut into a stream of sized drawable responses for the matcher. The
 * constructor subscribes to the repository and keeps two shortcut maps, one for parenthesised
 * shortcuts and one for plain ones, and lookups read whichever map references are current. For a
 * known emoticon the drawable is sought in memory and then on disk, high resolution before low.
 * Only when all of those miss is it downloaded, low resolution first, and disk and network hits
 * are written back into the caches. Unknown shortcuts and failed loads become a broken-emoticon
 * image, while a cache-only miss becomes a gray placeholder.
 */
package com.renrivik.data;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.renrivik.beta.R;
import com.renrivik.model.Emoticon;
import com.renrivik.render.ScaleUtils;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.util.EmoticonDrawableResponse;
import com.renrivik.repositories.EmoticonRepository;
import com.renrivik.repositories.StaticEmoticons;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class EmoticonDrawableLoader implements EmoticonMatcher.EmoticonProvider {

    private static final String TAG = "EmoticonDrawableLoader";

    /**
     * Runs when a disk read or download is subscribed and throws IllegalStateException if that
     * subscription happens on the main looper's thread, so callers must subscribe on a background
     * scheduler.
     */
    private static final Action0 ENFORCE_BACKGROUND_THREAD = new Action0() {
        @Override
        public void call() {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                throw new IllegalStateException("Emoticons must not be downloaded on the main thread");
            }
        }
    };

    /**
     * Clears the callback of a drawable coming out of a cache, because one cached instance is
     * handed to every caller and should not stay attached to whatever it was last given to.
     */
    private static final Action1<Drawable> UNSET_CALLBACK = new Action1<Drawable>() {
        @Override
        public void call(Drawable drawable) {
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
    };

    private final EmoticonDecoder decoder;
    private final Context context;
    private final BinaryDownloader downloader;
    /**
     * Written to by both the disk and network paths, keyed by the full resolved URL.
     */
    private final Cache.Memory<String, Drawable> memCache;
    private final ImageDiskCache diskCache;
    private final EmoticonUrlResolver urlProvider;

    /**
     * Keys are the shortcuts of emoticons flagged as delimited, and lookups lowercase the query
     * and strip surrounding parentheses before reading it. Both maps are replaced whole rather
     * than edited, and volatile makes each new reference visible to lookups on other threads.
     */
    volatile Map<String, Emoticon> delimitedMap = Collections.synchronizedMap(new HashMap<String, Emoticon>());
    /**
     * Keys are plain shortcuts, matched with exact case.
     */
    volatile Map<String, Emoticon> nonDelimitedMap = Collections.synchronizedMap(new HashMap<String, Emoticon>());

    public EmoticonDrawableLoader(final EmoticonDecoder decoder,
                                  final Context context,
                                  final BinaryDownloader downloader,
                                  final Cache.Memory<String, Drawable> memCache,
                                  final ImageDiskCache diskCache,
                                  final EmoticonUrlResolver urlProvider,
                                  final EmoticonRepository emoticonRepo) {
        this.decoder = decoder;
        this.context = context;
        this.downloader = downloader;
        this.memCache = memCache;
        this.diskCache = diskCache;
        this.urlProvider = urlProvider;

        final Observable<List<Emoticon>> obs = emoticonRepo.observe();
        if (obs != null) {
            // Each emitted list rebuilds both maps from scratch and then swaps them in. Each
            // repository emoticon goes into the map matching its flag, and static emoticons are
            // put after them, so a static entry wins a shortcut clash. If observe() returns null,
            // the maps stay empty and every lookup fails.
            obs.subscribeOn(Schedulers.io()).subscribe(new Action1<List<Emoticon>>() {
                @Override
                public void call(List<Emoticon> emoticons) {
                    final Map<String, Emoticon> newDelimited = new HashMap<String, Emoticon>();
                    final Map<String, Emoticon> newNonDelimited = new HashMap<String, Emoticon>();
                    for (Emoticon em : emoticons) {
                        if (em.isDelimited) {
                            newDelimited.put(em.shortcut, em);
                        } else {
                            newNonDelimited.put(em.shortcut, em);
                        }
                    }
                    for (Emoticon em : StaticEmoticons.EMOTICONS) {
                        if (em.isDelimited) {
                            newDelimited.put(em.shortcut, em);
                        } else {
                            newNonDelimited.put(em.shortcut, em);
                        }
                    }
                    delimitedMap = Collections.synchronizedMap(newDelimited);
                    nonDelimitedMap = Collections.synchronizedMap(newNonDelimited);
                }
            });
        }
    }

    /**
     * Unknown shortcuts never reach the caches or the network; they yield one broken-emoticon
     * response with the 16 by 16 failure bounds and downloadFailed set.
     */
    @Override
    public Observable<EmoticonDrawableResponse> getEmoticonDrawable(String shortcut, boolean cacheOnly) {
        final Observable<EmoticonDrawableResponse> emoticonDrawable;
        final Emoticon e = getEmoticon(shortcut);

        if (e != null) {
            emoticonDrawable = getEmoticonDrawable(e, cacheOnly);
        } else {
            final EmoticonDrawableResponse failedResponse = new EmoticonDrawableResponse();
            failedResponse.emoticonDrawable = context.getResources().getDrawable(R.drawable.broken_emoticon);
            failedResponse.downloadFailed = true;
            ScaleUtils.setScaledEmoticonBounds(context, FAILED_EMOTICON_BOUNDS_WIDTH, FAILED_EMOTICON_BOUNDS_HEIGHT, failedResponse);

            emoticonDrawable = Observable.just(failedResponse);
        }

        return emoticonDrawable;
    }

    Observable<EmoticonDrawableResponse> getEmoticonDrawable(final Emoticon emoticon, final boolean cacheOnly) {
        // Every drawable the lookup emits becomes a response. If nothing is emitted, cache-only
        // mode substitutes the gray placeholder, which is scaled to the emoticon's own size and
        // not marked failed; otherwise null is substituted and becomes the broken image at 16 by
        // 16 with downloadFailed set. A download can emit a low-resolution and then a
        // high-resolution drawable, so a subscriber may receive two responses.
        return getDrawableForUrl(emoticon, cacheOnly).defaultIfEmpty(cacheOnly ? getPlaceholderDrawable() : null).map(new Func1<Drawable, EmoticonDrawableResponse>() {
            @Override
            public EmoticonDrawableResponse call(Drawable drawable) {
                final EmoticonDrawableResponse response = new EmoticonDrawableResponse();
                int useWidth = emoticon.width;
                int useHeight = emoticon.height;
                if (drawable == null) {
                    drawable = context.getResources().getDrawable(R.drawable.broken_emoticon);
                    useWidth = FAILED_EMOTICON_BOUNDS_WIDTH;
                    useHeight = FAILED_EMOTICON_BOUNDS_HEIGHT;
                    response.downloadFailed = true;
                }

                ScaleUtils.scaleDrawable(context, drawable, useWidth, useHeight);
                ScaleUtils.setScaledEmoticonBounds(context, useWidth, useHeight, response);
                response.emoticonDrawable = drawable;
                return response;
            }
        });
    }

    private Drawable getPlaceholderDrawable() {
        return new ColorDrawable(context.getResources().getColor(R.color.adg_dark_gray));
    }

    private Observable<Drawable> getDrawableForUrl(final Emoticon emoticon, boolean cacheOnly) {
        final String lowResUrl = urlProvider.getLowResUrl(emoticon);
        final String highResUrl = urlProvider.getHighResUrl(emoticon);

        final Observable<Drawable> drawableObservable;
        if (cacheOnly) {
            // Cache-only mode never reads disk or network; it takes the first memory hit, high
            // resolution before low.
            drawableObservable = Observable.concat(
                    getDrawableFromMemory(highResUrl),
                    getDrawableFromMemory(lowResUrl)
            ).take(1);

        } else {
            // concat subscribes to each source only after the previous one completes empty, and
            // take(1) stops at the first hit, so the disk is read only after a memory miss. If all
            // four miss, the network is tried, low resolution first. The two downloads are not
            // limited by take(1), so a successful low-resolution download is followed by the
            // high-resolution one and both are emitted.
            drawableObservable = Observable.concat(
                    getDrawableFromMemory(highResUrl),
                    getDrawableFromDisk(highResUrl),
                    getDrawableFromMemory(lowResUrl),
                    getDrawableFromDisk(lowResUrl)
            ).take(1).switchIfEmpty(Observable.concat(
                    getDrawableFromNetwork(lowResUrl),
                    getDrawableFromNetwork(highResUrl)
            ));
        }
        return drawableObservable;
    }

    private Observable<Drawable> getDrawableFromMemory(final String url) {
        return memCache.get(url).doOnNext(UNSET_CALLBACK);
    }

    private Observable<Drawable> getDrawableFromDisk(final String url) {
        // A disk hit is copied into the memory cache and re-emitted once that put emits, whatever
        // its Boolean result, so the next lookup for the same URL stops at memory.
        return diskCache.get(url).doOnSubscribe(ENFORCE_BACKGROUND_THREAD).doOnNext(UNSET_CALLBACK).flatMap(new Func1<Drawable, Observable<Drawable>>() {
            @Override
            public Observable<Drawable> call(final Drawable drawable) {
                return memCache.put(url, drawable).map(new Func1<Boolean, Drawable>() {
                    @Override
                    public Drawable call(Boolean success) {
                        return drawable;
                    }
                });
            }
        });
    }

    private Observable<Drawable> getDrawableFromNetwork(final String url) {
        // URLs already recorded as failed are skipped. A null byte array records the URL as failed
        // so later calls skip it too. Otherwise the decoded drawable goes into memory and the raw
        // bytes onto disk, and the drawable is emitted once both puts have emitted; while the disk
        // cache is still opening, its put emits false, which still lets the drawable through.
        return urlProvider.isFailedUrl(url) ? Observable.<Drawable>empty() : downloader.download(url).doOnSubscribe(ENFORCE_BACKGROUND_THREAD).flatMap(new Func1<byte[], Observable<Drawable>>() {
            @Override
            public Observable<Drawable> call(final byte[] bytes) {
                if (bytes != null) {
                    final Drawable drawable = decoder.decode(url, bytes);

                    return Observable.zip(
                            memCache.put(url, drawable),
                            diskCache.put(url, bytes),
                            new Func2<Boolean, Boolean, Drawable>() {
                                @Override
                                public Drawable call(Boolean memSuccess, Boolean diskSuccess) {
                                    return drawable;
                                }
                            }
                    );
                } else {
                    urlProvider.notifyUrlFailure(url);
                    return Observable.<Drawable>empty();
                }
            }
        });
    }

    @Override
    public boolean emoticonExists(String shortcut) {
        // True if either map holds the shortcut, under the same key rules as getEmoticon.
        return delimitedMap.containsKey(stripDelimiters(shortcut.toLowerCase()))
               || nonDelimitedMap.containsKey(shortcut);
    }

    /**
     * The delimited map wins. For "(Wave)" the key "wave" is tried first, and only on a miss is
     * the unchanged "(Wave)" looked up in the plain map.
     */
    Emoticon getEmoticon(final String shortcut) {
        Emoticon em = delimitedMap.get(stripDelimiters(shortcut.toLowerCase()));
        if (em == null) {
            em = nonDelimitedMap.get(shortcut);
        }
        return em;
    }

    private static String stripDelimiters(final String original) {
        // A string is changed only if it both starts with "(" and ends with ")", and then every
        // parenthesis in it is removed: "(cake)" gives "cake" and "(a(b))" gives "ab", while
        // "cake)" comes back unchanged.
        return StringUtils.isNotEmpty(original) && original.startsWith("(") && original.endsWith(")")
                ? original.replace("(", "").replace(")", "")
                : original;
    }

    /**
     * Width and height used for the broken-emoticon image whenever a lookup or load fails.
     */
    private static final int FAILED_EMOTICON_BOUNDS_WIDTH = 16;
    private static final int FAILED_EMOTICON_BOUNDS_HEIGHT = 16;
}
