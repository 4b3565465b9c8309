package org.igniterealtime.jbosh;

import com.atlassian.android.core.logging.Sawyer;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * {@link HTTPResponse} implementation for use with an OkHttpSender. The
 * request is enqueued as soon as an instance is created; callers of
 * {@link #getHTTPStatus()} and {@link #getBody()} block until a response or a
 * terminal error has been received.
 */
public class OkHttpResponse
        implements HTTPResponse
{
    /**
     * TAG used for logging.
     */
    private static final String TAG = OkHttpResponse.class.getSimpleName();

    /**
     * Content type for the XML request body.
     */
    private static final MediaType CONTENT_TYPE = MediaType.parse("text/xml; charset=utf-8");

    /**
     * The wait lock.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Condition object used to wait and notify when the body is received.
     */
    private final Condition responseReceivedLockCondition = lock.newCondition();

    /**
     * If this field is true, the response was received.
     */
    private boolean responseWasReceived = false;

    /**
     * Status code retrieved from the response.
     */
    private int statusCode = -1;

    /**
     * Parsed HTTP response body.
     */
    private AbstractBody body;

    /**
     * The original request.
     */
    private final Request request;

    /**
     * The call executing the request.
     */
    private Call call;

    /**
     * Terminal error encountered during response processing (if any).
     */
    private BOSHException error;

    /**
     * The client used to send the original request.
     */
    private final OkHttpClient client;

    /**
     * If true, a failed request is retried as long as less than
     * {@link #maxInactivity} milliseconds have passed since the original
     * request.
     */
    private final boolean attemptReconnects;

    /**
     * Session inactivity period in milliseconds, or -1 if reconnects are not
     * attempted.
     */
    private final int maxInactivity;

    private int retryWaitInterval = 0;

    private long timeOfOriginalRequest;

    private final Random random = new Random();

    /**
     * The scheduler service to be used for reconnects.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Callback which handles returned responses.
     */
    private final Callback responseCallback = new Callback()
    {
        @Override
        public void onFailure(final Call call, final IOException e)
        {
            lock.lock();

            final long now = System.currentTimeMillis();
            try
            {
                // will attempt reconnects?
                if (attemptReconnects && !call.isCanceled() && (now - timeOfOriginalRequest < maxInactivity))
                {
                    // delay in milliseconds
                    int maxInterval = (int)(timeOfOriginalRequest + maxInactivity - now - 1000);
                    if (maxInterval < 0)
                    {
                        maxInterval = 0; /* Try to reconnect immediately */
                    }

                    if (retryWaitInterval == 0)
                    {
                        retryWaitInterval = 1000; /* At least 1 second */
                    }
                    else
                    {
                        retryWaitInterval = Math.min(maxInterval, 1000 + random.nextInt(3 * retryWaitInterval));
                    }

                    Sawyer.w(TAG, e, "BOSH request failed . Retrying in %d ms.", retryWaitInterval);

                    getScheduler().schedule(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            lock.lock();
                            try
                            {
                                if (error == null)
                                {
                                    createAndEnqueueCall();
                                }
                            }
                            finally
                            {
                                lock.unlock();
                            }
                        }
                    }, retryWaitInterval, TimeUnit.MILLISECONDS);
                }
                else
                {
                    Sawyer.w(TAG, e, "BOSH request failed . Not retrying.");

                    /*
                     * Reply cannot be retrieved; abort the request.
                     */
                    abort();

                    Sawyer.e(TAG, e, "Could not obtain BOSH response");
                    error = new BOSHException("Could not obtain response", e);

                    responseWasReceived = true;
                    responseReceivedLockCondition.signalAll();
                }
            }
            finally
            {
                lock.unlock();
            }
        }

        @Override
        public void onResponse(final Call call, final Response response) throws IOException
        {
            lock.lock();
            try
            {
                statusCode = response.code();
                final String responseBody = response.body().string();
                body = StaticBody.fromString(responseBody);
            }
            catch (RuntimeException e)
            {
                /*
                 * Reply cannot be retrieved; abort the request.
                 */
                abort();

                Sawyer.e(TAG, e, "Exception during BOSH request");
                error = new BOSHException("Could not obtain response", e);
                throw e;
            }
            catch (BOSHException e)
            {
                error = e;
                Sawyer.e(TAG, e, "Exception during BOSH request");
                return;
            }
            finally
            {
                responseWasReceived = true;
                responseReceivedLockCondition.signalAll();
                shutdownScheduler();
                lock.unlock();
            }
        }
    };

    /**
     * Create a response from the given client and request entity.
     *
     * @param client client used to send the request
     * @param cfg session configuration
     * @param params BOSH response params
     * @param entity request entity
     */
    public OkHttpResponse(final OkHttpClient client,
                          final BOSHClientConfig cfg,
                          final CMSessionParams params,
                          final AbstractBody entity)
    {
        request = new Request.Builder()
                                .url(cfg.getURI().toString())
                                .post(RequestBody.create(CONTENT_TYPE, entity.toXML()))
                                .build();
        this.client = client;

        timeOfOriginalRequest = System.currentTimeMillis();
        /*
         * Do not resend if session never established.
         */
        attemptReconnects = (params != null && params.getInactivityPeriod() != null);
        if (attemptReconnects)
        {
            /* To miliseconds */
            maxInactivity = params.getInactivityPeriod().getValue() * 1000;
        }
        else
        {
            maxInactivity = -1;
        }
        createAndEnqueueCall();
    }

    private void createAndEnqueueCall()
    {
        call = client.newCall(request);
        call.enqueue(responseCallback);
    }

    /**
     * Abort the HTTP request by cancelling the underlying call.
     */
    public void abort()
    {
        lock.lock();
        try
        {
            if (call != null)
            {
                call.cancel();
                error = new BOSHException("HTTP request aborted");
                responseWasReceived = true;
                responseReceivedLockCondition.signalAll();
            }
            shutdownScheduler();
        }
        finally
        {
            lock.unlock();
        }
    }

    private synchronized void shutdownScheduler()
    {
        if (scheduler != null)
        {
            scheduler.shutdownNow();
        }
    }

    public int getHTTPStatus()
            throws InterruptedException, BOSHException
    {
        lock.lock();
        try
        {
            while (!responseWasReceived)
            {
                responseReceivedLockCondition.await();
            }
        }
        finally
        {
            lock.unlock();
        }
        if (error != null)
        {
            throw error;
        }
        return statusCode;

    }

    public AbstractBody getBody()
            throws InterruptedException, BOSHException
    {
        lock.lock();
        try
        {
            while (!responseWasReceived)
            {
                responseReceivedLockCondition.await();
            }
        }
        finally
        {
            lock.unlock();
        }
        if (error != null)
        {
            throw error;
        }
        return body;
    }

    /**
     * @return single thread executor that will execute the scheduled runnables
     * serially. The rest of the code expects no concurrency.
     */
    private synchronized ScheduledExecutorService getScheduler()
    {
        if (scheduler == null)
        {
            scheduler = Executors.newScheduledThreadPool(1);
        }

        return scheduler;
    }
}
