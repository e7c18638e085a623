/*
 * Handles taps in a section list of map folder items by opening maps, folders or the buy screen. A
 * tap on a map checks mapAccess: a purchased map becomes the base layer and the selector activity
 * is finished, and any other map opens MapBuyActivity. A tap on a folder starts a nested
 * MapSelectorActivity, and the accessory button on a map always opens the buy screen. setActivity
 * must be called before taps need a screen, since folder and buy actions silently do nothing
 * without an activity; every handler also returns quietly on a null ID or a null map view manager.
 */
package nl.teltevex.topogps.purchase.store.mapfoldercontents;

import android.app.Activity;

import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.store.MapBuyActivity;
import nl.teltevex.topogps.purchase.store.MapSelectorActivity;
import nl.teltevex.topogps.table.sectionlist.SectionListAdapterListener;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Performer;

public class MapFolderContentsAdapterListener implements SectionListAdapterListener<MapFolderItemID> {

  // from init
  private final FList<MapID> mapIDs;

  private final BaseMapAccess mapAccess;
  private MapViewManager mapViewManager;


// =============================================================================================
// MARK: Initialization
// =============================================================================================

  public MapFolderContentsAdapterListener(MapViewManager mapViewManager, BaseMapAccess mapAccess, FList<MapID> mapIDs) {
    this.mapViewManager = mapViewManager;
    this.mapAccess = mapAccess;
    this.mapIDs = mapIDs;
  }

  private void openMapOrShowInfo(MapID mapID) {
    if (mapID == null) {
      return;
    }
    // Purchase state alone picks the path: owned maps are opened directly, the rest go to their
    // info and buy screen.
    if (this.mapAccess.hasPurchased(mapID)) {
      openMap(mapID);
    }
    else {
      openMapInfo(mapID);
    }
  }

  // =============================================================================================
// MARK: Init from later
// =============================================================================================

  private Activity activity = null;
  public void setActivity(Activity activity) {
    this.activity = activity;
  }
  private Performer<MapID> openMapFinishHandler;

  private void openMap(MapID mapID) {
    if (mapID == null) {
      return;
    }
    if (this.mapViewManager == null) {
      return;
    }
    // The base layer is changed even when no activity has been set; only the finishing step below
    // depends on it.
    this.mapViewManager.getBaseLayerManager().setBaseLayer(mapID, true);
    if (this.activity != null) {
      // The static flag on MapSelectorActivity is set just before this activity is finished.
      MapSelectorActivity.__autoFinish = true;
      this.activity.finish();
    }
  }


  private void openMapFolder(MapFolderID mapFolderID) {
    if (mapFolderID == null) {
      return;
    }
    if (this.activity == null) {
      return;
    }
    if (this.mapViewManager == null) {
      return;
    }
    // The last two arguments are passed as null when opening a folder from this list.
    MapSelectorActivity.start(this.activity, this.mapViewManager, mapFolderID, null, null);
  }

  private void openMapInfo(MapID mapID) {
    if (mapID == null) {
      return;
    }
    if (activity == null) {
      return;
    }
    if (this.mapViewManager == null) {
      return;
    }
    // The full mapIDs list goes along with the chosen map, not just the single selected ID.
    MapBuyActivity.start(activity, mapID, mapIDs, this.mapViewManager);
  }

// =============================================================================================
// MARK: Interface
// =============================================================================================

  @Override
  public void didSelectItem(MapFolderItemID itemID) {
    // An ID that refers to neither a map nor a folder is ignored.
    if (itemID.refersToMap()) {
      openMapOrShowInfo(itemID.getMapID());
    } else if (itemID.refersToFolder()) {
      openMapFolder(itemID.getFolderID());
    }
  }

  @Override
  public void didPressAccessoryButton(MapFolderItemID item, FList<MapFolderItemID> items) {
    // Folders have no accessory action, and for maps this skips the purchase check, so even owned
    // maps open the buy screen.
    if (item.refersToMap()) {
      openMapInfo(item.getMapID());
    }
  }

}
