/*
 * Finds child views of a given view, either directly or through a cache kept on that view.
 */
package ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global;

import android.util.SparseArray;
import android.view.View;

public class ViewFindUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T hold(View view, int id) {
        // The cache lives in the view's tag, so the tag must hold nothing else, or this cast
        // throws ClassCastException. A child that is not found is stored as null and searched for
        // again on the next call.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    public static <T extends View> T find(View view, int id) {
        return view.findViewById(id);
    }
}
