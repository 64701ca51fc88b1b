/*
 * Looks up child views; hold caches each lookup in a SparseArray stored as the parent view's tag,
 * so later calls for the same id skip findViewById.
 */
package com.calretor.util;

import android.util.SparseArray;
import android.view.View;

public class ViewFindUtils {
    @SuppressWarnings("unchecked")
    public static <T extends View> T hold(View view, int id) {
        // The tag must be unset or this SparseArray; any other tag object makes this cast throw
        // ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A null lookup result is stored but still reads as missing, so a missing id is searched
        // again on every call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
    public static  <T extends View>T find(View view, int resId){
        // Plain lookup with no caching.
        return view.findViewById(resId);
    }
}
