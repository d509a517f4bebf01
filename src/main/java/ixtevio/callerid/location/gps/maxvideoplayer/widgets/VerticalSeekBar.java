package ixtevio.callerid.location.gps.maxvideoplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: 0 at the bottom, max at the top. Its own listener tells drags by the
 * user (fromUser true) from setProgress calls, which it does not report.
 */
public class VerticalSeekBar extends SeekBar {

    private OnVerticalSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnVerticalSeekBarChangeListener(OnVerticalSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The horizontal bar is drawn rotated, so it measures along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Moves the thumb to the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartVerticalTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopVerticalTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    /**
     * The top of the bar is max and the bottom 0, e.g. a touch a quarter of the way down a bar of
     * max 100 gives 75.
     */
    private void trackTouch(MotionEvent event) {
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        int progress = getMax() - (int) (getMax() * event.getY() / height + 0.5f);
        progress = Math.max(0, Math.min(getMax(), progress));
        if (progress != getProgress()) {
            setProgress(progress);
            if (mListener != null) {
                mListener.onVerticalProgressChanged(this, progress, true);
            }
        }
    }

    public interface OnVerticalSeekBarChangeListener {

        void onVerticalProgressChanged(VerticalSeekBar sb, int progress, boolean fromUser);

        void onStartVerticalTrackingTouch(VerticalSeekBar sb);

        void onStopVerticalTrackingTouch(VerticalSeekBar sb);
    }
}
