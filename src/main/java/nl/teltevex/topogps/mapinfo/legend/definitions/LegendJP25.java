/*
 * Builds a fixed map legend entirely in one constructor. It first adds Japanese to a language-code
 * collection inherited from Legend. It then makes a flat run of inherited addSection and addItem
 * calls, and each section call is followed by the items written under it. Each item pairs a
 * drawable resource with one or more string resource ids. An item may also carry a format string,
 * an escaped literal, or both, and it ends with three integers passed on unchanged. The class
 * keeps no state of its own beyond what the Legend superclass stores.
 */
package nl.teltevex.topogps.mapinfo.legend.definitions;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.legend.LanguageCode;
import nl.teltevex.topogps.mapinfo.legend.Legend;

/**
 * A Legend subclass with no fields or methods of its own; creating an instance is all it takes to
 * fill the legend.
 */
public class LegendJP25 extends Legend {
    public LegendJP25(){
        // Runs before any section or item is added and only appends to the inherited collection;
        // nothing later in this constructor reads it.
        this.languageCodesForOfficialTranslations.add(LanguageCode.JAPANESE);
        // The trailing triple 115, 300, 35 is repeated by every item up to the next addSection, so
        // when editing these values keep the section and its items in step.
        addSection(R.string.L_roadsAndPaths, 115, 300, 35);
        addItem(R.drawable.jp25_road_25m, new int[]{R.string.L_road, R.string.L_lanes4OrMore, R.string.L_width}, "%s, %s - %s > 25\u00a0m", (String) null, 115, 300, 35);
        // The width classes on this and the following lines run downward without gaps: >25,
        // 19.5-25, 13-19.5, 5.5-13, 3-5.5, 1-3 and <1 m. Only the two widest classes add the lanes
        // id, so their format has three placeholders instead of two.
        addItem(R.drawable.jp25_road_19_5_25m, new int[]{R.string.L_road, R.string.L_lanes4OrMore, R.string.L_width}, "%s, %s - %s 19.5 - 25\u00a0m", (String) null, 115, 300, 35);
        addItem(R.drawable.jp25_road_13_19_5m, new int[]{R.string.L_road, R.string.L_width}, "%s - %s 13 - 19.5\u00a0m", (String) null, 115, 300, 35);
        addItem(R.drawable.jp25_road_5_5_13m, new int[]{R.string.L_road, R.string.L_width}, "%s - %s 5.5 - 13\u00a0m", (String) null, 115, 300, 35);
        addItem(R.drawable.jp25_road_3_5_5m, new int[]{R.string.L_road, R.string.L_width}, "%s - %s 3 - 5.5\u00a0m", (String) null, 115, 300, 35);
        addItem(R.drawable.jp25_road_1_3m, new int[]{R.string.L_road, R.string.L_width}, "%s - %s 1 - 3\u00a0m", (String) null, 115, 300, 35);
        // The narrowest class swaps the road id for the path id, while the "%s - %s" pattern stays
        // the same.
        addItem(R.drawable.jp25_road_1m, new int[]{R.string.L_path, R.string.L_width}, "%s - %s < 1\u00a0m", (String) null, 115, 300, 35);
        addItem(R.drawable.jp25_expressway, R.string.L_motorWay, 115, 300, 35);
        addItem(R.drawable.jp25_national_road, R.string.L_nationalRoad, 115, 300, 35);
        addItem(R.drawable.jp25_regional_road, R.string.L_regionalRoad, 115, 300, 35);
        addItem(R.drawable.jp25_toll_road, R.string.L_tollRoad, 115, 300, 35);
        addItem(R.drawable.jp25_toll_booth, R.string.L_tollBooth, 115, 300, 35);
        // An int array without a format string gives several labels to one symbol; here one
        // drawable stands for both park and private roads.
        addItem(R.drawable.jp25_garden_road, new int[]{R.string.L_parkRoad, R.string.L_privateRoad}, 115, 300, 35);
        addItem(R.drawable.jp25_road_divided_lanes, new int[]{R.string.L_road, R.string.L_dividedLanes}, 115, 300, 35);
        // The three bridge drawables share one label, so each drawn variant gets its own row with
        // the same caption.
        addItem(R.drawable.jp25_bridge, R.string.L_bridge, 115, 300, 35);
        addItem(R.drawable.jp25_bridge2, R.string.L_bridge, 115, 300, 35);
        addItem(R.drawable.jp25_bridge3, R.string.L_bridge, 115, 300, 35);
        addItem(R.drawable.jp25_foot_bridge, R.string.L_footbridge, 115, 300, 35);
        addItem(R.drawable.jp25_tunnel1, R.string.L_tunnel, 115, 300, 35);
        addItem(R.drawable.jp25_tunnel2, R.string.L_tunnel, 115, 300, 35);
        addItem(R.drawable.jp25_snow_cover, R.string.L_gallery, 115, 300, 35);
        addItem(R.drawable.jp25_stairs, R.string.L_stairway, 115, 300, 35);
        addItem(R.drawable.jp25_road_number, R.string.L_nationalRouteNumber, 115, 300, 35);
        // The soil-usage section switches to 80, 270, 35, and every item through the rocks entries
        // repeats that triple.
        addSection(R.string.L_soilUsage, 80, 270, 35);
        // With a single id, a literal string written as Unicode escapes follows the id and comes
        // before the three integers; items without such a text simply omit that argument.
        addItem(R.drawable.jp25_rice_field, R.string.L_ricePaddy, "\u7530", 80, 270, 35);
        addItem(R.drawable.jp25_arable_land, new int[]{R.string.L_arableLand, R.string.L_grassland}, 80, 270, 35);
        addItem(R.drawable.jp25_tea, R.string.L_teaPlantation, 80, 270, 35);
        addItem(R.drawable.jp25_orchard, R.string.L_orchard, "\u679c\u6a39\u5712", 80, 270, 35);
        addItem(R.drawable.jp25_deciduous, R.string.L_deciduousForest, "\u5e83\u8449\u6a39\u6797", 80, 270, 35);
        addItem(R.drawable.jp25_coniferous, R.string.L_coniferousForest, "\u91dd\u8449\u6a39\u6797", 80, 270, 35);
        addItem(R.drawable.jp25_dwarf_pines, R.string.L_dwarfPines, "\u30cf\u30a4\u30de\u30c4\u5730", 80, 270, 35);
        addItem(R.drawable.jp25_bamboo, R.string.L_bambooGrove, "\u7af9\u6797", 80, 270, 35);
        addItem(R.drawable.jp25_bamboo_2, R.string.L_bambooGrove, "\u7b39\u5730", 80, 270, 35);
        addItem(R.drawable.jp25_palm_trees, R.string.L_palmTrees, "\u30e4\u30b7\u79d1\u6a39\u6797", 80, 270, 35);
        addItem(R.drawable.jp25_wasteland, R.string.L_wasteland, "\u8352\u5730", 80, 270, 35);
        addItem(R.drawable.jp25_cemetery, R.string.L_cemetery, 80, 270, 35);
        addItem(R.drawable.jp25_wetlands, R.string.L_wetlands, "\u6e7f\u5730", 80, 270, 35);
        addItem(R.drawable.jp25_ice_cap, R.string.L_glacier, "\u4e07\u5e74\u96ea", 80, 270, 35);
        addItem(R.drawable.jp25_sand, R.string.L_sand, "\u7802\u308c\u304d\u5730", 80, 270, 35);
        // The label array and the escaped literal come in pairs: the large and small rock entries
        // differ only in the second id and in the last character of the literal.
        addItem(R.drawable.jp25_rocks, new int[]{R.string.L_rocks, R.string.L_large}, "\u5ca9 \u5927", 80, 270, 35);
        addItem(R.drawable.jp25_rocks_small, new int[]{R.string.L_rocks, R.string.L_small}, "\u5ca9 \u5c0f", 80, 270, 35);
        // The buildings section uses 60, 270, 35 for itself and for each item down to the power
        // plant.
        addSection(R.string.L_buildings, 60, 270, 35);
        addItem(R.drawable.jp25_building_ordinary, R.string.L_building, "\u666e\u901a\u5efa\u7269", 60, 270, 35);
        addItem(R.drawable.jp25_building_hard, R.string.L_majorBuilding, "\u5805\u308d\u3046\u5efa\u7269", 60, 270, 35);
        addItem(R.drawable.jp25_highrise, R.string.L_highrise, "\u9ad8\u5c64\u5efa\u7269", 60, 270, 35);
        addItem(R.drawable.jp25_building_open, new int[]{R.string.L_openBuilding, R.string.L_greenhouse}, "\u7121\u58c1\u820e", 60, 270, 35);
        addItem(R.drawable.jp25_tank, R.string.L_tank, "\u30bf\u30f3\u30af", 60, 270, 35);
        addItem(R.drawable.jp25_hospital, R.string.L_hospital, "\u75c5\u9662", 60, 270, 35);
        addItem(R.drawable.jp25_health_center, R.string.L_healthCenter, "\u4fdd\u5065\u6240", 60, 270, 35);
        addItem(R.drawable.jp25_nursing_home, R.string.L_nursingHome, "\u8001\u4eba\u30db\u30fc\u30e0", 60, 270, 35);
        addItem(R.drawable.jp25_police_station, R.string.L_policeStation, "\u8b66\u5bdf\u7f72", 60, 270, 35);
        addItem(R.drawable.jp25_police_box, R.string.L_smallPoliceStation, "\u4ea4\u756a", 60, 270, 35);
        addItem(R.drawable.jp25_fire_station, R.string.L_fireStation, "\u6d88\u9632\u7f72", 60, 270, 35);
        addItem(R.drawable.jp25_post_office, R.string.L_postOffice, "\u90f5\u4fbf\u5c40", 60, 270, 35);
        addItem(R.drawable.jp25_town_hall, R.string.L_townHall, "\u5e02\u5f79\u6240 \u7279\u5225\u533a\u306e \u533a\u5f79\u6240", 60, 270, 35);
        addItem(R.drawable.jp25_city_office, R.string.L_townOffice, "\u753a\u6751\u5f79\u5834 \u653f\u4ee4\u6307\u5b9a \u90fd\u5e02\u306e\u533a \u5f79\u6240", 60, 270, 35);
        addItem(R.drawable.jp25_public_office, R.string.L_publicOffice, "\u5b98\u516c\u7f72", 60, 270, 35);
        addItem(R.drawable.jp25_court, R.string.L_court, "\u88c1\u5224\u6240", 60, 270, 35);
        addItem(R.drawable.jp25_tax_office, R.string.L_taxOffice, "\u7a0e\u52d9\u7f72", 60, 270, 35);
        addItem(R.drawable.jp25_museum, R.string.L_museum, "\u535a\u7269\u9928", 60, 270, 35);
        addItem(R.drawable.jp25_library, R.string.L_library, "\u56f3\u66f8\u9928", 60, 270, 35);
        addItem(R.drawable.jp25_elementary_school, R.string.L_primarySchool, "\u5c0f\u30fb\u4e2d\u5b66 \u6821", 60, 270, 35);
        addItem(R.drawable.jp25_high_school, R.string.L_highSchool, "\u9ad8\u7b49\u5b66 \u6821", 60, 270, 35);
        addItem(R.drawable.jp25_castle_ruins, new int[]{R.string.L_castle, R.string.L_ruins}, "\u57ce\u8de1", 60, 270, 35);
        addItem(R.drawable.jp25_temple, R.string.L_temple, "\u5bfa\u9662", 60, 270, 35);
        addItem(R.drawable.jp25_shrine, R.string.L_shrine, "\u795e\u793e", 60, 270, 35);
        addItem(R.drawable.jp25_lighthouse, R.string.L_lighthouse, 60, 270, 35);
        addItem(R.drawable.jp25_high_tower, R.string.L_tower, "\u9ad8\u5854", 60, 270, 35);
        addItem(R.drawable.jp25_chimney, R.string.L_chimney, "\u7159\u7a81", 60, 270, 35);
        // Two label ids plus a literal show that the array form and the literal can be combined in
        // one call.
        addItem(R.drawable.jp25_windmill, new int[]{R.string.L_windTurbine, R.string.L_windmill}, "\u98a8\u8eca", 60, 270, 35);
        addItem(R.drawable.jp25_radio_mast, R.string.L_radioMast, "", 60, 270, 35);
        addItem(R.drawable.jp25_oil_extraction, R.string.L_oilOrGasExtractionFacility, "\u6cb9\u4e95\u30fb\u30ac\u30b9\u4e95", 60, 270, 35);
        addItem(R.drawable.jp25_power_plant, R.string.L_powerPlant, 60, 270, 35);
        // Railways, transport, hydrography, relief and other symbols all open with 100, 270, 35,
        // though several hydrography and relief items later raise the last value.
        addSection(R.string.L_railways, 100, 270, 35);
        // A format plus a literal: the single label fills "%s (JR)", for example "single track
        // (JR)", and the escaped text follows. The entry two lines down reuses the same label id
        // without the suffix.
        addItem(R.drawable.jp25_railway_jp_single, R.string.L_singleTrackNormalGauge, "%s (JR)", "JR\u7dda \u5358\u7dda", 100, 270, 35);
        addItem(R.drawable.jp25_railway_jp_multiple, R.string.L_multipleTrackNormalGauge, "%s (JR)", "JR\u7dda  \u8907\u7dda\u4ee5\u4e0a", 100, 270, 35);
        addItem(R.drawable.jp25_railway_other_single, R.string.L_singleTrackNormalGauge, "JR\u7dda\u4ee5\u5916 \u5358\u7dda", 100, 270, 35);
        addItem(R.drawable.jp25_railway_other_multiple, R.string.L_multipleTrackNormalGauge, "JR\u7dda\u4ee5\u5916 \u8907\u7dda\u4ee5\u4e0a", 100, 270, 35);
        addItem(R.drawable.jp25_railway_special, R.string.L_otherRailway, 100, 270, 35);
        addItem(R.drawable.jp25_railway_sidings, R.string.L_railwaySiding, 100, 270, 35);
        addItem(R.drawable.jp25_railway_underground, R.string.L_subway, 100, 270, 35);
        addItem(R.drawable.jp25_railway_street, R.string.L_tramway, 100, 270, 35);
        // Two ids fill "%s / %s", and this row adds a " (JR)" suffix that the next row leaves out;
        // the drawables differ accordingly.
        addItem(R.drawable.jp25_railway_jp_unused, new int[]{R.string.L_railwayUnused, R.string.L_railwayUnderConstruction}, "%s / %s (JR)", (String) null, 100, 270, 35);
        addItem(R.drawable.jp25_railway_unused, new int[]{R.string.L_railwayUnused, R.string.L_railwayUnderConstruction}, "%s / %s", (String) null, 100, 270, 35);
        // Here null is passed without a cast, next to a single id and a format string, so the
        // label reads "railway station (JR)" and no literal is given.
        addItem(R.drawable.jp25_railway_station_jr, R.string.L_railwayStation, "%s (JR)", null, 100, 270, 35);
        addItem(R.drawable.jp25_railway_station, R.string.L_railwayStation, 100, 270, 35);
        addItem(R.drawable.jp25_railway_underground_station, R.string.L_undergroundRailwayStation, 100, 270, 35);
        addItem(R.drawable.jp25_railway_street_station, R.string.L_railwayStop, 100, 270, 35);
        addItem(R.drawable.jp25_railway_tunnel1, R.string.L_railwayTunnel, 100, 270, 35);
        addItem(R.drawable.jp25_railway_tunnel2, R.string.L_railwayTunnel, 100, 270, 35);
        addItem(R.drawable.jp25_railway_bridge1, R.string.L_bridge, 100, 270, 35);
        addItem(R.drawable.jp25_railway_bridge2, R.string.L_bridge, 100, 270, 35);
        addItem(R.drawable.jp25_railway_snow1, R.string.L_snowShed, 100, 270, 35);
        addItem(R.drawable.jp25_railway_snow2, R.string.L_snowShed, 100, 270, 35);
        // The transport section keeps the railway triple, so the cableway rows match the rows
        // before them.
        addSection(R.string.L_transport, 100, 270, 35);
        addItem(R.drawable.jp25_railway_cableway, R.string.L_cableway, 100, 270, 35);
        addItem(R.drawable.jp25_railway_cableway_station, R.string.L_railwayStop, 100, 270, 35);
        addItem(R.drawable.jp25_power_line, R.string.L_overheadPowerLine, 100, 270, 35);
        addItem(R.drawable.jp25_pipeline, R.string.L_pipeline, 100, 270, 35);
        addSection(R.string.L_hydrography, 100, 270, 35);
        addItem(R.drawable.jp25_river1, R.string.L_waterCourse, 100, 270, 35);
        // The river drawables share the water-course label, and the second and third also add the
        // flow-direction id.
        addItem(R.drawable.jp25_river2, new int[]{R.string.L_waterCourse, R.string.L_directionOfFlow}, 100, 270, 35);
        addItem(R.drawable.jp25_river3, new int[]{R.string.L_waterCourse, R.string.L_directionOfFlow}, 100, 270, 35);
        addItem(R.drawable.jp25_water_underground, R.string.L_waterCourseUnderground, 100, 270, 35);
        addItem(R.drawable.jp25_aquaduct, R.string.L_aqueduct, 100, 270, 35);
        // The last value breaks from the section's 35 for some items. Lake uses 50 and waterfall
        // 40, the dam through underwater-rock rows use 55, the harbours 45, the ferry 90, and the
        // gully under relief 60.
        addItem(R.drawable.jp25_lake, R.string.L_lake, 100, 270, 50);
        addItem(R.drawable.jp25_waterfall, R.string.L_waterFall, 100, 270, 40);
        addItem(R.drawable.jp25_groynes, R.string.L_groynes, "\u6c34\u5236", 100, 270, 35);
        addItem(R.drawable.jp25_weir1, R.string.L_lock, "\u6c34\u9580", 100, 270, 35);
        addItem(R.drawable.jp25_weir2, R.string.L_weir, 100, 270, 35);
        addItem(R.drawable.jp25_weir3, R.string.L_weir, 100, 270, 35);
        addItem(R.drawable.jp25_dam1, R.string.L_dam, "\u30c0\u30e0", 100, 270, 55);
        addItem(R.drawable.jp25_dam2, R.string.L_dam, "\u30c0\u30e0", 100, 270, 55);
        addItem(R.drawable.jp25_breakwater, R.string.L_breakWater, "\u9632\u6ce2\u5824\u7b49", 100, 270, 55);
        addItem(R.drawable.jp25_pier, R.string.L_pier, 100, 270, 55);
        addItem(R.drawable.jp25_tidal_flat, R.string.L_tidalFlat, 100, 270, 55);
        addItem(R.drawable.jp25_underwater_rock, R.string.L_dangerousUnderWaterRock, 100, 270, 55);
        // Depth contours at 50, 10 and 2.5 / 5 m share one label id and differ only in the suffix
        // that the format adds, for example "depth contour (50 m)".
        addItem(R.drawable.jp25_depth_curve_50m, R.string.L_depthContour, "%s (50\u00a0m)", null, 100, 270, 35);
        addItem(R.drawable.jp25_depth_curve_10m, R.string.L_depthContour, "%s (10\u00a0m)", null, 100, 270, 35);
        addItem(R.drawable.jp25_depth_curve_5m, R.string.L_depthContour, "%s (2.5 / 5\u00a0m)", null, 100, 270, 35);
        addItem(R.drawable.jp25_water_depth, R.string.L_depth, 100, 270, 35);
        addItem(R.drawable.jp25_water_surface_height, R.string.L_lakeLevelHeight, 100, 270, 35);
        addItem(R.drawable.jp25_depth_depression, R.string.L_depression, 100, 270, 35);
        addItem(R.drawable.jp25_depth_steep_slope, R.string.L_steepSlope, 100, 270, 35);
        addItem(R.drawable.jp25_depth_steep_slope_small, R.string.L_slope, 100, 270, 35);
        // Harbour and fishing port both use 45 as the last value and each carries an escaped
        // literal.
        addItem(R.drawable.jp25_harbor, R.string.L_harbour, "\u6e2f\u6e7e", 100, 270, 45);
        addItem(R.drawable.jp25_fishing_port, R.string.L_fishingPort, "\u6f01\u6e2f", 100, 270, 45);
        addItem(R.drawable.jp25_ferry, R.string.L_ferry, 100, 270, 90);
        // The relief section mirrors the depth-contour rows with height contours, using the same
        // three interval suffixes.
        addSection(R.string.L_relief, 100, 270, 35);
        addItem(R.drawable.jp25_height_contour_50m, R.string.L_heightContour, "%s (50\u00a0m)", null, 100, 270, 35);
        addItem(R.drawable.jp25_height_contour_10m, R.string.L_heightContour, "%s (10\u00a0m)", null, 100, 270, 35);
        addItem(R.drawable.jp25_height_contour_auxiliary, R.string.L_heightContour, "%s (2.5 / 5\u00a0m)", null, 100, 270, 35);
        // As with the bridges, both depression drawables appear under one label, and the slope
        // pair below follows the same pattern.
        addItem(R.drawable.jp25_depression, R.string.L_depression, 100, 270, 35);
        addItem(R.drawable.jp25_depression_small, R.string.L_depression, 100, 270, 35);
        addItem(R.drawable.jp25_steep_slope2, R.string.L_steepSlope, 100, 270, 35);
        addItem(R.drawable.jp25_steep_slope, R.string.L_slope, 100, 270, 35);
        addItem(R.drawable.jp25_embankment, R.string.L_embankment, 100, 270, 35);
        addItem(R.drawable.jp25_cutting, R.string.L_cutting, 100, 270, 35);
        // The GPS triangulation point differs from the plain one on the next line only by the
        // "(GPS)" suffix the format adds.
        addItem(R.drawable.jp25_triangulation_point_gps, R.string.L_triangulationPoint, "%s (GPS)", null, 100, 270, 35);
        addItem(R.drawable.jp25_triangulation_point, R.string.L_triangulationPoint, 100, 270, 35);
        addItem(R.drawable.jp25_benchmark, R.string.L_elevationBenchmark, 100, 270, 35);
        addItem(R.drawable.jp25_spot_height, R.string.L_spotElevation, 100, 270, 35);
        addItem(R.drawable.jp25_rain_crack, R.string.L_gully, "\u96e8\u88c2", 100, 270, 60);
        // The borders section uses 130, 270, 35, and all five border items repeat that triple and
        // each carries an escaped literal.
        addSection(R.string.L_borders, 130, 270, 35);
        addItem(R.drawable.jp25_border_prefecture, R.string.L_borderPrefecture, "\u90fd\u5e9c\u770c\u754c", 130, 270, 35);
        addItem(R.drawable.jp25_border_sub_prefecture, R.string.L_borderSubPrefecture, "\u5317\u6d77\u9053\u7dcf \u5408\u632f\u8208\u5c40\u30fb \u632f\u8208\u5c40\u754c", 130, 270, 35);
        addItem(R.drawable.jp25_border_municipal, R.string.L_borderMunicipal, "\u5e02\u533a\u753a\u6751\u754c", 130, 270, 35);
        addItem(R.drawable.jp25_border_affiliate, R.string.L_borderDistrict, "\u6240\u5c5e\u754c", 130, 270, 35);
        addItem(R.drawable.jp25_border_district, R.string.L_area, "\u7279\u5b9a\u5730\u533a\u754c", 130, 270, 35);
        // The last section returns to 100, 270, 35 and mixes entries that have a literal with
        // entries that have none.
        addSection(R.string.L_otherSymbols, 100, 270, 35);
        // Three label ids are joined on one symbol, together with a single escaped literal.
        addItem(R.drawable.jp25_scenic_spot, new int[]{R.string.L_scenicViewpoint, R.string.L_naturalMonument, R.string.L_historicSite}, "\u53f2\u8de1\u30fb\u540d\u52dd\u30fb\u5929 \u7136\u8a18\u5ff5\u7269", 100, 270, 35);
        addItem(R.drawable.jp25_natural_disaster_monument, R.string.L_naturalDisasterMonument, "\u81ea\u7136\u707d\u5bb3\u4f1d\u627f \u7891", 100, 270, 35);
        addItem(R.drawable.jp25_monument, R.string.L_monument, "\u8a18\u5ff5\u7891", 100, 270, 35);
        addItem(R.drawable.jp25_crater, new int[]{R.string.L_crater, R.string.L_fumarole}, "\u5674\u706b\u53e3\u30fb\u5674\u6c17 \u53e3", 100, 270, 35);
        addItem(R.drawable.jp25_hot_spring, R.string.L_hotSpring, "\u6e29\u6cc9", 100, 270, 35);
        addItem(R.drawable.jp25_cave, R.string.L_cave, 100, 270, 35);
        addItem(R.drawable.jp25_mine, R.string.L_mine, "\u63a1\u9271\u5730", 100, 270, 35);
        // This row reuses the drawable and label from the soil-usage section, here with this
        // section's 100, 270, 35 triple instead of 80, 270, 35.
        addItem(R.drawable.jp25_cemetery, R.string.L_cemetery, 100, 270, 35);
    }
}
