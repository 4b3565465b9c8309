package com.renrivik.client;

import com.google.gson.Gson;
import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.http.model.ServerFeatures;
import com.renrivik.http.service.ServerFeaturesService;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.http.util.logging.RetrofitLoggingUtility;
import com.jakewharton.retrofit.Ok3Client;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;

import okhttp3.OkHttpClient;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

import rx.Observable;

public class FeaturesClient {
    public Observable<ServerFeatures> getFeatures(final String domainName, final boolean requireCertValidation) {
        final LogLevel level = LogLevel.NONE;
        final RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint("https://" + domainName);
        final OkHttpClient okHttpClient = requireCertValidation ?
                new OkHttpClient() :
                TerriblyInsecureTrustManager.createInsecureOkhttpClient();
        final Ok3Client ok3Client = new Ok3Client(okHttpClient);
        final RestAdapter.Builder toUse = builder instanceof RestAdapter.Builder ? RetrofitInstrumentation.setClient(builder, ok3Client) : builder.setClient(ok3Client);
        final RestAdapter appRestAdapter = toUse.setConverter(new GsonConverter(new Gson()))
                .setErrorHandler(new ErrorHandler() {
            @Override
            public Throwable handleError(RetrofitError retrofitError) {
                return new Throwable();
            }
        })
                .setLogLevel(RetrofitLoggingUtility.getLogLevel(level)).build();


        final ServerFeaturesService serverFeaturesService = appRestAdapter.create(ServerFeaturesService.class);
        return serverFeaturesService.getFeatures();
    }
}
