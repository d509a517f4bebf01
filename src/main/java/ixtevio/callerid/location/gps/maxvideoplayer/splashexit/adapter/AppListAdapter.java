/*
 * Shows a scrolling list of AppList entries as cards, each with an icon and a name, and opens the
 * entry's URL when its card is tapped. RecyclerView calls onCreateViewHolder to inflate an
 * item_splash row, onBindViewHolder to fill it for a position, and getItemCount to size the list.
 * All three read the one shared items list. The holder's click listener reads that same list at
 * click time, so a tap acts on whatever entry the row currently shows.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.AppList;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppListViewHolder> {

    Context context;
    /**
     * Holds the caller's own list rather than a copy. The empty default is replaced in the
     * constructor.
     */
    ArrayList<AppList> items = new ArrayList<>();

    public AppListAdapter(Context context, ArrayList<AppList> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public AppListAdapter.AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_splash, parent, false);
        return new AppListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppListViewHolder holder, int position) {
        // Glide shows the progress drawable in the icon until the entry's image has loaded.
        Glide.with(context).load(items.get(position).getAppImage()).placeholder(R.drawable.ic_progress).into(holder.appicon);
        holder.appname.setText(items.get(position).getAppName());
        // Set on every bind, in scaled pixels, so a recycled row always shows 12sp text.
        holder.appname.setTextSize(12);

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    class AppListViewHolder extends RecyclerView.ViewHolder {

        public ImageView appicon;
        public TextView appname;
        public CardView cardview_cardall;

        public AppListViewHolder(View itemView) {
            super(itemView);
            appicon = itemView.findViewById(R.id.appicon);
            appname = itemView.findViewById(R.id.appname);
            cardview_cardall = itemView.findViewById(R.id.cardview_cardall);

            // Attached once per holder, not once per bind, so the row's position is looked up only
            // when the card is clicked.
            cardview_cardall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // ACTION_VIEW hands the URL to any app that can open it. If no activity
                        // matches, the catch shows a long toast instead of letting the exception
                        // escape.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });


        }
    }

}
