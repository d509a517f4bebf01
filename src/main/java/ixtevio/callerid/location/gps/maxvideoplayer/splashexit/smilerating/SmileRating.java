/*
 * Builds a horizontal row of five equal-width labelled cells in code and turns a tap into a
 * selection: the tapped cell is highlighted, the rest are greyed, and both listeners are told.
 * Each cell's child index is its smiley number, which onClick relies on, so no other views should
 * be added to this layout.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five smileys, from 0 (terrible) to 4 (great); -1 while none is chosen. Choosing one
 * reports the smiley and its rating level, 1 to 5.
 */
public class SmileRating extends LinearLayout implements View.OnClickListener {

    private static final String[] SMILEYS = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private static final int COLOR_SELECTED = Color.rgb(255, 193, 7);
    private static final int COLOR_NOT_SELECTED = Color.rgb(224, 224, 224);

    /**
     * Stays -1 until the first tap; getSelectedSmile returns it as is.
     */
    private int mSelectedSmile = -1;
    private OnSmileySelectionListener mSmileySelectionListener;
    private OnRatingSelectedListener mRatingSelectedListener;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (String smiley : SMILEYS) {
            TextView smileyView = new TextView(context);
            smileyView.setText(smiley);
            smileyView.setGravity(Gravity.CENTER);
            smileyView.setTextColor(Color.BLACK);
            smileyView.setBackgroundColor(COLOR_NOT_SELECTED);
            // Padding and margins are raw pixels, so the cells look smaller on denser screens.
            smileyView.setPadding(8, 24, 8, 24);
            smileyView.setOnClickListener(this);
            // Width 0 with weight 1 splits the row's width evenly across the five cells.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 4, 4, 4);
            addView(smileyView, params);
        }
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        mSmileySelectionListener = listener;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        mRatingSelectedListener = listener;
    }

    public int getSelectedSmile() {
        return mSelectedSmile;
    }

    @Override
    public void onClick(View v) {
        // Tapping "Good", the fourth child, gives smiley 3, which is reported as rating level 4
        // below.
        int smiley = indexOfChild(v);
        // A second tap on the chosen cell still repaints and notifies, with reselected true so
        // listeners can tell it apart from a new choice.
        boolean reselected = smiley == mSelectedSmile;
        mSelectedSmile = smiley;
        // Repaints every cell so exactly one is highlighted after any tap.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == smiley ? COLOR_SELECTED : COLOR_NOT_SELECTED);
        }
        if (mSmileySelectionListener != null) {
            mSmileySelectionListener.onSmileySelected(smiley, reselected);
        }
        if (mRatingSelectedListener != null) {
            mRatingSelectedListener.onRatingSelected(smiley + 1, reselected);
        }
    }

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }
}
