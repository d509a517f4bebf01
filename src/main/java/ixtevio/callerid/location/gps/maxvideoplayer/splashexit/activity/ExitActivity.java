/*
 * Builds the exit screen from four promo lists: a horizontal row of promoted apps, a pager with
 * featured and top tabs, and a horizontal row of new launches, plus Exit and Back buttons. Each
 * onResume resets the tab flags and asks for all four lists, either from the server or, offline,
 * from cached JSON parsed on the spot. Each answer arrives through its listener callback, which
 * refills the matching shared Globals list in place. The two row adapters are notified directly,
 * while the pager is only built once both the featured and the top answers have come in.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.adapter.AppListAdapterShare;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.adapter.NewLaunchingAppListAdapter;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.adapter.SectionsPagerAdapter;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.fragment.FragmentFeatureApps;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.fragment.FragmentTopApps;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.Globals;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.NetworkChangeReceiver;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.AppList;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.CategoryAppList;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.NewLaunchingAppList;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.parser.AppListJSONParser;

/**
 * Shown on leaving the video list: promoted apps, the featured and top apps in two tabs and the
 * new launches, with buttons to exit the app or go back to the list.
 */
public class ExitActivity extends FragmentActivity implements View.OnClickListener,
        AppListJSONParser.AppListListener, AppListJSONParser.FeatureCategoryListener,
        AppListJSONParser.TopsCategoryListener, AppListJSONParser.NewLaunchingCategoryListener {

    private RecyclerView.Adapter mExitAppsAdapter;
    private RecyclerView.Adapter mNewLaunchesAdapter;
    private ViewPager mViewPager;
    /**
     * Set by the featured and top callbacks and cleared at each setNetworkdetail; together they
     * decide when the pager is built.
     */
    private boolean mFeatureReceived;
    private boolean mTopsReceived;
    private NetworkChangeReceiver mNetworkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        RecyclerView exitAppsView = findViewById(R.id.recyclerView_apps);
        exitAppsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mExitAppsAdapter = new AppListAdapterShare(this, Globals.exitAppLists);
        exitAppsView.setAdapter(mExitAppsAdapter);
        RecyclerView newLaunchesView = findViewById(R.id.recyclerView_newLaunches);
        newLaunchesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mNewLaunchesAdapter = new NewLaunchingAppListAdapter(this, Globals.newlaunchingAppListArrayList);
        newLaunchesView.setAdapter(mNewLaunchesAdapter);
        mViewPager = findViewById(R.id.viewPager_categories);
        findViewById(R.id.button_exit).setOnClickListener(this);
        findViewById(R.id.button_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver each resume matches the unregister in onPause, keeping at most one
        // registered.
        mNetworkChangeReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        setNetworkdetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkChangeReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_exit) {
            // finishAffinity closes this activity and those below it in the task with the same
            // affinity, leaving the app; finish only closes this screen and returns to the one
            // below.
            finishAffinity();
        } else {
            // Any click that is not on the exit button, which here means the back button, just
            // closes this screen.
            finish();
        }
    }

    /**
     * Loads the lists from the promo server, or from the answers cached last time when offline.
     */
    public void setNetworkdetail() {
        // Resetting the flags first means the pager is rebuilt only after both answers of this
        // round arrive, not from one new answer and a flag left over from the last round.
        mFeatureReceived = false;
        mTopsReceived = false;
        AppListJSONParser parser = new AppListJSONParser();
        if (Globals.CheckNet(this)) {
            parser.SelectAllApps(this, Globals.strURLExitHalf, true);
            parser.FeatureCategory(this, Globals.strFeatureCategoryHalf);
            parser.TopsCategory(this, Globals.strTopCategoryHalf);
            parser.NewLaunchingCategory(this, Globals.strNewLaunchingCategoryHalf);
        } else {
            // Offline, the cached answers are parsed and handed to the same callbacks the server
            // path uses, so both paths update the screen the same way; each callback treats a null
            // list as empty.
            OnAppListReceived(parser.SetAppListPropertiesFromJSONArray(Globals.getCachedData(this, Globals.EXIT_JSON)), true);
            OnFeatureCategoryReceived(parser.SetFeatureCategoryPropertiesFromJSONArray(Globals.getCachedData(this, Globals.FEATURECATEGORYGET_JSON)));
            OnTopsCategoryReceived(parser.SetTopsCategoryPropertiesFromJSONArray(Globals.getCachedData(this, Globals.TOPSCATEGORYGET_JSON)));
            OnNewLaunchingCategoryReceived(parser.SetNewLaunchingCategoryPropertiesFromJSONArray(Globals.getCachedData(this, Globals.NEWLAUNCHINGCATEGORYGET_JSON)));
        }
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appLists, boolean fromExit) {
        // Clearing before adding keeps a repeated resume from doubling the row; the fromExit flag
        // is not read here.
        Globals.exitAppLists.clear();
        if (appLists != null) {
            Globals.exitAppLists.addAll(appLists);
        }
        mExitAppsAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnFeatureCategoryReceived(ArrayList<CategoryAppList> categoryAppLists) {
        Globals.featureAppListArrayList.clear();
        if (categoryAppLists != null) {
            Globals.featureAppListArrayList.addAll(categoryAppLists);
        }
        // Marked even for a null answer, so a missing featured list still lets the pager appear
        // once the top list is in.
        mFeatureReceived = true;
        showTabsWhenBothReceived();
    }

    @Override
    public void OnTopsCategoryReceived(ArrayList<CategoryAppList> categoryAppLists) {
        Globals.topAppListArrayList.clear();
        if (categoryAppLists != null) {
            Globals.topAppListArrayList.addAll(categoryAppLists);
        }
        mTopsReceived = true;
        showTabsWhenBothReceived();
    }

    /**
     * The tabs' lists are laid out once, so their pages are made when both lists are in.
     */
    private void showTabsWhenBothReceived() {
        if (mFeatureReceived && mTopsReceived) {
            // The titles below pair with these fragments by position: FEATURED with the first
            // page, TOP with the second.
            ArrayList<Fragment> fragments = new ArrayList<>(Arrays.<Fragment>asList(new FragmentFeatureApps(), new FragmentTopApps()));
            mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), fragments, new String[]{"FEATURED", "TOP"}));
        }
    }

    @Override
    public void OnNewLaunchingCategoryReceived(ArrayList<NewLaunchingAppList> newLaunchingAppLists) {
        // Refilled in place because the new-launches adapter was given this list object in
        // onCreate.
        Globals.newlaunchingAppListArrayList.clear();
        if (newLaunchingAppLists != null) {
            Globals.newlaunchingAppListArrayList.addAll(newLaunchingAppLists);
        }
        mNewLaunchesAdapter.notifyDataSetChanged();
    }
}
