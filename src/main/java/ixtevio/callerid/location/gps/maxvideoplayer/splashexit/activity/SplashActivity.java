/*
 * Shows the promoted apps in a three-column grid, the server's categories in a fragment below, and
 * a Start button that opens MainActivity. On each resume it registers a connectivity receiver and
 * loads the app list and the category list, from the server when online and from cached JSON
 * otherwise. Both paths end in the two listener callbacks, which refill the shared Globals lists
 * in place. The category fragment is replaced on every category answer, while the grid adapter is
 * only notified.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.adapter.AppListAdapter;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.fragment.FragmentCatwiseApps;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.Globals;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.NetworkChangeReceiver;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.AppList;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.ServerCategory;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.parser.AppListJSONParser;
import ixtevio.callerid.location.gps.maxvideoplayer.view.activity.MainActivity;

/**
 * The launcher screen: the promoted apps in a grid, the server's categories below them, and a
 * Start button that opens the video list.
 */
public class SplashActivity extends FragmentActivity implements AppListJSONParser.AppListListener,
        AppListJSONParser.ServerCategoryListener {

    private RecyclerView.Adapter mAppListAdapter;
    private NetworkChangeReceiver mNetworkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        RecyclerView appsView = findViewById(R.id.recyclerView_apps);
        appsView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter gets the shared Globals.splashAppLists itself, which OnAppListReceived
        // clears and refills rather than replacing.
        mAppListAdapter = new AppListAdapter(this, Globals.splashAppLists);
        appsView.setAdapter(mAppListAdapter);
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The splash stays in the back stack, so Back from the video list returns here and
                // its onResume loads the lists again.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so each visible period has one registered
        // receiver.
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
     * Loads the lists from the promo server, or from the answers cached last time when offline.
     */
    public void setNetworkdetail() {
        AppListJSONParser parser = new AppListJSONParser();
        if (Globals.CheckNet(this)) {
            // false marks this as the splash request; ExitActivity passes true for its own list.
            parser.SelectAllApps(this, Globals.strURLSplashHalf, false);
            parser.ServerCategory(this, Globals.strServerCategoryHalf);
        } else {
            // Offline, cached answers go through the same callbacks as server answers, so the
            // screen updates the same way either way.
            OnAppListReceived(parser.SetAppListPropertiesFromJSONArray(Globals.getCachedData(this, Globals.SPLASH_JSON)), false);
            OnServerCategoryReceived(parser.SetServerCategoryPropertiesFromJSONArray(Globals.getCachedData(this, Globals.SERVERCATEGORY_JSON)));
        }
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appLists, boolean fromExit) {
        // Clearing first keeps the repeated load on each resume from adding the same apps twice; a
        // null answer leaves the grid empty.
        Globals.splashAppLists.clear();
        if (appLists != null) {
            Globals.splashAppLists.addAll(appLists);
        }
        mAppListAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnServerCategoryReceived(ArrayList<ServerCategory> serverCategoryLists) {
        // Filled before the transaction below, so the categories are already in the shared list
        // when the new fragment is created.
        Globals.serverCategoryArrayList.clear();
        if (serverCategoryLists != null) {
            Globals.serverCategoryArrayList.addAll(serverCategoryLists);
        }
        // The fragment's list is laid out once, so a new one is made for the new categories.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_categories, new FragmentCatwiseApps())
                .commitAllowingStateLoss();
    }
}
