/*
 * Lists NewLaunchingAppList entries as cards of icon and name, and opens an entry's store listing
 * when its card is tapped. onCreateViewHolder inflates item_newlaunching rows, onBindViewHolder
 * fills them from the shared items list by position, and getItemCount sizes the list. Unlike a
 * plain URL, the link is built from the entry's package name. It is tried first as a market
 * scheme, then as a web address. The click handler reads the list at the holder's current adapter
 * position.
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

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.NewLaunchingAppList;

public class NewLaunchingAppListAdapter extends RecyclerView.Adapter<NewLaunchingAppListAdapter.AppListViewHolder> {

    Context context;
    /**
     * The constructor swaps this empty default for the caller's list, kept by reference.
     */
    ArrayList<NewLaunchingAppList> items = new ArrayList<>();

    public NewLaunchingAppListAdapter(Context context, ArrayList<NewLaunchingAppList> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public NewLaunchingAppListAdapter.AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newlaunching, parent, false);
        return new AppListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppListViewHolder holder, int position) {
        // Glide loads the entry's image into the icon, showing the progress drawable until it
        // arrives.
        Glide.with(context).load(items.get(position).getAppImage()).placeholder(R.drawable.ic_progress).into(holder.appicon);
        holder.appname.setText(items.get(position).getAppName());
        // Set on each bind so a reused row always gets 12sp text.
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

            // One listener per holder. It finds the entry through getAdapterPosition when the card
            // is tapped.
            cardview_cardall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Open the Play Store app, falling back to the web page
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + items.get(getAdapterPosition()).getAppPackageName())));
                    } catch (ActivityNotFoundException e) {
                        // Reached only when no activity handles the market link. The same package
                        // name goes into an http store page that a browser can open.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + items.get(getAdapterPosition()).getAppPackageName())));
                    }
                }
            });


        }
    }

}
