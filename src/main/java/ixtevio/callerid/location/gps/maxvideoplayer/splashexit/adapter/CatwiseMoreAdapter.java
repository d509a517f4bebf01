/*
 * Shows a list of category banner images and reports taps to a listener supplied by the caller.
 * RecyclerView inflates appcatwise_item rows, binds each banner by position from the shared
 * categories list, and sizes the list from it. The adapter takes no action itself on a tap. It
 * forwards the clicked view and the row's adapter position so the caller can act on the matching
 * category.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ixtevio.callerid.location.gps.maxvideoplayer.R;
import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.model.CategoryAppList;

public class CatwiseMoreAdapter extends RecyclerView.Adapter<CatwiseMoreAdapter.AppListViewHolder> {

    Context context;
    /**
     * Replaced in the constructor by the caller's list, which is held by reference.
     */
    ArrayList<CategoryAppList> categories = new ArrayList<>();
    CatwiseMoreClickListener clickListener;

    public CatwiseMoreAdapter(Context context, ArrayList<CategoryAppList> categories, CatwiseMoreClickListener clickListener) {
        this.context = context;
        this.categories = categories;
        this.clickListener = clickListener;
    }

    @Override
    public CatwiseMoreAdapter.AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appcatwise_item, parent, false);
        return new AppListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppListViewHolder holder, int position) {
        // Only the banner image is bound. The progress drawable shows until Glide finishes loading
        // it.
        Glide.with(context).load(categories.get(position).getAppBanner()).placeholder(R.drawable.ic_progress).into(holder.appcatwise_img);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class AppListViewHolder extends RecyclerView.ViewHolder {

        public ImageView appcatwise_img;
        public LinearLayout llselect;

        public AppListViewHolder(View itemView) {
            super(itemView);

            appcatwise_img = itemView.findViewById(R.id.appcatwise_img);
            llselect = itemView.findViewById(R.id.llselect);

            // The whole llselect layout is the touch target. It is set once per holder and reads
            // the position only when clicked.
            llselect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The third argument is always false, because only plain clicks are wired
                    // here.
                    clickListener.onclick(view, getAdapterPosition(), false);
                }
            });

        }
    }

    /**
     * Implemented by the caller, which receives the tapped view, its adapter position and a
     * long-click flag.
     */
    public interface CatwiseMoreClickListener {
        void onclick(View v, int position, boolean isLongClick);
    }

}
