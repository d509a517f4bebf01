/*
 * Builds the video list screen. onCreate makes the presenter, creates its adapter as an inner
 * instance tied to that presenter, and sets it on a vertical RecyclerView, then starts loading an
 * interstitial ad. Lifecycle calls, activity results and permission answers are all passed on to
 * the presenter. The presenter calls back through the IMainView methods to refresh rows, bind row
 * texts and thumbnails, and show a details dialog. Back opens the exit screen instead of finishing
 * this one.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.presenter.MainPresenter;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity.ExitActivity;
import ixtevio.callerid.location.gps.maxvideoplayer.utils.FileUtil;

/**
 * The video list. MainPresenter loads the videos and backs the list's adapter; this screen shows
 * what the presenter hands it and forwards the lifecycle to it.
 */
public class MainActivity extends Activity implements IMainView {

    /**
     * Static so that showFBInterstitial can be called without an instance; each onCreate replaces
     * it, so it always holds the ad of the most recently created list screen.
     */
    private static InterstitialAd sFBInterstitialAd;
    private MainPresenter mMainPresenter;
    private MainPresenter.VideoListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMainPresenter = new MainPresenter(this);
        // VideoListAdapter is an inner class of MainPresenter, so it can only be created through
        // this presenter instance and stays bound to it.
        mAdapter = mMainPresenter.new VideoListAdapter();
        RecyclerView recyclerView = findViewById(R.id.recyclerView_videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        // Loading starts here and runs on its own; until isAdLoaded turns true, showFBInterstitial
        // does nothing.
        sFBInterstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        sFBInterstitialAd.loadAd();
    }

    /**
     * Shows the Facebook interstitial once it has loaded; before that nothing is shown.
     */
    public static void showFBInterstitial() {
        if (sFBInterstitialAd != null && sFBInterstitialAd.isAdLoaded()) {
            sFBInterstitialAd.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attach and detach follow the visible span from onStart to onStop, and onDestroy comes
        // after the last detach.
        mMainPresenter.onViewAttached();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMainPresenter.onViewDetached();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMainPresenter.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, including the rename result that ResetVideoNameActivity sets
        // with MainPresenter's result code.
        mMainPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Carries the answer to the storage request that PermissionUtil sends with request code 1.
        mMainPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Super is not called, so Back leaves this screen in place under the exit screen instead
        // of finishing it.
        startActivity(new Intent(this, ExitActivity.class));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void notifyAdapterOnItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyAdapterOnItemRemoved(int position) {
        mAdapter.notifyItemRemoved(position);
        // Rows after the removed one move up, so their position tags are bound again.
        mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount() - position);
    }

    @Override
    public void notifyAdapterOnDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTextsForAdapterView(String videoName, String videoSize, String progressAndDuration, VideoListViewHolder holder) {
        holder.videoNameText.setText(videoName);
        holder.videoSizeText.setText(videoSize);
        holder.videoProgressAndDurationText.setText(progressAndDuration);
        // The adapter reads the row's position from the tag of the view that was clicked.
        int position = holder.getAdapterPosition();
        // The row and both buttons get the same position tag and the same listener, the adapter.
        // getAdapterPosition can be NO_POSITION (-1) while updates are still pending, and that
        // value is stored as it is.
        for (View view : new View[]{holder.itemLayout, holder.resetNameButton, holder.deleteButton}) {
            view.setTag(position);
            view.setOnClickListener(mAdapter);
        }
        // Only the row itself takes long clicks; the buttons get none.
        holder.itemLayout.setOnLongClickListener(mAdapter);
    }

    @Override
    public void setImageForAdapterView(Bitmap thumb, VideoListViewHolder holder) {
        holder.videoThumbImage.setImageBitmap(thumb);
    }

    @Override
    public void showVideoDetails(String name, String path, long size, int width, int height) {
        // The string resource takes name, path, formatted size, width and height as its arguments
        // in that order; a size of 1536 appears as 1.5 KB.
        new AlertDialog.Builder(this)
                .setTitle(name)
                .setMessage(getString(R.string.videoDetails, name, path, FileUtil.formatSize(size), width, height))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Finds each row's views once, when the holder is created, so binding never searches the
     * layout again; the fields are package-private so this activity can fill them directly.
     */
    public static class VideoListViewHolder extends RecyclerView.ViewHolder {
        final View itemLayout;
        final ImageView videoThumbImage;
        final TextView videoNameText;
        final TextView videoSizeText;
        final TextView videoProgressAndDurationText;
        final Button resetNameButton;
        final Button deleteButton;

        public VideoListViewHolder(View itemView) {
            super(itemView);
            // This is the row container that setTextsForAdapterView makes clickable and
            // long-clickable.
            itemLayout = itemView.findViewById(R.id.ssll_rl);
            videoThumbImage = itemView.findViewById(R.id.image_videoThumb);
            videoNameText = itemView.findViewById(R.id.text_videoName);
            videoSizeText = itemView.findViewById(R.id.text_videoSize);
            videoProgressAndDurationText = itemView.findViewById(R.id.text_videoProgressAndDuration);
            resetNameButton = itemView.findViewById(R.id.button_resetName);
            deleteButton = itemView.findViewById(R.id.button_delete);
        }
    }
}
