package org.igniterealtime.jbosh;

import com.renrivik.TerriblyInsecureTrustManager;
import okhttp3.JavaNetCookieJar;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;

import org.jivesoftware.smack.proxy.ProxyInfo;

/**
 * {@link HTTPSender} based on the {@code OKHttp} library.
 */
public class OkHttpSender implements HTTPSender
{

    /**
     * Client instance used to manage connections used to send requests.
     */
    private OkHttpClient httpClient;

    /**
     * Unmodified client from which each configured client is built.
     */
    private final OkHttpClient baseClient;

    /**
     * Configuration used to initialize this sender.
     */
    private BOSHClientConfig cfg;

    /**
     * Lock used to coordinate connection initialization.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Create a new instance based on the given client, with read and connect
     * timeouts disabled.
     */
    public OkHttpSender(final OkHttpClient httpClient)
    {
        this.httpClient = httpClient.newBuilder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .build();
        this.baseClient = this.httpClient;

    }

    /**
     * Create a new unconfigured instance suitable for use with a client
     * session.
     */
    public OkHttpSender()
    {
        this(new OkHttpClient());
    }

    /**
     * Configure this sender, initializing it as required. This must be done
     * prior to sending requests.
     *
     * @param sessionCfg configuration to use for this sender
     */
    public void init(final BOSHClientConfig sessionCfg) {

        lock.lock();
        try
        {
            this.cfg = sessionCfg;
            this.httpClient = initHttpClient(sessionCfg);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Destroy this sender, freeing any resources required in operation.
     */
    public void destroy() {

        lock.lock();
        cfg = null;
        httpClient = null;
        lock.unlock();
    }

    /**
     * Send a request and return a response.
     *
     * @param params session parameters (attributes of the initial session response)
     * @param body body element to send
     * @return response instance
     */
    public HTTPResponse send(CMSessionParams params, AbstractBody body) {

        lock.lock();
        OkHttpClient client;
        BOSHClientConfig config;
        try
        {
            if (httpClient == null)
            {
                this.httpClient = initHttpClient(this.cfg);
            }
            client = httpClient;
            config = this.cfg;
        }
        finally
        {
            lock.unlock();
        }
        return new OkHttpResponse(client, config, params, body);
    }

    /**
     * Initialize the HttpClient instance prior to sending requests. This method
     * examines the session configuration and applies relevant attributes.
     *
     * @param cfg configuration to use
     * @return configured client instance
     */
    private synchronized OkHttpClient initHttpClient(final BOSHClientConfig cfg)
    {
        httpClient = baseClient;
        if (cfg != null && cfg.getProxyHost() != null && cfg.getProxyPort() != 0 && cfg.getProxyType() != ProxyInfo.ProxyType.NONE)
        {
            SocketAddress addr = new InetSocketAddress(cfg.getProxyHost(), cfg.getProxyPort());
            Proxy proxy = new Proxy(cfg.getProxyType().getJavaNetProxyType(), addr);
            httpClient = httpClient.newBuilder()
                                   .proxy(proxy)
                                   .build();
        }

        if (cfg != null && !cfg.requireCertValidation())
        {
            // Hack for accepting all certificates
            httpClient = TerriblyInsecureTrustManager.makeOkhttpClientInsecure(httpClient);
            TerriblyInsecureTrustManager.nukeHttpsUrlConnection();
        }
        else
        {
            TerriblyInsecureTrustManager.unNukeHttpsUrlConnection();
        }

        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        httpClient = httpClient.newBuilder()
                               .cookieJar(new JavaNetCookieJar(cookieManager))
                               .build();

        return httpClient;
    }

}
