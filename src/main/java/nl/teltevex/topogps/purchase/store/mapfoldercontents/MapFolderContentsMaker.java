/*
 * Builds the purchased and for-sale lists that a map store screen shows for one map folder, or for
 * a search across every folder. The constructor builds, once, a catalogue of every folder's items
 * with duplicate item IDs removed. getContents then takes the items of the requested folder (or
 * that catalogue when searching), sets their subtitles, and splits them by purchase state through
 * mapAccess. Purchased items are ordered by priority and title, with some maps then pulled to the
 * front; for-sale items are ordered by distance from the user's points. Folder items are judged by
 * recursively rebuilding their contents with createItemsInFolder, which reads mapAccess at call
 * time and is not cached.
 */
package nl.teltevex.topogps.purchase.store.mapfoldercontents;

import android.content.res.Resources;
import android.util.Pair;

import java.util.HashSet;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaryType;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.inapp.products.AppProductFinder;
import nl.teltevex.topogps.purchase.inapp.storedetails.StoreDetails;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Class that produces the purchased and for sale MapFolderItem's of a map folder.
 */
public class MapFolderContentsMaker {

    /**
     * Compared with == against each item's map ID; it may be null.
     */
    private final MapID defaultMapID;
    private final BaseMapAccess mapAccess;
    private final MapBoundaries mapBoundaries;
    private final MapFolderItemSubTitleMaker subTitleMaker;
    private final Resources r;
    /**
     * Catalogue of every folder's items, built once in the constructor and kept for the object's
     * lifetime. It is the source for searches, for location-based additions and for the default
     * map in the base folder. addSubtitles mutates these shared item objects whenever they are
     * displayed.
     */
    private final FList<MapFolderItem> allItems;
    /**
     * Either point may be null; getWGSPoints skips nulls, so every distance and containment check
     * sees zero, one or two points.
     */
    private final DBPoint lastKnownPositionWGS;
    private final DBPoint mainMapCenterWGS;


    public MapFolderContentsMaker(MapID defaultMapID, BaseMapAccess mapAccess, MapBoundaries mapBoundaries, AppProductFinder appProductFinder, StoreDetails storeDetails, Resources r, DBPoint lastKnownPositionWGS, DBPoint mainMapCenterWGS) {
        // Without a default map, nothing is pinned to the front or added to the base folder for it.
        this.defaultMapID = defaultMapID;
        this.mapAccess = mapAccess;
        this.mapBoundaries = mapBoundaries;
        // Shares the same mapAccess as the filters below, so subtitles and the purchased/for-sale
        // split read the same purchase state.
        this.subTitleMaker = new MapFolderItemSubTitleMaker(r, mapAccess, appProductFinder, storeDetails);
        this.r = r;
        this.lastKnownPositionWGS = lastKnownPositionWGS;
        this.mainMapCenterWGS = mainMapCenterWGS;
        // createAllItems is static and takes the arguments directly, so it does not depend on the
        // field assignments above. It captures the access-dependent entries (old or extra-scale
        // maps) as they stand at construction.
        this.allItems = createAllItems(r, mapAccess);
    }

    public MapID getDefaultMapID() {
        return defaultMapID;
    }

    /**
     * The last known position comes before the main map centre; the result is empty when both are
     * null.
     */
    private FList<DBPoint> getWGSPoints() {
        FList<DBPoint> wgsPoints = new FList<>();
        wgsPoints.addIfNotNull(lastKnownPositionWGS);
        wgsPoints.addIfNotNull(mainMapCenterWGS);
        return wgsPoints;
    }

    /**
     * Collects the map IDs reachable from a folder, purchased ones first, recursing into subfolder
     * items. No search query is used, so for BASE the location-based and default-map additions are
     * included. Duplicates are not removed: NL_TOPO is listed directly in BASE and again through
     * MORE then NL, so getMapIDs(BASE) returns it twice.
     */
    public FList<MapID> getMapIDs(MapFolderID mapFolderID) {
        FList<MapID> mapIDs = new FList<>();
        MapFolderContents mapFolderContents = getContents(mapFolderID, null);
        mapIDs.addAll(getMapIDs(mapFolderContents.getPurchasedItems()));
        mapIDs.addAll(getMapIDs(mapFolderContents.getForSaleItems()));
        return mapIDs;
    }

    /**
     * A map item contributes its own ID; a folder item is expanded through the public overload,
     * which applies its purchased and for-sale filters again. An item that references neither
     * contributes nothing.
     */
    private FList<MapID> getMapIDs(FList<MapFolderItem> mapFolderItems) {
        FList<MapID> mapIDs = new FList<>(mapFolderItems.size());
        for (MapFolderItem mapFolderItem : mapFolderItems) {
            MapFolderItemID itemID = mapFolderItem.getID();
            if (itemID.getMapID() != null) {
                mapIDs.add(itemID.getMapID());
            } else if (itemID.getFolderID() != null) {
                mapIDs.addAll(getMapIDs(itemID.getFolderID()));
            }
        }
        return mapIDs;
    }

    /**
     * Wraps arbitrary map IDs as base-folder items in the given order. Unlike the folder
     * overloads, it applies no distance filter, no sorting, no front-pinning and no search. Each
     * call creates fresh items, so setting their subtitles touches no shared state.
     */
    public MapFolderContents getContents(FList<MapID> mapIDs) {
        MapFolderItems mapFolderItems = new MapFolderItems(MapFolderID.BASE, r, 1000);

        for (MapID mapID : mapIDs) {
            mapFolderItems.addItemWithMapID(mapID);
        }

        addSubtitles(mapFolderItems.getItems());

        FList<MapFolderItem> purchasedItems = mapFolderItems.getItems().filter(this::shouldAddToPurchasedItems);
        FList<MapFolderItem> forSaleItems = mapFolderItems.getItems().filter(this::shouldAddToForSaleItems);

        return new MapFolderContents(purchasedItems, forSaleItems);
    }

    /**
     * Same as the three-argument form with no distance limit.
     */
    public MapFolderContents getContents(MapFolderID mapFolderID, String searchQuery) {
        return getContents(mapFolderID, null, searchQuery);
    }

    /**
     * Steps run in a fixed order: pick items, set subtitles, split purchased and for-sale, apply
     * distance limits, sort, and then filter by search last. A non-null searchQuery ignores
     * mapFolderID and searches the whole catalogue.
     */
    public MapFolderContents getContents(final MapFolderID mapFolderID, Double maxDistanceToFolderInMeters, String searchQuery) {

        // Computed once so that every filter and sort below measures against the same points.
        final FList<DBPoint> wgsPoints = getWGSPoints();

        // all items for display in this mapFolderID; the base folder also includes items whose maps contain the user's position.
        FList<MapFolderItem> displayItems;
        if (searchQuery != null) {
            // In search mode the location-based and default-map additions are skipped; the
            // catalogue already holds every listed item.
            displayItems = allItems;
        } else {
            // A fresh list each call, so appending location-based or default items here does not
            // change any later call's view of the folder.
            displayItems = createItemsInFolder(mapFolderID, r, mapAccess);
            if (mapFolderID == MapFolderID.BASE) {
                // Only for BASE: maps from other folders whose authoritative boundary contains the
                // user's position or the map centre are surfaced here.
                FList<MapFolderItem> locationBasedMaps = getMapFolderItemsContainingWGSPoints(wgsPoints, mapFolderID);
                for (final MapFolderItem locationBasedMap : locationBasedMaps) {
                    // Compared by item ID, not by object, because the catalogue items and this
                    // folder's fresh items are distinct objects. For example, if NL_TOPO is
                    // already listed in BASE, a user standing in the Netherlands does not get it
                    // twice.
                    if (!displayItems.containsWith(other -> other.getID().equals(locationBasedMap.getID()))) {
                        displayItems.add(locationBasedMap);
                    }
                }

                // Adds every catalogue item whose map ID is the default map, but only if BASE does
                // not already list it.
                if (defaultMapID != null && !displayItems.containsWith(mapFolderItem -> mapFolderItem.getID().getMapID() == defaultMapID)) {
                    for (MapFolderItem mapFolderItem : allItems) {
                        if (mapFolderItem.getID().getMapID() == defaultMapID) {
                            displayItems.add(mapFolderItem);
                        }
                    }
                }
            }
        }

        // Done before splitting so that both result lists carry subtitles; only items with a map
        // ID get one.
        addSubtitles(displayItems);

        // purchased items in folder
        FList<MapFolderItem> purchasedItems = displayItems.filter(this::shouldAddToPurchasedItems);

        // filter purchased items by distance
        if (maxDistanceToFolderInMeters != null) {
            // Folder items (null map ID) pass unconditionally. A map passes only if its minimum
            // distance to the points is strictly below the limit, so a map exactly at the limit is
            // dropped.
            purchasedItems = purchasedItems
                    .filter(item -> {
                        MapID mapID = item.getID().getMapID();
                        if (mapID == null) {
                            return true;
                        }
                        return (mapBoundaries.minDistance(mapID, wgsPoints) < maxDistanceToFolderInMeters);
                    });
        }


        // sort purchased items by priority
        purchasedItems.fsort((a, b) -> {
            // Map items sort before folder items. Within each group, higher priority comes first
            // and equal priorities fall back to ascending title. For example, a map at 997
            // precedes one at 995, and the "more maps" folder item follows every map whatever its
            // priority.
            if (a.getID().refersToMap()) {
                if (b.getID().refersToMap()) {
                    if (a.getPriority() == b.getPriority()) {
                        return a.getTitle().compareTo(b.getTitle());
                    }
                    // Arguments are reversed to give descending priority.
                    return Integer.compare(b.getPriority(), a.getPriority());
                }
                return -1;
            } else if (b.getID().refersToMap()) {
                return 1;
            }

            if (a.getPriority() == b.getPriority()) {
                return a.getTitle().compareTo(b.getTitle());
            }
            return Integer.compare(b.getPriority(), a.getPriority());

        });

        // move OSM maps to front
        purchasedItems.moveToFrontIfExists(mapFolderItem -> mapFolderItem.getID().getMapID() == MapID.OSM);

        // move the maps most relevant to user's position to front
        purchasedItems.moveToFrontIfExists(mapFolderItem -> {
            // The three front moves that follow run in this order, so the default map ends up
            // ahead of position-relevant maps, which end up ahead of OSM. Folder items and world
            // maps are never pulled forward here. A map qualifies if its authoritative boundary
            // contains at least one of the points.
            MapID mapID = mapFolderItem.getID().getMapID();
            if (mapID == null) {
                return false;
            }
            if (mapID.isWorldMap()) {
                return false;
            }
            return mapBoundaries.containsAtLeastOnePoint(mapID, wgsPoints, MapBoundaryType.AUTHORIATIVE_BOUNDARY);
        });



        // move the default map to front. If it exists
        if (defaultMapID != null) {
            // Last move, so the default map ends up first in the purchased list whenever it is
            // present.
            purchasedItems.moveToFrontIfExists(mapFolderItem -> mapFolderItem.getID().getMapID() == defaultMapID);
        }

        // for sale items in folder
        FList<MapFolderItem> forSaleItems = displayItems.filter(this::shouldAddToForSaleItems);

        // sort by distance
        forSaleItems = sortAlongDistance(
                maxDistanceToFolderInMeters != null
                        ? forSaleItems.filter(item -> {
                        // Same strict distance cut-off as for purchased items, applied before the
                        // distance sort.
                        MapID mapID = item.getID().getMapID();
                        if (mapID == null) {
                            return true;
                        }
                        return (mapBoundaries.minDistance(mapID, wgsPoints) < maxDistanceToFolderInMeters);
                    })
                        : forSaleItems,
                wgsPoints);

        // apply search query
        if (searchQuery != null) {
            // Search runs last and re-sorts each list by match score, replacing the priority and
            // distance order built above. Items scoring zero or less are dropped.
            purchasedItems = applySearchQuery(purchasedItems, searchQuery);
            forSaleItems = applySearchQuery(forSaleItems, searchQuery);
        }

        return new MapFolderContents(purchasedItems, forSaleItems);
    }

    /**
     *
     * @param mapFolderItems    List of items to sort
     * @param searchQuery   The search query
     * @return returns a new array of mapFolderItems, filtered for the searchQuery
     */
    private FList<MapFolderItem> applySearchQuery(FList<MapFolderItem> mapFolderItems, String searchQuery) {

        // Each item's score is computed once and carried with it, so the sort does not recompute
        // matchScore.
        FList<FPair<Integer, MapFolderItem>> scoredItems = mapFolderItems
                .map(item -> new FPair<>(item.matchScore(searchQuery), item))
                .filter(pair -> pair.first > 0);
        // Arguments are reversed to give the highest score first.
        scoredItems.fsort((a, b) -> Integer.compare(b.first, a.first));
        return scoredItems.map(pair -> pair.second);
    }


    /**
     * Mutates the items in place. Folder items (null map ID) keep whatever subtitle they already
     * had.
     */
    private void addSubtitles(FList<MapFolderItem> folderItems) {
        for (MapFolderItem folderItem : folderItems) {
            MapID mapID = folderItem.getID().getMapID();
            if (mapID != null) {
                folderItem.setSubTitle(subTitleMaker.getSubTitle(mapID));
            }
        }
    }

    /**
     * Ascending by distance. On an exact tie between two map items, a world map goes after a
     * non-world map; otherwise ties fall back to title. For example, a world map and a country map
     * both at distance 0 list the country map first.
     */
    private FList<MapFolderItem> sortAlongDistance(FList<MapFolderItem> mapFolderItems, FList<DBPoint> wgsPoints) {
        FList<Pair<MapFolderItem, Double>> itemsWithMinDistances = minDistances(mapFolderItems, wgsPoints);
        itemsWithMinDistances.fsort((pair1, pair2) -> {
            double minDistance1 = pair1.second;
            double minDistance2 = pair2.second;

            // Exact double equality. Ties arise, for example, when several items with no map ID
            // and no folder all get Double.MAX_VALUE.
            if (minDistance1 == minDistance2) {
                MapID mapID1 = pair1.first.getID().getMapID();
                MapID mapID2 = pair2.first.getID().getMapID();

                if (mapID1 != null && mapID2 != null) {
                    if (mapID1.isWorldMap() && !mapID2.isWorldMap()) {
                        return 1;
                    }
                    if (mapID2.isWorldMap() && !mapID1.isWorldMap()) {
                        return -1;
                    }
                }
                return pair1.first.getTitle().compareTo(pair2.first.getTitle());
            }

            return Double.compare(minDistance1, minDistance2);
        });


        // Drops the distances and keeps the sorted order.
        return itemsWithMinDistances.compactMap(pair -> pair.first);

    }

    private FList<MapFolderItem> getMapFolderItemsContainingWGSPoints(FList<DBPoint> wgsPoints, MapFolderID mapFolderID) {
        // Skips items whose own folder is the requested one, since those are already displayed.
        // The caller's item-ID check still catches an item listed in several folders.
        return allItems.filter(folderItem -> folderItem.getFolderID() != mapFolderID)
                .filter(folderItem -> {
                    // Folder items have no boundary and are never added by position.
                    MapID mapID = folderItem.getID().getMapID();
                    if (mapID == null) {
                        return false;
                    }
                    for (DBPoint wgsPoint: wgsPoints) {
                        if (mapBoundaries.contains(mapID, wgsPoint, MapBoundaryType.AUTHORIATIVE_BOUNDARY)) {
                            return true;
                        }
                    }
                    return false;
                });
    }

    /**
     *
     * @param mapFolderItems    List of MapFolderItem objects for which the min distance to wgsPoints must be computed
     * @param wgsPoints         List of wsgPoints with respect to minimum distance must be calculated
     * @return  List of Pair<MapFolderItem, minDistance>
     */
    private FList<Pair<MapFolderItem, Double>> minDistances(FList<MapFolderItem> mapFolderItems, FList<DBPoint> wgsPoints) {
        // Produces one item/distance pair per item, in the input order.
        return mapFolderItems.compactMap(mapFolderItem -> dressWithMinDistance(mapFolderItem, wgsPoints));
    }

    /**
     * A map item's distance is its minimum over the points. A folder item instead takes the
     * distance of the nearest map listed directly in that folder; nested folder items are skipped
     * there. For example, MORE lists only folders, so its distance is Double.MAX_VALUE and it
     * sorts after any map with a finite distance.
     */
    private Pair<MapFolderItem, Double> dressWithMinDistance(MapFolderItem mapFolderItem, FList<DBPoint> wgsPoints) {
        MapID mapID = mapFolderItem.getID().getMapID();

        double minMapDistance;
        if (mapID!=null) {
            minMapDistance = wgsPoints.minimizeDouble(wgsPoint -> mapBoundaries.minDistance(mapID, wgsPoint));
        } else {
            // An item with no map ID and no folder gets this sentinel and sorts after items with a
            // finite distance.
            minMapDistance = Double.MAX_VALUE;
        }

        MapFolderID mapFolderID = mapFolderItem.getID().getFolderID();

        double folderDistance;
        if (mapFolderID != null) {
            // The folder contents are rebuilt here for every folder item in every sort, using the
            // current mapAccess.
            FList<MapFolderItem> itemsInFolder = createItemsInFolder(mapFolderID, r, mapAccess);
            folderDistance = getMinDistance(itemsInFolder, wgsPoints);
        } else {
            folderDistance = minMapDistance;
        }

        return new Pair<>(mapFolderItem, folderDistance);
    }

    /**
     * Starts at Double.MAX_VALUE, which is returned unchanged for an empty folder, a folder of
     * only subfolders, or no points.
     */
    private double getMinDistance(FList<MapFolderItem> mapFolderItems, FList<DBPoint> wgsPoints) {
        double distanceToFolder = Double.MAX_VALUE;
        for (MapFolderItem mapFolderItem : mapFolderItems) {
            MapID mapID = mapFolderItem.getID().getMapID();
            if (mapID == null) {
                continue;
            }
            for (DBPoint wgsPoint : wgsPoints) {
                double newDistance = mapBoundaries.minDistance(mapID, wgsPoint);
                if (newDistance < distanceToFolder) {
                    distanceToFolder = newDistance;
                }
                // Returns as soon as a zero distance is found, skipping the remaining items and
                // points.
                if (distanceToFolder == 0) {
                    return 0;
                }
            }
        }
        return distanceToFolder;
    }

    /**
     * A map item counts if it is purchased. A folder item counts if any item inside it,
     * recursively, counts. So a folder with one purchased map and one unpurchased map appears in
     * both the purchased and the for-sale list.
     */
    private boolean shouldAddToPurchasedItems(MapFolderItem item) {
        MapFolderItemID itemID = item.getID();
        if (itemID.refersToMap()) {
            MapID mapID = itemID.getMapID();
            return (mapID != null && mapAccess.hasPurchased(mapID));
        } else if (itemID.refersToFolder()) {
            MapFolderID mapFolderID = itemID.getFolderID();
            if (mapFolderID != null) {
                for (MapFolderItem containedItem : createItemsInFolder(mapFolderID, r, mapAccess)) {
                    if (shouldAddToPurchasedItems(containedItem)) {
                        return true;
                    }
                }
            }
        }
        // Items referring to neither a map nor a folder, and folders whose ID is null, are left
        // out of the purchased list.
        return false;
    }

    /**
     * Mirror of shouldAddToPurchasedItems using an unpurchased map. Together the two decide, for
     * each map item with a non-null ID, exactly one list.
     */
    private boolean shouldAddToForSaleItems(MapFolderItem item) {
        MapFolderItemID itemID = item.getID();
        if (itemID.refersToMap()) {
            MapID mapID = itemID.getMapID();
            return (mapID != null && !mapAccess.hasPurchased(mapID));
        } else if (itemID.refersToFolder()) {
            MapFolderID mapFolderID = itemID.getFolderID();
            if (mapFolderID != null) {
                for (MapFolderItem containedItem : createItemsInFolder(mapFolderID, r, mapAccess)) {
                    if (shouldAddToForSaleItems(containedItem)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     *
     * @return  a FList<MapFolderItem> with all folder items, independent of folder.
     */
    private static FList<MapFolderItem> createAllItems(Resources resources, BaseMapAccess mapAccess) {
        FList<MapFolderItem> allItems = new FList<>();
        HashSet<MapFolderItemID> addedFolderItemIDs = new HashSet<>();
        for (MapFolderID mapFolderID : MapFolderID.values()) {
            for (MapFolderItem folderItem : createItemsInFolder(mapFolderID, resources, mapAccess)) {
                if (!addedFolderItemIDs.contains(folderItem.getID())) {
                    allItems.add(folderItem);
                    addedFolderItemIDs.add(folderItem.getID());
                }
            }
        }
        return allItems;
    }

    /**
     *
     * @return  a FList<MapFolderItem> with all folder items that belongs to folder mapFolderID.
     */
    private static FList<MapFolderItem> createItemsInFolder(MapFolderID mapFolderID, Resources resources, BaseMapAccess mapAccess) {
        MapFolderItems items = new MapFolderItems(mapFolderID, resources, 1000);

        switch (mapFolderID) {
            case BASE: {

                items.addItemWithResourceID(R.string.mapNL_TOPO_name, MapID.NL_TOPO);
                items.addItemWithResourceID(R.string.mapDE_TOPO_name, MapID.DE_TOPO);
                items.addItemWithResourceID(R.string.mapBE_TOPO_name, MapID.BE_TOPO);
                items.addItemWithResourceID(R.string.mapFR_TOPO_name, MapID.FR_TOPO);
                items.addItemWithResourceID(R.string.mapUK_TOPO_name, MapID.UK_TOPO);
                items.addItemWithResourceID(R.string.countryName_CH, MapID.CH_TOPO);
                // OSM gets a low priority here, but in the purchased list it is later moved ahead
                // of priority-sorted maps.
                items.addItemWithResourceID(R.string.mapMQOSM_name, MapID.OSM, 900);
                items.addItemWithResourceID(R.string.mapDK_TOPO_name, MapID.DK_TOPO);
                items.addItemWithResourceID(R.string.mapFI_TOPO_name, MapID.FI_TOPO);
                items.addItemWithResourceID(R.string.mapNO_TOPO_name, MapID.NO_TOPO);
                items.addItemWithResourceID(R.string.mapNZ_TOPO_name, MapID.NZ_TOPO);
                items.addItemWithResourceID(R.string.mapSE_TOPO_name, MapID.SE_TOPO);
                items.addItemWithResourceID(R.string.mapLU_TOPO_name, MapID.LU_TOPO);
                items.addItemWithResourceID(R.string.mapES_TOPO_name, MapID.ES_TOPO);


                // A folder item, not a map: its distance, purchase state and sale state all come
                // from the AU folder's contents.
                items.addItemWithResourceID(R.string.countryName_AU, MapFolderID.AU);
                items.addItemWithResourceID(R.string.countryName_EE, MapID.EE_TOPO);
                items.addItemWithResourceID(R.string.countryName_SI, MapID.SI_TOPO);
                items.addItemWithResourceID(R.string.countryName_AT, MapID.AT_TOPO);

                // aditional maps
                items.addItemWithMapID(MapID.JP_TOPO);
                items.addItemWithMapID(MapID.US_TOPO);
                items.addItemWithMapID(MapID.SK_TOPO);
                items.addItemWithMapID(MapID.CZ_TOPO);
                items.addItemWithMapID(MapID.PL_TOPO);
                items.addItemWithMapID(MapID.RO_TOPO);

                // Entry point into the subfolders; in the purchased list it sorts among folder
                // items only, after every map item.
                items.addItemWithResourceID(R.string.general_moreMaps, MapFolderID.MORE, 900);

            }
            break;
            case MORE: {

                items.addItemWithFolderID(MapFolderID.NZ);
                items.addItemWithFolderID(MapFolderID.NL);
                items.addItemWithFolderID(MapFolderID.DK);
                items.addItemWithFolderID(MapFolderID.JP);
                items.addItemWithFolderID(MapFolderID.USA);
                items.addItemWithFolderID(MapFolderID.SK);
                items.addItemWithFolderID(MapFolderID.ES);
                items.addItemWithFolderID(MapFolderID.UK);
                items.addItemWithFolderID(MapFolderID.NO);
                items.addItemWithFolderID(MapFolderID.DE);
                items.addItemWithFolderID(MapFolderID.PL);
                items.addItemWithFolderID(MapFolderID.AU);
                items.addItemWithFolderID(MapFolderID.FR);
                items.addItemWithFolderID(MapFolderID.FO);

            }
            break;
            case AU: {

                items.addItemWithMapID(MapID.AU_NSW_TOPO);
                items.addItemWithMapID(MapID.AU_QLD_TOPO_HR);
                items.addItemWithMapID(MapID.AU_SOUTH_AUSTRALIA_TOPO);

                // Aerial
                items.addItemWithMapID(MapID.AU_NSW_AERIAL, 997);
                items.addItemWithMapID(MapID.AU_QLD_AERIAL, 997);

                // Old Maps

                if (mapAccess.hasAccess(MapID.AU_QLD_TOPO)) {
                        items.addItemWithTitle("Queensland (2020)", MapID.AU_QLD_TOPO, 901);
                }

                if (mapAccess.hasAccess(MapID.AU_NATMAP_250)) {
                    items.addItemWithTitle(resources.getString(R.string.mapAU_250_name) + " (2008)", MapID.AU_NATMAP_250, 900);
                }


            }
            break;
            case NZ: {

                items.addItemWithTitle("Ross Island / McMurdo dry valleys",MapID.NZ_TOPO_ANTARTICA, 995);
                items.addItemWithTitle("Antipodes Islands",MapID.NZ_TOPO_ANTIPODES_ISLANDS, 995);
                items.addItemWithTitle("Auckland Islands",MapID.NZ_TOPO_AUCKLAND_ISLANDS, 995);
                items.addItemWithTitle("Bounty Islands",MapID.NZ_TOPO_BOUNTY_ISLANDS, 995);
                items.addItemWithTitle("Campbell Islands",MapID.NZ_TOPO_CAMPBELL_ISLANDS, 995);
                items.addItemWithTitle("Chatham Islands",MapID.NZ_TOPO_CHATHAM_ISLANDS, 995);
                items.addItemWithTitle("Cook Islands (east)",MapID.NZ_TOPO_COOK_ISLANDS_EAST, 995);
                items.addItemWithTitle("Cook Islands (west)",MapID.NZ_TOPO_COOK_ISLANDS_WEST, 995);
                items.addItemWithTitle("Kermadec Islands",MapID.NZ_TOPO_KERMADEC, 995);
                items.addItemWithTitle("Niue",MapID.NZ_TOPO_NIUE, 995);
                items.addItemWithTitle("Snares Islands",MapID.NZ_TOPO_SNARES, 995);
                items.addItemWithTitle("Tokelau",MapID.NZ_TOPO_TOKELAU, 995);

                items.addItemWithTitle(resources.getString(R.string.countryName_NZ) +" "+ resources.getString(R.string.map_aerialImagery), MapID.NZ_AERIAL, 997);

            }
            break;
            case NL: {

                items.addItemWithTitle(resources.getString(R.string.countryName_NL), MapID.NL_TOPO);
                // Either the full NL_TOPO access or access to the specific scale shows that scale.
                // In the purchased list, the 50000 version (999) sorts above the 100000 version
                // (998) and the aerial map (997).
                if (mapAccess.hasAccess(MapID.NL_TOPO) || mapAccess.hasAccess(MapID.NL_TOPO_50)) {
                    items.addItemWithTitle(resources.getString(R.string.countryName_NL) + " " + MapID.scaleString(50000), MapID.NL_TOPO_50, 999);
                }
                if (mapAccess.hasAccess(MapID.NL_TOPO) || mapAccess.hasAccess(MapID.NL_TOPO_100)) {
                    items.addItemWithTitle(resources.getString(R.string.countryName_NL) + " " + MapID.scaleString(100000), MapID.NL_TOPO_100, 998);
                }
                // Aerial
                items.addItemWithTitle(resources.getString(R.string.countryName_NL) +" "+ resources.getString(R.string.map_aerialImagery), MapID.NL_AERIAL, 997);
            }
            break;
            case DK: {

                items.addItemWithTitle(resources.getString(R.string.countryName_DK), MapID.DK_TOPO);
                // Aerial
                items.addItemWithTitle(resources.getString(R.string.countryName_DK) +" "+ resources.getString(R.string.map_aerialImagery), MapID.DK_AERIAL, 997);
            }
            break;
            case JP: {
                items.addItemWithTitle(MapID.JP_TOPO.getName(resources), MapID.JP_TOPO);
                // Aerial
                items.addItemWithTitle(MapID.JP_AERIAL.getName(resources), MapID.JP_AERIAL, 997);
            }
            break;
            case USA: {
                items.addItemWithTitle(MapID.US_TOPO.getName(resources), MapID.US_TOPO);
                // Aerial
                items.addItemWithTitle(MapID.US_AERIAL.getName(resources), MapID.US_AERIAL, 997);


                // Shown only with access to this map.
                if (mapAccess.hasAccess(MapID.US_AERIAL_TOPO)) {
                    items.addItemWithTitle(MapID.US_AERIAL_TOPO.getName(resources), MapID.US_AERIAL_TOPO, 996);
                }

            }
            break;
            case SK: {
                items.addItemWithTitle(resources.getString(R.string.countryName_SK), MapID.SK_TOPO);
                // The 25000 version is shown only with access to SK_TOPO itself.
                if (mapAccess.hasAccess(MapID.SK_TOPO)) {
                    items.addItemWithTitle(resources.getString(R.string.countryName_SK) + " " + MapID.scaleString(25000), MapID.SK_TOPO25);
                }
                // Aerial
                items.addItemWithTitle(MapID.SK_AERIAL.getName(resources), MapID.SK_AERIAL, 997);
            }
            break;
            case FO: {
                items.addItemWithMapID(MapID.FO_TOPO);

                // Shown only with access to this older map.
                if (mapAccess.hasAccess(MapID.FO_TOPO_OLD)) {
                    items.addItemWithMapID(MapID.FO_TOPO_OLD);
                }

                // Aerial
                items.addItemWithMapID(MapID.FO_AERIAL, 997);
            }
            break;
            case ES: {
                items.addItemWithMapID(MapID.ES_TOPO);
                // Aerial
                items.addItemWithMapID(MapID.ES_AERIAL, 997);
            }
            break;
            case UK: {
                items.addItemWithMapID(MapID.UK_TOPO);
                items.addItemWithMapID(MapID.UK_TOPO_50, 998);

                // The IM_TOPO map is listed inside the UK folder, at the same priority as aerial
                // maps elsewhere.
                items.addItemWithMapID(MapID.IM_TOPO, 997);
            }
            break;
            case FR: {
                items.addItemWithMapID(MapID.FR_TOPO);
                // Aerial
                items.addItemWithMapID(MapID.FR_AERIAL, 997);
            }
            break;
            case NO: {
                items.addItemWithMapID(MapID.NO_TOPO);

                // Descending priorities fix the purchased order: NO_SV_TOPO, then NO_SV_AERIAL,
                // then NO_JM_TOPO.
                items.addItemWithMapID(MapID.NO_SV_TOPO, 995);

                // Aerial
                items.addItemWithMapID(MapID.NO_SV_AERIAL, 990);
                items.addItemWithMapID(MapID.NO_JM_TOPO, 980);
            }
            break;
            case PL: {
                items.addItemWithMapID(MapID.PL_TOPO);
                // Aerial
                items.addItemWithMapID(MapID.PL_AERIAL, 997);
            }
            break;
            case RO: {
                items.addItemWithMapID(MapID.RO_TOPO);
            }
            break;
            case DE: {
                items.addItemWithMapID(MapID.DE_TOPO);

                items.addItemWithMapID(MapID.DE_NW_AERIAL, 990);
                items.addItemWithMapID(MapID.DE_SN_AERIAL, 990);
            }
            break;
            // A folder with no case here yields an empty list, so a folder item pointing to it
            // appears in neither result list.
            default:
                break;
        }

        // A new list is built on each call; callers may modify it without affecting later calls.
        return items.getItems();
    }
}
