package com.renrivik.net;

import android.content.Context;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.FeatureManager;
import com.renrivik.api.HttpApi;
import com.renrivik.beta.R;
import com.renrivik.http.model.SignedFileResponse;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.SessionManager;

import java.util.Locale;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Finds where a shared file can be fetched. The views that use it only handle results, so a
 * failure arrives as a response whose error holds a message to show.
 */
public class FileUrlResolver {
    private static final String TAG = FileUrlResolver.class.getSimpleName();

    private final HttpApi api;
    private final RenriVikPrefs prefs;

    public FileUrlResolver(FeatureManager featureManager, HttpApi api, SessionManager sessionManager, RenriVikPrefs prefs) {
        this.api = api;
        this.prefs = prefs;
    }

    public Observable<SignedFileResponse> getSignedFileUrl(final Context context, final String fileId, final boolean thumbnail) {
        return Observable.defer(new Func0<Observable<SignedFileResponse>>() {
            @Override
            public Observable<SignedFileResponse> call() {
                return api.files().getSignedFileUrl(fileId, thumbnail);
            }
        }).onErrorReturn(new Func1<Throwable, SignedFileResponse>() {
            @Override
            public SignedFileResponse call(Throwable throwable) {
                Sawyer.e(TAG, throwable, "Failed to get a signed url for file %s", fileId);
                SignedFileResponse response = new SignedFileResponse();
                response.error = context.getString(R.string.file_url_error);
                return response;
            }
        });
    }

    /**
     * The file's page on the web host, for sharing as a link.
     */
    public String getExternalFileUrl(String fileId) {
        return String.format(Locale.US, "https://%s/files/%s", prefs.webHost().get(), fileId);
    }
}
