/*
 * Shows a store list of map folder contents, built by MapFolderContentsMaker from the parent
 * MapViewManager, the purchase state and the fragment's parameters. The parent manager is handed
 * over through a static slot: onCreate takes it and clears the slot, and onDestroy puts it back.
 * While resumed, the fragment listens for local broadcasts and store-details updates. Those
 * events, and search query changes, all go through updateContent into loadContents, which rebuilds
 * the contents and installs a new adapter listener, but only while a view exists.
 */
package nl.teltevex.topogps.purchase.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.App;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.folder.filterlistactivity.TDividerItemDecoration;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.purchase.inapp.storedetails.StoreDetails;
import nl.teltevex.topogps.purchase.inapp.storedetails.StoreDetailsListener;
import nl.teltevex.topogps.purchase.store.mapfoldercontents.MapFolderContents;
import nl.teltevex.topogps.purchase.store.mapfoldercontents.MapFolderContentsAdapter;
import nl.teltevex.topogps.purchase.store.mapfoldercontents.MapFolderContentsAdapterListener;
import nl.teltevex.topogps.purchase.store.mapfoldercontents.MapFolderContentsMaker;
import nl.teltevex.topogps.purchase.store.mapfoldercontents.MapFolderID;
import nl.teltevex.topogps.tools.NT;

public class MapSelectorFragment extends Fragment implements StoreDetailsListener {
    /**
     * Key for a MapSelectorFragmentParameters parcelable in the arguments; when it is absent,
     * getParameters falls back to default parameters.
     */
    public static final String ARGUMENT_KEY_PARS = "pars";
    private MapFolderContentsAdapter adapter;
    private MapFolderContentsAdapterListener adapterListener;
    private MapViewManager parentMapViewManager;
    private String searchQuery = null;

    /**
     * Static hand-off slot for the parent manager, set by the caller before the fragment is
     * created. It holds a single manager, so instances pass it on rather than share it.
     */
    public static MapViewManager __parentMapViewManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the manager out of the slot and empties it; if the slot was empty, loadContents
        // returns early and the list stays blank.
        this.parentMapViewManager = __parentMapViewManager;
        __parentMapViewManager = null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.section_list, viewGroup, false);
        setupRecyclerView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes the manager back into the slot so that a later instance's onCreate can find it
        // again.
        __parentMapViewManager = parentMapViewManager;
        parentMapViewManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();
        if (context == null) return;

        // Any of these three actions triggers a full reload through RefreshBroadCastReceiver; the
        // registration is paired with the unregister call in onPause.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("managedAccessProfileUpdate");
        filter.addAction("broadcast.purchases_retriever.in_apps");
        filter.addAction("broadcast.purchases.retriever.subs");
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshBroadCastReceiver, filter);

        TopoGPSApp app = TopoGPSApp.getInstance(context);
        // Store-details changes arrive in didUpdateStoreDetails, which reloads the list; removed
        // again in onPause.
        app.getPurchaseManager().getStoreDetailsManager().addListener(this);

        View view = getView();
        if (view != null) {
            // Reloads on every resume, which picks up changes that happened while the receivers
            // were removed.
            loadContents(view);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if (context == null) return;

        TopoGPSApp app = TopoGPSApp.getInstance(context);
        app.getPurchaseManager().getStoreDetailsManager().removeListener(this);

        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshBroadCastReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    /**
     * An empty query is stored as null, so "" shows the folder from the parameters, while "ab"
     * searches from MapFolderID.BASE.
     */
    public void applySearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        if (searchQuery != null && searchQuery.isEmpty()) {
            this.searchQuery = null;
        }
        updateContent();
    }

    private void setupRecyclerView(View view) {
        RecyclerView rv = view.findViewById(R.id.section_list_recycler_view);
        if (rv == null) return;

        rv.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv.addItemDecoration(new TDividerItemDecoration(rv.getContext(), layoutManager.getOrientation()));
        rv.setLayoutManager(layoutManager);
    }

    private void loadContents(View view) {
        Context context = getContext();
        if (context == null) return;

        if (parentMapViewManager == null) return;

        TopoGPSApp app = TopoGPSApp.getInstance(context);

        MapFolderID mapFolderID = getParameters().mapFolderID;
        MapFolderContentsMaker mapFolderContentsMaker = getContentsMaker(parentMapViewManager, app, getParameters());

        MapFolderContents mapFolderContents;
        // A search ignores the parameter folder and always searches from BASE.
        if (searchQuery != null) {
            mapFolderContents = mapFolderContentsMaker.getContents(MapFolderID.BASE, searchQuery);
        } else {
            mapFolderContents = mapFolderContentsMaker.getContents(mapFolderID, null);
        }

        // The adapter is created once and reused across reloads; only its contents and listener
        // are replaced.
        if (adapter == null) {
            adapter = new MapFolderContentsAdapter(getResources(), context.getPackageName());
        }
        RecyclerView rv = view.findViewById(R.id.section_list_recycler_view);
        // Reattaches the adapter only when the recycler does not already hold it, for example
        // after the view was recreated.
        if (rv.getAdapter() != adapter) {
            rv.setAdapter(adapter);
        }
        adapter.setMapFolderContents(mapFolderContents);

        // Detaches the activity from the old listener before it is replaced.
        if (adapterListener != null) {
            adapterListener.setActivity(null);
        }
        // The map IDs come from the parameter folder even while a search is shown.
        adapterListener = new MapFolderContentsAdapterListener(parentMapViewManager,
                parentMapViewManager.getBaseLayerManager().getMapAccess(),
                mapFolderContentsMaker.getMapIDs(mapFolderID));
        adapter.setListener(adapterListener);
        adapterListener.setActivity(getActivity());
    }

    private MapSelectorFragmentParameters getParameters() {
        MapSelectorFragmentParameters ret = null;
        Bundle args = getArguments();
        if (args != null) {
            ret = args.getParcelable(ARGUMENT_KEY_PARS);
        }
        // Default parameters are used when there are no arguments or the parcelable is missing.
        return NT.nonNull(ret, new MapSelectorFragmentParameters());
    }

    @Override
    public void onDestroyView() {
        // Releases the activity from the listener and the listener from the adapter; loadContents
        // attaches both again once a new view exists.
        if (adapterListener != null) {
            adapterListener.setActivity(null);
        }
        if (adapter != null) {
            adapter.setListener(null);
        }
        super.onDestroyView();
    }

    private MapFolderContentsMaker getContentsMaker(MapViewManager mapViewManager,
                                                    TopoGPSApp app,
                                                    MapSelectorFragmentParameters pars) {
        return new MapFolderContentsMaker(App.getDefaultMapID(),
                mapViewManager.getBaseLayerManager().getMapAccess(),
                mapViewManager.getBaseLayerManager().getMapSuggestor().getMapBoundaries(),
                app.getPurchaseManager().getAppProductFinder(),
                app.getPurchaseManager().getStoreDetailsManager().getStoreDetails(),
                getResources(),
                pars.lastKnownLocationWGS,
                pars.mainMapCenterWGS);
    }

    @Override
    public void didUpdateStoreDetails(StoreDetails storeDetails) {
        updateContent();
    }

    /**
     * Does nothing without a view, for example when a broadcast or a store update arrives before
     * the view is created or after it is destroyed.
     */
    private void updateContent() {
        View view = getView();
        if (view == null) return;

        loadContents(view);
    }

    // MARK: - BroadCastReceiver

    private final RefreshBroadCastReceiver refreshBroadCastReceiver = new RefreshBroadCastReceiver();

    /**
     * Reloads on every received intent, whatever its action.
     */
    private class RefreshBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateContent();
        }
    }
}
