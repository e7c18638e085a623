/*
 * Builds the table rows of a map purchase screen for one map and handles the clicks on their
 * buttons. createRows asks each row builder in turn, and a builder returns null or an empty list
 * when its row does not apply. The builders read MapAccess, the map ID's buy possibilities and
 * PurchaseManager's product and price data. When a price is missing, they set a flag that the
 * caller reads afterwards through getShouldRequestStoreDetails. onButtonClick and onListItemClick
 * route by the IDs given to the rows, and they only act after setParentActivity has supplied an
 * activity.
 */
package nl.teltevex.topogps.purchase.store;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.App;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.dialog.OkDialog;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfileType;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfiles;
import nl.teltevex.topogps.main.tour.TourActivity;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.inapp.PurchaseManager;
import nl.teltevex.topogps.purchase.inapp.products.MapProduct;
import nl.teltevex.topogps.purchase.inapp.products.SubscriptionProduct;
import nl.teltevex.topogps.purchase.inapp.provider.AppProductProviderListener;
import nl.teltevex.topogps.purchase.inapp.storedetails.Price;
import nl.teltevex.topogps.table.old.ButtonRow;
import nl.teltevex.topogps.table.old.ButtonRowListener;
import nl.teltevex.topogps.table.old.ButtonType;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.table.old.TitleDescriptionReadMoreRow;
import nl.teltevex.topogps.table.old.TitleDescriptionRow;
import nl.teltevex.topogps.table.old.TitleRow;
import nl.teltevex.topogps.table.old.TitleSubTitleButtonRow;
import nl.teltevex.topogps.tools.IntTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Registered as the ButtonRowListener of every button row it creates, so every button click comes
 * back to onButtonClick.
 */
public class MapBuyRows implements ButtonRowListener
{
    /**
     * Button IDs passed into the rows and matched in onButtonClick; each must stay distinct, or
     * two buttons would trigger the same action.
     */
    private static final int     MAP_ACCESS_BUY_BUTTON_ID = 1235;
    private static final int     MAP_ACCESS_BUY_SUBSCRIPTION_BUTTON_ID   = 1236;
    private static final int     MAP_ACCESS_SELECT_TILES   = 1237;
    private static final int     MAP_ACCESS_CANCEL_SUBSCRIPTION_BUTTON_ID   = 1238;
    private static final int     MAP_ACCESS_OPEN_MAP_ID  = 1239;
    private static final int     START_TOUR_ID           = 1240;
    private static final int     TRY_MAP_ID              = 1241;
    private static final int     RESTORE_PURCHASES_ID    = 1242;

    /**
     * ID of the tile "synchronize" title row, matched in onListItemClick to open the tile buy
     * details screen.
     */
    private static final int TILE_BUY_DETAILS_ROW_ID     = 158;

    private final Resources r;
    private final PurchaseManager purchaseManager;
    private final BaseMap map;
    private final MapAccess mapAccess;
    /**
     * Stays null until setParentActivity is called; until then clicks, purchases and the read-more
     * dialog do nothing.
     */
    private FragmentActivity parentActivity = null;
    /**
     * Only ever set to true, by the buy and subscription row builders when a price is unknown;
     * once set it stays true for this instance.
     */
    private boolean shouldRequestStoreDetails = false;

    public MapBuyRows(MapID mapID, MapAccess mapAccess, PurchaseManager purchaseManager, Resources r)
    {
        // The map is resolved once, so getMapID and the titles always refer to this BaseMap.
        this.map = MapSelector.getMapWithID(mapID);
        this.mapAccess = mapAccess;
        this.r = r;
        this.purchaseManager = purchaseManager;
    }

    public void setParentActivity(FragmentActivity parentActivity)
    {
        this.parentActivity = parentActivity;
    }

    public MapID getMapID()
    {
        return map.getMapID();
    }

    /**
     * Call this before getShouldRequestStoreDetails, because the price flag is only set while rows
     * are built. The title row comes first, followed by open, buy, tiles or subscription, tour,
     * try and restore, and rows that do not apply are skipped.
     */
    public FList<TableRow> createRows(MapBuyActivity.MapBuyActivityOrder order)
    {
        FList<TableRow> rows = new FList<>();

        rows.add(getTitleRow());
        rows.addIfNotNull(getMapOpenRow());
        rows.addIfNotNull(getMapBuyRow());

        // Only the two listed orders add the tile and subscription rows; they differ only in which
        // of the two groups comes first.
        switch(order)
        {
            case TILES_FIRST:
                rows.addAll(getTileBuyRows());
                rows.addIfNotNull(getSubscriptionBuyRow(getMapID()));
                break;
            case SUBSCRIPTIONS_FIRST:
                rows.addIfNotNull(getSubscriptionBuyRow(getMapID()));
                rows.addAll(getTileBuyRows());
                break;
        }

        rows.addIfNotNull(getMapTourRow());
        rows.addIfNotNull(getMapTryRow());
        rows.addIfNotNull(getRestorePurchasesRow());

        return rows;
    }

    // Raw map ids 501..520 are the remote New Zealand regions
    private boolean isNZRemoteRegion(MapID mapID)
    {
        return IntTools.inClosedRange(mapID.getRawValue(), 501, 520);
    }

    public String getTitle()
    {
        return map.getShortTitle(r);
    }

    private TableRow getTitleRow()
    {
        final String title = map.getTitle(r);
        final String description = map.getShortDescription(r);
        final String readMoreTitle = map.getReadMoreDescription(r);
        // Only maps with read-more text get the expandable row, and that text is shown as the
        // dialog's title.
        if (readMoreTitle != null)
        {
            return new TitleDescriptionReadMoreRow(title, description, () -> showReadMoreDialog(readMoreTitle), r, 0);
        }
        return new TitleDescriptionRow(title, description, 0);
    }

    private TableRow getMapOpenRow()
    {
        // The open row needs both full-buy support and current access; the try and tour rows use
        // the opposite condition, so a map shows either "open" or "try".
        if (!getMapID().hasFullBuyPossibility())
        {
            return null;
        }

        if (!mapAccess.hasAccess(getMapID()))
        {
            return null;
        }

        String openMapButton =  r.getString(R.string.mapBuy_openMap);
        TitleSubTitleButtonRow openMapRow =  new TitleSubTitleButtonRow("", "", openMapButton, this, MAP_ACCESS_OPEN_MAP_ID);
        openMapRow.setLayoutResourceID(R.layout.row_map_buy_button);
        return  openMapRow;
    }

    private TableRow getMapTryRow()
    {
        // Exact negation of the open row's test: a map without full-buy support shows "try" even
        // when access exists.
        if (getMapID().hasFullBuyPossibility() && mapAccess.hasAccess(getMapID()))
        {
            return null;
        }

        String buttonTitle = r.getString(R.string.mapBuy_try);
        return new ButtonRow(ButtonType.TEXT, buttonTitle, TRY_MAP_ID, this);
    }

    private TableRow getRestorePurchasesRow()
    {
        // Restore is offered only in the universal app and only while this map has not been
        // purchased.
        if (!App.isUniversalApp())
        {
            return null;
        }

        if (mapAccess.hasPurchased(getMapID()))
        {
            return null;
        }

        String buttonTitle = r.getString(R.string.mapBuy_RestorePreviousPurchases);
        return new ButtonRow(ButtonType.TEXT, buttonTitle, RESTORE_PURCHASES_ID, this);
    }

    private TableRow getMapTourRow()
    {
        if (getMapID().hasFullBuyPossibility() && mapAccess.hasAccess(getMapID()))
        {
            return null;
        }

        // A tour is offered only when the map has a GPS main screen profile to show.
        if(MainScreenProfiles.getProfile(getMapID(), MainScreenProfileType.GPS) == null)
        {
            return null;
        }
        String buttonTitle = r.getString(R.string.intro_Tour);
        return new ButtonRow(ButtonType.TEXT, buttonTitle, START_TOUR_ID, this);
    }

    private TableRow getMapBuyRow()
    {
        if (mapAccess.hasAccess(getMapID()))
        {
            return null;
        }

        // Remote NZ regions pass even without full-buy support, because they are sold through the
        // NZ_TOPO product. For example, a raw ID of 505 lies in 501..520 and is shown with
        // NZ_TOPO's product and access title.
        if (!getMapID().hasFullBuyPossibility() && !isNZRemoteRegion(getMapID()))
        {
            return null;
        }

        MapID mapIDForProduct = getMapID();
        if (isNZRemoteRegion(this.map.getMapID()))
        {
            mapIDForProduct = MapID.NZ_TOPO;
        }

        MapProduct product= purchaseManager.getAppProductFinder().getMapProduct(mapIDForProduct);
        // Without a store product there is nothing to buy, so the row is left out.
        if (product == null)
        {
            return null;
        }

        Price price = purchaseManager.getStoreDetailsManager().getStoreDetails().getPrice(product);
        String priceString = null;
        if (price != null)
        {
            priceString = price.getFormattedPrice();
        }
        // With a null price, buyFor gives the plain buy label, and the flag asks the caller to
        // fetch store details and rebuild later.
        String buttonTitle = buyFor(priceString);
        if (price == null)
        {
            shouldRequestStoreDetails = true;
        }

        String title = MapSelector.getMapWithID(mapIDForProduct).getMapAccessTitle(r);
        StringBuilder details = new StringBuilder();
        appendToDetails(details, R.string.mapBuy_fullMapAccess, true);
        appendToDetails(details, R.string.mapBuy_includingMapUpdates, true);
        // The last item gets no trailing blank line, so the details text does not end in empty
        // lines.
        appendGooglePlayAccessToDetails(details, false);

        // Create return value
        TitleSubTitleButtonRow mapBuyRow =  new TitleSubTitleButtonRow(title, details.toString(), buttonTitle, this, MAP_ACCESS_BUY_BUTTON_ID);
        mapBuyRow.setLayoutResourceID(R.layout.row_map_buy_button);
        return  mapBuyRow;
    }

    private FList<TableRow> getTileBuyRows()
    {
        FList<TableRow> rows = new FList<>();

        // Subscribers already get the tiles through their subscription, so no tile rows are shown.
        if (mapAccess.hasValidSubscription(getMapID()))
        {
            return rows;
        }
        if (!getMapID().hasTileBuyPossibility()) return rows;

        String title = r.getString(R.string.mapBuy_buyPartOfMap);
        String buttonTitle =  r.getString(R.string.mapBuy_selectArea);
        StringBuilder details = new StringBuilder();
        appendToDetails(details, R.string.mapBuy_unlimitedUsage, true);
        // FR_TOPO replaces the "including updates" line with a "no updates" line; every other map
        // gets the updates line.
        if(getMapID() != MapID.FR_TOPO) {
            appendToDetails(details, R.string.mapBuy_includingMapUpdates, true);
        }
        if (getMapID() == MapID.FR_TOPO) {
            appendToDetails(details, r.getString(R.string.map_buy_no_updates), true);
        }
        appendGooglePlayAccessToDetails(details, true);
        appendToDetails(details, R.string.mapBuy_discount, false);

        // Create return value
        TitleSubTitleButtonRow tilesBuyRow =  new TitleSubTitleButtonRow(title, details.toString(), buttonTitle, this, MAP_ACCESS_SELECT_TILES);
        tilesBuyRow.setLayoutResourceID(R.layout.row_map_buy_button);
        rows.add(tilesBuyRow);

        // A plain title row whose ID makes it clickable in onListItemClick.
        TitleRow tileBuyDetailsRow = new TitleRow(r.getString(R.string.mapBuy_Synchronize), TILE_BUY_DETAILS_ROW_ID);
        rows.add(tileBuyDetailsRow);

        return  rows;
    }

    private TableRow getSubscriptionBuyRow(MapID mapID)
    {
        if (!mapID.hasSubscriptionBuyPossibility())
        {
            return null;
        }

        String title = r.getString(R.string.mapBuy_subscription1Year);

        SubscriptionProduct product = purchaseManager.getAppProductFinder().getSubscriptionProduct(mapID, SubscriptionProduct.SubscriptionDuration.ONE_YEAR);
        // Without a one-year subscription product the row is left out, even when the map supports
        // subscriptions.
        if (product == null) return null;

        boolean hasValidSubscription = mapAccess.hasValidSubscription(mapID);
        StringBuilder details = new StringBuilder();

        String freeTrialDescription = getFreeTrialDescription(mapID, SubscriptionProduct.SubscriptionDuration.ONE_YEAR);
        appendToDetails(details, R.string.mapBuy_subscriptionDesc, true);
        if (freeTrialDescription != null)
        {
            appendToDetails(details, freeTrialDescription, true);
        }
        appendGooglePlayAccessToDetails(details, true);
        appendToDetails(details, R.string.mapBuy_subscriptionAutoRenew, true);
        // An active subscription changes the cancel text, and further down it turns the button
        // into a cancel button.
        if (hasValidSubscription)
        {
            appendToDetails(details, R.string.mapBuy_subscriptionCancelActiveDesc, true);
        }
        else
        {
            appendToDetails(details, R.string.mapBuy_subscriptionCancelDesc, true);
        }

        appendToDetails(details, R.string.mapBuy_subscriptionTiles, false);

        if (hasValidSubscription)
        {
            String manageSubscription = r.getString(R.string.mapBuy_cancelSubscription);
            return new TitleSubTitleButtonRow(title, details.toString(), manageSubscription, this, MAP_ACCESS_CANCEL_SUBSCRIPTION_BUTTON_ID);
        }
        else
        {
            Price price = purchaseManager.getStoreDetailsManager().getStoreDetails().getPrice(product);
            String buttonTitle;
            if (price != null) {
                buttonTitle = buyFor(price.getFormattedPrice());
            } else {
                // An empty string, not null, is passed, so the label is the "buy for" text
                // followed by a space; the map buy row falls back to the plain buy label instead.
                buttonTitle = buyFor("");
                shouldRequestStoreDetails = true;
            }

            TitleSubTitleButtonRow subscriptionBuyRow = new TitleSubTitleButtonRow(title, details.toString(),
                    buttonTitle, this, MAP_ACCESS_BUY_SUBSCRIPTION_BUTTON_ID);
            subscriptionBuyRow.setLayoutResourceID(R.layout.row_map_buy_button);

            return subscriptionBuyRow;
        }
    }

    /**
     * Read after createRows to learn whether a price was missing while building.
     */
    public boolean getShouldRequestStoreDetails() {
        return shouldRequestStoreDetails;
    }

    @Override
    public void onButtonClick(int buttonID)
    {
        // Without an activity there is nothing to start a purchase or screen from.
        if (parentActivity == null) return;
        switch(buttonID) {
            case MAP_ACCESS_BUY_BUTTON_ID:
                MapID selectedMapID = getMapID();
                // Mirrors getMapBuyRow: a remote NZ region buys the NZ_TOPO product.
                if (isNZRemoteRegion(getMapID())) selectedMapID = MapID.NZ_TOPO;
                // The purchase result callback is empty, so nothing here reacts to the outcome.
                purchaseManager.getPurchaseInitiator().initiatePurchaseOfMap(selectedMapID, parentActivity, result -> {});
                break;

            case MAP_ACCESS_BUY_SUBSCRIPTION_BUTTON_ID:
                didPressSubscriptionBuyButton();
                break;

            case MAP_ACCESS_OPEN_MAP_ID:
            case MAP_ACCESS_SELECT_TILES:
            case TRY_MAP_ID:
                // The activity is removed as a product provider listener before the screen is
                // left, so the provider stops calling back into it.
                if (parentActivity instanceof AppProductProviderListener) {
                    TopoGPSApp.getInstance(parentActivity).getPurchaseManager().getAppProductProvider()
                            .removeListener((AppProductProviderListener) parentActivity);
                }
                // Selects this map as the base layer first, so the main activity opens showing it.
                TopoGPSApp.getInstance(parentActivity).getMapViewManager().getBaseLayerManager()
                        .setBaseLayer(getMapID());
                MainActivity.startFromSourceActivity(parentActivity);
                break;

            case MAP_ACCESS_CANCEL_SUBSCRIPTION_BUTTON_ID:
                // Opens the store's subscription management page through a VIEW intent built from
                // the one-year product.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getManageSubscriptionURLString(map.getMapID(), SubscriptionProduct.SubscriptionDuration.ONE_YEAR)));
                parentActivity.startActivity(intent);
                break;

            case START_TOUR_ID:
                TourActivity.startFromActivity(parentActivity, getMapID());
                break;

            case RESTORE_PURCHASES_ID:
                RestorePurchasesActivity.startFromActivity(parentActivity);
                break;
        }
    }

    private String getManageSubscriptionURLString(MapID mapID, SubscriptionProduct.SubscriptionDuration subscriptionDuration) {
        SubscriptionProduct product = purchaseManager.getAppProductFinder().getSubscriptionProduct(map.getMapID(), SubscriptionProduct.SubscriptionDuration.ONE_YEAR);
        // The page is narrowed to this product's SKU and the app's package only when both are
        // available; otherwise the general subscriptions page is used.
        if (product != null && parentActivity != null) {
            return String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", product.getSku(), parentActivity.getPackageName());
        } else {
            return "https://play.google.com/store/account/subscriptions";
        }
    }

    private void didPressSubscriptionBuyButton()
    {
        if (parentActivity == null)
        {
            return;
        }
        SubscriptionProduct product = purchaseManager.getAppProductFinder().getSubscriptionProduct(getMapID(), SubscriptionProduct.SubscriptionDuration.ONE_YEAR);
        if (product == null)
        {
            return;
        }
        // The first offer token stored for the SKU is passed along with the product to start the
        // subscription purchase.
        String offerToken = purchaseManager.getStoreDetailsManager().getStoreDetails().getFirstSubscriptionOfferToken(product.getSku());
        purchaseManager.getPurchaseInitiator().initiatePurchaseOfSubscription(product, offerToken, parentActivity, result -> {});
    }

    private String buyFor(String price)
    {
        // For example, a price of "€ 9,99" gives the buy-for text, a space and "€ 9,99"; a null
        // price gives just the buy label.
        if (price != null)
        {
            return r.getString(R.string.mapBuy_buy_for) + " " + price;
        }
        return r.getString(R.string.mapBuy_buy);
    }

    private void appendToDetails(StringBuilder stringBuilder, String item, boolean addBlankLine)
    {
        // Null or empty items are skipped, so no bare check mark line appears.
        if (item == null) {
            return;
        }
        if (item.isEmpty()) {
            return;
        }
        // Each item becomes a check mark, a space and the text, optionally followed by a blank
        // line that separates it from the next item.
        stringBuilder.append("✓ ");
        stringBuilder.append(item);
        if (addBlankLine) stringBuilder.append("\n\n");
    }

    private void appendToDetails(StringBuilder stringBuilder, int stringID, boolean addBlankLine)
    {
        appendToDetails(stringBuilder, r.getString(stringID), addBlankLine);
    }

    private void appendGooglePlayAccessToDetails(StringBuilder details, boolean addBlankLine)
    {
        String appStoreText = r.getString(R.string.mapBuy_appStoreAccess);
        // Reuses the app store access string, replacing both spellings of the store name with
        // Google Play.
        String googlePlayText = appStoreText.replace("AppStore", "Google Play").replace("App Store", "Google Play");
        appendToDetails(details, googlePlayText, addBlankLine);
    }

    private void showReadMoreDialog(String title)
    {
        if (parentActivity == null)
        {
            return;
        }
        // The read-more text is the dialog title, with a single OK button.
        OkDialog dialog = OkDialog.newInstance(title, r.getString(R.string.general_Ok), 4231);
        dialog.showIfPossible(parentActivity.getSupportFragmentManager(), "readmore");
    }

    public void onListItemClick(long id)
    {
        if (parentActivity == null)
        {
            return;
        }
        // Only the tile details row reacts; clicks on other rows are ignored here.
        if (id == TILE_BUY_DETAILS_ROW_ID)
        {
            TileBuyDetailsActivity.start(parentActivity, getMapID());
        }
    }

    private String getFreeTrialDescription(MapID mapID, SubscriptionProduct.SubscriptionDuration subscriptionDuration)
    {
        return null;
    }
}
