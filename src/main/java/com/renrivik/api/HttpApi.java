/*
 * Wraps the app's HTTP access: it holds one OkHttp client plus a RenriVikClient built on it, and
 * sends room and user sync, file sharing, raw URL fetches and legacy v1 calls through them. The
 * API host comes from preferences at construction and later through setApiHost or setHost. Each
 * host change rebuilds the REST client in loadClient, which needs both a host and the
 * AuthenticationManager's token storage. Sync calls post JSON synchronously and turn HTTP and I/O
 * failures into a response object flagged as an error instead of throwing. Legacy v1 requests made
 * without a session token wait in apiV1RequestQueue until sendDelayedV1Requests replays them or
 * clearV1Requests drops them.
 */
package com.renrivik.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.renrivik.RenriVikApplication;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.beta.R;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.LogoutRequestedEvent;
import com.renrivik.http.AuthenticationInterceptor;
import com.renrivik.http.GzipRequestInterceptor;
import com.renrivik.http.RenriVikClient;
import com.renrivik.http.UpdatingCoralTokenStorage;
import com.renrivik.http.interceptor.HackyPrivateMessageResponseInterceptor;
import com.renrivik.http.model.FlagResponse;
import com.renrivik.http.model.RoomSyncRequest;
import com.renrivik.http.model.RoomSyncResponse;
import com.renrivik.http.model.SyncItem;
import com.renrivik.http.model.UserSyncRequest;
import com.renrivik.http.model.UserSyncResponse;
import com.renrivik.http.model.auth.OauthRefreshRequest;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.http.model.auth.TokenCreationResponse;
import com.renrivik.http.service.ApiV1Service;
import com.renrivik.http.service.EmoticonService;
import com.renrivik.http.service.FileService;
import com.renrivik.http.service.FlagService;
import com.renrivik.http.service.GroupService;
import com.renrivik.http.service.ReadStateService;
import com.renrivik.http.service.RoomService;
import com.renrivik.http.service.SmartAuthService;
import com.renrivik.http.service.UserService;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.model.AuthToken;
import com.renrivik.model.ChatHost;
import com.renrivik.model.CoralApiError;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.User;
import com.renrivik.net.OKHttpClientManager;
import com.renrivik.net.ProgressStreamRequestBody;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.SessionManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.FileInfo;
import com.renrivik.util.JIDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import retrofit.mime.TypedInput;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HttpApi {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
    private static final String TAG = "HttpApi";
    private static final String URL_ROOM_SYNC = "v2/sync/rooms";
    private static final String URL_USER_SYNC = "v2/sync/users";
    /**
     * The %d slot takes the room id, so a room with id 42 gives "v2/room/42/share/file".
     */
    private static final String URL_SHARE_FILE_TO_ROOM = "v2/room/%d/share/file";
    /**
     * The %s slot takes the user's id as a string; shareFile picks this form only when the target
     * is a User.
     */
    private static final String URL_SHARE_FILE_TO_1ON1 = "v2/user/%s/share/file";


    /**
     * The bare authority with no scheme; getBaseUri and getBaseUriForUpload put a scheme in front
     * of it, and null means no API call can be built yet.
     */
    protected String host;
    /**
     * REST client rebuilt on every host change; it is null until loadClient has both a host and
     * token storage, and the service accessors below need it non-null.
     */
    RenriVikClient httpClient;
    AuthenticationManager authManager;
    /**
     * Shared by the sync, upload, raw URL and initial-auth calls and handed to every
     * RenriVikClient built here, so swapping it in setApiHost changes all of them at once.
     */
    private OkHttpClient client = OKHttpClientManager.getOKHttpClient();
    /**
     * Read only by getBaseUri; loadClient and getBaseUriForUpload always use https whatever this
     * holds.
     */
    private boolean useHttps = true;
    private final Scopes scopes;
    /**
     * Each entry holds two keys: "func" (String) and "args" (Map of String to String), in the same
     * shape that sendDelayedV1Requests casts them back to.
     */
    List<Map<String, Object>> apiV1RequestQueue = new ArrayList<>();

    private final RenriVikApplication app;
    private final RenriVikPrefs prefs;

    public HttpApi(RenriVikPrefs prefs, SessionManager sessionManager, RenriVikApplication app,
                   SimpleCrypto crypto, Scopes scopes){
        this.prefs = prefs;
        // The manager is built with this instance, and it must be assigned before updateClient
        // below, because loadClient reads its token storage.
        this.authManager = new AuthenticationManager(app, prefs, this, sessionManager, crypto);
        this.app = app;
        this.scopes = scopes;
        updateClient();
    }

    public AuthenticationManager getAuthManager() {
        return authManager;
    }

    public void refreshClient() {
        updateClient();
    }

    private void updateClient() {
        // Reloads the host from preferences every time, so a value set earlier through setHost is
        // replaced by the stored one.
        host = prefs.apiHost().get();
        loadClient();
    }

    public void useHttp() {
        useHttps = false;
    }

    public void useHttps() {
        useHttps = true;
    }

    public void setApiHost(final String apiHost) {
        // Override HTTPS Certificate validation in OkHttp and HttpUrlConnection
        if (!prefs.requireCertValidation().get()) {
            Sawyer.d(TAG, "Certs won't be validated!");
            // The client chosen here has none of the interceptors added earlier; setHost then runs
            // loadClient, which adds them again if this client has no interceptors.
            client = TerriblyInsecureTrustManager.createInsecureOkhttpClient();
            TerriblyInsecureTrustManager.nukeHttpsUrlConnection();
        } else {
            Sawyer.d(TAG, "Certs will be validated!");
            client = OKHttpClientManager.getOKHttpClient();
            TerriblyInsecureTrustManager.unNukeHttpsUrlConnection();
        }
        // After the client is chosen, so that its interceptors and the REST client use it.
        setHost(apiHost);
    }


    private void loadClient() {
        // Both parts are required: host for the base URL, and token storage for the
        // AuthenticationInterceptor and the RenriVikClient.
        if (host != null && authManager.getTokenStorage() != null) {
            Sawyer.d(TAG, "Loading new httpclient");
            setAuthOnHttpApiOkHttpClient();
            // The token storage is cast to UpdatingCoralTokenStorage, so loadClient requires the
            // AuthenticationManager to supply that type.
            httpClient = RenriVikClient.with(String.format(Locale.US, "https://%s", host),
                            (UpdatingCoralTokenStorage) authManager.getTokenStorage())
                    .client(client)
                    .logLevel(LogLevel.NONE)
                    .scopes(scopes)
                    .build();
        } else {
            // Dropping the old client stops the service accessors from sending requests to a host
            // or token that no longer applies.
            if (httpClient != null) {
                Sawyer.d(TAG, "Clearing interceptors & httpclient from HttpAPI, did not have auth token or host");
                httpClient = null;
            }
        }
    }

    private void setAuthOnHttpApiOkHttpClient() {
        // Interceptors are added only to a client that has none at all. A client with any
        // interceptor gets only its existing AuthenticationInterceptor updated, so adding them
        // twice on repeated host changes is avoided. OkHttp runs application interceptors in the
        // order added: authentication first, then HackyPrivateMessageResponseInterceptor, then
        // gzip.
        if (client.interceptors().isEmpty()) {
            //Add on the interceptor and summit
            client = client.newBuilder()
                    .addInterceptor(new AuthenticationInterceptor(authManager.getTokenStorage(),
                            String.format(Locale.US, "https://%s", host)))
                    .addInterceptor(HackyPrivateMessageResponseInterceptor.INSTANCE)
                    .addInterceptor(new GzipRequestInterceptor())
                    .build();
        } else {
            // Points the existing interceptor at the current token storage and host instead of
            // building a new client chain.
            for (Interceptor interceptor : client.interceptors()) {
                if (interceptor instanceof AuthenticationInterceptor) {
                    Sawyer.d(TAG, "updating AuthenticationInterceptor");
                    ((AuthenticationInterceptor) interceptor).update(authManager.getTokenStorage(),
                            String.format(Locale.US, "https://%s", host));
                }
            }
        }
    }

    public RoomSyncResponse syncRooms(boolean requireFullList, Map<String, String> knownRooms) {
        // getBaseUri throws IllegalStateException when the host or OAuth token is missing, so this
        // call is not turned into an error response.
        String url = getBaseUri().buildUpon()
                .appendEncodedPath(URL_ROOM_SYNC)
                .appendQueryParameter("expand", "changedRooms")
                .appendQueryParameter("fields", "xmpp_jid,id,is_guest_accessible,guest_access_url,photo_url,owner,is_archived,is_deleted,name,privacy,topic,version")
                .build()
                .toString();
        return syncRooms(url, requireFullList, knownRooms);
    }

    public RoomSyncResponse syncRooms(String url, boolean requireFullList,
                                      Map<String, String> knownRooms) {
        // Runs synchronously on the calling thread through client.execute, so it must not be
        // called on the Android main thread.
        RoomSyncRequest roomSyncRequest = new RoomSyncRequest(requireFullList, knownRooms);
        Gson gson = new Gson();
        String requestPayloadJson = gson.toJson(roomSyncRequest);

        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, requestPayloadJson);

        Request req = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // The body is written to a scratch buffer only to log the JSON. A failure while writing
        // returns an error response before any network call is made.
        Buffer buffer = new Buffer();
        try {
            req.body().writeTo(buffer);
        } catch (IOException e) {
            Sawyer.e(TAG, e, "Exception writing Room sync body");
            return getErrorRoomSyncResponse();
        }
        Sawyer.d(TAG, "Sync Rooms Request: %s", buffer.readUtf8());

        Call call = client.newCall(req);
        RoomSyncResponse errorResponse;
        try {
            Response resp = call.execute();
            String responseJson = resp.body().string();
            Sawyer.d(TAG, "Sync Rooms Response: %s", responseJson);
            Sawyer.d(TAG, "Sync Rooms Response Code: %s", resp.code());

            // Any code from 200 to 207 counts as success; anything else, such as 304 or 401, goes
            // to mapErrorToSyncItem.
            if (isSyncResponseSuccessful(resp.code())) {
                RoomSyncResponse roomSyncResponse = gson.fromJson(responseJson, RoomSyncResponse.class);
                // Gson returns null for an empty body, which a 204 reply typically has, so it
                // becomes an empty success with no changed rooms rather than a null result.
                if (roomSyncResponse == null) {
                    roomSyncResponse = new RoomSyncResponse();
                    roomSyncResponse.changedRooms = new ArrayList<>();
                }
                roomSyncResponse.responseCode = resp.code();
                return roomSyncResponse;
            }

            errorResponse = new RoomSyncResponse();
            mapErrorToSyncItem(resp, responseJson, errorResponse, gson);
        } catch (IOException e) {
            Sawyer.e(TAG, e, "IO Exception calling User Sync");
            errorResponse = getErrorRoomSyncResponse();
        }
        return errorResponse;
    }

    private RoomSyncResponse getErrorRoomSyncResponse() {
        RoomSyncResponse errorResponse = new RoomSyncResponse();
        errorResponse.error = true;
        return errorResponse;
    }

    /**
     * Shared by room and user sync through their common SyncItem type. It always sets error and
     * responseCode, and it fills message and type only when the body parses as a CoralApiError.
     */
    private void mapErrorToSyncItem(Response resp, String responseJson, SyncItem errorResponse, Gson gson) {
        try {
            CoralApiError coralApiError = gson.fromJson(responseJson, CoralApiError.class);
            errorResponse.responseMessage = coralApiError.getMessage();
            errorResponse.responseType = coralApiError.getErrorType();
        } catch (Exception e) {
            Sawyer.e(TAG, "IllegalStateException trying to convert deserialize JSON");
            // not a coral API error
        }
        errorResponse.error = true;
        errorResponse.responseCode = resp.code();
    }

    public UserSyncResponse syncUsers(boolean requireFullList, Map<String, String> knownUsers) {
        String url = getBaseUri().buildUpon()
                .appendEncodedPath(URL_USER_SYNC)
                .appendQueryParameter("expand", "changedUsers")
                .appendQueryParameter("fields", "xmpp_jid,id,email,photo_url,is_archived,is_deleted,name,mention_name,title,timezone,version")
                .build()
                .toString();
        return syncUsers(url, requireFullList, knownUsers);
    }

    /**
     * Same flow as the room sync: log the request body, execute it synchronously, treat 200 to 207
     * as success, and turn other codes or IOExceptions into a UserSyncResponse with error set.
     */
    public UserSyncResponse syncUsers(String url, boolean requireFullList, Map<String, String> knownUsers) {
        UserSyncRequest userSyncRequest = new UserSyncRequest(requireFullList, knownUsers);
        Gson gson = new Gson();
        String requestPayloadJson = gson.toJson(userSyncRequest);

        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, requestPayloadJson);

        Request req = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Buffer buffer = new Buffer();
        try {
            req.body().writeTo(buffer);
        } catch (IOException e) {
            Sawyer.e(TAG, e, "Exception writing User sync body");
            return getErrorUserSyncResponse();
        }
        Sawyer.d(TAG, "Sync Users Request: %s", buffer.readUtf8());

        Call call = client.newCall(req);
        UserSyncResponse errorResponse;
        try {
            Response resp = call.execute();
            String responseJson = resp.body().string();
            Sawyer.d(TAG, "Sync Users Response: %s", responseJson);
            Sawyer.d(TAG, "Sync Users Response Code: %s", resp.code());

            if (isSyncResponseSuccessful(resp.code())) {
                UserSyncResponse userSyncResponse = gson.fromJson(responseJson, UserSyncResponse.class);
                // An empty success body parses to null and is replaced by an empty changedUsers
                // list, so callers always get a non-null list on success.
                if (userSyncResponse == null) {
                    userSyncResponse = new UserSyncResponse();
                    userSyncResponse.changedUsers = new ArrayList<>();
                }
                userSyncResponse.responseCode = resp.code();
                return userSyncResponse;
            }

            errorResponse = new UserSyncResponse();
            mapErrorToSyncItem(resp, responseJson, errorResponse, gson);
        } catch (IOException e) {
            Sawyer.e(TAG, e, "IO Exception calling User Sync");
            errorResponse = getErrorUserSyncResponse();
        }
        return errorResponse;
    }

    /**
     * The flag request runs on an I/O thread, and both the result and any error are delivered on
     * the main thread to the given actions.
     */
    public void checkForFlag(Action1<FlagResponse> flagResponseAction, Action1<Throwable> errorAction) {
        flags()
                .get()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(flagResponseAction, errorAction);
    }

    private UserSyncResponse getErrorUserSyncResponse() {
        UserSyncResponse errorResponse = new UserSyncResponse();
        errorResponse.error = true;
        return errorResponse;
    }

    /**
     * Both checks throw instead of returning a partial URI, so sync callers fail fast when they
     * run before login has set up the host and token.
     */
    private Uri getBaseUri() {
        if (host == null) {
            throw new IllegalStateException("API call request before host has been determined.");
        }
        if (authManager.getOAuthToken() == null) {
            throw new IllegalStateException("API call requested before OAuth token determined.");
        }

        // The scheme follows useHttps, and the OAuth token goes in as a query parameter, so every
        // sync URL built from here carries the token.
        return new Uri.Builder()
                .scheme(useHttps ? "https" : "http")
                .encodedAuthority(host)
                .appendQueryParameter("auth_token", authManager.getOAuthToken()) // This should probably be set by interceptor.
                .build();
    }

    /**
     * The accessors from here on assume loadClient has built httpClient; while it is null, calling
     * any of them throws a NullPointerException.
     */
    public RoomService rooms() {
        return httpClient.rooms();
    }

    public UserService users() {
        return httpClient.users();
    }

    public FlagService flags() {
        return httpClient.flags();
    }

    public GroupService group() {
        return httpClient.group();
    }

    public EmoticonService emoticons() {
        return httpClient.emoticons();
    }

    public ReadStateService readStateService() {
        return httpClient.readState();
    }

    public ApiV1Service v1Api() {
        return httpClient.v1Api();
    }

    public SmartAuthService auth() {
        return httpClient.auth();
    }

    public FileService files() {
        return httpClient.files();
    }

    /**
     * Package-private; unlike setApiHost it keeps the current OkHttp client and only rebuilds the
     * REST client and interceptors for the new host.
     */
    void setHost(String newHost) {
        this.host = newHost;
        loadClient();
    }

    public UploadState shareFile(Context context, Object tag, ChatHost entity, String fileComment, FileInfo fileInfo, HttpProgressApiCallback callback) {
        String API_ENDPOINT;
        if (entity instanceof User) {
            API_ENDPOINT = String.format(URL_SHARE_FILE_TO_1ON1, entity.id);
        } else {
            API_ENDPOINT = String.format(URL_SHARE_FILE_TO_ROOM, entity.id);
        }

        // Uses the upload base URI, which carries no auth_token query parameter, so this request
        // depends on the client's interceptors for authentication.
        String url = getBaseUriForUpload().buildUpon()
                .appendEncodedPath(API_ENDPOINT)
                .build().toString();
        ContentResolver cR = context.getContentResolver();
        MediaType mediaType;

        // If resolving or parsing the content type throws, for example when the resolver has no
        // type, the file part is labelled application/unknown.
        try {
            mediaType = MediaType.parse(cR.getType(fileInfo.getUri()));
        } catch (Exception e1) {
            mediaType = MediaType.parse("application/unknown");
        }

        // Becomes the JSON metadata part, for example {"message":"hi"} for the comment "hi".
        Map<String, String> ol = new HashMap<>();
        ol.put("message", fileComment);

        UploadState uploadState;
        try {

            InputStream is = context.getContentResolver().openInputStream(fileInfo.getUri());

            MultipartBody.Builder requestBody = new MultipartBody.Builder()
                    .setType(MediaType.parse("multipart/related"));

            // Two parts in order: JSON metadata, then the file streamed from the content resolver.
            // ProgressStreamRequestBody gets the declared size so it can report a percentage
            // through the callback.
            requestBody.addPart(Headers.of("Content-Disposition", "attachment; name=\"metadata\""),
                    RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(ol)))
                    .addPart(Headers.of("Content-Disposition", String.format("attachment; name=\"file\"; filename=\"%s\"", fileInfo.getName())),
                            new ProgressStreamRequestBody(mediaType, fileInfo.getSize(), is) {
                                @Override
                                protected void onProgressUpdate(int progressPercent) {
                                    callback.onProgress(progressPercent);
                                }
                            });

            Request req = new Request.Builder()
                    .tag(tag)
                    .url(url)
                    .post(requestBody.build())
                    .build();


            Call call = client.newCall(req);

            // Executed synchronously, so the caller's thread blocks until the upload finishes,
            // fails or is cancelled.
            Response resp = call.execute();

            if (resp.code() >= 200 && resp.code() < 300) {
                uploadState = UploadState.COMPLETE;
                // The body is closed only on success; the failure path below reads it into the
                // exception message instead.
                resp.body().close();
            } else {
                uploadState = UploadState.FAILED;
            }
            if (uploadState == UploadState.FAILED) {
                UnexpectedResponseException ex = new UnexpectedResponseException(resp.code(), resp.body().string());
                Sawyer.wtf(TAG, ex, " Unexpected error in HttpApi");
            }

        } catch (SocketException e) {
            uploadState = UploadState.CANCELLED;
        } catch (Exception e) {
            // Only an exception whose message is exactly "Canceled" maps to CANCELLED; any other
            // exception is logged and reported as FAILED.
            if ("Canceled".equals(e.getMessage())) {
                uploadState = UploadState.CANCELLED;
            } else {
                Sawyer.e(TAG, e, "Failed to share file");
                uploadState = UploadState.FAILED;
            }
        }
        return uploadState;
    }


    /**
     * Always https, and unlike getBaseUri it does not check that host or token are set.
     */
    private Uri getBaseUriForUpload() {
        return new Uri.Builder()
                .scheme("https")
                .encodedAuthority(host)
                .build();
    }

    /**
     * Checks both queued and running calls, so it covers enqueued calls and synchronous ones such
     * as shareFile's execute. It compares with equals on the request tag, and each match is
     * cancelled.
     */
    public void cancelCall(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(tag)) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag().equals(tag)) {
                call.cancel();
            }
        }
    }

    /**
     * Returns null when the request fails with an IOException. A non-null Response is handed to
     * the caller, who must close it.
     */
    public Response executeRequestForURL(String renderUrl) {
        Response res = null;
        try {
            res = client
                    .newCall(new Request.Builder().url(renderUrl)
                    .build()).execute();
        } catch (IOException e) {
            Sawyer.e(TAG, e, "IOException Making Request for render url: %s", renderUrl);
        }
        return res;
    }

    /**
     * Builds a one-off RenriVikClient against the given endpoint with the temporary token storage,
     * leaving the httpClient field and the current host untouched. The grant request is also built
     * from that temporary storage.
     */
    public Observable<TokenCreationResponse> getInitalAuth(UpdatingCoralTokenStorage tempStorage, String apiEndpoint) {
        RenriVikClient okHttpClient = RenriVikClient.with(String.format(Locale.US, "https://%s", apiEndpoint), tempStorage)
                .client(client)
                .logLevel(LogLevel.NONE)
                .scopes(scopes)
                .build();

        OauthRefreshRequest request = OauthRefreshRequest.getAuthorizationGrantRequest(tempStorage, scopes);
        return okHttpClient.auth().getOAuthTokenWithRefreshTokenAsync(request);
    }

    public boolean logoutIfTokenInvalid(Throwable throwable, boolean shouldPopDialog) {
        boolean isTokenExpired = false;
        // Only CLOUD and SERVER_OAUTH sessions are checked; for any other session type this
        // returns false without inspecting the throwable.
        if (authManager.getSessionType() == RenriVikSession.SessionType.CLOUD || authManager.getSessionType() == RenriVikSession.SessionType.SERVER_OAUTH) {
            isTokenExpired = throwable instanceof RenriVikClient.TokenExpiredException;
            // Posts a logout event carrying the OAuth error message and BAD_CREDENTIALS. The
            // boolean return tells the caller whether logout was requested.
            if (isTokenExpired) {
                new LogoutRequestedEvent(app.getString(R.string.oauth_token_error_message),
                    DisconnectedEvent.DisconnectType.BAD_CREDENTIALS, null, shouldPopDialog).post();
            }
        }
        return isTokenExpired;
    }

    public static boolean isSyncResponseSuccessful(int responseCode) {
        // Equivalent to 200 to 207 inclusive, listed in no particular order; 208 or any 3xx, 4xx
        // or 5xx returns false.
        return responseCode == 200
                || responseCode == 204
                || responseCode == 206
                || responseCode == 201
                || responseCode == 202
                || responseCode == 207
                || responseCode == 203
                || responseCode == 205;

    }

    public void clearV1Requests() {
        apiV1RequestQueue.clear();
    }

    public void sendDelayedV1Requests() {
        // Each replay goes back through makeV1Request, so it picks up the current session token.
        // Subscribing without handlers means results are ignored, and errors are already turned
        // into empty streams there.
        for (Map<String, Object> reqData : apiV1RequestQueue) {
            makeV1Request((String) reqData.get("func"), (Map<String, String>) reqData.get("args"))
                .subscribeOn(Schedulers.io())
                .subscribe();
        }
        // The queue is emptied only after every stored request has been resubscribed.
        clearV1Requests();
    }

    public Observable<LegacyPreferences> getV1Preferences() {
        return makeV1Request("get_preferences", new HashMap<String, String>())
            .flatMap(response -> {
                // Starts empty so a body that cannot be read emits nothing, and switchIfEmpty
                // turns that into INVALID.
                Observable<LegacyPreferences> result = Observable.empty();
                try {
                    String jsonResp = readTypedInput(response.getBody());
                    Gson gson = new Gson();
                    result = Observable.just(gson.fromJson(jsonResp, LegacyPreferences.class));
                } catch (IOException e) {
                    Sawyer.e(TAG, e, "Error converting notification prefs");
                }
                return result;
            })
            .switchIfEmpty(Observable.just(LegacyPreferences.INVALID));
    }

    public void savePushNotificationPrefs(Map<String, String> args) {
        makeV1Request("set_push_notif_prefs", args)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();
    }

    public void savePreferences(Map<String, String> args) {
        makeV1Request("save_preferences", args)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe();
    }

    /**
     * Intercepts API requests and Queues them up if we do not have an auth token.
     *
     * @param func v1 API function name
     * @param args arument hash map
     * @return Observable@lt;retrofit.client.Response>
     */
    private Observable<retrofit.client.Response> makeV1Request(String func, Map<String, String> args) {
        // Nothing is sent until a caller subscribes to the returned Observable; the queued branch
        // completes at once with no items.
        Observable<retrofit.client.Response> result;
        AuthToken tokenData = null;
        if (app.getCurrentSession() != null) {
            tokenData = app.getCurrentSession().authToken;
        }
        if (tokenData != null) {
            // The caller's map is changed in place: it gains token and, when a user is signed in,
            // user_id and group_id taken from the user's JID.
            args.put("token", tokenData.token);
            Sawyer.i(TAG, "Making API request: %s", func);

            if (app.getCurrentSession() != null && app.getCurrentSession().user != null) {
                args.put("user_id", String.valueOf(JIDUtils.getJidUserId(app.getCurrentSession().user.jid)));
                args.put("group_id", JIDUtils.getJidGroupId(app.getCurrentSession().user.jid));
            }

            // args carry the auth token, so they are kept out of the log
            result = v1Api().v1apiCall(func, args)
                .doOnNext(response -> {
                    Sawyer.d(TAG, "Successfuly sent func:%s", func);
                    Sawyer.d(TAG, "Response was: %s", response.getStatus());
                })
                .onErrorResumeNext(throwable -> {
                    Sawyer.e(TAG, "Failed to make v1 request func: %s", func);
                    return Observable.empty();
                });
        } else {
            final Map<String, Object> apiRequestData = new HashMap<>();
            apiRequestData.put("func", func);
            apiRequestData.put("args", args);
            // The same args map is stored, so later changes made by the caller to it also change
            // the queued request.
            apiV1RequestQueue.add(apiRequestData);
            result = Observable.empty();
        }
        return result;
    }

    private String readTypedInput(TypedInput input) throws IOException {
        // The buffer is sized from the declared length, so the body must report its length
        // correctly. The loop keeps reading until read returns 0 or -1.
        byte[] buf = new byte[(int) input.length()];
        InputStream is = input.in();
        int ttlRead = 0;
        int read;
        while ((read = is.read(buf, ttlRead, buf.length - ttlRead)) > 0) {
            ttlRead += read;
        }
        // Decodes the whole buffer as UTF-8, not just the ttlRead bytes actually filled.
        return new String(buf, 0, buf.length, "UTF-8");
    }

    public interface HttpProgressApiCallback {
        /**
         * Receives the percentage computed by ProgressStreamRequestBody; called from the thread
         * doing the upload.
         */
        void onProgress(int progress);
    }

    private class UnexpectedResponseException extends Exception {
        UnexpectedResponseException(int code, String body) {
            // Formats the message as code and body, for example "500 - oops", so the Sawyer.wtf
            // log in shareFile shows both.
            super(String.format("%d - %s", code, body));
        }
    }
}
