/*
 * Checks a remote JSON description for a newer build of the running app and, if one exists, offers
 * to download and install it. checkUpdate fetches and parses the JSON on a background thread,
 * stores the new version's name, link and logs in fields, then posts showUpdateDialog to the
 * handler. Confirming that dialog starts UpdateAppAsyncTask, which streams the APK into mFileDir
 * with a progress dialog and then calls installApk. The update fields are shared state: the dialog
 * and the download read them, so checkUpdate must have found an update first.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import ixtevio.callerid.location.gps.maxvideoplayer.R;

/**
 * Serves as the click listener for both buttons of the update dialog, so one instance handles the
 * whole check, confirm and download flow.
 */
public class UpdateChecker implements View.OnClickListener {
    /**
     * Milliseconds, applied as both connect and read timeout to the JSON fetch and the APK
     * download.
     */
    private static final int DURATION_TIME_OUT = 10000;

    private final Context mContext;
    private final Handler mHandler;
    private final String mAppInfosLink;
    private final String mFileDir;
    /**
     * These four fields stay null until checkUpdate finds a newer version, and they are
     * overwritten on each newer result.
     */
    private String mAppName;
    private String mVersionName;
    private String mAppLink;
    private StringBuilder mUpdateLogs;
    private Dialog mUpdateDialog;

    public UpdateChecker(Context context, String appInfosLink, String fileDir) {
        this(context, appInfosLink, fileDir, null);
    }

    public UpdateChecker(Context context, String appInfosLink, String fileDir, Handler handler) {
        mContext = context;
        mAppInfosLink = appInfosLink;
        mFileDir = fileDir;
        // A Handler made with no arguments binds to the calling thread's Looper, so without an
        // explicit handler this constructor must run on a thread that has one, normally the UI
        // thread.
        mHandler = handler != null ? handler : new Handler();
    }

    public void checkUpdate() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedInputStream inputStream = null;
                try {
                    // The link must return JSON with an "appInfos" object holding versionCode,
                    // appName, versionName, appLink and an updateLogs list.
                    connection = (HttpURLConnection) new URL(mAppInfosLink).openConnection();
                    connection.setConnectTimeout(DURATION_TIME_OUT);
                    connection.setReadTimeout(DURATION_TIME_OUT);
                    inputStream = new BufferedInputStream(connection.getInputStream());
                    // Decoded once at the end, so a character split between two reads stays whole.
                    ByteArrayOutputStream jsonBuilder = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    int len;
                    while ((len = inputStream.read(data)) != -1) {
                        jsonBuilder.write(data, 0, len);
                    }
                    Gson gson = new Gson();
                    Map json = gson.fromJson(jsonBuilder.toString(), new TypeToken<Map<String, Object>>() {
                    }.getType());
                    Map appInfos = (Map) json.get("appInfos");
                    PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    // Gson turns every JSON number into a Double when the target is Map<String,
                    // Object>, so the cast is to double and not to int.
                    double newVersionCode = (double) appInfos.get("versionCode");
                    // A remote 12.0 against an installed versionCode of 11 shows the dialog, while
                    // an equal or lower code does nothing.
                    if (newVersionCode > packageInfo.versionCode) {
                        mAppName = (String) appInfos.get("appName");
                        mVersionName = (String) appInfos.get("versionName");
                        mAppLink = (String) appInfos.get("appLink");
                        mUpdateLogs = new StringBuilder();
                        // Each entry is followed by a newline, so ["Fix A", "Fix B"] becomes "Fix
                        // A\nFix B\n".
                        List updateLogs = (List) appInfos.get("updateLogs");
                        for (int i = 0; i < updateLogs.size(); i++) {
                            mUpdateLogs.append(updateLogs.get(i)).append("\n");
                        }
                        // The dialog is built on the handler's thread, because this runnable runs
                        // on a background thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void showUpdateDialog() {
        View dialogView = View.inflate(mContext, R.layout.dialog_update_app, null);
        TextView updateLogsTitle = dialogView.findViewById(R.id.text_updateLogsTitle);
        updateLogsTitle.setText(mContext.getString(R.string.updateLogs, mAppName, mVersionName));
        TextView updateLogs = dialogView.findViewById(R.id.text_updateLogs);
        updateLogs.setText(mUpdateLogs);
        dialogView.findViewById(R.id.button_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.button_ensure).setOnClickListener(this);
        mUpdateDialog = new Dialog(mContext);
        mUpdateDialog.setContentView(dialogView);
        // Cancel is disabled and outside touches are ignored, so only the two buttons close the
        // dialog.
        mUpdateDialog.setCancelable(false);
        mUpdateDialog.setCanceledOnTouchOutside(false);
        mUpdateDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Without a break this case falls through, so confirming starts the download and also
            // dismisses the update dialog.
            case R.id.button_ensure:
                new UpdateAppAsyncTask().execute();
            case R.id.button_cancel:
                mUpdateDialog.dismiss();
                break;

            default:
                break;
        }
    }

    public static void installApk(Context context, File apkFile) {
        // A null, missing or zero-length file gets a toast instead of an install intent, which
        // covers a failed or rejected download.
        if (apkFile != null && apkFile.exists() && apkFile.length() != 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android N on, a file URI cannot leave the app, so the APK is shared as a
            // content URI from a FileProvider whose authority is the package name plus
            // ".provider", with read access granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().
                                getPackageName() + ".provider",
                        apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                // Older versions accept the plain file URI, and the new-task flag lets the intent
                // start from a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromFile(apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } else {
            UiUtil.showToast(context, R.string.theInstallationPackageHasBeenDestroyed, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs on the standard AsyncTask lifecycle: the progress dialog is made in onPreExecute, the
     * download runs in doInBackground, and either onPostExecute installs or onCancelled deletes
     * the file.
     */
    private class UpdateAppAsyncTask extends AsyncTask implements View.OnClickListener {
        private Dialog mDialog;
        private ProgressBar mProgressBar;
        private TextView mPercentText;
        private TextView mProgressNumberText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            View dialogView = View.inflate(mContext, R.layout.progress_dialog_update_app, null);
            TextView title = dialogView.findViewById(R.id.title);
            title.setText(mContext.getString(R.string.downloadingUpdates));
            mProgressBar = dialogView.findViewById(R.id.progress);
            mPercentText = dialogView.findViewById(R.id.text_progressPercent);
            mProgressNumberText = dialogView.findViewById(R.id.text_progressNumber);
            dialogView.findViewById(R.id.button_cancel).setOnClickListener(this);
            mDialog = new Dialog(mContext);
            mDialog.setContentView(dialogView);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadApk(params);
        }

        protected File downloadApk(Object... params) {
            File apkFile = null;
            // Without mounted external storage nothing is downloaded, and the null result leads
            // installApk to show its toast.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                UiUtil.showToast(mContext, R.string.pleaseInsertSdCardOnYourDeviceFirst, Toast.LENGTH_SHORT);
            } else {
                HttpURLConnection connection = null;
                BufferedInputStream inputStream = null;
                BufferedOutputStream outputStream = null;
                try {
                    connection = (HttpURLConnection) new URL(mAppLink).openConnection();
                    connection.setConnectTimeout(DURATION_TIME_OUT);
                    connection.setReadTimeout(DURATION_TIME_OUT);
                    // HttpURLConnection reports -1 when the server sends no length, and that value
                    // becomes the progress bar maximum.
                    int contentLength = connection.getContentLength();
                    mProgressBar.setMax(contentLength);
                    File downloadFilesDirectory = new File(mFileDir);
                    if (!downloadFilesDirectory.exists()) {
                        downloadFilesDirectory.mkdirs();
                    }
                    // If this throws, apkFile stays null, so the caught IOException leads to a
                    // null result and the install toast.
                    apkFile = resolveApkFile(mFileDir, mAppName + ".apk");
                    inputStream = new BufferedInputStream(connection.getInputStream());
                    outputStream = new BufferedOutputStream(new FileOutputStream(apkFile));
                    long downloaded = 0;
                    int len;
                    byte[] data = new byte[1024];
                    while ((len = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, len);
                        downloaded += len;
                        // The total so far is published, not the chunk size, so after three full
                        // reads the bar gets 3072.
                        publishProgress(new Integer[]{(int) downloaded});
                    }
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            // Returns null on missing storage or on an exception before the file was resolved;
            // otherwise it returns the file, which may be partly written if the copy failed
            // midway.
            return apkFile;
        }

        private File resolveApkFile(String dir, String fileName) throws IOException {
            File file = new File(dir, fileName);
            File base = new File(dir).getCanonicalFile();
            // Comparing canonical paths rejects names that leave dir, so an app name of "../x"
            // resolves outside it and throws.
            if (!base.equals(file.getCanonicalFile().getParentFile())) {
                throw new IOException("Invalid file name: " + fileName);
            }
            return file;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // The array always comes from publishProgress in downloadApk, which passes an
            // Integer[].
            updateProgress((Integer[]) values);
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            // The percent is downloaded bytes over the bar maximum, so 512 of 2048 gives 25.0.
            mProgressBar.setProgress(values[0]);
            mPercentText.setText(
                    mContext.getString(R.string.progress,
                            (float) values[0] / mProgressBar.getMax() * 100.0f));
            mProgressNumberText.setText(
                    mContext.getString(R.string.progressNumberOfUpdatingApp,
                            FileUtil.formatSize(values[0]),
                            FileUtil.formatSize(mProgressBar.getMax())));
        }

        @Override
        protected void onPostExecute(Object o) {
            installDownloadedApk((File) o);
        }

        protected void installDownloadedApk(File apkFile) {
            super.onPostExecute(apkFile);
            // installApk runs before the progress dialog is dismissed, so a failed download shows
            // its toast while the dialog is still open.
            installApk(mContext, apkFile);
            mDialog.dismiss();
        }

        @Override
        protected void onCancelled(Object o) {
            // After cancel, AsyncTask delivers the doInBackground result here instead of to
            // onPostExecute, so o is the partly written file or null.
            onDownloadCancelled((File) o);
        }

        protected void onDownloadCancelled(File apkFile) {
            if (apkFile != null) {
                // Deletes the partial download so an incomplete APK is not left in mFileDir.
                apkFile.delete();
            }
            mDialog.dismiss();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_cancel:
                    // Passing true interrupts the download thread, and the task then ends through
                    // onCancelled.
                    cancel(true);
                    break;

                default:
                    break;
            }
        }
    }
}
