// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A BOSH session with a connection manager. The first body sent creates the session; later ones
 * carry the sid and increasing rids, at most as many at once as the manager allows. While nothing
 * else is open an empty body is kept waiting at the manager, so it can answer whenever it has
 * data. Bodies received are handed on in rid order.
 */
public final class BOSHClient {
    public static final String XMPP_BOSH_NS = "urn:xmpp:xbosh";
    private static final BodyQName RID = BodyQName.createBOSH("rid");
    private static final BodyQName SID = BodyQName.createBOSH("sid");
    private static final BodyQName TYPE = BodyQName.createBOSH("type");
    private static final String TERMINATE = "terminate";

    private final BOSHClientConfig cfg;
    private final HTTPSender sender = new OkHttpSender();
    private final List<BOSHClientConnListener> connListeners = new CopyOnWriteArrayList<BOSHClientConnListener>();
    private final List<BOSHClientResponseListener> responseListeners =
            new CopyOnWriteArrayList<BOSHClientResponseListener>();
    private final ExecutorService exchanges = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "BOSH exchange");
        thread.setDaemon(true);
        return thread;
    });
    private final Deque<ComposableBody> pending = new ArrayDeque<ComposableBody>();
    private final Set<HTTPResponse> open = ConcurrentHashMap.newKeySet();
    private final TreeMap<Long, AbstractBody> received = new TreeMap<Long, AbstractBody>();
    private final Object deliveryLock = new Object();
    private final long firstRid;
    private long nextRid;
    private long nextToDeliver;
    private CMSessionParams params;
    private boolean closed;

    private BOSHClient(final BOSHClientConfig cfg) {
        this.cfg = cfg;
        sender.init(cfg);
        firstRid = 1 + new SecureRandom().nextInt(Integer.MAX_VALUE);
        nextRid = firstRid;
        nextToDeliver = firstRid;
    }

    public static BOSHClient create(final BOSHClientConfig clientCfg) {
        return new BOSHClient(clientCfg);
    }

    public void addBOSHClientConnListener(final BOSHClientConnListener listener) {
        connListeners.add(listener);
    }

    public void addBOSHClientResponseListener(final BOSHClientResponseListener listener) {
        responseListeners.add(listener);
    }

    /** The session's parameters, or null until the manager has answered the first body. */
    public synchronized CMSessionParams getCMSessionParams() {
        return params;
    }

    /** Queues the body; it goes out as soon as the manager allows another request. */
    public synchronized void send(final ComposableBody body) throws BOSHException {
        if (closed) {
            throw new BOSHException("Cannot send a body when the session is closed");
        }
        // Only queues the body and returns at once, even when no request slot is free; jbosh's
        // send instead blocks the caller until the manager allows another request.
        pending.add(body);
        pump();
    }

    /** Ends the session, sending the body (e.g. an unavailable presence) with type="terminate". */
    public void disconnect(final ComposableBody body) throws BOSHException {
        synchronized (this) {
            if (closed) {
                throw new BOSHException("Cannot disconnect a closed session");
            }
            closed = true;
            if (params != null) {
                sender.send(params, body.rebuild().setAttribute(TYPE, TERMINATE)
                        .setAttribute(RID, Long.toString(nextRid++)).setAttribute(SID, params.getSessionID()).build());
            }
        }
        // Closes and tells listeners at once, without waiting for any answer to the terminate
        // body, and sends nothing if the manager has not answered yet; jbosh's disconnect instead
        // passes the terminate body to send like any other request.
        fireClosed(null);
        shutdown();
    }

    /** Drops the session without telling the manager. */
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        // Listeners get a close event with no cause, so isError() is false; jbosh's close instead
        // reports the close as an error, with a BOSHException as its cause.
        fireClosed(null);
        shutdown();
    }

    private void pump() {
        while (!closed && !pending.isEmpty()
                && (params == null ? nextRid == firstRid : open.size() < params.getMaxRequests())) {
            dispatch(pending.poll());
        }
        if (!closed && params != null && open.isEmpty()) {
            dispatch(ComposableBody.builder().build());
        }
    }

    private void dispatch(final ComposableBody body) {
        final long rid = nextRid++;
        ComposableBody.Builder request = body.rebuild().setAttribute(RID, Long.toString(rid));
        if (params == null) {
            request.setAttribute(BodyQName.createBOSH("to"), cfg.getTo())
                    .setAttribute(BodyQName.createBOSH("route"), cfg.getRoute())
                    .setAttribute(BodyQName.createBOSH("ver"), "1.6")
                    .setAttribute(BodyQName.createBOSH("wait"), "60")
                    .setAttribute(BodyQName.createBOSH("hold"), "1")
                    .setAttribute(BodyQName.createBOSH("content"), "text/xml; charset=utf-8")
                    .setAttribute(BodyQName.createWithPrefix(BodyQName.XML_NS, "lang", "xml"), "en");
        } else {
            request.setAttribute(SID, params.getSessionID());
        }
        final HTTPResponse response = sender.send(params, request.build());
        open.add(response);
        exchanges.execute(() -> exchange(rid, response));
    }

    private void exchange(final long rid, final HTTPResponse response) {
        AbstractBody body;
        try {
            int status = response.getHTTPStatus();
            body = response.getBody();
            if (status != 200) {
                throw new BOSHException("Connection manager answered with HTTP status " + status);
            }
            synchronized (this) {
                if (params == null && !TERMINATE.equals(body.getAttribute(TYPE))) {
                    params = CMSessionParams.fromSessionInit(body);
                }
            }
        } catch (BOSHException | InterruptedException e) {
            fail(e);
            return;
        } finally {
            open.remove(response);
        }
        deliver(rid, body);
        synchronized (this) {
            pump();
        }
    }

    private void deliver(final long rid, final AbstractBody body) {
        synchronized (deliveryLock) {
            synchronized (this) {
                received.put(rid, body);
            }
            while (true) {
                AbstractBody next;
                synchronized (this) {
                    next = received.remove(nextToDeliver);
                    if (next == null || closed) {
                        return;
                    }
                    nextToDeliver++;
                }
                boolean terminated = TERMINATE.equals(next.getAttribute(TYPE));
                if (nextToDeliver == firstRid + 1 && !terminated) {
                    for (BOSHClientConnListener listener : connListeners) {
                        listener.connectionEvent(new BOSHClientConnEvent(this, true, null));
                    }
                }
                for (BOSHClientResponseListener listener : responseListeners) {
                    listener.responseReceived(new BOSHMessageEvent(this, next));
                }
                if (terminated) {
                    String condition = next.getAttribute(BodyQName.createBOSH("condition"));
                    fail(new BOSHException("Session terminated by the connection manager"
                            + (condition == null ? "" : ": " + condition)));
                    return;
                }
            }
        }
    }

    private void fail(final Exception cause) {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        fireClosed(cause);
        shutdown();
    }

    private void fireClosed(final Exception cause) {
        for (BOSHClientConnListener listener : connListeners) {
            listener.connectionEvent(new BOSHClientConnEvent(this, false, cause));
        }
    }

    private void shutdown() {
        for (HTTPResponse response : open) {
            response.abort();
        }
        exchanges.shutdown();
        sender.destroy();
    }
}
