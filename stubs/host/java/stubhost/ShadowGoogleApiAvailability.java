/*
 * Stand-in for the device's Play services (Robolectric plays the device here): a phone that has
 * them answers the app's availability check with SUCCESS. Registered for every Robolectric run
 * (the launcher's session and the tests) through robolectric.properties. No app logic lives here.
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
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
