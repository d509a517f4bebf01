/*
 * Drives the splash, category and exit promo screens against a PromoServer started per test from
 * the catalogue file named by the promo.catalogue system property, then checks the rows shown and
 * the intents their clicks start. The Globals lists are static and shared by every screen, so each
 * test clears them before building activities. Network loads finish asynchronously, so each test
 * asserts idleUntil over child counts before reading rows. Connectivity is switched through the
 * shadow ConnectivityManager to cover cached offline loads, and intents are read back in the order
 * they were started.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity.ActivityCatwiseMore;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity.ExitActivity;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity.SplashActivity;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.Globals;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.parser.AppListJSONParser;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.parser.CategoryJSONParser;
import ixtevio.callerid.location.gps.maxvideoplayer.view.activity.MainActivity;
import standin.PromoServer;

import static ixtevio.callerid.location.gps.maxvideoplayer.HostSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoScreensTest {

    /**
     * Started fresh in setUp and stopped in tearDown; the failure test also stops it early so that
     * every load fails.
     */
    private PromoServer mServer;

    @Before
    public void setUp() throws Exception {
        // Cleared before the server starts and before any screen is built, so counts such as 3
        // apps and 2 categories are not inflated by rows a previous test left in the static lists.
        clearLists();
        // If the property is unset, new File(null) throws NullPointerException and every test
        // fails in setup.
        mServer = PromoServer.start(new File(System.getProperty("promo.catalogue")));
    }

    /** The lists are static: each screen starts from empty ones. */
    private static void clearLists() {
        // Covers all seven static Globals lists that the splash, exit and category screens fill.
        for (List<?> list : Arrays.asList(Globals.splashAppLists, Globals.exitAppLists, Globals.serverCategoryArrayList,
                Globals.categoryAppListArrayList, Globals.featureAppListArrayList, Globals.topAppListArrayList,
                Globals.newlaunchingAppListArrayList)) {
            list.clear();
        }
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void splashShowsAppsAndCategoriesAndOpensThem() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RecyclerView apps = splash.findViewById(R.id.recyclerView_apps);
        // setup() runs create, start and resume, which starts the loads; the wait passes only once
        // 3 app rows and 2 category rows are laid out.
        assertTrue(idleUntil(() -> apps.getChildCount() == 3 && rows(splash, R.id.category_recycle_view) == 2));
        assertEquals(Arrays.asList("Photo Frames", "Music Box", "Quick Notes"), texts(apps));

        // Glide cross-fades from the grey placeholder to the icon it loaded from the server.
        ImageView icon = apps.getChildAt(0).findViewById(R.id.appicon);
        // Layer 1 of the TransitionDrawable is the image being faded in, so a GlideDrawable there
        // means the server icon was loaded.
        assertTrue(idleUntil(() -> icon.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) icon.getDrawable()).getDrawable(1) instanceof GlideDrawable));

        apps.getChildAt(0).performClick();
        // nextStarted pops started intents in order, so every click is checked before the next
        // one, otherwise an intent would be matched to the wrong click.
        assertEquals(Uri.parse("market://details?id=example.photoframes"), nextStarted(splash).getData());
        ((RecyclerView) splash.findViewById(R.id.category_recycle_view)).getChildAt(1).performClick();
        Intent category = nextStarted(splash);
        assertEquals(ActivityCatwiseMore.class.getName(), category.getComponent().getClassName());
        assertEquals("Music", category.getStringExtra("category"));
        splash.findViewById(R.id.button_start).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void categoryShowsItsAppsAndOpensStorePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCatwiseMore.class).putExtra("category", "Games");
        ActivityCatwiseMore activity = Robolectric.buildActivity(ActivityCatwiseMore.class, intent).setup().get();
        RecyclerView apps = activity.findViewById(R.id.recyclerView_apps);
        assertTrue(idleUntil(() -> apps.getChildCount() == 2));
        assertEquals("Games", activity.getTitle().toString());

        apps.getChildAt(1).performClick();
        assertEquals(Uri.parse("market://details?id=example.carrace"), nextStarted(activity).getData());
        // Without a store app the web page is opened.
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, startActivity fails for an intent that nothing resolves, so
        // the market link can no longer open and the screen has to fall back.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=example.puzzleland"));
        // Only the web URL for this app is given a resolver, so the fallback intent is the one
        // that gets recorded.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        apps.getChildAt(0).performClick();
        assertEquals(web.getData(), nextStarted(activity).getData());

        // A status-false answer reaches the screen too, which then shows no apps.
        new CategoryJSONParser().InsertCategory(activity, Globals.strServerCategoryGetHalf, "Closed");
        assertTrue(idleUntil(() -> apps.getChildCount() == 0));
    }

    @Test
    public void exitShowsListsTabsAndButtons() throws Exception {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        RecyclerView apps = exit.findViewById(R.id.recyclerView_apps);
        RecyclerView newLaunches = exit.findViewById(R.id.recyclerView_newLaunches);
        ViewPager pager = exit.findViewById(R.id.viewPager_categories);
        // The pager gaining an adapter is the only sign in this condition that the category tabs
        // were built, as the tab pages load separately from the rows.
        assertTrue(idleUntil(() -> apps.getChildCount() == 2 && newLaunches.getChildCount() == 1
                && pager.getAdapter() != null && rows(exit, R.id.category_recycle_view) == 2));
        assertEquals(Arrays.asList("Music Box", "Quick Notes"), texts(apps));
        assertEquals(Arrays.asList("Quick Notes"), texts(newLaunches));
        // texts walks every page the pager holds, so containsAll is used instead of an exact list.
        assertTrue(texts(pager).containsAll(Arrays.asList("FEATURED", "TOP")));

        pager.setCurrentItem(1);
        // Idling lays out the page after the switch; the test then takes the pager's last child as
        // the TOP page.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView top = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.category_recycle_view);
        assertEquals(1, top.getChildCount());
        top.getChildAt(0).performClick();
        assertEquals(Uri.parse("market://details?id=example.carrace"), nextStarted(exit).getData());
        apps.getChildAt(0).performClick();
        assertEquals(Uri.parse("market://details?id=example.musicbox"), nextStarted(exit).getData());
        newLaunches.getChildAt(0).performClick();
        assertEquals(Uri.parse("market://details?id=example.quicknotes"), nextStarted(exit).getData());

        // Back finishes the first exit screen, so a second instance is built to check the exit
        // button on its own.
        exit.findViewById(R.id.button_back).performClick();
        assertTrue(exit.isFinishing());
        ExitActivity exit2 = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit2.findViewById(R.id.button_exit).performClick();
        assertTrue(exit2.isFinishing());
    }

    @Test
    public void offlineUsesCacheAndNetworkChangeReloads() throws Exception {
        // Set before the activity is built, so its first load already sees no network.
        setConnected(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RecyclerView apps = splash.findViewById(R.id.recyclerView_apps);
        // A single idle suffices because nothing should load while offline.
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing cached yet: the lists are shown empty.
        assertNotNull(splash.findViewById(R.id.category_recycle_view));
        assertEquals(0, apps.getChildCount() + rows(splash, R.id.category_recycle_view));

        setConnected(true);
        // The connectivity broadcast is what makes the open splash reload once the network is
        // back.
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(idleUntil(() -> apps.getChildCount() == 3 && rows(splash, R.id.category_recycle_view) == 2));
        // Built while online so the exit lists are fetched and cached as well, for the offline
        // screens below.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertTrue(idleUntil(() -> rows(exit, R.id.recyclerView_newLaunches) == 1 && rows(exit, R.id.category_recycle_view) == 2));

        // Offline again, new screens show what the loads above cached.
        setConnected(false);
        // Emptying the static lists means the offline screens can only show what was cached, not
        // what earlier screens left in memory.
        clearLists();
        SplashActivity splash2 = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ExitActivity exit2 = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // One idle is enough: cached data appears without any network wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Photo Frames", "Music Box", "Quick Notes"), texts(splash2.findViewById(R.id.recyclerView_apps)));
        assertEquals(2, rows(splash2, R.id.category_recycle_view));
        assertEquals(Arrays.asList("Music Box", "Quick Notes"), texts(exit2.findViewById(R.id.recyclerView_apps)));
        assertEquals(Arrays.asList("Quick Notes"), texts(exit2.findViewById(R.id.recyclerView_newLaunches)));
        assertEquals(2, rows(exit2, R.id.category_recycle_view));
    }

    @Test
    public void failedAnswersAndBadElementsGiveEmptyLists() throws Exception {
        // The server is gone: every load fails and the screens stay empty.
        mServer.stop();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        ViewPager pager = exit.findViewById(R.id.viewPager_categories);
        // With every load failing, the lists stay empty, so the adapter appearing is the signal
        // that loading has finished.
        assertTrue(idleUntil(() -> pager.getAdapter() != null));
        assertEquals(0, ((RecyclerView) exit.findViewById(R.id.recyclerView_apps)).getChildCount());
        assertEquals(0, rows(exit, R.id.category_recycle_view));

        // One element without a field drops the whole list; no elements give an empty list.
        JSONArray bad = new JSONArray("[{\"application_name\":\"A\",\"application_link\":\"market://a\",\"icon_link\":\"i\","
                + "\"package_name\":\"a\",\"banner\":\"b\",\"server_category_name\":\"S\",\"server_category_banner\":\"b\"},"
                + "{\"application_name\":\"B\"}]");
        AppListJSONParser parser = new AppListJSONParser();
        // The second element has only application_name, so each of these parsers returns null for
        // the whole array rather than a one-item list.
        assertNull(parser.SetAppListPropertiesFromJSONArray(bad));
        assertNull(parser.SetServerCategoryPropertiesFromJSONArray(bad));
        assertNull(parser.SetFeatureCategoryPropertiesFromJSONArray(bad));
        assertNull(parser.SetTopsCategoryPropertiesFromJSONArray(bad));
        assertNull(parser.SetNewLaunchingCategoryPropertiesFromJSONArray(bad));
        assertNull(new CategoryJSONParser().SetCategoryAppListPropertiesFromJSONArray(bad));
        // Dropping the incomplete element leaves one full element, which parses to a list of size
        // 1.
        bad.remove(1);
        assertEquals(1, parser.SetAppListPropertiesFromJSONArray(bad).size());
        // An empty array gives an empty list, while a null array, below, gives null.
        assertEquals(0, parser.SetTopsCategoryPropertiesFromJSONArray(new JSONArray()).size());
        assertNull(parser.SetAppListPropertiesFromJSONArray(null));
    }

    private static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; otherwise a connected Wi-Fi network is reported.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails the test when a click started no activity at all.
        assertNotNull(intent);
        return intent;
    }

    /** Rows of the first list with this id on the screen (the fragments' lists), 0 when none. */
    private static int rows(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The cast assumes that any view with this id is a ViewGroup such as a RecyclerView.
        return view == null ? 0 : ((ViewGroup) view).getChildCount();
    }

    /**
     * Collects the text of every TextView depth-first in child order, so for a list of three rows
     * with one label each it returns the three labels in row order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
