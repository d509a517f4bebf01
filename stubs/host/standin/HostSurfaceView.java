/*
 * Stand-in for the device's surface behind a SurfaceView. The host's stock holder has no surface
 * (getSurface() is null) and never creates one. Here, as on a device, the surface is created once
 * the view is attached to its window: the holder's callbacks get surfaceCreated, and from then on
 * getSurface() hands out a valid Surface (an invalid one before); a new fixed size then reaches
 * them as surfaceChanged.
 */
package standin;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
    private boolean created;
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            Surface surface = new Surface();
            if (!created) {
                surface.release();
            }
            return surface;
        }

        @Override
        public void setFixedSize(int width, int height) {
            if (created) {
                emitSurfaceChanged(getRequestedFormat(), width, height);
            }
        }
    };

    @Implementation
    protected void onAttachedToWindow() {
        created = true;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
