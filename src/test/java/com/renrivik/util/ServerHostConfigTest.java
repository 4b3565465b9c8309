/*
 * Checks how a typed server string fills a ServerHostConfig's hosts, and which strings count as a
 * valid domain.
 */
package com.renrivik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerHostConfigTest {

    @Test
    public void typedServerBecomesTheBoshApiAndConnectHost() {
        // The typed value, port kept, becomes the BOSH, API and connect host, while the second
        // argument becomes only chatHost.
        ServerHostConfig config = new ServerHostConfig("chat.example.org:8443", "chat.resolved.org");

        assertTrue(config.isValidDomain);
        assertEquals("chat.example.org:8443", config.boshHost);
        assertEquals("chat.example.org:8443", config.apiHost);
        assertEquals("chat.example.org:8443", config.connectHost);
        assertEquals("chat.resolved.org", config.chatHost);
    }

    @Test
    public void onlyHostNamesAndAddressesWithAnOptionalPortAreValid() {
        for (String server : new String[] {"localhost", "my-host", "10.0.2.2", "10.0.2.2:8443", "a.b.example.com"}) {
            assertTrue(server, new ServerHostConfig(server, null).isValidDomain);
        }
        // Each rejected string breaks one rule: empty, a scheme, a space, a leading hyphen, a
        // trailing slash, an empty label or a non-numeric port. The string is the assertion
        // message, so a failure names it.
        for (String server : new String[] {"", "https://chat.example.org", "chat example.org", "-chat.example.org",
                "chat.example.org/", "chat..example.org", "chat.example.org:port"}) {
            assertFalse(server, new ServerHostConfig(server, null).isValidDomain);
        }
    }
}
