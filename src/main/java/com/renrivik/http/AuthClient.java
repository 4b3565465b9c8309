/*
 * Builds a Retrofit REST adapter for a single host and exposes one auth-mechanisms service from
 * it. The Builder collects the host, HTTP client, log level, retry factory and scheme. build()
 * puts the scheme in front of the host and passes everything to the private constructor. The
 * constructor replaces nulls with defaults, sets up Gson conversion, and wraps the raw service so
 * that its calls are composed with a retryWhen transform.
 */
package com.renrivik.http;

import com.google.gson.Gson;
import com.renrivik.http.action.BackoffRetryFactory;
import com.renrivik.http.action.RetryWhenFactory;
import com.renrivik.http.service.AuthMechanismsService;
import com.renrivik.http.service.SmartAuthMechanismsService;
import com.renrivik.http.service.TransformGenerator;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.http.util.logging.RetrofitLoggingUtility;
import com.jakewharton.retrofit.Ok3Client;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import rx.Observable;

public class AuthClient {
  private static final String TAG = AuthClient.class.getSimpleName();

  private final AuthMechanismsService authMechanismsService;

  /**
   * Null arguments become a new OkHttpClient, LogLevel.NONE and a BackoffRetryFactory, so every
   * Builder field except host may be left unset.
   */
  private AuthClient(String host, OkHttpClient httpClient, LogLevel logLevel, RetryWhenFactory retryWhenFactory) {
    RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder().setEndpoint(host);
    // Set the client and wrap it with newrelic
    Ok3Client client = new Ok3Client((httpClient != null) ? httpClient : new OkHttpClient());
    RestAdapter restAdapter = RetrofitInstrumentation.setClient(restAdapterBuilder, client)
        .setConverter(new GsonConverter(new Gson()))
        .setLogLevel(RetrofitLoggingUtility.getLogLevel((logLevel != null) ? logLevel : LogLevel.NONE))
        .build();
    TransformGenerator DEFAULT_TRANSFORM = createTransformGenerator(retryWhenFactory != null ? retryWhenFactory : new
            BackoffRetryFactory());
    authMechanismsService = SmartAuthMechanismsService.from(restAdapter.create(AuthMechanismsService.class), DEFAULT_TRANSFORM);
  }

  /**
   * The returned generator's transformer resubscribes through retryWhen. retryFactory.create()
   * runs each time the transformer is applied, so each composed Observable gets its own retry
   * handler instead of sharing one.
   */
  private TransformGenerator createTransformGenerator(final RetryWhenFactory retryFactory) {
    return new TransformGenerator() {
      @Override
      public <T> Observable.Transformer<T, T> getTransform() {
        return new Observable.Transformer<T, T>() {
          @Override
          public Observable<T> call(Observable<T> tObservable) {
            return tObservable
                .retryWhen(retryFactory.create());
          }
        };
      }
    };
  }

  public static Builder with(String hostname) {
    return new Builder().host(hostname);
  }

  public AuthMechanismsService authMechanismsService() {
    return authMechanismsService;
  }

  public static class Builder {
    private String host;
    private OkHttpClient client;
    private LogLevel logLevel;
    private RetryWhenFactory retryFactory;
    /**
     * Set to true in the constructor, so build() uses https unless setUseHttps(false) is called.
     */
    private boolean useHttps;

    public Builder() {
      useHttps = true;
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

    public Builder backoffRetry(RetryWhenFactory backoffRetry) {
      this.retryFactory = backoffRetry;
      return this;
    }

    public Builder setUseHttps(boolean useHttps) {
      this.useHttps = useHttps;
      return this;
    }

    public AuthClient build() {
      String scheme = useHttps ? "https://" : "http://";
      return new AuthClient(scheme + host, client, logLevel, retryFactory);
    }
  }
}
