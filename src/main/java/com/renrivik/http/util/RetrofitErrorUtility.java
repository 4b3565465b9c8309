package com.renrivik.http.util;

import com.atlassian.android.core.logging.Sawyer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Header;

/**
 * Maps a RetrofitError to retry and rate-limit decisions; rate-limit waits come from the
 * response's Date and x-ratelimit-reset headers.
 */
public class RetrofitErrorUtility {
    private static final String DATE_HEADER = "date";
    private static final String RATE_LIMIT_RESET = "x-ratelimit-reset";
    private static final int RATE_LIMIT_SLOP_SECONDS = 5;
    private static final int MILLIS_IN_A_SECOND = 1000;
    /**
     * English locale keeps day and month names parseable whatever the device locale is.
     */
    private static SimpleDateFormat RFC2616_FORMAT =
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
    private static final String TAG = RetrofitErrorUtility.class.getSimpleName();

    public RetrofitErrorUtility() {
    }

    public boolean shouldRetry(RetrofitError error) {
        switch (error.getKind()) {
            case NETWORK:
                return true;
            case HTTP:
                if (error.getResponse() != null) {
                    int responseCode = error.getResponse().getStatus();
                    // 408 (request timeout), 429 (too many requests) and every 5xx are treated as
                    // transient and retried. Other status codes are not.
                    if (responseCode == 408 || responseCode == 429 || (responseCode >= 500 && responseCode < 600)) {
                        return true;
                    }
                }
            // HTTP errors not matched above fall through to here, as do all other error kinds, so
            // they are never retried.
            default:
                return false;
        }
    }

    public boolean isRateLimited(RetrofitError error) {
        return error.getKind() == RetrofitError.Kind.HTTP
                && error.getResponse() != null
                && error.getResponse().getStatus() == 429;  /** Response code for 'too many requests' */
    }

    /**
     * Returns how long we should wait in milliseconds until we can make a new request because of
     * rate limiting. RateLimit-Reset contains the time in UTC epoch seconds when the
     * allotted number of requests are renewed. We derive the wait time by subtracting the
     * current time returned in the date header (expressed in RFC2616 format, not UTC epoch), and
     * allow a few extra seconds of slop.
     * @param error RetrofitError representing an HTTP 429 (too many requests)
     * @return number of milliseconds to wait before retrying or -1 if there were errors.
     */
    public long getRateLimitExpirationInMillis(RetrofitError error) {
        String headerDate = null;
        String headerRateLimitReset = null;

        List<Header> headers = error.getResponse().getHeaders();
        if (headers != null) {
            for (Header header : headers) {
                // Header names are matched case-insensitively. If a header repeats, its last value
                // wins.
                String headerLower = header.getName().toLowerCase();
                if (DATE_HEADER.equals(headerLower)) {
                    headerDate = header.getValue();
                } else if (RATE_LIMIT_RESET.equals(headerLower)) {
                    headerRateLimitReset = header.getValue();
                }
            }

            if (headerDate != null && headerRateLimitReset != null) {
                try {
                    Date date;
                    synchronized (RFC2616_FORMAT) {
                        date = RFC2616_FORMAT.parse(headerDate);
                    }
                    // Example: Date at epoch 1,000,000,000 s and reset at 1,000,000,030 s gives
                    // (30 + 5) * 1000 = 35,000 ms.
                    long responseSecondsEpoch = date.getTime() / MILLIS_IN_A_SECOND;
                    int rateLimitResetSeconds = Integer.parseInt(headerRateLimitReset);
                    // A reset at or before the response time yields -1, never a zero or negative
                    // wait.
                    if (responseSecondsEpoch < rateLimitResetSeconds) {
                        return (rateLimitResetSeconds - responseSecondsEpoch + RATE_LIMIT_SLOP_SECONDS)
                                * MILLIS_IN_A_SECOND;
                    }
                } catch (ParseException e) {
                    Sawyer.e(TAG, e, "Failed to parse rate-limit header");
                }
            }
        }

        return -1;
    }
}
