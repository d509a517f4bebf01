/*
 * Shows the server categories from Globals.serverCategoryArrayList as a vertical list and opens
 * ActivityCatwiseMore for the tapped one. onCreateView builds the list and passes this fragment to
 * the adapter as its click listener. The adapter then calls onclick with a row position that
 * indexes the same shared list.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.activity.ActivityCatwiseMore;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.adapter.ServerCategoryAdapter;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.Globals;

public class FragmentCatwiseApps extends Fragment implements ServerCategoryAdapter.ServerCategoryClickListener {
    RecyclerView categoryRecycleView;

    public FragmentCatwiseApps() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_category_apps, container, false);

        categoryRecycleView = view.findViewById(R.id.category_recycle_view);
        categoryRecycleView.setHasFixedSize(true);
        categoryRecycleView.setLayoutFrozen(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryRecycleView.setLayoutManager(layoutManager);
        // The adapter is given the shared list itself, so it shows whatever Globals holds when
        // this view is created; an empty list gives an empty screen.
        categoryRecycleView.setAdapter(new ServerCategoryAdapter(getActivity(), Globals.serverCategoryArrayList,this));

        return view;
    }

    @Override
    public void onclick(View view, int position, boolean isLongClick) {
        // The position comes from an adapter built on this same list, so it is a valid index only
        // while the list keeps the contents it had when the rows were bound.
        String serverCategoryName = Globals.serverCategoryArrayList.get(position).getServerCategoryName();
        Intent intent = new Intent(getContext(), ActivityCatwiseMore.class);
        // The category name travels to the next activity under the "category" key.
        intent.putExtra("category", serverCategoryName);
        startActivity(intent);

    }
}
