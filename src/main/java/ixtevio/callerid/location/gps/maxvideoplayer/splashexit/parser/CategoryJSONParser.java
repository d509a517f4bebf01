/*
 * Sends a POST with a category_type form field to the category endpoint, parses the string reply
 * into a JSONObject, and passes the "data" array, converted to CategoryAppList objects, to the
 * calling Context through CategoryListener. A true "status" also sets the server_category_get_json
 * preference flag before the list is delivered. Request, network and parse failures are reported
 * to the listener as null.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.Globals;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.CategoryAppList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryJSONParser
{

    /**
     * The Context cast to CategoryListener; it is package-private, null until the first result
     * path runs, and reassigned on each one.
     */
    CategoryListener categoryListener;

    /**
     * Builds a CategoryAppList per element from application_name, package_name and banner; an
     * empty array gives an empty list, and a null array or any element missing a key gives null.
     */
    public ArrayList<CategoryAppList> SetCategoryAppListPropertiesFromJSONArray(JSONArray arrCategoryAppList) {
        ArrayList<CategoryAppList> categoryAppLists = new ArrayList<CategoryAppList>();
        try {

            for (int x = 0; x < arrCategoryAppList.length(); x++) {
                CategoryAppList objCategoryAppList = new CategoryAppList();
                objCategoryAppList.setAppName(arrCategoryAppList.getJSONObject(x).getString("application_name"));
                objCategoryAppList.setAppPackageName(arrCategoryAppList.getJSONObject(x).getString("package_name"));
                objCategoryAppList.setAppBanner(arrCategoryAppList.getJSONObject(x).getString("banner"));
                categoryAppLists.add(objCategoryAppList);

            }

        } catch (Exception e) {
            categoryAppLists = null;
        }
        return categoryAppLists;
    }

    public interface CategoryListener {
        void OnCategoryReceived(ArrayList<CategoryAppList> categoryAppLists);

    }

    /**
     * category is appended to the URL, while categoryType travels in the POST form body as
     * "category_type". The listener is called on the main thread by Volley, or right away if setup
     * throws.
     */
    public void InsertCategory(final Context context, String category, final String categoryType) {

        // context must implement CategoryListener, since it is cast to that interface on each
        // result path.
        try {
            RequestQueue queue = Globals.requestQueue(context);

            String strUrl = Globals.strURLCategory + category;
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, strUrl
                    ,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            try {

                                Log.e("H Category", " hr " + response);
                                if (response != null) {
                                    // The reply arrives as a plain string, so it is parsed here;
                                    // text that is not a JSON object throws, and the catch reports
                                    // null.
                                    JSONObject objJsonObject = new JSONObject(response);
                                    if (objJsonObject != null) {
                                        if (objJsonObject.getBoolean("status")) {

                                            // The flag is set as soon as status is true and before
                                            // "data" is read, so it stays true even if "data" is
                                            // missing and the listener then receives null.
                                            Globals.setPrefBoolean(context, "server_category_get_json",true);

                                            JSONArray dataArray = objJsonObject.getJSONArray("data");
                                            if (dataArray != null) {
                                                categoryListener = (CategoryListener) context;
                                                categoryListener.OnCategoryReceived(SetCategoryAppListPropertiesFromJSONArray(dataArray));
                                            }
                                        } else {
                                            categoryListener = (CategoryListener) context;
                                            categoryListener.OnCategoryReceived(null);
                                        }


                                    } else {
                                        categoryListener = (CategoryListener) context;
                                        categoryListener.OnCategoryReceived(null);

                                    }
                                } else {
                                    categoryListener = (CategoryListener) context;
                                    categoryListener.OnCategoryReceived(null);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                categoryListener = (CategoryListener) context;
                                categoryListener.OnCategoryReceived(null);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network and HTTP errors are reported as a null list.
                    categoryListener = (CategoryListener) context;
                    categoryListener.OnCategoryReceived(null);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Supplies the POST form body; Volley encodes this map as the request's form
                    // parameters, so categoryType is sent as category_type.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("category_type", categoryType);
                    return params;
                }

            };
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            categoryListener = (CategoryListener) context;
            categoryListener.OnCategoryReceived(null);
        }

    }

}
