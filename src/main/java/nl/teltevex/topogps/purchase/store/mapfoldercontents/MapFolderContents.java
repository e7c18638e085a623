/*
 * Holds the purchased and for-sale map folder items as two lists and turns them into section list
 * rows for display or a flat list of map IDs. The combined row builder puts a header before each
 * non-empty group, purchased first, followed by the rows each item builds for itself. The for-sale
 * builder returns only that group's rows, with no header. getMapIDs keeps the same
 * purchased-then-for-sale order.
 */
package nl.teltevex.topogps.purchase.store.mapfoldercontents;

import android.content.res.Resources;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.table.sectionlist.SectionListItem;
import nl.teltevex.topogps.table.sectionlist.TextualSectionListItem;
import nl.teltevex.topogps.tools.functional.FList;

public class MapFolderContents {

  private FList<MapFolderItem> purchasedItems;
  private FList<MapFolderItem> forSaleItems;

  public MapFolderContents(FList<MapFolderItem> purchasedItems, FList<MapFolderItem> forSaleItems) {
    this.purchasedItems = purchasedItems;
    this.forSaleItems = forSaleItems;

  }

  public FList<MapFolderItem> getForSaleItems() {
    return this.forSaleItems;
  }

  public FList<MapFolderItem> getPurchasedItems() {
    return this.purchasedItems;
  }

  public FList<SectionListItem<MapFolderItemID>> getSectionListItems(final Resources resources, final String existingMapLabelSuffix)
  {
    final FList<SectionListItem<MapFolderItemID>> allItems = new FList<>();

    // A group with no items adds no header either, so with nothing purchased and nothing for sale
    // the result is empty; with two purchased items and none for sale it holds one header plus two
    // rows.
    if (purchasedItems.size() > 0) {
      allItems.add(TextualSectionListItem.createHeader(resources.getString(R.string.mapSelector_purchases)));
      allItems.addAll(this.getSectionListItems(purchasedItems, resources, existingMapLabelSuffix));
    }

    if (forSaleItems.size() > 0) {
      allItems.add(TextualSectionListItem.createHeader(resources.getString(R.string.mapSelector_store)));
      allItems.addAll(this.getSectionListItems(forSaleItems, resources, existingMapLabelSuffix));
    }

    return allItems;
  }

  public FList<SectionListItem<MapFolderItemID>> getForSaleSectionListItems(final Resources resources, final String existingMapLabelSuffix)
  {
    final FList<SectionListItem<MapFolderItemID>> allItems = new FList<>();

    // Unlike the combined builder, no store header is added here, so callers get just the item
    // rows.
    allItems.addAll(this.getSectionListItems(forSaleItems, resources, existingMapLabelSuffix));

    return allItems;
  }

  public FList<MapID> getMapIDs() {
    // Capacity is the total of both groups, so it fits every item even though compactMap may yield
    // fewer IDs.
    final FList<MapID> mapIDs = new FList<>(purchasedItems.size()+forSaleItems.size());

    // Put available maps before maps for sale
    mapIDs.addAll(purchasedItems.compactMap(item -> item.getID().getMapID()));
    mapIDs.addAll(forSaleItems.compactMap(item -> item.getID().getMapID()));
    return mapIDs;
  }


// =============================================================================================
// MARK: Private
// =============================================================================================

  private FList<SectionListItem<MapFolderItemID>> getSectionListItems(FList<MapFolderItem> items, final Resources resources, final String existingMapLabelSuffix) {
    // Each item makes its own row; the resources and existingMapLabelSuffix are passed through
    // unchanged for every item.
    return items.compactMap(item -> this.getSectionListItem(item, resources, existingMapLabelSuffix));
  }

  private SectionListItem<MapFolderItemID> getSectionListItem(MapFolderItem item, final Resources resources, final String existingMapLabelSuffix) {
    return item.getSectionListItem(resources, existingMapLabelSuffix);
  }
}
