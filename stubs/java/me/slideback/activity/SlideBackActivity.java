/*
 * Stand-in for the slide-back library's SlideBackActivity (not served by any registry): an
 * activity that can be closed by a swipe from its left edge. Only the calls this app makes are
 * here: the edge strip's size and closing the activity.
 */
package me.slideback.activity;

import android.app.Activity;

import me.slideback.widget.SlideBackLayout;

public class SlideBackActivity extends Activity {

    private SlideBackLayout mSlideBackLayout;

    public SlideBackLayout getSlideBackLayout() {
        if (mSlideBackLayout == null) {
            mSlideBackLayout = new SlideBackLayout(this);
        }
        return mSlideBackLayout;
    }

    /**
     * Closes the activity as a finished slide would.
     */
    public void scrollToFinishActivity() {
        finish();
    }
}
