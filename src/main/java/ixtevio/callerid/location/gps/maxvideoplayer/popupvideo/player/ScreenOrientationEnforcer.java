/*
 * Lets a caller request landscape orientation from outside an activity by attaching a zero-size,
 * transparent, non-touchable, non-focusable view through the window manager. start attaches the
 * view and stop detaches it, so calls should be paired, and the one view is reused across cycles.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Adds an invisible overlay view whose layout requests landscape orientation
 * while it is attached to the window.
 */
public class ScreenOrientationEnforcer {
    private final WindowManager windows;
    private final View view;

    public ScreenOrientationEnforcer(Context context) {
        this.windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = new View(context);
    }

    public void start() {
        try {
            // Any exception from addView is swallowed, so start gives no sign of failure and no
            // orientation is requested.
            windows.addView(view, generateLayout());
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void stop() {
        // View.isAttachedToWindow only exists from KitKat on, so older versions remove the view
        // without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            windows.removeView(view);
            return;
        }
        if (view.isAttachedToWindow()) {
            windows.removeView(view);
        }
    }

    private WindowManager.LayoutParams generateLayout() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = 0;
        params.height = 0;
        params.format = PixelFormat.TRANSPARENT;
        params.alpha = 0.0f;
        // The system acts on this setting; the others keep the view invisible and out of input.
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        return params;
    }
}
