/*
 * Shows the top apps from Globals.topAppListArrayList in a two-column grid and sends a tap to that
 * app's store page. The adapter calls onclick with a position, and onclick looks up the package
 * name in the shared list. gotoAppStore then opens the store app, or the web store page when no
 * app takes the market: link.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.adapter.CatwiseMoreAdapter;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.Globals;

public class FragmentTopApps extends Fragment implements CatwiseMoreAdapter.CatwiseMoreClickListener {
    RecyclerView categoryRecycleView;

    public FragmentTopApps() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_topapps, container, false);

        categoryRecycleView = view.findViewById(R.id.category_recycle_view);
        categoryRecycleView.setHasFixedSize(true);
        categoryRecycleView.setLayoutFrozen(true);


        // With a span count of 2 the grid fills left to right and then downward, so item 4 starts
        // the third row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        categoryRecycleView.setLayoutManager(layoutManager);
        categoryRecycleView.setAdapter(new CatwiseMoreAdapter(getActivity(), Globals.topAppListArrayList,this));

        return view;
    }

    @Override
    public void onclick(View view, int position, boolean isLongClick) {
        // The position is valid only while topAppListArrayList still holds the items the adapter
        // bound.
        String packageName = Globals.topAppListArrayList.get(position).getAppPackageName();
        gotoAppStore(Globals.topAppListArrayList.get(position).getAppPackageName(),packageName);
    }

    private void gotoAppStore(String title, String packageName) {
        // When no activity handles market: URIs, ActivityNotFoundException is thrown and the catch
        // retries with the http details page for the same package.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }
}
