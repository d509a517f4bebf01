/*
 * Shows server categories as image cards and passes taps back through a caller-supplied listener.
 * RecyclerView inflates item_server_category rows, binds each row's image from the categories list
 * by position, and gets the row count from the same list. A tapped card reports its view and
 * current adapter position. The caller, which shares the same list, then decides what that
 * category opens.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.ServerCategory;

public class ServerCategoryAdapter extends RecyclerView.Adapter<ServerCategoryAdapter.AppListViewHolder> {

    Context context;
    /**
     * Overwritten by the constructor with the caller's list, kept by reference.
     */
    ArrayList<ServerCategory> categories = new ArrayList<>();
    ServerCategoryClickListener clickListener;

    public ServerCategoryAdapter(Context context, ArrayList<ServerCategory> categories, ServerCategoryClickListener clickListener) {
        this.context = context;
        this.categories = categories;
        this.clickListener = clickListener;
    }

    @Override
    public ServerCategoryAdapter.AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server_category, parent, false);
        return new AppListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppListViewHolder holder, int position) {
        // Each row shows only the category image. The progress drawable stands in while Glide
        // loads it.
        Glide.with(context).load(categories.get(position).getServerCategoryImage()).placeholder(R.drawable.ic_progress).into(holder.iv_catimage);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class AppListViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_catimage;
        public CardView card_servercat;

        public AppListViewHolder(View itemView) {
            super(itemView);

            iv_catimage = itemView.findViewById(R.id.iv_catimage);
            card_servercat = itemView.findViewById(R.id.card_servercat);

            // The card is the click target. The listener is set once per holder and resolves the
            // position only at tap time.
            card_servercat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The long-click flag is always false here, since no long-click listener is
                    // registered.
                    clickListener.onclick(view, getAdapterPosition(), false);
                }
            });

        }
    }

    /**
     * Implemented by the caller to receive the clicked view, its adapter position and whether it
     * was a long click.
     */
    public interface ServerCategoryClickListener {
        void onclick(View v, int position, boolean isLongClick);
    }

}
