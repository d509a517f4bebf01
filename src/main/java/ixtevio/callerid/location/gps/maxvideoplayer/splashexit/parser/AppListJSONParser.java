/*
 * Fetches five kinds of app listing from a remote service with Volley GET requests and reports
 * each result to the calling Context through a matching listener interface. Each section pairs a
 * fetch method with a converter. The fetch method builds the URL, queues the request and caches
 * the raw reply text in preferences. The converter turns the reply's "data" array into model
 * objects. Setup failures, network errors, a false "status" and parse errors are reported to the
 * listener as null rather than thrown, and the app list fetch also writes the privacy and account
 * links into Globals.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.Globals;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.AppList;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.CategoryAppList;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.NewLaunchingAppList;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.ServerCategory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one listener field per section, each filled only by casting the Context inside a result
 * path, so one instance can serve several requests and every reply overwrites the field with the
 * Context of the request that produced it.
 */
public class AppListJSONParser
{
    // - ----------------------------------------------------------------------------------------------------------------
    // - App List
    public interface AppListListener {
        /**
         * Called with the parsed list, or with null when the request, the status flag or parsing
         * failed; fromExit echoes the isFromExit flag given to SelectAllApps, so one Context can
         * tell the two kinds of result apart.
         */
        void OnAppListReceived(ArrayList<AppList> appLists, boolean fromExit);

    }
    /**
     * The Context cast to AppListListener; it stays null until the first result path runs and is
     * reassigned on each one, so it only ever holds the most recently answering Context.
     */
    private AppListListener objAppListListener;


    /**
     * Builds one AppList per array element from application_name, application_link and icon_link;
     * an empty array yields an empty list, while a null array or any element missing one of the
     * three string keys makes the whole result null rather than a partial list.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray arrAppList) {
        ArrayList<AppList> appLists = new ArrayList<AppList>();
        try {

            // Each element is fetched with getJSONObject three times, once per field. Example: for
            // three elements where the second lacks icon_link, the first AppList is added, the
            // second getString throws, and the catch below discards the list so the caller gets
            // null.
            for (int x = 0; x < arrAppList.length(); x++) {
                AppList objAppList = new AppList();
                objAppList.setAppName(arrAppList.getJSONObject(x).getString("application_name"));
                objAppList.setAppUrl(arrAppList.getJSONObject(x).getString("application_link"));
                objAppList.setAppImage(arrAppList.getJSONObject(x).getString("icon_link"));
                appLists.add(objAppList);
            }

        } catch (Exception e) {
            appLists = null;
        }
        return appLists;
    }

    /**
     * Asks the server for the app list of category and delivers it later to context, which must
     * implement AppListListener; isFromExit picks the cache key and is passed back unchanged to
     * the listener. The method returns as soon as the request is queued, and the result arrives
     * through the callbacks.
     */
    public void SelectAllApps(final Context context, String category, final boolean isFromExit) {

        try {

            RequestQueue queue = Globals.requestQueue(context);

            // The URL is the base in Globals.strURL followed by category, a slash and
            // Globals.AppId, so category "abc" gives strURL + "abc/" + AppId.
            String strUrl = Globals.strURL + category+"/"+Globals.AppId;
            JsonObjectRequest objJsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, strUrl, new JSONObject() ,
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            try {

                                Log.e("reponse splsh exit", " hr " + response.toString());
                                if (response != null) {

                                    // The raw reply is stored before "status" is checked, so a
                                    // reply reporting failure still replaces the previously cached
                                    // copy under exit_json or splash_json.
                                    if (isFromExit) {
                                        Globals.setPrefString(context, "exit_json", response.toString());
                                    } else {
                                        Globals.setPrefString(context, "splash_json", response.toString());

                                    }
                                    // getBoolean throws if "status" is missing or not a boolean,
                                    // which lands in the catch and reports null, the same outcome
                                    // as a false status.
                                    if (response.getBoolean("status")) {
                                        // These two Globals fields are set before "data" is read,
                                        // so they are updated even when "data" turns out to be
                                        // missing; if "ac_link" is missing, privacyPolicy has
                                        // already been replaced while the listener gets null.
                                        Globals.privacyPolicy = response.getString("privacy_link");
                                        Globals.accountLink = response.getString("ac_link");
                                        // getJSONArray throws when "data" is absent or not an
                                        // array; that exception goes to the catch below and the
                                        // listener receives null.
                                        JSONArray dataArray = response.getJSONArray("data");
                                        if (dataArray != null) {
                                            // The cast needs the Context to implement
                                            // AppListListener. The listener may still get null
                                            // here, because the converter returns null when any
                                            // element is malformed.
                                            objAppListListener = (AppListListener) context;
                                            objAppListListener.OnAppListReceived(SetAppListPropertiesFromJSONArray(dataArray), isFromExit);
                                        }
                                    } else {
                                        objAppListListener = (AppListListener) context;
                                        objAppListListener.OnAppListReceived(null, isFromExit);

                                    }
                                } else {
                                    objAppListListener = (AppListListener) context;
                                    objAppListListener.OnAppListReceived(null, isFromExit);

                                }
                            } catch (Exception e) {
                                // Any exception thrown while handling the reply, including missing
                                // keys, is reported to the listener as a null list.
                                e.printStackTrace();
                                objAppListListener = (AppListListener) context;
                                objAppListListener.OnAppListReceived(null, isFromExit);

                            }
                        }
                    }  , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network failures, timeouts and HTTP error statuses arrive here as a
                    // VolleyError and are reported as a null list with the same fromExit flag.
                    objAppListListener = (AppListListener) context;
                    objAppListListener.OnAppListReceived(null, isFromExit);

                }
            });
            queue.add(objJsonObjectRequest);
        } catch (Exception e) {
            // Reached only if building or queuing the request throws; unlike the callbacks above,
            // the listener is then called before SelectAllApps returns.
            e.printStackTrace();
            objAppListListener = (AppListListener) context;
            objAppListListener.OnAppListReceived(null, isFromExit);

        }

    }
    // - End - App List
    // - ------------------------------------------------------------------------------------------------------------


    // - ----------------------------------------------------------------------------------------------------------------
    // - Server Category
    public interface ServerCategoryListener {
        /**
         * Receives the parsed server categories, or null when the request, the status flag or
         * parsing failed.
         */
        void OnServerCategoryReceived(ArrayList<ServerCategory> serverCategoryLists);

    }
    /**
     * Same pattern as objAppListListener: null until a category result path runs, then the Context
     * cast to ServerCategoryListener.
     */
    private ServerCategoryListener objServerCategoryListener;


    /**
     * Maps server_category_name and server_category_banner of each element onto a ServerCategory;
     * an empty array gives an empty list, and any missing key or a null array gives null.
     */
    public ArrayList<ServerCategory> SetServerCategoryPropertiesFromJSONArray(JSONArray arrServerCategory) {
        ArrayList<ServerCategory> serverCategories = new ArrayList<ServerCategory>();
        try {

            for (int x = 0; x < arrServerCategory.length(); x++) {
                ServerCategory objServerCategory = new ServerCategory();
                objServerCategory.setServerCategoryName(arrServerCategory.getJSONObject(x).getString("server_category_name"));
                objServerCategory.setServerCategoryImage(arrServerCategory.getJSONObject(x).getString("server_category_banner"));
                serverCategories.add(objServerCategory);
            }

        } catch (Exception e) {
            serverCategories = null;
        }
        return serverCategories;
    }

    /**
     * Fetches server categories for category and reports them to context, which must implement
     * ServerCategoryListener. Unlike SelectAllApps, no app id is appended to the URL and no
     * Globals links are read from the reply.
     */
    public void ServerCategory(final Context context, String category) {

        try {

            RequestQueue queue = Globals.requestQueue(context);

            // The URL is strURLCategory + category with no separator added; the feature, top and
            // new-launch fetches below build it the same way and differ only in the category
            // passed, the cache key and the converter.
            String strUrl = Globals.strURLCategory + category;
            JsonObjectRequest objJsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, strUrl, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            try {

                                Log.e("reponse ServerCat", " hr " + response.toString());
                                if (response != null) {


                                    // Cached under server_category_json before the status check,
                                    // so even a failing reply overwrites the stored copy.
                                    Globals.setPrefString(context, "server_category_json", response.toString());

                                    if (response.getBoolean("status")) {

                                        // A missing or non-array "data" throws, and the catch
                                        // reports null.
                                        JSONArray dataArray = response.getJSONArray("data");
                                        if (dataArray != null) {
                                            objServerCategoryListener = (ServerCategoryListener) context;
                                            objServerCategoryListener.OnServerCategoryReceived(SetServerCategoryPropertiesFromJSONArray(dataArray));
                                        }
                                    } else {
                                        objServerCategoryListener = (ServerCategoryListener) context;
                                        objServerCategoryListener.OnServerCategoryReceived(null);

                                    }
                                } else {
                                    objServerCategoryListener = (ServerCategoryListener) context;
                                    objServerCategoryListener.OnServerCategoryReceived(null);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                objServerCategoryListener = (ServerCategoryListener) context;
                                objServerCategoryListener.OnServerCategoryReceived(null);

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network and HTTP errors are reported to the listener as a null list.
                    objServerCategoryListener = (ServerCategoryListener) context;
                    objServerCategoryListener.OnServerCategoryReceived(null);
                }
            });
            queue.add(objJsonObjectRequest);
        } catch (Exception e) {
            // This path runs when setting up the request throws; the listener hears null before
            // ServerCategory returns.
            e.printStackTrace();
            objServerCategoryListener = (ServerCategoryListener) context;
            objServerCategoryListener.OnServerCategoryReceived(null);

        }

    }
    // - End - Server Category
    // - ------------------------------------------------------------------------------------------------------------


    // - ----------------------------------------------------------------------------------------------------------------
    // - Feature Category
    public interface FeatureCategoryListener {
        /**
         * Receives featured apps parsed into CategoryAppList, or null on any failure of the
         * request or the parse.
         */
        void OnFeatureCategoryReceived(ArrayList<CategoryAppList> categoryAppLists);

    }
    private FeatureCategoryListener objFeatureCategoryListener;


    /**
     * Reads application_name, package_name and banner per element, the same three keys as the tops
     * converter, so both sections accept the same reply shape; any element missing a key turns the
     * whole result into null.
     */
    public ArrayList<CategoryAppList> SetFeatureCategoryPropertiesFromJSONArray(JSONArray arrFeatureCategory) {
        ArrayList<CategoryAppList> categoryAppLists = new ArrayList<CategoryAppList>();
        try {

            for (int x = 0; x < arrFeatureCategory.length(); x++) {
                CategoryAppList objCategoryAppList = new CategoryAppList();
                objCategoryAppList.setAppName(arrFeatureCategory.getJSONObject(x).getString("application_name"));
                objCategoryAppList.setAppPackageName(arrFeatureCategory.getJSONObject(x).getString("package_name"));
                objCategoryAppList.setAppBanner(arrFeatureCategory.getJSONObject(x).getString("banner"));
                categoryAppLists.add(objCategoryAppList);
            }

        } catch (Exception e) {
            categoryAppLists = null;
        }
        return categoryAppLists;
    }

    /**
     * Fetches featured apps; context must implement FeatureCategoryListener. The URL is built
     * exactly as in ServerCategory, so the category argument alone selects what the server
     * returns.
     */
    public void FeatureCategory(final Context context, String category) {

        try {

            RequestQueue queue = Globals.requestQueue(context);

            String strUrl = Globals.strURLCategory + category;
            JsonObjectRequest objJsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, strUrl, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            try {

                                Log.e("reponse FeatureCat", " hr " + response.toString());
                                if (response != null) {

                                    // Stored under feature_category_json before the status check,
                                    // so a failing reply also replaces the cached copy.
                                    Globals.setPrefString(context, "feature_category_json", response.toString());

                                    if (response.getBoolean("status")) {
                                        JSONArray dataArray = response.getJSONArray("data");
                                        if (dataArray != null) {
                                            objFeatureCategoryListener = (FeatureCategoryListener) context;
                                            objFeatureCategoryListener.OnFeatureCategoryReceived(SetFeatureCategoryPropertiesFromJSONArray(dataArray));
                                        }
                                    } else {
                                        objFeatureCategoryListener = (FeatureCategoryListener) context;
                                        objFeatureCategoryListener.OnFeatureCategoryReceived(null);

                                    }
                                } else {
                                    objFeatureCategoryListener = (FeatureCategoryListener) context;
                                    objFeatureCategoryListener.OnFeatureCategoryReceived(null);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                objFeatureCategoryListener = (FeatureCategoryListener) context;
                                objFeatureCategoryListener.OnFeatureCategoryReceived(null);

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network and HTTP errors are reported as a null list.
                    objFeatureCategoryListener = (FeatureCategoryListener) context;
                    objFeatureCategoryListener.OnFeatureCategoryReceived(null);
                }
            });
            queue.add(objJsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            objFeatureCategoryListener = (FeatureCategoryListener) context;
            // This path runs when request setup throws, so the listener is told null before
            // FeatureCategory returns.
            objFeatureCategoryListener.OnFeatureCategoryReceived(null);

        }

    }
    // - End - Feature Category
    // - ------------------------------------------------------------------------------------------------------------


    // - ----------------------------------------------------------------------------------------------------------------
    // - Tops Category
    public interface TopsCategoryListener {
        /**
         * Receives top apps parsed into CategoryAppList, or null when the request or parsing
         * fails.
         */
        void OnTopsCategoryReceived(ArrayList<CategoryAppList> categoryAppLists);

    }

    private TopsCategoryListener objTopsCategoryListener;

    /**
     * Uses the same mapping as SetFeatureCategoryPropertiesFromJSONArray (application_name,
     * package_name and banner) and returns null for a null array or for any element missing a key.
     */
    public ArrayList<CategoryAppList> SetTopsCategoryPropertiesFromJSONArray(JSONArray arrTopsCategory) {
        ArrayList<CategoryAppList> categoryAppLists = new ArrayList<CategoryAppList>();
        try {

            for (int x = 0; x < arrTopsCategory.length(); x++) {
                CategoryAppList objCategoryAppList = new CategoryAppList();
                objCategoryAppList.setAppName(arrTopsCategory.getJSONObject(x).getString("application_name"));
                objCategoryAppList.setAppPackageName(arrTopsCategory.getJSONObject(x).getString("package_name"));
                objCategoryAppList.setAppBanner(arrTopsCategory.getJSONObject(x).getString("banner"));
                categoryAppLists.add(objCategoryAppList);
            }

        } catch (Exception e) {
            categoryAppLists = null;
        }
        return categoryAppLists;
    }

    /**
     * Fetches top apps and reports them to context, which must implement TopsCategoryListener; the
     * raw reply is cached under top_category_json.
     */
    public void TopsCategory(final Context context, String category) {

        try {

            RequestQueue queue = Globals.requestQueue(context);

            String strUrl = Globals.strURLCategory + category;
            JsonObjectRequest objJsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, strUrl, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            try {

                                Log.e("reponse TopsCat", " hr " + response.toString());

                                if (response != null) {

                                    Globals.setPrefString(context, "top_category_json", response.toString());

                                    // A false status reports null after the raw reply has already
                                    // been cached above; a missing status throws and also ends in
                                    // null.
                                    if (response.getBoolean("status")) {
                                        JSONArray dataArray = response.getJSONArray("data");
                                        if (dataArray != null) {
                                            objTopsCategoryListener = (TopsCategoryListener) context;
                                            objTopsCategoryListener.OnTopsCategoryReceived(SetTopsCategoryPropertiesFromJSONArray(dataArray));
                                        }
                                    } else {
                                        objTopsCategoryListener = (TopsCategoryListener) context;
                                        objTopsCategoryListener.OnTopsCategoryReceived(null);

                                    }
                                } else {
                                    objTopsCategoryListener = (TopsCategoryListener) context;
                                    objTopsCategoryListener.OnTopsCategoryReceived(null);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                objTopsCategoryListener = (TopsCategoryListener) context;
                                objTopsCategoryListener.OnTopsCategoryReceived(null);

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    objTopsCategoryListener = (TopsCategoryListener) context;
                    // Network and HTTP errors give the listener a null list.
                    objTopsCategoryListener.OnTopsCategoryReceived(null);
                }
            });
            queue.add(objJsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            objTopsCategoryListener = (TopsCategoryListener) context;
            objTopsCategoryListener.OnTopsCategoryReceived(null);

        }

    }
    // - End - Tops Category
    // - ------------------------------------------------------------------------------------------------------------


    // - ----------------------------------------------------------------------------------------------------------------
    // - New Launching Category
    public interface NewLaunchingCategoryListener {
        /**
         * Receives newly launched apps, or null when the request, the status flag or parsing
         * fails.
         */
        void OnNewLaunchingCategoryReceived(ArrayList<NewLaunchingAppList> newLaunchingAppLists);

    }

    private NewLaunchingCategoryListener objNewLaunchingCategoryListener;

    /**
     * Unlike the feature and top converters, this one reads icon_link instead of banner and stores
     * it as the app image, alongside application_name and package_name; a missing key in any
     * element yields null.
     */
    public ArrayList<NewLaunchingAppList> SetNewLaunchingCategoryPropertiesFromJSONArray(JSONArray arrNewLaunchingCategory) {
        ArrayList<NewLaunchingAppList> newLaunchingAppLists = new ArrayList<NewLaunchingAppList>();
        try {

            for (int x = 0; x < arrNewLaunchingCategory.length(); x++) {
                NewLaunchingAppList objNewLaunchingAppList = new NewLaunchingAppList();
                objNewLaunchingAppList.setAppName(arrNewLaunchingCategory.getJSONObject(x).getString("application_name"));
                objNewLaunchingAppList.setAppPackageName(arrNewLaunchingCategory.getJSONObject(x).getString("package_name"));
                objNewLaunchingAppList.setAppImage(arrNewLaunchingCategory.getJSONObject(x).getString("icon_link"));
                newLaunchingAppLists.add(objNewLaunchingAppList);
            }

        } catch (Exception e) {
            newLaunchingAppLists = null;
        }
        return newLaunchingAppLists;
    }

    /**
     * Fetches newly launched apps; context must implement NewLaunchingCategoryListener, and the
     * raw reply is cached under top_new_launches_json before the status check.
     */
    public void NewLaunchingCategory(final Context context, String category) {

        try {

            RequestQueue queue = Globals.requestQueue(context);

            String strUrl = Globals.strURLCategory + category;
            JsonObjectRequest objJsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, strUrl, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            try {

                                Log.e("reponse NewLaunching", " hr " + response.toString());

                                if (response != null) {
                                    Globals.setPrefString(context, "top_new_launches_json", response.toString());
                                    if (response.getBoolean("status")) {
                                        JSONArray dataArray = response.getJSONArray("data");
                                        if (dataArray != null) {
                                            objNewLaunchingCategoryListener = (NewLaunchingCategoryListener) context;
                                            objNewLaunchingCategoryListener.OnNewLaunchingCategoryReceived(SetNewLaunchingCategoryPropertiesFromJSONArray(dataArray));
                                        }
                                    } else {
                                        objNewLaunchingCategoryListener = (NewLaunchingCategoryListener) context;
                                        objNewLaunchingCategoryListener.OnNewLaunchingCategoryReceived(null);

                                    }

                                } else {
                                    objNewLaunchingCategoryListener = (NewLaunchingCategoryListener) context;
                                    objNewLaunchingCategoryListener.OnNewLaunchingCategoryReceived(null);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                objNewLaunchingCategoryListener = (NewLaunchingCategoryListener) context;
                                objNewLaunchingCategoryListener.OnNewLaunchingCategoryReceived(null);

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network or HTTP errors give the listener a null list.
                    objNewLaunchingCategoryListener = (NewLaunchingCategoryListener) context;
                    objNewLaunchingCategoryListener.OnNewLaunchingCategoryReceived(null);
                }
            });
            queue.add(objJsonObjectRequest);
        } catch (Exception e) {
            // Request setup failed, so the listener is told null before this method returns.
            e.printStackTrace();
            objNewLaunchingCategoryListener = (NewLaunchingCategoryListener) context;
            objNewLaunchingCategoryListener.OnNewLaunchingCategoryReceived(null);

        }

    }
    // - End - New Launching Category
    // - ------------------------------------------------------------------------------------------------------------

}
