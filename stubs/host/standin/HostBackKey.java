/*
 * Stand-in for the device's back key as an activity's onBackPressed meets it. The host's stock
 * Activity shadow marks the activity finished without calling the activity's own finish(); on a
 * device onBackPressed ends in finish(), and so it does here.
 */
package standin;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class HostBackKey extends ShadowActivity {

    @Implementation
    protected void onBackPressed() {
        realActivity.finish();
    }
}
