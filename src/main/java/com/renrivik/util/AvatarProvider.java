/*
 * Supplies avatar images for chat identifiers. Room identifiers get a private or public home icon
 * chosen from the room's privacy value, user identifiers get their photo loaded through Glide or a
 * fallback image or letter tile, and integrations get a drawable looked up by name. Two concurrent
 * maps cache what earlier lookups learned, mapping user identifier to photo URL and room
 * identifier to privacy, so setAvatarOnImageView can skip the database. The constructor subscribes
 * to change streams from both repositories, and after each debounced change the matching cache is
 * rebuilt from fresh rows for the keys it already holds.
 */
package com.renrivik.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;

import com.atlassian.android.core.logging.Sawyer;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.model.Room;
import com.renrivik.model.User;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.squareup.sqlbrite.SqlBrite;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AvatarProvider {

    private final int wearBackgroundImageSize;
    private final RoomRepository roomRepository;
    private final UserRepository userRepository;
    /**
     * Seconds of quiet required before a repository change triggers a cache rebuild; the rebuild
     * query itself is debounced for twice this value.
     */
    public static final int DEBOUNCE_FOR_DB_CALLS_IN_SECONDS = 5;
    private final Context context;
    private final int diameter;
    private static final String TAG = AvatarProvider.class.getSimpleName();
    private Observable<SqlBrite.Query> roomQuery;
    private Observable<SqlBrite.Query> userQuery;
    private LetterTileProvider tileProvider;
    private static final String INTEGRATION_FILENAME_PREFIX = "int_";
    /**
     * Maps each user identifier to its photo URL. Entries are added only when the URL is non-null,
     * and the whole map is replaced after a user table change.
     */
    Map<String, String> userAvatarMemoryCache = new ConcurrentHashMap<>();
    /**
     * Maps each room identifier to the room's privacy string, which is compared with "private" to
     * pick the icon.
     */
    Map<String, String> roomAvatarMemoryCache = new ConcurrentHashMap<>();

    /**
     * Default schedulers; the constructor overwrites both with the ones passed in, so tests or
     * callers can supply their own.
     */
    Scheduler schedulerNewThread = Schedulers.newThread();
    Scheduler schedulerIO = Schedulers.io();

    public AvatarProvider(Context context, RoomRepository roomRepository, UserRepository userRepository, Scheduler ioScheduler, Scheduler newThreadScheduler) {
        this.context = context;
        final Resources resources = context.getResources();
        diameter = resources.getDimensionPixelSize(R.dimen.circle_image_diameter);
        wearBackgroundImageSize = resources.getDimensionPixelSize(R.dimen.wear_notification_background_image_size);
        this.roomRepository = roomRepository;
        this.userRepository = userRepository;
        this.schedulerIO = ioScheduler;
        this.schedulerNewThread = newThreadScheduler;
        this.tileProvider = new LetterTileProvider(context);
        // Subscribes to repository changes immediately, so the repositories and schedulers must
        // already be assigned before this call.
        init();
    }

    public AvatarProvider(RenriVikApplication app, RoomRepository roomRepository, UserRepository userRepository) {
        this(app, roomRepository, userRepository, Schedulers.io(), Schedulers.newThread());
    }

    /**
     * Each watch stream is subscribed on the IO scheduler, observed on the new-thread scheduler
     * and debounced. A burst of writes less than five seconds apart therefore triggers a single
     * rebuild of the matching cache.
     */
    void init() {
        userQuery = userRepository.watch();
        userQuery.subscribeOn(schedulerIO).observeOn(schedulerNewThread).debounce(DEBOUNCE_FOR_DB_CALLS_IN_SECONDS, TimeUnit.SECONDS).subscribe(userNext, userError);

        roomQuery = roomRepository.watch();
        roomQuery.subscribeOn(schedulerIO).observeOn(schedulerNewThread).debounce(DEBOUNCE_FOR_DB_CALLS_IN_SECONDS, TimeUnit.SECONDS).subscribe(roomNext, roomError);
    }

    public Bitmap getAvatarForPhone(String Jid) {
        return getAvatar(Jid, false);
    }

    public Bitmap getAvatarForWear(String Jid) {
        return getAvatar(Jid, true);
    }

    /**
     * Routes on the identifier kind: a room identifier is reduced to its bare form and looked up,
     * and a user identifier is passed on unchanged. An identifier of neither kind, or a room that
     * is not found, yields null. Both branches block the calling thread until the repository
     * emits.
     */
    private Bitmap getAvatar(String Jid, boolean isWear) {
        Bitmap avatar = null;
        if (JIDUtils.isRoomJid(Jid)) {
            Room room = roomRepository.get(JIDUtils.bare(Jid)).toBlocking().first();
            if (room != null) {
                int resId = getIconForRoom(room);
                avatar = BitmapFactoryInstrumentation.decodeResource(context.getResources(), resId);
            }
        } else if (JIDUtils.isUserJid(Jid)) {
            avatar = getUserAvatar(Jid, isWear);
        }
        return avatar;
    }

    /**
     * On a user table change, collects the numeric user ids behind every cached identifier,
     * reloads those users and replaces the cache with their photo URLs. An empty cache does
     * nothing, and users whose photo URL is now null drop out of the cache.
     */
    private Action1<SqlBrite.Query> userNext = new Action1<SqlBrite.Query>() {
        @Override
        public void call(SqlBrite.Query query) {
            Sawyer.v(TAG, "AvatarProvider updating memory cache");
            final Set<Integer> ids = new HashSet<>();
            // Collecting into a set removes duplicates, so two cached identifiers that map to the
            // same user id yield one entry in the query.
            synchronized (userAvatarMemoryCache) {
                for (String jid : userAvatarMemoryCache.keySet()) {
                    ids.add(JIDUtils.getJidUserId(jid));
                }
            }
            if (!ids.isEmpty()) {
                // The query result is debounced for ten seconds, so only a list that stays
                // unchanged that long reaches the rebuild.
                userRepository.getUsers(rx.Observable.from(ids)).debounce(DEBOUNCE_FOR_DB_CALLS_IN_SECONDS * 2, TimeUnit.SECONDS).subscribeOn(schedulerIO).subscribe(
                        new Action1<List<User>>() {
                            @Override
                            public void call(List<User> users) {
                                // Clearing before refilling means a lookup made in between finds
                                // no entry and falls through to the database path in
                                // setAvatarOnImageView.
                                userAvatarMemoryCache.clear();
                                for (User u : users) {
                                    addToUserAvatarMemoryCache(u.jid, u.photoUrl);
                                }
                            }
                        },
                        new LogErrorAction(TAG, "Unable to fetch users when resetting the avatar memory cache")
                );
            }
        }
    };

    /**
     * Room counterpart of userNext: reloads every cached room by its key and rewrites the cache
     * with each room's identifier and privacy. An empty cache does nothing.
     */
    private Action1<? super SqlBrite.Query> roomNext = new Action1<SqlBrite.Query>() {
        @Override
        public void call(SqlBrite.Query query) {
            Sawyer.v(TAG, "AvatarProvider updating memory cache");
            if (!roomAvatarMemoryCache.isEmpty()) {
                roomRepository.get(roomAvatarMemoryCache.keySet().toArray(new String[roomAvatarMemoryCache.size()])).debounce(DEBOUNCE_FOR_DB_CALLS_IN_SECONDS * 2, TimeUnit.SECONDS).subscribeOn(schedulerIO).subscribe(
                        new Action1<List<Room>>() {
                            @Override
                            public void call(List<Room> rooms) {
                                roomAvatarMemoryCache.clear();
                                for (Room r : rooms) {
                                    // Keys come from each row's jid as stored, whereas the lazy
                                    // path in setAvatarOnImageView caches the bare form.
                                    roomAvatarMemoryCache.put(r.jid, r.privacy);
                                }
                            }
                        },
                        new LogErrorAction(TAG, "Unable to fetch rooms when resetting the avatar memory cache")
                );
            }
        }
    };

    private Action1<Throwable> userError = new LogErrorAction(TAG, "Unable to fetch users from hot observable");
    private Action1<Throwable> roomError = new LogErrorAction(TAG, "Unable to fetch rooms from hot observable");

    /**
     * Only the exact string "private" selects the private icon. Any other value, including a
     * different letter case, selects the public icon, and a null privacy throws.
     */
    public static int getIconForRoom(Room room) {
        return (room.privacy.equals("private")) ? R.drawable.ic_private_home : R.drawable.ic_public_home;
    }


    /**
     * Sets an integration avatar by name, falling back to a default image when no matching drawable exists.
     */
    public void setIntegrationAvatarOnImageView(String name, ImageView icon) {
        // A name with no matching drawable comes back as null from getDrawableResourceByName,
        // which triggers the fallback image.
        Drawable intAsset = getDrawableResourceByName(getIntegrationAssetName(name));
        if (intAsset == null) {
            intAsset = context.getResources().getDrawable(R.drawable.int_noavatar);
        }
        icon.setImageDrawable(intAsset);
    }

    private String getIntegrationAssetName(String name) {
        // Lower-cases in the default locale, strips all whitespace and then adds the prefix, so
        // "Build Bot" becomes int_buildbot.
        String integrationNameIdentifier = name.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
        return INTEGRATION_FILENAME_PREFIX + integrationNameIdentifier;
    }

    /**
     * Passes no display name, so an unknown user gets a "?" letter tile.
     */
    public void setAvatarOnImageView(String jid, ImageView icon) {
        setAvatarOnImageView(jid, icon, null);
    }

    /**
     * Sets the avatar image correctly, regardless of whether it's a room or a user.
     */
    public void setAvatarOnImageView(String jid, ImageView icon, String name) {
        // Both caches are checked before the identifier kind, so an identifier seen before needs
        // no database read. A cached user URL goes straight to Glide, and a cached room privacy
        // picks the icon synchronously on the calling thread.
        if (userAvatarMemoryCache.containsKey(jid)) {
            fetchAndLoadAvatar(userAvatarMemoryCache.get(jid), icon);
        } else if (roomAvatarMemoryCache.containsKey(jid)) {
            final int iconId = roomAvatarMemoryCache.get(jid).equals("private") ? R.drawable.ic_private_home : R.drawable.ic_public_home;
            Bitmap avatar = BitmapFactoryInstrumentation.decodeResource(context.getResources(), iconId);
            icon.setImageBitmap(avatar);
        } else if (JIDUtils.isRoomJid(jid)) {
            // The room lookup runs on the IO scheduler and the bitmap is set on the main thread.
            // The bare identifier is cached so later calls hit the room cache, and a null room
            // sets a null bitmap, which clears the view.
            roomRepository.get(JIDUtils.bare(jid)).flatMap(new Func1<Room, Observable<Bitmap>>() {
                @Override
                public Observable<Bitmap> call(Room room) {
                    Bitmap avatar = null;
                    if (room != null) {
                        avatar = BitmapFactoryInstrumentation.decodeResource(context.getResources(), getIconForRoom(room));
                        roomAvatarMemoryCache.put(JIDUtils.bare(room.jid), room.privacy);
                    }
                    return Observable.just(avatar);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap avatar) {
                    icon.setImageBitmap(avatar);
                }
            }, new LogErrorAction(TAG, "Exception reading from the DB attempting to get a room by a jid"));
        } else if (JIDUtils.isUserJid(jid)) {
            getUserAvatar(jid, icon, name);
        }
    }

    /**
     * Blocks on the first emission of the user query. A missing user, a user without a photo URL
     * or a failed image load all yield null.
     */
    private Bitmap getUserAvatar(String Jid, boolean isWear) {
        Bitmap avatar = null;
        User user = userRepository.getUserInfo(Jid).toBlocking().first();
        if (user != null && user.photoUrl != null) {
            avatar = fetchAndCacheAvatar(user.photoUrl, isWear);
        }
        return avatar;
    }

    /**
     * Asynchronous counterpart used for views: the query runs on the IO scheduler and the view is
     * updated on the main thread. A found user is cached and made visible, and shows the photo, or
     * a fixed drawable when the URL is null. An unknown user gets a letter tile built from the
     * supplied name, or from "?" when the name is null.
     */
    private void getUserAvatar(String Jid, final ImageView icon, final String name) {
        userRepository.getUserInfo(Jid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                if (user != null) {
                    icon.setVisibility(View.VISIBLE);
                    addToUserAvatarMemoryCache(user.jid, user.photoUrl);
                    String photoUrl = user.photoUrl;

                    if (null == photoUrl) {
                        //noavatar
                        Bitmap avatar = BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.ic_stat_renrivik);
                        icon.setImageBitmap(avatar);
                    } else {
                        fetchAndLoadAvatar(photoUrl, icon);
                    }

                } else {
                    // user not found
                    String displayNameForAvatarCreation = "?";
                    if (null != name) {
                        displayNameForAvatarCreation = name;
                    }
                    int tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
                    Bitmap letterTile = tileProvider.getLetterTile(displayNameForAvatarCreation, displayNameForAvatarCreation, tileSize, tileSize);
                    // The square tile is wrapped in a circular drawable, so it appears round like
                    // the circle-cropped photos.
                    RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), letterTile);
                    rounded.setCircular(true);
                    icon.setImageDrawable(rounded);
                }
            }
        }, new LogErrorAction(TAG, "Exception reading from the DB attempting to get a room by a jid"));
    }

    /**
     * Update the avatar memory cache used by the setAvatarOnImageView method
     */
    private void addToUserAvatarMemoryCache(String jid, String url) {
        // The concurrent map takes no null, so a user without a photo isn't cached.
        if (url != null) {
            userAvatarMemoryCache.put(jid, url);
        }
    }

    /**
     * Fetches the avatar bitmap synchronously; it is cropped to a circle unless it is for wear.
     */
    public Bitmap fetchAndCacheAvatar(String url, boolean isWear) {
        // Wear images use the wear background size and stay square. Phone images use the circle
        // diameter and get the circle transform.
        final int bitmapDimensions = isWear ? wearBackgroundImageSize : diameter;
        Bitmap bitmap = null;
        try {
            final BitmapRequestBuilder<String, Bitmap> request = Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .centerCrop();
            if (!isWear) {
                request.transform(new CircleTransform(context, url));
            }

            // get() blocks the calling thread until Glide finishes or fails. Any failure is logged
            // and leaves the result null.
            bitmap = request.into(bitmapDimensions, bitmapDimensions).get();
        } catch (Exception e) {
            Sawyer.e(TAG, e, "Failed to load image for avatar");
        }
        return bitmap;
    }

    /**
     * Loads the avatar via Glide into the given view, cropped to a circle.
     */
    public void fetchAndLoadAvatar(String url, final ImageView icon) {
        // Non-blocking: Glide shows the placeholder first, then the fitted, circle-cropped bitmap
        // once loaded. A new request into the same view replaces any earlier one bound to it.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.avatar_placehold)
                .fitCenter()
                .transform(new CircleTransform(context, url))
                .into(icon);
    }

    private Drawable getDrawableResourceByName(String drawableID) {
        final String packageName = context.getPackageName();
        final int resId = context.getResources().getIdentifier(drawableID, "drawable", packageName);

        // getIdentifier returns 0 for an unknown name; that case maps to null instead of a
        // drawable lookup with id 0.
        return resId == 0 ? null : context.getResources().getDrawable(resId);
    }
}
