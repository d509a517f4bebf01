/*
 * Adds the Android permission-result and activity-result callbacks to the presenter lifecycle, so
 * that a view can pass both on to its presenter.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.presenter;

import android.content.Intent;
import android.support.annotation.NonNull;

public interface IMainPresenter extends BasePresenter {

    void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
