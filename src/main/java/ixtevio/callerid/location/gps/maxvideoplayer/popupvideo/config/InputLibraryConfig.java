/*
 * Stores two string preferences, an input type and a video count type, in a private preferences
 * file reached through a lazily created shared instance. Setters write synchronously through one
 * editor made in the constructor, and getters fall back to "video" and "single" when nothing is
 * stored.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.config;

import android.content.Context;
import android.content.SharedPreferences;

public class InputLibraryConfig {
    private static InputLibraryConfig config;
    private String INPUT_LIBRARY_SETTINGS = "InputLibrarySettings";
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    String inputTypeKey = "video";
    String videoCountKey = "single";

    public InputLibraryConfig(Context ctx) {
        this.appSharedPrefs = ctx.getSharedPreferences(INPUT_LIBRARY_SETTINGS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }
    /**
     * The first caller's context builds the instance; later calls return it whatever context they
     * pass.
     */
    public static InputLibraryConfig getSettings(Context con){
        if(config==null){
            config = new InputLibraryConfig(con);
        }
        return config;
    }
    public void set_Input_Type(String type) {
        prefsEditor.putString(inputTypeKey, type).commit();
    }
    public String get_Input_Type() {
        return appSharedPrefs.getString(inputTypeKey,"video");
    }
    public void set_Videocount_Type(String type) {
        prefsEditor.putString(videoCountKey, type).commit();
    }
    public String get_Videocount_Type() {
        return appSharedPrefs.getString(videoCountKey,"single");
    }
}
