/*
 * Renames a video that arrives in the intent. The text field starts with the video's current name,
 * and both buttons share one click handler. OK sets a result holding the trimmed text and the same
 * video; either button then closes the screen.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.model.Video;
import ixtevio.callerid.location.gps.maxvideoplayer.presenter.MainPresenter;

/**
 * Edits the file name of the video passed as extra "video". OK returns the new name as "newName"
 * with the same video; cancel returns nothing.
 */
public class ResetVideoNameActivity extends Activity implements View.OnClickListener {

    private Video mVideo;
    private EditText mNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_video_name);
        // The caller must put a Video under "video", because getName is called on it two lines
        // below.
        mVideo = getIntent().getParcelableExtra("video");
        mNameEdit = findViewById(R.id.edit_videoName);
        mNameEdit.setText(mVideo.getName());
        findViewById(R.id.button_ensure).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel sets no result, so the caller receives the default RESULT_CANCELED with no data.
        if (v.getId() == R.id.button_ensure) {
            setResult(MainPresenter.RESULT_CODE_RESET_VIDEO_NAME, new Intent()
                    .putExtra("newName", mNameEdit.getText().toString().trim())
                    .putExtra("video", mVideo));
        }
        finish();
    }
}
