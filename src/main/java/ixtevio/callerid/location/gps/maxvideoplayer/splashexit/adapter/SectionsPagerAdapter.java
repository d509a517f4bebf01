/*
 * Feeds a ViewPager with two tabs, each paired with a title from the titles array. getItem creates
 * a fresh featured-apps fragment for position 0 and a fresh top-apps fragment for position 1.
 * getCount takes the tab count from the size of the fragments list passed in. That list is never
 * handed out as pages.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.fragment.FragmentFeatureApps;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.fragment.FragmentTopApps;

public class SectionsPagerAdapter extends FragmentPagerAdapter {


    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * The constructor replaces this default with the caller's array.
     */
    private String[] mTitles = new String[]{"FEATURED", "TOP"};

    public SectionsPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments, String[] titles) {
        super(fragmentManager);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for the position exists yet.
        // Positions other than 0 and 1 return null.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new FragmentFeatureApps();
                break;
            case 1:
                fragment = new FragmentTopApps();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Only the list's size is used, so it should not exceed the two positions getItem can
        // build.
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Needs at least getCount entries in the titles array. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        return mTitles[position];
    }

}
