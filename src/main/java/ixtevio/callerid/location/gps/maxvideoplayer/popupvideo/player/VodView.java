/*
 * A VideoView that adds one helper to fix the size of its surface buffer apart from the view's
 * layout size; the three constructors only pass through to VideoView.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VodView extends VideoView {
	
	public VodView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public VodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public VodView(Context context) {
        super(context);
    }
    
    public void setFixedVideoSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }
}
