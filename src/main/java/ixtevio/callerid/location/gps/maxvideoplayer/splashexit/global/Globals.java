/*
 * Holds process-wide state for the promo screens: static lists that fragments read by adapter
 * position, preference keys under which raw JSON answers are cached, server address parts and
 * helper methods. Cached answers are stored as strings through setPrefString and read back as
 * arrays through getCachedData, and one Volley queue is shared through requestQueue. The static
 * lists last as long as the process, so code that refills one must clear it first or the new items
 * are appended after the old ones.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.AppList;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.CategoryAppList;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.NewLaunchingAppList;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.ServerCategory;

public class Globals {

    /**
     * Each list is shared; fragments index it directly with adapter positions, so its order and
     * size must stay fixed while a screen shows it.
     */
    public static ArrayList<AppList> splashAppLists = new ArrayList<>();
    public static ArrayList<AppList> exitAppLists = new ArrayList<>();
    public static ArrayList<ServerCategory> serverCategoryArrayList = new ArrayList<>();
    public static ArrayList<CategoryAppList> categoryAppListArrayList = new ArrayList<>();
    public static ArrayList<CategoryAppList> featureAppListArrayList = new ArrayList<>();
    public static ArrayList<CategoryAppList> topAppListArrayList = new ArrayList<>();
    public static ArrayList<NewLaunchingAppList> newlaunchingAppListArrayList = new ArrayList<>();
    public static ArrayList<String> IMAGE_GALLERY = new ArrayList<>();
    public static boolean isRate;
    /**
     * These are preference keys; the *_JSON ones name cached raw server answers that getCachedData
     * parses.
     */
    final public static String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    final public static String TOKEN = "token";
    final public static String SPLASH_JSON = "splash_json";
    final public static String EXIT_JSON = "exit_json";
    final public static String SERVERCATEGORY_JSON = "server_category_json";
    final public static String SERVERCATEGORYGET_JSON = "server_category_get_json";
    final public static String FEATURECATEGORYGET_JSON = "feature_category_json";
    final public static String TOPSCATEGORYGET_JSON = "top_category_json";
    final public static String NEWLAUNCHINGCATEGORYGET_JSON = "top_new_launches_json";

    //Store Application Id and Base URL
    public static String AppId = "127";
    public static String strURL = "http://apps.example/app/service";
    public static String strURLBanner = "http://apps.example/app/images/";

    //URL TO GET TOKEN AND Ads LINK
    public static String strURLToken = "/GS/mobile_number_tracker";
    public static String strURLSplashHalf ="/app_link/mobile_number_tracker_splash";
    public static String strURLExitHalf = "/app_link/mobile_number_tracker_exit";

    //NEW URL FOR CATEGORY
    public static String strURLCategory = "http://apps.example/app/app";
    public static String strServerCategoryHalf = "/serverCategory";
    public static String strServerCategoryGetHalf = "/serverCategoryAppData?";
    public static String strFeatureCategoryHalf = "/featureCategory";
    public static String strTopCategoryHalf = "/topCategory";
    public static String strNewLaunchingCategoryHalf = "/newLaunches";

    //Load Private policy Url
    public static String privacyPolicy="";

    //Load Link for Account
    public static String accountLink="";

    /**
     * Reads from the preference file named after the app_name string, the same file used by
     * setPrefString and the boolean pair below. A null context or a missing key gives the empty
     * string.
     */
    public static String getPrefString(Context context, String param) {
        String str = "";
        if(context != null){
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
            str = prefs.getString(param, "");
        }
        return str;
    }

    private static RequestQueue requestQueue;

    /**
     * One queue, started by the first call, serves every promo request; a queue for each request
     * would leave its dispatcher threads running.
     */
    public static RequestQueue requestQueue(Context context) {
        // The application context is kept because this static queue outlives any single activity;
        // holding an activity here would keep it in memory.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    public static void setPrefString(Context context, String param, String value) {
        // commit writes synchronously before returning, so the value is on disk when this method
        // ends.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putString(param, value);
        editor.commit();
    }

    /**
     * Reads the same file as getPrefString and returns false both when the key is absent and when
     * context is null.
     */
    public static boolean getPrefBoolean(Context context, String param) {
        boolean value = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
            value = prefs.getBoolean(param, false);
        }
        return value;
    }

    public static void setPrefBoolean(Context context, String param, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean(param, value);
        editor.commit();
    }

    /**
     * The "data" array of the answer that a parser cached under key, or null when none is cached,
     * it is not valid JSON, or its status was false.
     */
    public static JSONArray getCachedData(Context context, String key) {
        try {
            // A missing key, text that is not a JSON object, or an answer lacking "status" or
            // "data" makes this throw, and the catch returns null. For example,
            // {"status":true,"data":[1,2]} yields [1,2], while {"status":false} yields null.
            JSONObject cached = new JSONObject(getPrefString(context, key));
            return cached.getBoolean("status") ? cached.getJSONArray("data") : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static Boolean CheckNet(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Appends to IMAGE_GALLERY each file in the directory that is over 1024 bytes and whose path
     * contains .jpg, .png or .jpeg in any letter case, walking the listFiles array from its last
     * entry to its first. The extension is matched anywhere in the path, not only at its end.
     * Nothing is cleared first, so a second call on the same folder adds each image again.
     */
    public static void listAllImages(File targetDirectory) {

        File[] fileNames = targetDirectory.listFiles();
        int arrayLength;
        // listFiles returns null when the path is not a directory or cannot be read; that case
        // only prints a message.
        if (fileNames != null) {
            arrayLength = fileNames.length - 1;
            for (int i = arrayLength; i >= 0; i--) {
                String file = fileNames[i].toString();
                File jpgCheck = new File(file);
                Log.d("" + jpgCheck.length(), "" + jpgCheck.length());
                if (jpgCheck.length() > 1024) {

                    if (jpgCheck.toString().toLowerCase().contains(".jpg") || jpgCheck.toString().toLowerCase().contains(".png") || jpgCheck.toString().toLowerCase().contains(".jpeg"))
                        IMAGE_GALLERY.add(file);
                } else
                    Log.i("Invalid Image", "Delete Image");
                System.out.println(file);
            }
        } else {
            System.out.println("Empty Folder");
        }

    }

    /**
     * Uses a different preference file, named after the package, from the one getPrefBoolean
     * reads, so a flag set here is seen only by getBoolPref. apply writes in the background,
     * unlike the commit in setPrefBoolean.
     */
    public static void setBoolPref(Context context, String preference, boolean value){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(preference, value);
        edit.apply();
    }

    public static boolean getBoolPref(Context context, String preference){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Returns false when the flag was never set.
        return pref.getBoolean(preference, false);
    }
}
