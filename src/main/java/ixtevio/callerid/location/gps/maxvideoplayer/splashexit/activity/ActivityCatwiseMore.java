/*
 * Shows one category's promoted apps in a two-column grid and opens an app's store page when one
 * is tapped. The grid's adapter is given the shared Globals.categoryAppListArrayList, and every
 * answer is written into that same list before notifyDataSetChanged, so the list and the screen
 * stay in step. Each onResume registers a fresh connectivity receiver and requests the list again;
 * onPause unregisters it.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.adapter.CatwiseMoreAdapter;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.Globals;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.NetworkChangeReceiver;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.CategoryAppList;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.parser.CategoryJSONParser;

/**
 * The apps of the category passed as extra "category"; a tap opens the app's store page.
 */
public class ActivityCatwiseMore extends Activity implements CategoryJSONParser.CategoryListener,
        CatwiseMoreAdapter.CatwiseMoreClickListener {

    /**
     * Read once in onCreate from the "category" extra and used both as the screen title and as the
     * request parameter.
     */
    private String mCategory;
    private RecyclerView.Adapter mAdapter;
    private NetworkChangeReceiver mNetworkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catwise_more);
        mCategory = getIntent().getStringExtra("category");
        setTitle(mCategory);
        // The list may still hold another category's apps, and a status-false answer reports nothing.
        Globals.categoryAppListArrayList.clear();
        RecyclerView appsView = findViewById(R.id.recyclerView_apps);
        appsView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new CatwiseMoreAdapter(this, Globals.categoryAppListArrayList, this);
        appsView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver per resume is paired with the unregister in onPause, so at most one is
        // registered at a time.
        mNetworkChangeReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        setNetworkdetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkChangeReceiver);
    }

    /**
     * Asks the promo server for this category's apps; offline there is no cached list to show.
     */
    public void setNetworkdetail() {
        if (Globals.CheckNet(this)) {
            new CategoryJSONParser().InsertCategory(this, Globals.strServerCategoryGetHalf, mCategory);
        } else {
            // Reporting null goes through the normal callback, which leaves the list empty and
            // refreshes the grid.
            OnCategoryReceived(null);
        }
    }

    @Override
    public void OnCategoryReceived(ArrayList<CategoryAppList> categoryAppLists) {
        // Clearing first keeps repeated requests, one per onResume, from piling up duplicate
        // entries.
        Globals.categoryAppListArrayList.clear();
        if (categoryAppLists != null) {
            Globals.categoryAppListArrayList.addAll(categoryAppLists);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onclick(View v, int position, boolean isLongClick) {
        // The position indexes the same shared list the adapter shows, so the tap resolves to the
        // app drawn in that cell.
        String packageName = Globals.categoryAppListArrayList.get(position).getAppPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
