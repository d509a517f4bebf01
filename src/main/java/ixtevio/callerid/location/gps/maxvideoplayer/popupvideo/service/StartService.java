/*
 * A UI-less activity that starts the serv service only when serv.popupState is 100, moving it to
 * 200 first, then finishes at once.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartService extends Activity {
    @Override
    protected void onCreate(Bundle b){
        super.onCreate(b);
        if(serv.popupState == 100){
            serv.popupState = 200;
            Intent i = new Intent(this, serv.class);
            startService(i);
        }
        finish();
    }

}
