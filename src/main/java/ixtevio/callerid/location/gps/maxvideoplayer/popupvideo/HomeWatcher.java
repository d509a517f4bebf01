/*
 * Turns the system's close-dialogs broadcast into home-press callbacks. setOnHomePressedListener
 * builds the receiver, startWatch registers it with the stored Context, and stopWatch unregisters
 * it. The listener must therefore be set before startWatch, or nothing is registered.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the home key through the system's close-dialogs broadcast: reason "homekey" is a press,
 * "recentapps" the long press.
 */
public class HomeWatcher {

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;
    private BroadcastReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // Broadcasts with no reason extra, or arriving after the listener was cleared, are
                // ignored; any other reason also falls through without a callback.
                if (mListener == null || reason == null) {
                    return;
                }
                if (reason.equals("homekey")) {
                    mListener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    mListener.onHomeLongPressed();
                }
            }
        };
    }

    public void startWatch() {
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    /**
     * Call only after startWatch, since Context.unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
