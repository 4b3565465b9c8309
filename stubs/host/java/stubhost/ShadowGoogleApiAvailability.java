/*
 * Stand-in for the device's Play services (Robolectric plays the device here): a phone that has
 * them answers every availability check with SUCCESS. The app's own check goes through the library
 * to the one a Play services client makes before it binds, answered here, so no check reads the
 * app's manifest and a check still under way when a test ends cannot fail the next. Registered for
 * every Robolectric run (the launcher's session and the tests) through robolectric.properties. No
 * app logic lives here.
 */
package stubhost;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
