/*
 * Lists AppList entries as tappable cards of icon and name using the item_thankyou layout, and
 * opens an entry's URL on tap. onCreateViewHolder inflates one row per holder, onBindViewHolder
 * copies the image and name for a position into it, and getItemCount reports the list size. The
 * adapter and its holders share the items list passed to the constructor. Clicks resolve the entry
 * through the holder's current adapter position rather than a value saved at bind time.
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

public class AppListAdapterShare extends RecyclerView.Adapter<AppListAdapterShare.AppListViewHolder> {

    Context context;
    /**
     * The constructor overwrites this empty default with the caller's list, kept by reference.
     */
    ArrayList<AppList> items = new ArrayList<>();

    public AppListAdapterShare(Context context, ArrayList<AppList> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public AppListAdapterShare.AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thankyou, parent, false);
        return new AppListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppListViewHolder holder, int position) {
        // The placeholder drawable fills the icon while Glide fetches the image for this position.
        Glide.with(context).load(items.get(position).getAppImage()).placeholder(R.drawable.ic_progress).into(holder.appicon);
        holder.appname.setText(items.get(position).getAppName());
        // Reapplied on each bind so recycled rows keep a 12sp name size.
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

            // Wired once when the holder is built, so the same listener serves every entry the row
            // is later bound to.
            cardview_cardall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The entry's URL string is parsed and offered to the system as a view
                        // intent. A missing handler raises ActivityNotFoundException, which the
                        // catch turns into a long toast.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });


        }
    }

}
