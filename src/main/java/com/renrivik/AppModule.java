/*
 * Supplies the app's shared objects for dependency injection: each provide method builds or looks
 * up one object, and a matching Factory class calls it with arguments taken from Providers. The
 * RenriVikApplication passed to the constructor is the root: it is returned as the Context, and
 * the Android system services, SQLite helper, prefs and image cache are derived from that Context.
 * Several methods chain: the SQLite helper feeds Hipstor, which feeds the message repository; the
 * prefs and OkHttpClient feed the AuthClient, whose service feeds the SAML client. Some methods
 * only return their argument under an interface type.
 */
package com.renrivik;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.atlassian.android.core.analytics.AtlassianAnalyticsProvider;
import com.google.gson.Gson;
import com.renrivik.analytics.RenriVikAnalyticsContext;
import com.renrivik.analytics.RenriVikAnalyticsEventFactory;
import com.renrivik.api.HttpApi;
import com.renrivik.client.FeaturesClient;
import com.renrivik.client.SamlClient;
import com.renrivik.data.BinaryDownloader;
import com.renrivik.data.Cache;
import com.renrivik.data.EmoticonDrawableLoader;
import com.renrivik.data.ImageMemoryCache;
import com.renrivik.hipstor.RenriVikOpenHelper;
import com.renrivik.hipstor.Hipstor;
import com.renrivik.http.AuthClient;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.http.service.AuthMechanismsService;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.net.BitmapDownloader;
import com.renrivik.net.GlideBitmapDownloader;
import com.renrivik.net.OkHttpBinaryDownloader;
import com.renrivik.permissions.PermissionRequestManager;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.render.Async;
import com.renrivik.render.CacheImageProvider;
import com.renrivik.render.NetworkedImageProvider;
import com.renrivik.render.ScumbagifyMatcher;
import com.renrivik.render.Sync;
import com.renrivik.renderEngine.ImageProvider;
import com.renrivik.renderEngine.matchers.CodeMatcher;
import com.renrivik.renderEngine.matchers.EmoticonMatcher;
import com.renrivik.renderEngine.matchers.HexColorMatcher;
import com.renrivik.renderEngine.matchers.QuoteMatcher;
import com.renrivik.renderEngine.matchers.SpanMatcher;
import com.renrivik.repositories.HipstorMessageRepository;
import com.renrivik.repositories.MessageRepository;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.GlideUtils;
import com.renrivik.view.message.MessageListViewFactory;
import com.renrivik.view.message.MessageListViewFactoryImpl;
import com.renrivik.xmpp.gateways.ChatStateGateway;
import com.renrivik.xmpp.gateways.MessageGateway;
import com.renrivik.xmpp.gateways.PacketGateway;
import com.renrivik.xmpp.gateways.PresenceGateway;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.converter.GsonConverter;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppModule {
    /**
     * Held for the module's lifetime; provideContext and provideApp both hand back this same
     * object, so every Context-based provider here works on the application context rather than an
     * activity.
     */
    private final RenriVikApplication app;

    public AppModule(RenriVikApplication app) {
        this.app = app;
    }

    @SuppressWarnings("unused")
    Context provideContext() {
        return app;
    }

    /**
     * Each system-service provider casts getSystemService's result to the type matching its
     * service constant; a mismatched constant would fail with ClassCastException when the object
     * is injected, and a null result is rejected by the Factory's null check.
     */
    @SuppressWarnings("unused")
    TelephonyManager provideTelephonyManager(Context ctx) {
        return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressWarnings("unused")
    ConnectivityManager provideConnectivityManager(Context ctx) {
        return (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @SuppressWarnings("unused")
    NotificationManager provideNotificationManager(Context ctx) {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @SuppressWarnings("unused")
    InputMethodManager provideInputMethodManager(Context ctx) {
        return (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @SuppressWarnings("unused")
    SensorManager provideSensorService(Context ctx) {
        return (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
    }

    @SuppressWarnings("unused")
    WindowManager provideWindowManager(Context ctx) {
        return (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    }

    @SuppressWarnings("unused")
    ClipboardManager provideClipboardManager(Context ctx) {
        return (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @SuppressWarnings("unused")
    AccountManager provideAccountManager(Context ctx) {
        return (AccountManager) ctx.getSystemService(Context.ACCOUNT_SERVICE);
    }

    @SuppressWarnings("unused")
    AudioManager provideAudioManager(Context ctx) {
        return (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    @SuppressWarnings("unused")
    RenriVikApplication provideApp() {
        return app;
    }

    @SuppressWarnings("unused")
    GsonConverter provideGsonConverter(Gson gson) {
        return new GsonConverter(gson);
    }

    @SuppressWarnings("unused")
    SQLiteOpenHelper provideSqliteOpenHelper(Context context) {
        return new RenriVikOpenHelper(context);
    }

    @SuppressWarnings("unused")
    Hipstor provideHipstor(SQLiteOpenHelper openHelper) {
        // Logging is switched off right after construction, before the instance is returned to any
        // caller.
        Hipstor hipstor = new Hipstor(openHelper);
        hipstor.setLogging(false);

        return hipstor;
    }

    @SuppressWarnings("unused")
    MessageRepository provideMessageRepository(Hipstor hipstor) {
        // The repository wraps whichever Hipstor is passed in, so it works on the database opened
        // by the SQLite helper above.
        return new HipstorMessageRepository(hipstor);
    }

    @SuppressWarnings("unused")
    OkHttpClient provideOkClient() {
        // A fresh client is copied through newBuilder with 30-second connect and read timeouts,
        // while the write timeout keeps the library default; for example, a server that accepts
        // the connection but sends nothing for 30 seconds makes the read fail.
        OkHttpClient result = new OkHttpClient();

        return result.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @SuppressWarnings("unused")
    BinaryDownloader provideBinaryDownloader(OkHttpClient defaultClient, Context context) {

        OkHttpClient okHttpClient;

        // The cert-validation preference is read only once, when the downloader is built, through
        // a new RenriVikPrefs made here rather than an injected one; changing the preference later
        // does not affect a downloader already handed out.
        boolean validateCert = providePrefs(context).requireCertValidation().get();
        // True keeps the injected client with its 30-second timeouts; false builds a separate
        // client through TerriblyInsecureTrustManager instead.
        if (validateCert) {
            // Use default
            okHttpClient = defaultClient;
        } else {
            // Create insecure client
            okHttpClient = TerriblyInsecureTrustManager.createInsecureOkhttpClient();
        }

        return new OkHttpBinaryDownloader(okHttpClient);
    }

    @SuppressWarnings("unused")
    EmoticonMatcher.EmoticonProvider provideEmoticonProvider(EmoticonDrawableLoader emoticonDrawableLoader) {
        // The loader is returned as is under the EmoticonProvider interface, so both the emoticon
        // and the scumbagify matchers below receive it.
        return emoticonDrawableLoader;
    }

    @SuppressWarnings("unused")
    GlideUtils provideGlideUtils(
            HttpApi api
    ) {
        return new GlideUtils(api);
    }

    @SuppressWarnings("unused")
    BitmapDownloader provideBitmapDownloader(Context context, GlideUtils glideUtils) {
        return new GlideBitmapDownloader(context, glideUtils);
    }

    @SuppressWarnings("unused")
    AtlassianAnalyticsProvider<RenriVikAnalyticsContext, RenriVikAnalyticsEventFactory> provideAnalyticsProvider(RenriVikAnalyticsEventFactory factory) {
        // Wraps the injected event factory; the type parameters tie the analytics provider to the
        // app's analytics context and event factory types.
        return new AtlassianAnalyticsProvider<>(factory);
    }

    /**
     * Each call makes a new RenriVikPrefs over the given Context; provideBinaryDownloader calls
     * this method directly as well.
     */
    RenriVikPrefs providePrefs(Context context) {
        return new RenriVikPrefs(context);
    }

    AuthenticationManager provideAuthManager(HttpApi api) {
        // Builds nothing itself: it returns the manager owned by the HttpApi, so authentication
        // state is whatever that api holds.
        return api.getAuthManager();
    }

    /**
     * The Sync and Async qualifiers keep these two ImageProvider bindings apart; the sync one gets
     * only the context and memory cache, while the async one also gets a BitmapDownloader, and
     * both take the Cache.Memory binding declared below.
     */
    @Sync @SuppressWarnings("unused")
    ImageProvider provideSyncImageProvider(Context context, Cache.Memory<String, Drawable> memoryCache) {
        return new CacheImageProvider(context, memoryCache);
    }


    @Async @SuppressWarnings("unused")
    ImageProvider provideAsyncImageProvider(Context context, Cache.Memory<String,Drawable> memoryCache, BitmapDownloader bitmapDownloader) {
        return new NetworkedImageProvider(context, memoryCache, bitmapDownloader);
    }

    @SuppressWarnings("unused")
    Cache.Memory<String, Drawable> provideImageMemoryCache(Context context) {
        // ImageMemoryCache receives the ActivityManager looked up from the context rather than the
        // context itself.
        return new ImageMemoryCache((ActivityManager)(context.getSystemService(Context.ACTIVITY_SERVICE)));
    }

    MessageListViewFactory provideMessageViewFactory() {
        return new MessageListViewFactoryImpl();
    }

    /**
     * These three gateway providers each return their argument unchanged, exposing a concrete
     * gateway as a PacketGateway; all three share one return type with no qualifier.
     */
    @SuppressWarnings("unused")
    PacketGateway provideMessageGateway(MessageGateway gateway) {
        return gateway;
    }

    @SuppressWarnings("unused")
    PacketGateway provideChatStateGateway(ChatStateGateway gateway) {
        return gateway;
    }

    @SuppressWarnings("unused")
    PacketGateway providePresenceGateway(PresenceGateway gateway) {
        return gateway;
    }

    /**
     * The five SpanMatcher providers likewise share one return type with no qualifier; the
     * emoticon and scumbagify matchers both depend on the EmoticonProvider binding, while the
     * code, quote and hex-color matchers take no arguments.
     */
    @SuppressWarnings("unused")
    SpanMatcher provideEmoticonMatcher(EmoticonMatcher.EmoticonProvider emoticonProvider) {
        return new EmoticonMatcher(emoticonProvider);
    }

    @SuppressWarnings("unused")
    SpanMatcher provideCodeMatcher() {
        return new CodeMatcher();
    }

    @SuppressWarnings("unused")
    SpanMatcher provideScumbagifyMatcher(EmoticonMatcher.EmoticonProvider emoticonProvider) {
        return new ScumbagifyMatcher(emoticonProvider);
    }

    @SuppressWarnings("unused")
    SpanMatcher provideQuoteMatcher() {
        return new QuoteMatcher();
    }

    @SuppressWarnings("unused")
    SpanMatcher provideHexColorMatcher() {
        return new HexColorMatcher();
    }

    @SuppressWarnings("unused")
    Scopes provideScopes() {
        // Requests seven fixed scopes covering room and group admin, room management, sending
        // messages and viewing groups, messages and rooms; every consumer that injects Scopes gets
        // this set.
        return Scopes.with(
                Scopes.Scope.ADMIN_ROOM,
                Scopes.Scope.MANAGE_ROOMS,
                Scopes.Scope.ADMIN_GROUP,
                Scopes.Scope.SEND_MESSAGE,
                Scopes.Scope.VIEW_GROUP,
                Scopes.Scope.VIEW_MESSAGES,
                Scopes.Scope.VIEW_ROOM
        ).build();
    }

    PermissionRequestManager providePermissionRequestManager() {
        return new PermissionRequestManager();
    }

    AuthClient provideAuthClient(RenriVikPrefs prefs, OkHttpClient client) {
        // The API host is read from prefs when the client is built, so a later change to that
        // preference takes a new AuthClient; HTTP logging is off and the injected OkHttpClient is
        // reused, so its timeouts apply to auth calls too.
        return AuthClient.with(prefs.apiHost().get())
                .logLevel(LogLevel.NONE)
                .client(client)
                .build();
    }

    AuthMechanismsService provideAuthMechanismsService(AuthClient authClient) {
        return authClient.authMechanismsService();
    }

    SamlClient provideSamlClient(final AuthMechanismsService authMechanismsService) {
        // The SAML client is built on the service obtained from the AuthClient, so it talks to the
        // host chosen in provideAuthClient.
        return new SamlClient(authMechanismsService);
    }

    FeaturesClient provideFeaturesClient() {
        return new FeaturesClient();
    }

    /**
     * Two Scheduler providers with no qualifier: one gives RxJava's io pool for blocking work, the
     * other the Android main thread for UI work.
     */
    Scheduler provideIoScheduler() {
        return Schedulers.io();
    }

    Scheduler provideMainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
