/*
 * Drives the main video list. Every video is loaded from VideoDaoHelper on a background task into
 * one list, which the inner RecyclerView adapter reads, and row clicks become play, rename or
 * delete actions. The view's attach call starts the chain: once storage permission is held, a
 * ContentObserver is created and the load task registers it on the query cursor. Later data
 * changes then reload the list, defer a reload while detached, or remove only the deleted row.
 * onDestroy stops the task and releases the cursor, image loader and cached bitmaps.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.slideback.utils.DensityUtil;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.dao.VideoDaoHelper;
import ixtevio.callerid.location.gps.maxvideoplayer.model.Video;
import ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.service.serv;
import ixtevio.callerid.location.gps.maxvideoplayer.utils.FileUtil;
import ixtevio.callerid.location.gps.maxvideoplayer.utils.PermissionUtil;
import ixtevio.callerid.location.gps.maxvideoplayer.utils.TimeUtil;
import ixtevio.callerid.location.gps.maxvideoplayer.utils.UiUtil;
import ixtevio.callerid.location.gps.maxvideoplayer.view.activity.IMainView;
import ixtevio.callerid.location.gps.maxvideoplayer.view.activity.MainActivity;
import ixtevio.callerid.location.gps.maxvideoplayer.view.activity.ResetVideoNameActivity;
import ixtevio.callerid.location.gps.maxvideoplayer.view.activity.VideoActivity;

public class MainPresenter implements IMainPresenter {

    //video 용
    public static String selectedVideoPath = null;
    public static int selectedPosition = 0;
    /**
     * Picks the branch in playVideo. It starts true, so videos open in VideoActivity until
     * something sets it to false.
     */
    public static boolean popupClosed = true;
    /**
     * Request and result codes come in matching pairs, and onActivityResult acts only when both
     * the request code and the result code match.
     */
    private static final int REQUEST_CODE_PLAY_VIDEO = 2;
    public static final int RESULT_CODE_PLAY_VIDEO = 2;
    private static final int REQUEST_CODE_RESET_VIDEO_NAME = 1;
    public static final int RESULT_CODE_RESET_VIDEO_NAME = 1;
    private static final int ADAPTER_REFRESH_MODE_ALL = 1;
    /**
     * Set by a delete click so that the next observer change removes one row instead of reloading
     * everything.
     */
    private static final int ADAPTER_REFRESH_MODE_VIDEO_DELETED = 2;
    private static final int NO_POSITION = -1;
    /**
     * Shares the dispatcher's code so that onRequestPermissionsResult recognises the request made
     * during refreshAdapterData.
     */
    public static final int REQUEST_CODE_SD_CARD_WRITE_PERMISSION = PermissionUtil.StoragePermissionDispatcher.REQUEST_CODE;
    /**
     * The only list the adapter reads. It is replaced on the main thread in onVideosLoaded and
     * shrinks by one on a successful delete.
     */
    private final List<Video> mVideos = new ArrayList<>();
    private final IMainView mMainView;
    private final Activity mActivity;
    /**
     * Set only by VideoObserver when a change arrives while the view is detached. The next
     * refreshAdapterData consumes it.
     */
    private boolean mNeedRefreshData;
    /**
     * Stays true until a load completes. While true, refreshAdapterData checks permission and
     * starts the first query, and the progress dialog says loading rather than refreshing.
     */
    private boolean mIsFirstTimeLoadVideos = true;
    private boolean mIsForeground;
    private int mAdapterRefreshMode = ADAPTER_REFRESH_MODE_ALL;
    /**
     * Adapter row removed by the last successful delete, waiting for the observer to report it.
     * Otherwise NO_POSITION.
     */
    private int mAdapterPosition = NO_POSITION;
    /**
     * Cursor from the last completed load, which holds the registered observer. It is closed
     * before each new query and in onDestroy.
     */
    private Cursor mCursor;
    private VideoObserver mVideoObserver;
    private Handler mHandler;
    private LoadVideosTask mLoadVideosTask;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * Placeholder bitmaps, at most one per exact width and height. They are recycled in onDestroy.
     */
    private List<Bitmap> mCachedDefaultThumbs;

    /**
     * Used by requestManageOverlayPermission and matched in onActivityResult.
     */
    private  int REQUEST_OVERLAY_PERMISSION = 101;


    public MainPresenter(IMainView mainView) {
        this.mMainView = mainView;
        // The activity is fetched once here and used for every dialog, toast, activity start and
        // DAO call.
        this.mActivity = mainView.getActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // Only the storage request is handled. When the first grant result is granted,
        // refreshAdapterData runs again; mIsFirstTimeLoadVideos is still true, so it now starts
        // the first load.
        switch (requestCode) {
            case REQUEST_CODE_SD_CARD_WRITE_PERMISSION:
                for (String nextPermission : permissions) {
                    if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(nextPermission)) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            refreshAdapterData();
                        }
                        break;
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // When the user returns from the overlay settings screen, a toast is the only reaction to
        // a refusal. The popup starts only when the user plays a video again.
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(mActivity)) {
                    Toast.makeText(mActivity, "Popup mode cannot be used without this Permission", Toast.LENGTH_LONG).show();
                }
            }
        }

        switch (requestCode) {
            case REQUEST_CODE_RESET_VIDEO_NAME:
                if (resultCode == RESULT_CODE_RESET_VIDEO_NAME) {
                    // The rename screen returns the edited Video as a parcelable extra and the new
                    // name under "newName".
                    String newVideoName = data.getStringExtra("newName");

                    resetVideoName(data.<Video>getParcelableExtra("video"), newVideoName);
                }
                break;
            case REQUEST_CODE_PLAY_VIDEO:
                if (resultCode == RESULT_CODE_PLAY_VIDEO) {
                    /*播放视频之后，及时更新播放进度*/
                    long videoId = data.getLongExtra("_id", VideoDaoHelper.NO_ID);
                    // NO_ID means none was passed back, so nothing is refreshed.
                    if (videoId != VideoDaoHelper.NO_ID) {
                        for (int i = 0; i < mVideos.size(); ++i) {
                            Video nextVideo = mVideos.get(i);
                            if (nextVideo.getId() == videoId) {
                                nextVideo.setProgress(VideoDaoHelper.getInstance(mActivity).getVideoProgress(videoId));
                                mMainView.notifyAdapterOnItemChanged(i);
                                break;
                            }
                        }
                    }
                }
            default:
                break;
        }


    }

    //------video program -----------------//

    private void playVideo(Video video) {
        // When popupClosed is true, the video opens in VideoActivity. Otherwise it plays in a popup
        // through the serv service.
        if (popupClosed) {

            Intent intent = new Intent(mActivity, VideoActivity.class);
            // The video's path becomes the intent data, and the request code lets onActivityResult
            // refresh that video's progress when playback returns.
            intent.setData(Uri.parse(video.getPath()));
            mActivity.startActivityForResult(intent, REQUEST_CODE_PLAY_VIDEO);
            MainActivity.showFBInterstitial();
        }
         else {

            // Below Android M no runtime overlay check is made, so the service starts at once. The
            // intent carries only the "popup" mode and no video.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                Intent intent = new Intent(mActivity, serv.class);
                intent.putExtra("mode","popup");
                mActivity.startService(intent);
                Toast.makeText(mActivity.getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                MainActivity.showFBInterstitial();
            }else {
                // From Android M on, the popup needs the draw-over-apps permission; without it the
                // dialog offers a way to open the settings screen.
                if (Settings.canDrawOverlays(mActivity)) {

                    Intent intent = new Intent(mActivity, serv.class);
                    intent.putExtra("mode","popup");
                    mActivity.startService(intent);
                    Toast.makeText(mActivity.getApplicationContext(), "You can resize the Popup by Pinch/Zoom", Toast.LENGTH_LONG).show();
                    MainActivity.showFBInterstitial();
                } else {
                    showAlertDialog(mActivity, "Permission needed", mActivity.getString(R.string.System_permission_dialog_message));
                }
            }
        }

    }

    /**
     * The positive button is labelled Cancel and only cancels. The negative button, labelled Open
     * Settings, runs requestManageOverlayPermission.
     */
    public void showAlertDialog(Activity context, String title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyAlertDialogStyle));
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestManageOverlayPermission();
            }
        });
        builder.show();
    }

    public void requestManageOverlayPermission() {
        // Opens the overlay settings screen for this package only on Android M or later and only
        // while the permission is missing. The result comes back to onActivityResult under request
        // code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(mActivity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mActivity.getPackageName()));
                mActivity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
            }
        }
    }

    /**
     * Returns true only when the file was renamed and the database row was updated. If the name is
     * unchanged, it returns false and shows no toast.
     */
    private boolean resetVideoName(Video video, String newName) {

        boolean modified = false;

        if (!video.getName().equals(newName)) {

            //step1 重命名视频文件
            File videoFile = new File(video.getPath());
            if (!videoFile.exists()) {
                UiUtil.showToast(mActivity, R.string.resetNameFailedForThisVideoDoesNotExist, Toast.LENGTH_SHORT);
            } else {
                // The new name replaces the whole file name in the same folder, so it must carry
                // any extension. For example, /sdcard/a.mp4 with "b.mp4" gives /sdcard/b.mp4.
                String newPath = videoFile.getParent() + "/" + newName;
                File newFile = new File(newPath);
                if (newFile.exists()) {
                    UiUtil.showToast(mActivity, R.string.resetNameFailedForThatDirectoryExistsSomeFileWithTheSameName, Toast.LENGTH_SHORT);
                } else if (!videoFile.renameTo(newFile)) {
                    UiUtil.showToast(mActivity, R.string.resetNameFailed, Toast.LENGTH_SHORT);
                } else {
                    //修改视频名称
                    video.setName(newName);
                    video.setPath(newFile.getPath());
                    VideoDaoHelper videoDaoHelper = VideoDaoHelper.getInstance(mActivity);
                    modified = videoDaoHelper.updateVideo(video);
                    UiUtil.showToast(mActivity, modified ? R.string.resetNameSuccessful : R.string.resetNameFailed, Toast.LENGTH_SHORT);
                }
            }
        }
        return modified;
    }

    private boolean deleteVideo(Video video) {
        boolean deleted;

        File videoFile = new File(video.getPath());
        // The outcome of the file delete is not checked. The result and the toast depend only on
        // removing the database row, so a video whose file is already gone can still be deleted.
        if (videoFile.exists()) {
            videoFile.delete();
        }

        VideoDaoHelper videoDaoHelper = VideoDaoHelper.getInstance(mActivity);
        deleted = videoDaoHelper.deleteVideo(video.getId());
        UiUtil.showToast(mActivity, deleted ? R.string.deleteSuccessful : R.string.deleteFailed, Toast.LENGTH_SHORT);
        return deleted;

    }

    private void refreshAdapterData() {
        // On the first load, the Handler is created on the calling main thread, so the observer's
        // change callbacks are posted there. If the permission check fails, the later permission
        // result comes back into this method.
        if (mIsFirstTimeLoadVideos && PermissionUtil.StoragePermissionDispatcher.hasSdPermissionOrRequest(mActivity)) {
            mHandler = new Handler();
            mVideoObserver = new VideoObserver(mHandler);
            queryAllVideos();
        } else if (mNeedRefreshData) {
            // Replays a change missed while detached. mVideoObserver exists here, because
            // mNeedRefreshData is set only inside that observer.
            mNeedRefreshData = false;
            mVideoObserver.onChange(true);
        }
    }

    private void queryAllVideos() {
        // The old cursor is closed and any running load is cancelled, so only the newest task sets
        // mCursor and mVideos. A cancelled task closes its own cursor.
        if (mCursor != null) {
            mCursor.close();
        }
        if (mLoadVideosTask != null) {
            mLoadVideosTask.cancel(true);
        }
        (mLoadVideosTask = new LoadVideosTask()).execute();
    }


    //生命周期
    @Override
    public void onViewAttached() {
        // Foreground state decides whether the observer reloads at once or defers the reload.
        mIsForeground = true;
        refreshAdapterData();
    }

    @Override
    public void onViewDetached() {
        mIsForeground = false;
        // Clears any stale pending flag. Changes that arrive while detached set it again.
        mNeedRefreshData = false;
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Drops observer callbacks still queued on the handler, so none runs after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        // A running load is stopped with its dialog; onLoadCancelled closes the cursor it opened.
        if (mLoadVideosTask != null) {
            mLoadVideosTask.cancel(true);
            mLoadVideosTask.mProgressDialog.dismiss();
        }
        if (mCursor != null) {
            mCursor.unregisterContentObserver(mVideoObserver);
            mCursor.close();
        }
        if (mImageLoader != null) {
            // ImageLoader.getInstance is a process-wide singleton, so clearing its memory and disk
            // caches and destroying it affects every user of it.
            mImageLoader.clearMemoryCache();
            mImageLoader.clearDiskCache();
            mImageLoader.destroy();
        }
        if (mCachedDefaultThumbs != null) {
            for (Bitmap next : mCachedDefaultThumbs) {
                // Recycled bitmaps can no longer be drawn. The list is emptied so that nothing
                // hands them out again.
                next.recycle();
            }
            mCachedDefaultThumbs.clear();
        }
    }
    //-------------------------------------------------------
    //                         Inner Class -------->observer
    //------------------------------------------------------


    private class VideoObserver extends ContentObserver {

        public VideoObserver(Handler handler) {
            // With a handler, onChange is delivered on that handler's thread instead of the thread
            // that reported the change.
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            switch (mAdapterRefreshMode) {
                case ADAPTER_REFRESH_MODE_ALL:
                    if (mIsForeground) {
                        queryAllVideos();
                    } else {
                        mNeedRefreshData = true;
                    }
                    // Any earlier deleted-row position is dropped once a full reload or deferral
                    // is chosen.
                    mAdapterPosition = NO_POSITION;
                    break;
                case ADAPTER_REFRESH_MODE_VIDEO_DELETED:
                    // The row was already removed from mVideos in onClick. Here the adapter learns
                    // about that one position, and the mode returns to full reloads.
                    if (mAdapterPosition != NO_POSITION) {
                        mMainView.notifyAdapterOnItemRemoved(mAdapterPosition);
                        mAdapterPosition = NO_POSITION;
                        mAdapterRefreshMode = ADAPTER_REFRESH_MODE_ALL;
                    }
                    break;
            }
        }
    }

    //-------------------------------------------------------
    //                         Inner Class -------->Task
    //------------------------------------------------------
    private class LoadVideosTask extends AsyncTask<Object, Integer, List<Video>> {

        /**
         * Shown in onPreExecute and closed by onVideosLoaded, onLoadCancelled or onDestroy.
         */
        private ProgressDialog mProgressDialog;
        /**
         * Cursor opened by this task. It becomes mCursor on success and is closed on cancellation.
         */
        private Cursor mLoadedCursor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be dismissed by the user. Only onVideosLoaded, onLoadCancelled or
            // onDestroy closes it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(mActivity.getString(mIsFirstTimeLoadVideos ? R.string.loadingVideos : R.string.refreshingVideos));
            mProgressDialog.show();
        }

        @Override
        protected List<Video> doInBackground(Object[] params) {
            // Runs on a worker thread; only loadVideos runs off the main thread.
            return loadVideos(params);
        }

        @Override
        protected void onCancelled(List<Video> videos) {
            // Called instead of onPostExecute once the task has been cancelled, so onVideosLoaded
            // does not run for that task.
            onLoadCancelled(videos);
        }

        @Override
        protected void onPostExecute(List<Video> videos) {
            onVideosLoaded(videos);
        }


        protected List<Video> loadVideos(Object... params) {
            VideoDaoHelper videoDaoHelper = VideoDaoHelper.getInstance(mActivity);
            List<Video> result = null;
            // The cursor stays open: onVideosLoaded makes it mCursor, closed by the next
            // queryAllVideos or by onDestroy, and onLoadCancelled closes it.
            mLoadedCursor = videoDaoHelper.queryAllVideos();

            // A null cursor leaves the result null, so onVideosLoaded keeps the current list.
            if (mLoadedCursor != null) {
                // Fills a new list off the main thread; onVideosLoaded puts it in mVideos, the list
                // the adapter reads.
                result = new ArrayList<>();
                while (mLoadedCursor.moveToNext()) {
                    result.add(videoDaoHelper.buildVideo(mLoadedCursor));
                }
                // Only a fully read cursor gets the observer, so changes are reported against the
                // current data.
                mLoadedCursor.registerContentObserver(mVideoObserver);
            }
            return result;
        }

        protected void onVideosLoaded(List<Video> result) {
            super.onPostExecute(result);
            // Assigned even when null, replacing the cursor that queryAllVideos already closed.
            mCursor = mLoadedCursor;
            if (result != null) {
                mVideos.clear();
                mVideos.addAll(result);
                mMainView.notifyAdapterOnDataSetChanged();
            }
            mProgressDialog.dismiss();
            // Clearing the task and the first-time flag sends later refreshAdapterData calls
            // through the mNeedRefreshData branch, and later dialogs say refreshing.
            mLoadVideosTask = null;
            mIsFirstTimeLoadVideos = false;
        }

        protected void onLoadCancelled(List<Video> result) {
            if (mLoadedCursor != null) {
                mLoadedCursor.close();
            }
            mProgressDialog.dismiss();
            // A newer load may have taken the field already.
            if (mLoadVideosTask == this) {
                // Only this task's own reference is cleared, so a replacement started by
                // queryAllVideos stays referenced.
                mLoadVideosTask = null;
            }
        }
    }

    //-------------------------------------------------------
    //                         Inner Class -------->adapter
    //------------------------------------------------------

    public class VideoListAdapter extends RecyclerView.Adapter<MainActivity.VideoListViewHolder>
            implements View.OnClickListener, View.OnLongClickListener {


        //*************** func *****************//

        @Override
        public MainActivity.VideoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            // Inflated without attaching to the parent, as RecyclerView attaches the row itself.
            return new MainActivity.VideoListViewHolder(LayoutInflater.from(mActivity)
                    .inflate(R.layout.item_swipe_menu_recycler_view, parent, false));
        }

        @Override
        public void onBindViewHolder(final MainActivity.VideoListViewHolder holder, int position) {

            // The adapter position indexes mVideos directly, so any change to mVideos must be
            // followed by an adapter notification.
            final Video video = mVideos.get(position);

            String videoName = video.getName();
            String progressAndDuration = TimeUtil.jointVideoProgressAndDuration(video.getProgress(), video.getDuration());
            String videoSize = FileUtil.formatSize(video.getSize());
            mMainView.setTextsForAdapterView(videoName, videoSize, progressAndDuration, holder);

            // Thumbnail size is worked out from the screen width and the video's aspect ratio. For
            // example, a 1080 px screen gives a width of 309. A 1920x1080 video has a ratio of
            // about 1.778, which gives a height of 174. A video of unknown size is taken as 16:9.
            float ratio = video.getWidth() > 0 && video.getHeight() > 0 ? (float) video.getWidth() / (float) video.getHeight() : 16f / 9f;
            final int width = (int) (DensityUtil.getScreenWidth(mActivity) / 3.5f + 0.5f);
            final int height = (int) (width / ratio + 0.5f);

            if (mImageLoader == null) {
                // Initialised lazily on the first bind with the default configuration. Images are
                // cached in memory and on disk and stretched to exactly the requested size.
                mImageLoader = ImageLoader.getInstance();
                mImageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));

                mImageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true) //缓存到内存
                        .cacheOnDisk(true)//缓存到磁盘
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//图片比例拉伸
                        .build();//build
            }

            // The row's tag names the video it shows now, so that a load that ends after the row
            // was bound again is dropped.
            holder.itemView.setTag(video);
            // The path is wrapped as a file URI and decoded at the computed thumbnail size.
            // Results go through this listener rather than straight into a view.
            mImageLoader.loadImage(ImageDownloader.Scheme.FILE.wrap(video.getPath()), new ImageSize(width, height), mImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // A cached image follows at once through onLoadingComplete.
                    setThumb(createDefaultThumb());
                }

                public void onLoadingEmptyUri(View view) {
                    setThumb(createDefaultThumb());
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setThumb(createDefaultThumb());
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setThumb(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setThumb(createDefaultThumb());
                }

                private void setThumb(Bitmap thumb) {
                    // Identity comparison: only the same Video instance passes, so a result for a
                    // row since bound to another video is dropped.
                    if (holder.itemView.getTag() == video) {
                        mMainView.setImageForAdapterView(thumb, holder);
                    }
                }

                private Bitmap createDefaultThumb() {
                    // Placeholders are shared by exact size, so every 16:9 row on one screen
                    // reuses one bitmap, for example 309 by 174 on a 1080 px screen.
                    if (mCachedDefaultThumbs == null) {
                        mCachedDefaultThumbs = new ArrayList<>();
                    }
                    Bitmap defaultThumb = null;
                    for (Bitmap next : mCachedDefaultThumbs) {
                        // Null or recycled entries are removed from the cache and skipped.
                        if (next == null || next.isRecycled()) {
                            mCachedDefaultThumbs.remove(next);
                            continue;
                        }
                        if (next.getWidth() == width && next.getHeight() == height) {
                            return next;
                        }
                    }

                    // Throwable also catches errors such as OutOfMemoryError. If decoding throws,
                    // null is returned; if scaling throws, the unscaled decoded bitmap is returned
                    // and not cached.
                    try {
                        defaultThumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.image_default);
                        defaultThumb = Bitmap.createScaledBitmap(defaultThumb, width, height, true);
                        mCachedDefaultThumbs.add(defaultThumb);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Log.e("error", " " + t.getMessage());

                    }
                    return defaultThumb;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mVideos.size();
        }

        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold the row position as an Integer, which the cast
            // unboxes.
            int position = (int) v.getTag();
            selectedPosition = position;
            Video video = mVideos.get(position);
            selectedVideoPath = mVideos.get(position).getPath();
            // Before any action, the video must still exist in the database; otherwise only a
            // toast is shown.
            if (!VideoDaoHelper.getInstance(mActivity).existsVideo(video.getId())) {
                UiUtil.showToast(mActivity, R.string.videoNotExists, Toast.LENGTH_SHORT);
            } else {
                switch (v.getId()) {
                    case R.id.ssll_rl:
                        playVideo(video);
                        break;
                    case R.id.button_resetName:
                        mActivity.startActivityForResult(new Intent(mActivity, ResetVideoNameActivity.class).putExtra("video", video), REQUEST_CODE_RESET_VIDEO_NAME);
                        break;
                    case R.id.button_delete:
                        // Set before the delete, so that a change notification from it finds
                        // DELETED mode and removes only this row. Failure restores full reloads.
                        mAdapterRefreshMode = ADAPTER_REFRESH_MODE_VIDEO_DELETED;

                        if (deleteVideo(video)) {
                            mAdapterPosition = position;
                            // Removed from the list at once, while the adapter is told later
                            // through VideoObserver.onChange.
                            mVideos.remove(position);
                        } else {
                            mAdapterRefreshMode = ADAPTER_REFRESH_MODE_ALL;
                        }
                        break;
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = (int) v.getTag();
            Video video = mVideos.get(position);
            if (!VideoDaoHelper.getInstance(mActivity).existsVideo(video.getId())) {
                UiUtil.showToast(mActivity, R.string.videoNotExists, Toast.LENGTH_SHORT);
            } else {
                switch (v.getId()) {
                    case R.id.ssll_rl:
                        mMainView.showVideoDetails(video.getName(), video.getPath(), video.getSize(), video.getWidth(), video.getHeight());
                        break;
                }
            }
            // Returns true for every view, so the long click is always consumed, even when no
            // details are shown.
            return true;
        }
    }
}
