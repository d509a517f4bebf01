/*
 * Gives the presenter everything it needs from the list screen: the activity, adapter refreshes
 * for one row, a removed row or the whole list, a row's texts and thumbnail bound through its
 * holder, and a details dialog.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.view.activity;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The video list screen as MainPresenter drives it.
 */
public interface IMainView {

    Activity getActivity();

    void notifyAdapterOnItemChanged(int position);

    void notifyAdapterOnItemRemoved(int position);

    void notifyAdapterOnDataSetChanged();

    void setTextsForAdapterView(String videoName, String videoSize, String progressAndDuration, MainActivity.VideoListViewHolder holder);

    void setImageForAdapterView(Bitmap thumb, MainActivity.VideoListViewHolder holder);

    void showVideoDetails(String name, String path, long size, int width, int height);
}
