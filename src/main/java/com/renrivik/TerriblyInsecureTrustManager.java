/*
 * Trust manager that accepts any non-empty server certificate chain, plus static helpers built on
 * it. nukeHttpsUrlConnection saves the process-wide HttpsURLConnection defaults once, then
 * installs an SSL factory using this manager and an accept-all hostname verifier.
 * unNukeHttpsUrlConnection puts the saved defaults back. The OkHttp helpers apply the same
 * factory, manager and verifier to a client.
 */
package com.renrivik;

import com.atlassian.android.core.logging.Sawyer;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;

public class TerriblyInsecureTrustManager implements X509TrustManager {
    private static final String TAG = "TerriblyInsecureTrust";

    /**
     * These fields are filled only on the first nuke call, so a second call never overwrites the
     * originals with the replaced factory. Being static, they are shared by the whole process.
     */
    private static SSLSocketFactory systemSslSocketFactory;
    private static HostnameVerifier systemHostnameVerifier;

    private final String connectHost;

    public TerriblyInsecureTrustManager(String connectHost) {
        this.connectHost = connectHost;
    }

    /**
     * Client certificate chains are accepted without any check.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {}

    /**
     * Accepts any non-empty server certificate chain without verifying it.
     *
     * @param x509Certificates the server's certificate chain
     * @param s the authentication type
     * @throws CertificateException
     */
    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        // A null or empty chain throws IllegalArgumentException rather than CertificateException.
        // Any other chain passes without being inspected.
        if (x509Certificates == null || x509Certificates.length == 0) {
            throw new IllegalArgumentException("No SSL certificate was sent");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public static void nukeHttpsUrlConnection() {
        if (systemSslSocketFactory == null) {
            systemSslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        }

        if (systemHostnameVerifier == null) {
            systemHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }

        // If building the context throws, neither default is replaced, though the originals were
        // already saved.
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new AllowAllHostnameVerifier());
        } catch (Exception e) {
            Sawyer.e(TAG, e, "Failed to nuke SSL verification.");
        }
    }

    /**
     * Called before any nuke, the saved fields are still null, and HttpsURLConnection rejects null
     * with IllegalArgumentException, which is logged. Each setter has its own try, so a failure in
     * the first still lets the second run.
     */
    public static void unNukeHttpsUrlConnection() {
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(systemSslSocketFactory);
        } catch (Exception e) {
            Sawyer.e(TAG, e, "Failed to unNuke SSL verification.");
        }
        try {
            HttpsURLConnection.setDefaultHostnameVerifier(systemHostnameVerifier);
        } catch (Exception e) {
            Sawyer.e(TAG, e, "Failed to unNuke SSL verification.");
        }
    }

    public static OkHttpClient createInsecureOkhttpClient() {
        // Starts from a new OkHttpClient with default settings.
        return makeOkhttpClientInsecure(new OkHttpClient());
    }

    public static OkHttpClient makeOkhttpClientInsecure(OkHttpClient okHttpClient) {
        try {
            // newBuilder keeps the given client's other settings. Only the socket factory, trust
            // manager and hostname verifier change.
            OkHttpClient.Builder builder = okHttpClient.newBuilder()
                    .sslSocketFactory(getSocketFactory(), new TerriblyInsecureTrustManager(null))
                    .hostnameVerifier(new AllowAllHostnameVerifier());
            return builder.build();
        } catch (Exception e) {
            Sawyer.e(TAG, e, "Failed to create insecure OkHttpClient");
        }
        // On failure the client passed in is returned as it was, so the caller can't tell whether
        // the change was applied.
        return okHttpClient;
    }

    private static SSLSocketFactory getSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // Each call builds a new manager and SSLContext, so factories are never shared between
        // calls.
        TrustManager[] trustAllCerts = new TrustManager[]{
                new TerriblyInsecureTrustManager(null)
        };

        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, new SecureRandom());
        return sc.getSocketFactory();
    }
}
