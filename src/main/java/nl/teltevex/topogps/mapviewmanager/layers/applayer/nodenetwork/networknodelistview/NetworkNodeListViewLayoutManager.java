/*
 * Gives the node list a horizontal linear layout whose items run in normal, not reversed, order.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Lays the node list out as one horizontal row. */
public class NetworkNodeListViewLayoutManager extends LinearLayoutManager {

    public NetworkNodeListViewLayoutManager(Context context, NetworkNodeListViewAdapter adapter, RecyclerView recyclerView) {
        // false keeps items running from start to end instead of reversed.
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }
}
