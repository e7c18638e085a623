/*
 * Checks how MapFolderContentsMaker splits maps between the purchased and for-sale lists, how it
 * orders them, how it hides owner-only entries and how it searches. Each test builds makers from a
 * shared MapAccess, from boundaries read from the bundled plist and from a fixed position near
 * Amsterdam. A purchase is simulated by granting access through MapAccess between two maker()
 * calls.
 */
package nl.teltevex.topogps.purchase.store.mapfoldercontents;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundariesImporter;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.inapp.products.AppProductFinder;
import nl.teltevex.topogps.purchase.inapp.products.AppProducts;
import nl.teltevex.topogps.purchase.inapp.storedetails.StoreDetails;
import nl.teltevex.topogps.tools.functional.FList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapFolderContentsMakerTest {

    /**
     * The position handed to the maker, against which the for-sale list is ordered by distance.
     */
    private static final DBPoint AMSTERDAM = new DBPoint(52.3728, 4.8936);

    private Context context;
    private MapAccess mapAccess;
    private MapBoundaries boundaries;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        mapAccess = new MapAccess(context, new Preferences(context));
        boundaries = new MapBoundaries(new MapBoundariesImporter().importMapBoundariesFile(context.getAssets(), "boundaries/mapboundaries.plist"));
    }

    /**
     * Built anew on each call, with NL_TOPO as the default map and a null final argument, so each
     * result reflects the access granted so far.
     */
    private MapFolderContentsMaker maker() {
        return new MapFolderContentsMaker(MapID.NL_TOPO, mapAccess, boundaries, new AppProductFinder(new AppProducts()),
                new StoreDetails(), context.getResources(), AMSTERDAM, null);
    }

    /**
     * Maps each item to its map ID through compactMap, so the assertions compare MapIDs rather
     * than items.
     */
    private static FList<MapID> mapIDs(FList<MapFolderItem> items) {
        return items.compactMap(item -> item.getID().getMapID());
    }

    @Test
    public void mapsNotBoughtAreInTheStoreAndBoughtOnesComeFirstUnderPurchases() {
        // A null search lists the BASE folder's own contents.
        MapFolderContents unpaid = maker().getContents(MapFolderID.BASE, null);
        assertTrue(mapIDs(unpaid.getForSaleItems()).contains(MapID.NL_TOPO));
        assertFalse(mapIDs(unpaid.getPurchasedItems()).contains(MapID.NL_TOPO));
        FList<MapID> forSale = mapIDs(unpaid.getForSaleItems());
        // With nothing owned, NL_TOPO must come before DK_TOPO, which lies farther from the
        // Amsterdam position.
        assertTrue(forSale.indexOf(MapID.NL_TOPO) < forSale.indexOf(MapID.DK_TOPO));           // nearest first

        mapAccess.giveAccess(MapID.OSM);
        mapAccess.giveAccess(MapID.NL_TOPO);
        MapFolderContents paid = maker().getContents(MapFolderID.BASE, null);
        assertEquals(MapID.NL_TOPO, paid.getPurchasedItems().get(0).getID().getMapID());  // default map first
        // OSM follows the default map in the purchased list.
        assertEquals(MapID.OSM, paid.getPurchasedItems().get(1).getID().getMapID());
        assertFalse(mapIDs(paid.getForSaleItems()).contains(MapID.NL_TOPO));
    }

    @Test
    public void ownerOnlyEntriesShowOnlyToOwners() {
        // NL_TOPO_50 stays out of the NL folder until NL_TOPO is owned.
        assertFalse(maker().getMapIDs(MapFolderID.NL).contains(MapID.NL_TOPO_50));
        mapAccess.giveAccess(MapID.NL_TOPO);
        assertTrue(maker().getMapIDs(MapFolderID.NL).contains(MapID.NL_TOPO_50));
        // Once it is listed, it appears among the items for sale, not the purchased ones.
        assertTrue(mapIDs(maker().getContents(MapFolderID.NL, null).getForSaleItems()).contains(MapID.NL_TOPO_50));
    }

    @Test
    public void aSearchLooksThroughAllFoldersBestMatchFirst() {
        // A search from BASE reaches maps outside that folder, and "tokelau" matches exactly one.
        MapFolderContents found = maker().getContents(MapFolderID.BASE, "tokelau");
        assertEquals(1, found.getForSaleItems().size());
        assertEquals(MapID.NZ_TOPO_TOKELAU, found.getForSaleItems().get(0).getID().getMapID());
        // A search with no match yields an empty for-sale list.
        assertEquals(0, maker().getContents(MapFolderID.BASE, "no such map").getForSaleItems().size());
    }
}
