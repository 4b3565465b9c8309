/*
 * OkHttp interceptor that, for a 204 response with a Location header and no positive-length body,
 * replaces the body with the last path segment of Location as plain text.
 */
package com.renrivik.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public enum HackyPrivateMessageResponseInterceptor implements Interceptor {
    INSTANCE;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        if (response == null) {
            return null;
        }

        String location = response.header("Location");
        // A content length of -1 (unknown) counts as empty, so such a response is rewritten too.
        if (location == null || response.code() != 204 || response.body().contentLength() > 0) {
            return response;
        }

        // For example, ".../history/abc" gives "abc"; a Location with no slash is used whole.
        String mid = location.substring(location.lastIndexOf("/") + 1);

        Response modifiedResponse = response.newBuilder()
                .body(ResponseBody.create(MediaType.parse("text/plain"), mid))
                .build();

        return modifiedResponse;

    }
}
