/*
 * Adds a Bearer Authorization header to OkHttp requests sent to one configured host, taking the
 * token from a CoralTokenStorage. update() swaps the storage and host on an existing instance, so
 * a client that already holds this interceptor starts using the new values.
 */
package com.renrivik.http;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthenticationInterceptor implements Interceptor {
  public static final String AUTH_HEADER = "Authorization";
  private String host;
  private CoralTokenStorage tokenStorage;
  /**
   * Holds the last token read from storage; intercept falls back to it when storage returns null.
   */
  private String cachedToken;

  public AuthenticationInterceptor(CoralTokenStorage tokenStorage, String host) {
    setInternalState(tokenStorage, host);
  }

  /**
   * Keeps only the host part of the given URL, which intercept compares with each request's host;
   * a malformed URL is rethrown as a RuntimeException.
   */
  private void setInternalState(CoralTokenStorage tokenStorage, String host) {
    this.tokenStorage = tokenStorage;
    try {
      URL url = new URL(host);
      this.host = url.getHost();
    } catch (MalformedURLException e) {
      throw new RuntimeException(e);
    }
    cachedToken = tokenStorage.getOAuthToken();
    this.host = HttpUrl.parse(host).host();
  }

  public void update(CoralTokenStorage tokenStorage, String host) {
    setInternalState(tokenStorage, host);
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request originalRequest = chain.request();

    Response response;
    // Requests to any other host pass through unchanged, so the token is attached only for the
    // configured host.
    if (host.equals(originalRequest.url().host())) {
      // The token endpoint itself is sent without a Bearer header.
      if ("/v2/oauth/token".equals(originalRequest.url().encodedPath())) {
        response = chain.proceed(originalRequest);
      } else {
        String token = tokenStorage.getOAuthToken();

        // When storage returns null, the token read at construction, at update, or on the last
        // non-null read is used instead.
        if (token == null) {
          token = cachedToken;
        } else {
          cachedToken = tokenStorage.getOAuthToken();
        }

        Request authorizedHttpRequest = originalRequest.newBuilder()
            .header(AUTH_HEADER, String.format("Bearer %s", token))
            .build();

        response = chain.proceed(authorizedHttpRequest);
      }
    } else {
      response = chain.proceed(originalRequest);
    }
    return response;
  }
}
