/*
 * Shows the featured apps from Globals.featureAppListArrayList in a two-column grid and opens the
 * store page of the tapped app. The adapter reports the tapped position to onclick, which reads
 * the package name from the same shared list. It hands that name to gotoAppStore, which tries the
 * store app first and a web page second.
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

public class FragmentFeatureApps extends Fragment implements CatwiseMoreAdapter.CatwiseMoreClickListener {

    RecyclerView categoryRecycleView;


    public FragmentFeatureApps() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_hot, container, false);

        categoryRecycleView = view.findViewById(R.id.category_recycle_view);
        categoryRecycleView.setHasFixedSize(true);
        categoryRecycleView.setLayoutFrozen(true);


        // Two columns are filled row by row from the top, so items 0 and 1 share the first row and
        // items 2 and 3 share the second.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        categoryRecycleView.setLayoutManager(layoutManager);
        categoryRecycleView.setAdapter(new CatwiseMoreAdapter(getActivity(), Globals.featureAppListArrayList,this));

        return view;
    }


    @Override
    public void onclick(View view, int position, boolean isLongClick) {
        // The position indexes the same list the adapter was built on, so the list must not change
        // while the grid shows it.
        String packageName = Globals.featureAppListArrayList.get(position).getAppPackageName();
        gotoAppStore(Globals.featureAppListArrayList.get(position).getAppPackageName(),packageName);
    }

    private void gotoAppStore(String title, String packageName) {
        // The market: scheme is handled by an installed store app. If none is installed,
        // startActivity throws ActivityNotFoundException and the catch opens the same details page
        // over http in a browser. A package name such as com.example.app ends up after id= in both
        // URIs.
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
