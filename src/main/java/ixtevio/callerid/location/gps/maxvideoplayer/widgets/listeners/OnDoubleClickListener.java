package ixtevio.callerid.location.gps.maxvideoplayer.widgets.listeners;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Calls onDoubleClick when a second click follows the first within the double-tap timeout. The
 * pair is then spent, so a third click starts a new pair.
 */
public abstract class OnDoubleClickListener implements View.OnClickListener {

    private long mLastClickTime = -1;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (mLastClickTime >= 0 && now - mLastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
            mLastClickTime = -1;
            onDoubleClick(v);
        } else {
            mLastClickTime = now;
        }
    }

    public abstract void onDoubleClick(View view);
}
