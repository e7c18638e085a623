/*
 * Builds the app's product catalogue once, at construction, as one map from store SKU to product
 * object: one-off map and layer unlocks, tile packages for maps sold by area, and yearly
 * subscriptions. The constructor's four add passes all write into the same map through put, so a
 * SKU added twice would keep only the entry written last; the SKUs listed here are all distinct.
 * Callers then look products up by SKU, or ask for the SKU lists to query from the store, where
 * subscriptions are kept apart from every other type.
 */
package nl.teltevex.topogps.purchase.inapp.products;

import nl.teltevex.topogps.App;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

public class AppProducts {

    /**
     * Keyed by SKU. Every product lives here, including the initial companion of each tile
     * package, and both the picker and the SKU lists iterate over its values.
     */
    private final FMap<String,AppProduct> products = new FMap<String,AppProduct>();


    /**
     * Call order matters only for a repeated SKU, where the later pass wins. The subscription pass
     * reads App.getDefaultMapID(), so that value must be available before an instance is built.
     */
    public AppProducts() {
        addProductMaps();
        addProductTiles();
        addProductSubscriptions();
        addProductLayers();
    }


    /**
     * Returns the catalogue field itself, not a copy, so an entry a caller puts or removes is seen
     * by every other user of this instance.
     */
    public FMap<String,AppProduct> getProducts() {
        return products;
    }

    /**
     * Lookup by store SKU; for a tile package, the regular SKU and its _initial SKU resolve to two
     * separate TileProduct objects.
     */
    public AppProduct getAppProduct(String sku) {
        return products.get(sku);
    }

    /**
     * Each call unlocks one whole map. The SKU is the name the store knows and the MapID is what
     * the app unlocks, and one cannot be derived from the other: mapquest_osm maps to MapID.OSM.
     */
    private void addProductMaps() {
        addProductMap("dk_topo", MapID.DK_TOPO); //denmark;
        addProductMap("nz_topo", MapID.NZ_TOPO); //new zealand;
        addProductMap("no_topo", MapID.NO_TOPO); //norway;
        addProductMap("fi_topo", MapID.FI_TOPO); //finland;
        addProductMap("mapquest_osm", MapID.OSM); //openStreetMap;
        addProductMap("nl_topo", MapID.NL_TOPO); //netherlands;
        addProductMap("se_topo", MapID.SE_TOPO); //sweden;
        addProductMap("lu_topo", MapID.LU_TOPO);
        addProductMap("es_topo", MapID.ES_TOPO); //spain;
        addProductMap("es_aerial", MapID.ES_AERIAL); //es_aerial;
        addProductMap("au_qld_topo", MapID.AU_QLD_TOPO_HR);
        addProductMap("au_nsw_topo", MapID.AU_NSW_TOPO);
        addProductMap("au_250_topo", MapID.AU_NATMAP_250);
        addProductMap("au_nsw_aerial", MapID.AU_NSW_AERIAL);
        addProductMap("au_qld_aerial", MapID.AU_QLD_AERIAL);
        addProductMap("au_sa_topo", MapID.AU_SOUTH_AUSTRALIA_TOPO);
        addProductMap("de_nw_topo", MapID.DE_NW_TOPO);
        addProductMap("de_ns_topo", MapID.DE_NS_TOPO);
        addProductMap("de_by_topo", MapID.DE_BY_TOPO);
        addProductMap("de_rp_topo", MapID.DE_RP_TOPO);
        addProductMap("de_th_topo", MapID.DE_TH_TOPO);
        addProductMap("de_topo", MapID.DE_TOPO);
        addProductMap("de_nw_aerial", MapID.DE_NW_AERIAL);
        addProductMap("de_sn_aerial", MapID.DE_SN_AERIAL);
        addProductMap("ee_topo", MapID.EE_TOPO);
        addProductMap("si_topo", MapID.SI_TOPO);
        addProductMap("fo_topo", MapID.FO_TOPO);
        addProductMap("fo_aerial", MapID.FO_AERIAL);
        addProductMap("nl_aerial", MapID.NL_AERIAL);
        addProductMap("nl_topo50", MapID.NL_TOPO_50);
        addProductMap("nl_topo100", MapID.NL_TOPO_100);
        addProductMap("dk_aerial", MapID.DK_AERIAL);
        addProductMap("nz_aerial", MapID.NZ_AERIAL);
        addProductMap("ch_topo", MapID.CH_TOPO);
        addProductMap("us_topo", MapID.US_TOPO); //US topo
        addProductMap("us_aerial", MapID.US_AERIAL);
        addProductMap("jp_topo", MapID.JP_TOPO); //Japan topo
        addProductMap("jp_aerial", MapID.JP_AERIAL); //Japan aerial
        addProductMap("sk_topo", MapID.SK_TOPO);
        addProductMap("sk_aerial", MapID.SK_AERIAL);
        addProductMap("cz_topo", MapID.CZ_TOPO);
        addProductMap("at_topo", MapID.AT_TOPO);
        addProductMap("im_topo", MapID.IM_TOPO);
        addProductMap("fr_aerial", MapID.FR_AERIAL);
        addProductMap("pl_topo", MapID.PL_TOPO);
        addProductMap("pl_aerial", MapID.PL_AERIAL);
        addProductMap("ro_topo", MapID.RO_TOPO);
    }

    /**
     * Layer SKUs all carry the applayer_ prefix and unlock an AppLayerID rather than a MapID.
     */
    private void addProductLayers() {
        addProductLayer("applayer_bnn", AppLayerID.BICYCLE_NODE_NETWORK);
        addProductLayer("applayer_hnn", AppLayerID.HIKING_NODE_NETWORK);
        addProductLayer("applayer_mtb", AppLayerID.MOUNTAINBIKE_ROUTES);
        addProductLayer("applayer_ldcr", AppLayerID.LONG_DISTANCE_BICYCLE_ROUTES);
    }


    /**
     * Registers one size ladder per map. Each call passes the regular SKU, its _initial twin, the
     * map and the number of base-level tiles covered. The km² in the SKU divided by the tile count
     * is 16 for every fr_topo entry (16384/1024) and 9 for every be_topo entry (1152/128). Every
     * ladder ends at 4 tiles, which OldTileProductPicker then takes as the unit of purchase for
     * that map.
     */
    private void addProductTiles() {

        addProductTiles("fr_topo_30000km2", "fr_topo_30000km2_initial", MapID.FR_TOPO, 1875);
        addProductTiles("fr_topo_16384km2", "fr_topo_16384km2_initial", MapID.FR_TOPO, 1024);
        addProductTiles("fr_topo_8192km2",  "fr_topo_8192km2_initial",  MapID.FR_TOPO, 512);
        addProductTiles("fr_topo_4096km2",  "fr_topo_4096km2_initial",  MapID.FR_TOPO, 256);
        addProductTiles("fr_topo_2048km2",  "fr_topo_2048km2_initial",  MapID.FR_TOPO, 128);
        addProductTiles("fr_topo_1024km2",  "fr_topo_1024km2_initial",  MapID.FR_TOPO, 64);
        addProductTiles("fr_topo_512km2",   "fr_topo_512km2_initial",   MapID.FR_TOPO, 32);
        addProductTiles("fr_topo_256km2",   "fr_topo_256km2_initial",   MapID.FR_TOPO, 16);
        addProductTiles("fr_topo_128km2",   "fr_topo_128km2_initial",   MapID.FR_TOPO, 8);
        addProductTiles("fr_topo_64km2",    "fr_topo_64km2_initial",    MapID.FR_TOPO, 4);

        addProductTiles("gb_topo_4096km2", "gb_topo_4096km2_initial",  MapID.UK_TOPO, 256);
        addProductTiles("gb_topo_2048km2", "gb_topo_2048km2_initial",  MapID.UK_TOPO, 128);
        addProductTiles("gb_topo_1024km2", "gb_topo_1024km2_initial",  MapID.UK_TOPO, 64);
        addProductTiles("gb_topo_512km2",  "gb_topo_512km2_initial",   MapID.UK_TOPO, 32);
        addProductTiles("gb_topo_256km2",  "gb_topo_256km2_initial",   MapID.UK_TOPO, 16);
        addProductTiles("gb_topo_128km2",  "gb_topo_128km2_initial",   MapID.UK_TOPO, 8);
        addProductTiles("gb_topo_64km2",   "gb_topo_64km2_initial",    MapID.UK_TOPO, 4);

        addProductTiles("gb_topo50_65356km2", "gb_topo50_65356km2_initial",   MapID.UK_TOPO_50, 256);
        addProductTiles("gb_topo50_32768km2", "gb_topo50_32768km2_initial",   MapID.UK_TOPO_50, 128);
        addProductTiles("gb_topo50_16384km2", "gb_topo50_16384km2_initial",   MapID.UK_TOPO_50, 64);
        addProductTiles("gb_topo50_8192km2",  "gb_topo50_8192km2_initial",    MapID.UK_TOPO_50, 32);
        addProductTiles("gb_topo50_4096km2",  "gb_topo50_4096km2_initial",    MapID.UK_TOPO_50, 16);
        addProductTiles("gb_topo50_2048km2",  "gb_topo50_2048km2_initial",    MapID.UK_TOPO_50, 8);
        addProductTiles("gb_topo50_1024km2",  "gb_topo50_1024km2_initial",    MapID.UK_TOPO_50, 4);

        addProductTiles("be_topo_1152km2", "be_topo_1152km2_initial", MapID.BE_TOPO, 128);
        addProductTiles("be_topo_576km2",  "be_topo_576km2_initial",  MapID.BE_TOPO, 64);
        addProductTiles("be_topo_288km2",  "be_topo_288km2_initial",  MapID.BE_TOPO, 32);
        addProductTiles("be_topo_144km2",  "be_topo_144km2_initial",  MapID.BE_TOPO, 16);
        addProductTiles("be_topo_72km2",   "be_topo_72km2_initial",   MapID.BE_TOPO, 8);
        addProductTiles("be_topo_36km2",   "be_topo_36km2_initial",   MapID.BE_TOPO, 4);

        addProductTiles("ch_topo_2304km2", "ch_topo_2304km2_initial", MapID.CH_TOPO, 256);
        addProductTiles("ch_topo_1152km2", "ch_topo_1152km2_initial", MapID.CH_TOPO, 128);
        addProductTiles("ch_topo_576km2",  "ch_topo_576km2_initial",  MapID.CH_TOPO, 64);
        addProductTiles("ch_topo_288km2",  "ch_topo_288km2_initial",  MapID.CH_TOPO, 32);
        addProductTiles("ch_topo_144km2",  "ch_topo_144km2_initial",  MapID.CH_TOPO, 16);
        addProductTiles("ch_topo_72km2",   "ch_topo_72km2_initial",   MapID.CH_TOPO, 8);
        addProductTiles("ch_topo_36km2",   "ch_topo_36km2_initial",   MapID.CH_TOPO, 4);

    }

    /**
     * The default map decides which Belgian and British yearly SKUs exist. With BE_TOPO as
     * default, both be_topo_1year_001 and be_topo_1year are added; otherwise only the plain one
     * is. For the UK, exactly one of gb_topo_1year_001 and gb_topo_1year is added. The fr and at
     * subscriptions are always added.
     */
    private void addProductSubscriptions() {
        if (App.getDefaultMapID() == MapID.BE_TOPO) {
            addProductSubscription("be_topo_1year_001", MapID.BE_TOPO, SubscriptionProduct.SubscriptionDuration.ONE_YEAR);
        }
        addProductSubscription("be_topo_1year", MapID.BE_TOPO, SubscriptionProduct.SubscriptionDuration.ONE_YEAR);
        addProductSubscription("fr_topo_1year", MapID.FR_TOPO, SubscriptionProduct.SubscriptionDuration.ONE_YEAR);
        addProductSubscription("at_topo_1year", MapID.AT_TOPO, SubscriptionProduct.SubscriptionDuration.ONE_YEAR);
        if (App.getDefaultMapID() == MapID.UK_TOPO) {
            addProductSubscription("gb_topo_1year_001", MapID.UK_TOPO, SubscriptionProduct.SubscriptionDuration.ONE_YEAR);
        } else {
            addProductSubscription("gb_topo_1year", MapID.UK_TOPO, SubscriptionProduct.SubscriptionDuration.ONE_YEAR);
        }
    }

    /**
     * A map product unlocks the whole map under a single SKU, with no tile count.
     */
    private void addProductMap(String sku, MapID inainProductID) {
        MapProduct mapProduct = new MapProduct(sku, inainProductID);
        products.put(sku, mapProduct);
    }

    private void addProductLayer(String sku, AppLayerID inainProductID) {
        LayerProduct layerProduct = new LayerProduct(sku, inainProductID);
        products.put(sku, layerProduct);
    }

    /**
     * The initial product is built first because the regular one is constructed holding a
     * reference to it. Both carry the same map and tile count, and both go into the catalogue, so
     * each can be looked up by its own SKU.
     */
    private void addProductTiles(String sku, String initialSku, MapID inainProductID, int numberOfBaseLevelTiles) {
        TileProduct initialTileProduct = new TileProduct(initialSku, inainProductID, numberOfBaseLevelTiles);
        TileProduct tileProduct = new TileProduct(sku, inainProductID, numberOfBaseLevelTiles, initialTileProduct);
        products.put(sku, tileProduct);
        products.put(initialSku, initialTileProduct); // add initialProduct as if it is a normal tile product
    }

    private void addProductSubscription(String sku, MapID inainProductID, SubscriptionProduct.SubscriptionDuration subscriptionDuration) {
        SubscriptionProduct subscriptionProduct = new SubscriptionProduct(sku, inainProductID, subscriptionDuration);
        products.put(sku, subscriptionProduct);
    }


    /**
     * Collects every SKU whose type is not SUBSCRIPTION: maps, layers and both SKUs of each tile
     * pair. The list is sized to the whole catalogue, which is an upper bound since subscriptions
     * are skipped, and its order follows the catalogue's value iteration.
     */
    public FList<String> getInAppSKUs() {
        FList<String> result = new FList<String>(products.size());
        for (AppProduct product: products.values()) {
            switch (product.getType()) {
                case SUBSCRIPTION: // do not add
                    break;
                default: // append product
                    result.add(product.getSku());
                    break;
            }
        }
        return result;
    }

    /**
     * The counterpart of getInAppSKUs, keeping only SUBSCRIPTION products. With the constructor as
     * shown, this yields four SKUs, or five when the default map is BE_TOPO.
     */
    public FList<String> getSubscriptionSKUs() {
        FList<String> result = new FList<String>(2);
        for (AppProduct product: products.values()) {
            switch (product.getType()) {
                case SUBSCRIPTION: // append
                    result.add(product.getSku());
                    break;
                default: // do not add
                    break;
            }
        }
        return result;
    }

}
