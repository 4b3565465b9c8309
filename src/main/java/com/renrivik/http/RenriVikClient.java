/*
 * Assembles the main API client: one Retrofit adapter over an OkHttp client, shared by a set of
 * service wrappers. The constructor installs or updates the authentication, response and gzip
 * interceptors, configures Gson with a fixed date pattern and a metadata adapter, and maps
 * expired-token responses to TokenExpiredException. It builds the auth service first, because the
 * re-authenticating transforms used by the other services need it together with the token storage.
 * Which transform each service gets depends on whether the storage supports refresh.
 */
package com.renrivik.http;

import com.atlassian.android.core.logging.Sawyer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrivik.http.action.BackoffRetryFactory;
import com.renrivik.http.action.RetryWhenFactory;
import com.renrivik.http.interceptor.HackyPrivateMessageResponseInterceptor;
import com.renrivik.http.model.MessageMetaData;
import com.renrivik.http.model.adapter.MessageMetadataAdapter;
import com.renrivik.http.model.auth.OAuthError;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.http.service.ApiV1Service;
import com.renrivik.http.service.AuthService;
import com.renrivik.http.service.BackOffAndReAuthTransformGenerator;
import com.renrivik.http.service.EmoticonService;
import com.renrivik.http.service.FileService;
import com.renrivik.http.service.FlagService;
import com.renrivik.http.service.GroupService;
import com.renrivik.http.service.ReAuthTransformGenerator;
import com.renrivik.http.service.ReadStateService;
import com.renrivik.http.service.RoomService;
import com.renrivik.http.service.SmartApiV1Service;
import com.renrivik.http.service.SmartAuthService;
import com.renrivik.http.service.SmartEmoticonService;
import com.renrivik.http.service.SmartFileService;
import com.renrivik.http.service.SmartFlagService;
import com.renrivik.http.service.SmartGroupService;
import com.renrivik.http.service.SmartReadStateService;
import com.renrivik.http.service.SmartRoomService;
import com.renrivik.http.service.SmartUserService;
import com.renrivik.http.service.TransformGenerator;
import com.renrivik.http.service.UserService;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.http.util.logging.RetrofitLoggingUtility;
import com.jakewharton.retrofit.Ok3Client;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import rx.Observable;

public class RenriVikClient {
  private static final String TAG = RenriVikClient.class.getSimpleName();
  private static final Object LOCK = new Object();

  /**
   * Gson applies this pattern to every Date field; the fraction has six digits.
   */
  public final static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS";

  private final RoomService roomService;
  private final UserService userService;
  private final GroupService groupService;
  private final EmoticonService emoticonService;
  private final FileService fileService;
  private final SmartAuthService authService;
  private ApiV1Service apiV1Service;
  private final FlagService flagService;
  private final ReadStateService readStateService;
  private final CoralTokenStorage tokenStorage;

  /**
   * tokenStorage must not be null: it is passed to the interceptor and to supportsRefresh()
   * without a check.
   */
  private RenriVikClient(UpdatingCoralTokenStorage tokenStorage, String host, OkHttpClient httpClient, LogLevel
      logLevel, Scopes scopes, RetryWhenFactory retryFactory) {
    OkHttpClient okHttpClient = (httpClient != null) ? httpClient : new OkHttpClient();
    LogLevel LOG_LEVEL = (logLevel != null) ? logLevel : LogLevel.NONE;
    // Nulls are replaced with defaults, so the Builder fields other than host and tokenStorage are
    // optional.
    retryFactory = retryFactory != null ? retryFactory : new BackoffRetryFactory();

    Gson gson = new GsonBuilder()
        .setDateFormat(DATE_FORMAT)
        .registerTypeAdapter(MessageMetaData.class, new MessageMetadataAdapter())
        .create();
    // A client with no interceptors gets three added in this order: authentication,
    // private-message response, gzip. A client that already has interceptors gets none added. Only
    // its existing AuthenticationInterceptor instances are pointed at the new storage and host,
    // which lets one OkHttpClient be reused across RenriVikClient instances.
    if (okHttpClient.interceptors().isEmpty()) {
      // newBuilder() returns a new client, so the OkHttpClient passed in keeps its own interceptor
      // list.
      okHttpClient = okHttpClient.newBuilder().addInterceptor(new AuthenticationInterceptor(tokenStorage, host))
          .addInterceptor(HackyPrivateMessageResponseInterceptor.INSTANCE)
          .addInterceptor(new GzipRequestInterceptor())
          .build();
    } else {
      // Have to update the existing AuthenticationInterceptor
      for (Interceptor interceptor : okHttpClient.interceptors()) {
        if (interceptor instanceof AuthenticationInterceptor) {
          Sawyer.d(TAG, "updating AuthenticationInterceptor");
          interceptor = (AuthenticationInterceptor) interceptor;
          ((AuthenticationInterceptor) interceptor).update(tokenStorage, host);
        }
      }
    }

    // Unlike AuthClient, no scheme is added here, so host must already include one.
    RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder().setEndpoint(host);
    // Set the client and wrap it with newrelic
    Ok3Client client = new Ok3Client(okHttpClient);
    RestAdapter restAdapter = RetrofitInstrumentation.setClient(restAdapterBuilder, client)
        .setConverter(new GsonConverter(gson))
        .setLogLevel(RetrofitLoggingUtility.getLogLevel(LOG_LEVEL))
        .setErrorHandler(new RenriVikErrorHandler())
        .build();

    // The parameter was reassigned above, so it is copied into a final local that the anonymous
    // transformer can capture.
    final RetryWhenFactory finalRetryFactory = retryFactory;
    // A plain backoff retry transform. create() runs each time the transformer is applied, so each
    // composed Observable gets its own retry handler.
    final TransformGenerator DEFAULT_TRANSFORM = new TransformGenerator() {
      @Override
      public <T> Observable.Transformer<T, T> getTransform() {
        return new Observable.Transformer<T, T>() {
          @Override
          public Observable<T> call(Observable<T> tObservable) {
            return tObservable
                .retryWhen(finalRetryFactory.create());
          }
        };
      }
    };

    // The auth service uses only the plain retry transform. It is built before the other services
    // because the re-auth generators below take it as an argument.
    authService = SmartAuthService.from(restAdapter.create(AuthService.class), DEFAULT_TRANSFORM, tokenStorage,
            scopes);

    TransformGenerator generator;
    // With refreshable storage, these services retry with backoff and re-authenticate through
    // authService; otherwise they get only the plain backoff retry.
    if (tokenStorage.supportsRefresh()) {
      generator = new BackOffAndReAuthTransformGenerator(tokenStorage, authService, retryFactory);
    } else {
      generator = DEFAULT_TRANSFORM;
    }

    roomService = SmartRoomService.from(restAdapter.create(RoomService.class), generator);
    userService = SmartUserService.from(restAdapter.create(UserService.class), generator);
    groupService = SmartGroupService.from(restAdapter.create(GroupService.class), generator);
    emoticonService = SmartEmoticonService.from(restAdapter.create(EmoticonService.class), generator);
    fileService = SmartFileService.from(restAdapter.create(FileService.class), generator);
    // The v1 service always uses the plain transform, even when refresh is supported.
    apiV1Service = SmartApiV1Service.from(restAdapter.create(ApiV1Service.class), DEFAULT_TRANSFORM);
    flagService = SmartFlagService.from(restAdapter.create(FlagService.class), generator);
    ReadStateService baseReadStateService = restAdapter.create(ReadStateService.class);
    // Read-state calls get re-authentication without backoff retry; when refresh is unsupported,
    // SmartReadStateService.from receives null.
    TransformGenerator onlyAuthRetryTransformGenerator = null;
    if (tokenStorage.supportsRefresh()) {
      onlyAuthRetryTransformGenerator = new ReAuthTransformGenerator(tokenStorage, authService);
    }
    readStateService = SmartReadStateService.from(baseReadStateService, onlyAuthRetryTransformGenerator);
    this.tokenStorage = tokenStorage;
  }

  public static Builder with(String hostname, UpdatingCoralTokenStorage tokenStorage) {
    return new Builder().host(hostname).tokenStorage(tokenStorage);
  }

  public RoomService rooms() {
    return roomService;
  }

  public UserService users() {
    return userService;
  }

  public EmoticonService emoticons() {
    return emoticonService;
  }

  public GroupService group() {
    return groupService;
  }

  public ReadStateService readState() {
    return readStateService;
  }

  public SmartAuthService auth() {
    return authService;
  }

  public FileService files() {
    return fileService;
  }

  public ApiV1Service v1Api() {
    return apiV1Service;
  }

  public FlagService flags() {
    return flagService;
  }

  /**
   * Signals that the server rejected the current token. getCause returns the wrapped
   * RetrofitError, or null when the exception is built with no cause.
   */
  public static class TokenExpiredException extends RuntimeException {
    private final RetrofitError cause;

    public TokenExpiredException() {
      this.cause = null;
    }

    public TokenExpiredException(RetrofitError cause) {
      super(cause);
      this.cause = cause;
    }

    @Override
    public RetrofitError getCause() {
      return cause;
    }
  }

  /**
   * Only errors that carry a response and are not network failures are inspected. Examples: status
   * 401 gives TokenExpiredException; status 400 whose body parses to an OAuthError with error
   * "invalid_grant" gives TokenExpiredException; status 500 or any network error returns the
   * original RetrofitError.
   */
  private static class RenriVikErrorHandler implements ErrorHandler {
    @Override
    public Throwable handleError(RetrofitError e) {
      Throwable result = e;
      Response response = e.getResponse();
      if (response != null && e.getKind() != RetrofitError.Kind.NETWORK) {
        if (response.getStatus() == 401) {
          result = new TokenExpiredException(e);
        } else if (response.getStatus() == 400) {
          // If the body cannot be read as an OAuthError, the catch below logs it and result stays
          // the original error.
          try {
            OAuthError error = (OAuthError) e.getBodyAs(OAuthError.class);
            if (error != null && "invalid_grant".equals(error.error)) {
              result = new TokenExpiredException(e);
            }
          } catch (Throwable ex) {
            // This means we don't know what the error was
            Sawyer.e(TAG, "Was unable to parse error!");
          }
        }
      }
      return result;
    }
  }

  /**
   * with() fills host and tokenStorage. build() passes every field, null ones included, to the
   * constructor, which supplies defaults for client, log level and retry factory. scopes goes to
   * SmartAuthService as given.
   */
  public static class Builder {
    private String host;
    private UpdatingCoralTokenStorage tokenStorage;
    private OkHttpClient client;
    private LogLevel logLevel;
    private RetryWhenFactory retryFactory;
    private Scopes scopes;

    public Builder tokenStorage(UpdatingCoralTokenStorage tokenStorage) {
      this.tokenStorage = tokenStorage;
      return this;
    }

    public Builder host(String host) {
      this.host = host;
      return this;
    }

    public Builder client(OkHttpClient client) {
      this.client = client;
      return this;
    }

    public Builder logLevel(LogLevel level) {
      this.logLevel = level;
      return this;
    }

    public Builder scopes(Scopes scopes) {
      this.scopes = scopes;
      return this;
    }

    public Builder backoffRetry(RetryWhenFactory backoffRetry) {
      this.retryFactory = backoffRetry;
      return this;
    }

    public RenriVikClient build() {
      return new RenriVikClient(tokenStorage, host, client, logLevel, scopes, retryFactory);
    }
  }
}
