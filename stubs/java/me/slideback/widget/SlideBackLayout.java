/*
 * Stand-in for the slide-back library's layout (not served by any registry): it only knows the
 * width of the left edge strip where a slide-back swipe starts.
 */
package me.slideback.widget;

import android.content.Context;

public class SlideBackLayout {

    private static final int EDGE_SIZE_DP = 20;

    private final int mEdgeSize;

    public SlideBackLayout(Context context) {
        mEdgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return the edge strip's width in pixels.
     */
    public int getEdgeSize() {
        return mEdgeSize;
    }
}
