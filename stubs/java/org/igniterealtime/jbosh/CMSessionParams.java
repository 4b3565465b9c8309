// Stand-in for the rest of the vendored BOSH client (the app's fork of org.igniterealtime.jbosh; the served jbosh 0.9.x lacks the fork's API), written from its callers.
package org.igniterealtime.jbosh;

/** What the connection manager's session creation response set up. */
public final class CMSessionParams {
    private final String sid;
    private final String authID;
    private final AttrRequests requests;
    private final AttrInactivity inactivity;
    private final AttrAccept accept;
    private final AttrCharsets charsets;
    private final AttrRestartLogic restartLogic;

    private CMSessionParams(final AbstractBody resp) throws BOSHException {
        sid = resp.getAttribute(BodyQName.createBOSH("sid"));
        if (sid == null) {
            throw new BOSHException("Session creation response did not include the required 'sid' attribute");
        }
        authID = resp.getAttribute(BodyQName.createBOSH("authid"));
        requests = AttrRequests.createFromString(resp.getAttribute(BodyQName.createBOSH("requests")));
        inactivity = AttrInactivity.createFromString(resp.getAttribute(BodyQName.createBOSH("inactivity")));
        accept = AttrAccept.createFromString(resp.getAttribute(BodyQName.createBOSH("accept")));
        charsets = AttrCharsets.createFromString(resp.getAttribute(BodyQName.createBOSH("charsets")));
        restartLogic = AttrRestartLogic.createFromString(
                resp.getAttribute(BodyQName.create(BOSHClient.XMPP_BOSH_NS, "restartlogic")));
    }

    static CMSessionParams fromSessionInit(final AbstractBody resp) throws BOSHException {
        return new CMSessionParams(resp);
    }

    public String getSessionID() {
        return sid;
    }

    public String getAuthID() {
        return authID;
    }

    /** Requests the client may keep open: as the manager said, else two (hold 1 plus one). */
    int getMaxRequests() {
        return requests == null ? 2 : requests.getValue();
    }

    /** Seconds of client silence the manager allows; null when it gave none. */
    public AttrInactivity getInactivityPeriod() {
        return inactivity;
    }

    /** True when the manager restarts the XMPP stream on request (xmpp:restartlogic). */
    public boolean hasRestartLogic() {
        return restartLogic.getValue();
    }
}
