/*
 * Drives RenriVikClient against a server started once for the class, with token storage kept in
 * memory by TestStorage. Each client comes from client(storage); signedIn gets tokens by posting
 * the web sign-in and trading the returned code through exchange. The tests cover a code used
 * twice, refresh after a rejected token, sending and history paging, read state with its header,
 * and image downloads.
 */
package com.renrivik.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrivik.TerriblyInsecureTrustManager;
import com.renrivik.http.model.Message;
import com.renrivik.http.model.MessageConfirmation;
import com.renrivik.http.model.MessageRequest;
import com.renrivik.http.model.ReadStateRequest;
import com.renrivik.http.model.UserMessageRequest;
import com.renrivik.http.model.auth.OauthRefreshRequest;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.http.model.auth.TokenCreationResponse;
import com.renrivik.http.model.readstate.ReadStateItems;
import com.renrivik.net.OkHttpBinaryDownloader;

import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Header;

import stubserver.StubServer;

/**
 * The REST jobs through RenriVikClient against the stand-in server: token refresh on 401, replies,
 * history, the read state and emoticon images.
 */
@RunWith(RobolectricTestRunner.class)
public class RenriVikClientTest {
    /**
     * The same scopes go into every client and into each code exchange.
     */
    private static final Scopes SCOPES = Scopes.with(Scopes.Scope.SEND_MESSAGE, Scopes.Scope.VIEW_MESSAGES, Scopes.Scope.VIEW_ROOM).build();
    /**
     * Room id used for every room send here; the read-state calls address the same room by its
     * jid.
     */
    private static final int GENERAL = 10;

    /**
     * Static because one server serves the whole class, started in startServer and stopped in
     * stopServer.
     */
    private static StubServer server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServerSupport.start();
        // The server listens on plain host and port, so the scheme is added here.
        base = "https://" + StubServerSupport.host(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aSignInCodeUsedTwiceIsRefusedAsAnExpiredToken() throws Exception {
        // No access token exists yet; the sign-in code is kept where the storage's refresh token
        // would be.
        TestStorage code = new TestStorage(null, StubServerSupport.signInCode(server, "alice@stub.test", "alice-pass"));
        exchange(code);
        try {
            // A code is good once: the second trade fails, the client wraps the server's 400 as
            // TokenExpiredException.
            exchange(code);
            fail();
        } catch (RenriVikClient.TokenExpiredException expected) {
            // which signs the user out
            assertEquals(400, expected.getCause().getResponse().getStatus());
        }
    }

    @Test
    public void aRejectedTokenIsRefreshedOnceAndTheCallRetried() throws Exception {
        TestStorage storage = signedIn("bob@stub.test", "bob-pass");
        // Valid for an hour, so the refresh can only come from the server's 401, not from the
        // local expiry time.
        storage.updateAuthToken("revoked-token", 3600);

        // Succeeds only if the client refreshes with the stored refresh token and retries the
        // send.
        client(storage).rooms().sendMessage(GENERAL, new MessageRequest("after refresh")).toBlocking().first();

        // The refreshed token is written back into the storage through updateAuthToken.
        assertNotEquals("revoked-token", storage.getOAuthToken());

        // Without a usable refresh token the call ends with TokenExpiredException.
        TestStorage lost = new TestStorage("revoked-token", "unknown-refresh");
        lost.updateAuthToken("revoked-token", 3600);
        try {
            client(lost).rooms().sendMessage(GENERAL, new MessageRequest("never sent")).toBlocking().first();
            fail();
        } catch (RenriVikClient.TokenExpiredException expected) {
            // signs out
        }
    }

    @Test
    public void repliesAreSentAndComeBackInTheLatestHistory() throws Exception {
        RenriVikClient client = client(signedIn("alice@stub.test", "alice-pass"));

        MessageConfirmation sent = client.rooms().sendMessage(GENERAL, new MessageRequest("hello general")).toBlocking().first();
        assertNotNull(sent.id);
        // A one-to-one message answers 204 with the id only in Location.
        UUID oneToOne = client.users().sendMessage(2, new UserMessageRequest("hi bob", false)).toBlocking().first();
        assertNotNull(oneToOne);

        List<Message> latest = client.rooms().latestMessages(GENERAL, 50, null, null).toBlocking().first().items;
        Message last = latest.get(latest.size() - 1);
        assertEquals(sent.id, last.mid);
        assertEquals("hello general", last.message);
        assertEquals("Alice Archer", last.fromUser.name);
        // microsEpoch divided by 1000 gives milliseconds; the message must be stamped within a
        // minute of now.
        assertTrue(Math.abs(last.microsEpoch / 1000 - System.currentTimeMillis()) < 60000);

        // Asked from that message on, the page starts with it.
        assertEquals(sent.id, client.rooms().latestMessages(GENERAL, 50, null, sent.id).toBlocking().first().items.get(0).mid);
        assertEquals("hi bob", client.users().latestMessages(2, 50, null, null).toBlocking().first().items.get(0).message);
    }

    @Test
    public void readStateUpdatesReturnTheBatchingWindowAndTheState() throws Exception {
        RenriVikClient alice = client(signedIn("alice@stub.test", "alice-pass"));
        RenriVikClient bob = client(signedIn("bob@stub.test", "bob-pass"));
        MessageConfirmation read = bob.rooms().sendMessage(GENERAL, new MessageRequest("read me")).toBlocking().first();
        bob.rooms().sendMessage(GENERAL, new MessageRequest("unread")).toBlocking().first();

        ReadStateRequest request = new ReadStateRequest(1);
        // Marks the first message read by the room's path, its id and its timestamp from the send
        // confirmation.
        request.add("add", "/1_general@conf.stub.test", read.id, read.timestamp);
        retrofit.client.Response response = alice.readState().updateAndGetReadState(request.body()).toBlocking().first();

        String backoff = null;
        // Header names are compared ignoring case, since the server's spelling is not fixed.
        for (Header header : response.getHeaders()) {
            if ("x-backoff".equalsIgnoreCase(header.getName())) backoff = header.getValue();
        }
        assertEquals("6", backoff);
        ReadStateItems items = alice.readState().getReadStateWithExpandedCounts().toBlocking().first();
        ReadStateItems.Item general = null;
        for (ReadStateItems.Item item : items.items) {
            if ("1_general@conf.stub.test".equals(item.xmppJid)) general = item;
        }
        assertEquals(read.id, general.mid);
        // Only the later message from the same sender should count as unread after the marked one.
        assertEquals(1, general.unreadCount);
    }

    @Test
    public void emoticonImagesDownloadAndAMissingOneGivesNull() {
        // Uses the same OkHttp client as the REST calls, so the server's certificate is accepted
        // here too.
        OkHttpBinaryDownloader downloader = new OkHttpBinaryDownloader(TerriblyInsecureTrustManager.createInsecureOkhttpClient());

        byte[] png = downloader.download(base + "/img/emoticons/party.png").toBlocking().single();
        // Bytes 1 to 3 of any PNG file spell "PNG", which shows real image data came back.
        assertEquals("PNG", new String(png, 1, 3));
        // A missing image gives a null value, not an error, so single() returns normally.
        assertNull(downloader.download(base + "/img/emoticons/no-such.png").toBlocking().single());
    }

    private static RenriVikClient client(UpdatingCoralTokenStorage storage) {
        return RenriVikClient.with(base, storage)
                .client(TerriblyInsecureTrustManager.createInsecureOkhttpClient())
                .scopes(SCOPES)
                .build();
    }

    /** The sign-in token exchange, as HttpApi.getInitalAuth makes it. */
    private static TokenCreationResponse exchange(TestStorage code) {
        return client(code).auth()
                .getOAuthTokenWithRefreshTokenAsync(OauthRefreshRequest.getAuthorizationGrantRequest(code, SCOPES))
                .toBlocking().first();
    }

    private static TestStorage signedIn(String email, String password) throws Exception {
        // The code exchange yields both tokens, which are then stored along with their expiry.
        TokenCreationResponse tokens = exchange(new TestStorage(null, StubServerSupport.signInCode(server, email, password)));
        TestStorage storage = new TestStorage(tokens.accessToken, tokens.refreshToken);
        storage.updateAuthToken(tokens.accessToken, tokens.expiresIn);
        return storage;
    }

    /**
     * Keeps tokens in memory with a fixed group id of 1; clear drops only the access token and
     * keeps the refresh token.
     */
    private static class TestStorage implements UpdatingCoralTokenStorage {
        private String oauthToken;
        private final String refreshToken;
        private long expiration;

        TestStorage(String oauthToken, String refreshToken) {
            this.oauthToken = oauthToken;
            this.refreshToken = refreshToken;
        }

        @Override public String getOAuthToken() { return oauthToken; }
        @Override public String getRefreshToken() { return refreshToken; }
        @Override public int getGroupId() { return 1; }
        @Override public boolean supportsRefresh() { return true; }
        @Override public long expirationTime() { return expiration; }
        @Override public void clear() { oauthToken = null; }

        @Override
        public void updateAuthToken(String authToken, int tokenValidInSeconds) {
            oauthToken = authToken;
            // Multiplying by 1000L keeps the product a long, so large lifetimes do not overflow
            // int; 3600 s adds 3,600,000 ms.
            expiration = System.currentTimeMillis() + tokenValidInSeconds * 1000L;
        }
    }
}
