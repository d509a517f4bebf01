/*
 * Forwards each broadcast it receives to the setNetworkdetail method of the activity given at
 * construction. It chooses the call by the activity's runtime type among the three activity
 * classes tested.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity.ActivityCatwiseMore;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity.ExitActivity;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity.SplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

    /**
     * This field is set only by the one-argument constructor. Through the no-argument constructor
     * it stays null, onReceive matches no branch, and nothing happens.
     */
    Context context;

    public NetworkChangeReceiver(){

    }

    public NetworkChangeReceiver(Context context){
        this.context = context;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // Dispatch goes by the stored context, not by the context parameter that the system passes
        // in.
        if(this.context instanceof SplashActivity){
            ((SplashActivity) this.context).setNetworkdetail();
        }else if(this.context instanceof ExitActivity){
            ((ExitActivity) this.context).setNetworkdetail();
        }else if(this.context instanceof ActivityCatwiseMore){
            ((ActivityCatwiseMore) this.context).setNetworkdetail();
        }
    }
}
