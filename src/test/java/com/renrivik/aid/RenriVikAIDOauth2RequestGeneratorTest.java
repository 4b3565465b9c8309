/*
 * Checks the OAuth2 authorize URL built from a scope set and an email, and the reading of code and
 * group id from the app's redirect, which must carry the state it was issued with.
 */
package com.renrivik.aid;

import static org.junit.Assert.assertEquals;

import com.renrivik.http.model.auth.Scopes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenriVikAIDOauth2RequestGeneratorTest {

    @Test
    public void authorizeUrlIsEncodedAndItsRedirectYieldsCodeAndGroup() {
        // The space and at sign in the email come out percent-encoded as %20 and %40, and the
        // redirect URI is fully encoded too.
        String url = new RenriVikAIDOauth2RequestGenerator(Scopes.with(Scopes.Scope.VIEW_GROUP).build(), "a b@x.example")
                .getOauth2Url("https://chat.example", "s1");

        assertEquals("https://chat.example/users/authorize?scope=view_group&signup=0"
                + "&redirect_uri=renrivik%3A%2F%2Frenrivik.com%2Fauthorized"
                + "&client_name=com.atlassian.renrivik.android-clients&email=a%20b%40x.example"
                + "&response_type=code&state=s1", url);

        // The redirect's state s1 matches the expected one, so the code and the numeric group id 7
        // are read from its query.
        RenriVikAIDAuthToken token = new RenriVikAIDAuthTokenExtractor(
                "renrivik://renrivik.com/authorized?code=c1&group_id=7&state=s1", "s1").extract();
        assertEquals("c1", token.getCode());
        assertEquals(7, token.getGroupId());
    }

    @Test(expected = IllegalStateException.class)
    public void redirectWithAnotherStateIsRefused() {
        // Only the state differs from the accepted redirect above, so the mismatch alone is what
        // makes extract fail.
        new RenriVikAIDAuthTokenExtractor("renrivik://renrivik.com/authorized?code=c1&group_id=7&state=s2", "s1").extract();
    }
}
