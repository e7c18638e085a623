/*
 * Defines a map legend entirely in its constructor. The constructor first adds Dutch to an
 * inherited language list. It then calls the inherited addSection and addItem in a fixed order,
 * opening each group with a section header followed by that group's entries. Each entry pairs a
 * drawable with one or more string-resource labels, and may add a Dutch literal or a format string
 * that joins several labels. Each call ends with three integers, which match across a section
 * except for a few taller entries. Nothing is computed here beyond these calls; all collected data
 * lives in the base class.
 */
package nl.teltevex.topogps.mapinfo.legend.definitions;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.legend.LanguageCode;
import nl.teltevex.topogps.mapinfo.legend.Legend;

/**
 * Subclass of Legend with a single constructor and no fields of its own; everything it defines
 * reaches the base class through the inherited add calls.
 */
public class LegendNL25 extends Legend {

    /**
     * The implicit super() call runs before this body, so any field setup in Legend is finished by
     * the time the inherited language list is added to below.
     */
    public LegendNL25() {
        // Only Dutch legend
        languageCodesForOfficialTranslations.add(LanguageCode.DUTCH);

        // Road and path
        addSection(R.string.L_roadsAndPaths, 115, 280, 30);
        // Every road entry repeats the section's trailing numbers 115, 280 and 30 from the
        // addSection call just above. The only exception is the signpost at the end of the
        // section.
        addItem(R.drawable.nl25_motorway, R.string.L_motorWay, "Autosnelweg", 115, 280, 30);
        // Passing an int array instead of a single resource supplies two labels, main road and
        // dual carriageway, for one symbol. The Dutch literal after them gives the whole phrase as
        // one string.
        addItem(R.drawable.nl25_main_road_divided_lanes,new int[]{R.string.L_mainRoad, R.string.L_dualCarriageway}, "Hoofdweg met gescheiden rijbanen", 115, 280, 30);
        addItem(R.drawable.nl25_main_road,R.string.L_mainRoad, "Hoofdweg", 115, 280, 30);
        addItem(R.drawable.nl25_regional_road_divided_lanes,new int[]{R.string.L_regionalRoad, R.string.L_dualCarriageway}, "Regionale weg met gescheiden rijbanen", 115, 280, 30);
        addItem(R.drawable.nl25_regional_road,R.string.L_regionalRoad, "Regionale weg", 115, 280, 30);
        addItem(R.drawable.nl25_local_road_divided_lanes,new int[]{R.string.L_localRoad, R.string.L_dualCarriageway}, "Lokale weg met gescheiden rijbanen", 115, 280, 30);
        addItem(R.drawable.nl25_local_road,R.string.L_localRoad, "Lokale weg", 115, 280, 30);
        addItem(R.drawable.nl25_loose_surface_road,R.string.L_looseSurfaceRoad, "Weg met losse of slechte verharding", 115, 280, 30);
        addItem(R.drawable.nl25_unpaved_road,new int[]{R.string.L_road, R.string.L_unpaved}, "Onverharde weg", 115, 280, 30);
        addItem(R.drawable.nl25_street,new int[]{R.string.L_street, R.string.L_otherRoad}, "Straat / overige weg", 115, 280, 30);
        addItem(R.drawable.nl25_pedestrian_area,R.string.L_pedestrianArea, "Voetgangersgebied", 115, 280, 30);
        addItem(R.drawable.nl25_cycle_track,R.string.L_cycleRoad, "Fietspad, verhard", 115, 280, 30);
        // Shares the L_cycleRoad label with the entry above, so the drawable and the Dutch literal
        // are the only things that differ between the two.
        addItem(R.drawable.nl25_cycle_track_loose,R.string.L_cycleRoad, "Fietspad, losse verharding", 115, 280, 30);
        addItem(R.drawable.nl25_path, new int[]{R.string.L_path, R.string.L_footPath}, "Pad, voetpad", 115, 280, 30);
        addItem(R.drawable.nl25_road_under_construction, R.string.L_roadUnderConstruction, "Weg in aanleg", 115, 280, 30);
        // From here this overload leaves out the Dutch literal, so these entries carry only a
        // drawable, a label resource and the three numbers.
        addItem(R.drawable.nl25_viaduct, R.string.L_viaduct, 115, 280, 30);
        addItem(R.drawable.nl25_aquaduct, R.string.L_aqueduct, 115, 280, 30);
        addItem(R.drawable.nl25_bridge,R.string.L_bridge, 115, 280, 30);
        addItem(R.drawable.nl25_bridge_open, R.string.L_movableBridge, 115, 280, 30);
        addItem(R.drawable.nl25_bridge_piers,R.string.L_bridgeOnPiers, 115, 280, 30);
        addItem(R.drawable.nl25_tunnel,R.string.L_tunnel, 115, 280, 30);
        addItem(R.drawable.nl25_road_number_of_lanes,R.string.L_numberOfLanes, 115, 280, 30);
        addItem(R.drawable.nl25_road_kilometer_marking,R.string.L_kilometerMarking, 115, 280, 30);
        addItem(R.drawable.nl25_road_block,R.string.L_roadBarrier, "Wegafsluiting", 115, 280, 30);
        addItem(R.drawable.nl25_road_number_motorway,R.string.L_motorwayRouteNumber, 115, 280, 30);
        addItem(R.drawable.nl25_road_number_europe,R.string.L_euroRouteNumber, 115, 280, 30);
        addItem(R.drawable.nl25_road_number_main_road,R.string.L_mainRouteNumber, 115, 280, 30);
        addItem(R.drawable.nl25_local_road_number,R.string.L_localRouteNumber, 115, 280, 30);
        addItem(R.drawable.nl25_parking,R.string.L_parkingArea, 115, 280, 30);
        addItem(R.drawable.nl25_gas_station,R.string.L_gasStation, 115, 280, 30);
        addItem(R.drawable.nl25_exit_number,R.string.L_junctionNumber, 115, 280, 30);
        // The only road entry whose last number is 40 instead of the section's 30.
        addItem(R.drawable.nl25_signpost,R.string.L_signPost, 115, 280, 40);

        // Railway
        addSection(R.string.L_railways, 120, 280, 30);
        // The railway header and all of its entries use 120 as the first number, where roads used
        // 115.
        addItem(R.drawable.nl25_railway_single,R.string.L_singleTrackNormalGauge, 120, 280, 30);
        addItem(R.drawable.nl25_railway_multiple,R.string.L_multipleTrackNormalGauge, 120, 280, 30);
        addItem(R.drawable.nl25_railway_station,R.string.L_railwayStation, 120, 280, 30);
        addItem(R.drawable.nl25_railway_tunnel,R.string.L_railwayTunnel, 120, 280, 30);
        addItem(R.drawable.nl25_tramway,R.string.L_tramway, 120, 280, 30);
        // Only some entries carry a Dutch literal. In this section just the light rail and its
        // stop have one; the other railway entries rely on their resources alone.
        addItem(R.drawable.nl25_lightrail,R.string.L_lightRail, "Sneltram, metro bovengronds", 120, 280, 30);
        addItem(R.drawable.nl25_lightrail_station,R.string.L_lightRailStation, "Sneltramhalte", 120, 280, 30);
        addItem(R.drawable.nl25_subway_station,R.string.L_subwayStation, 120, 280, 30);

        // Soil usage
        addSection(R.string.L_soilUsage, 65, 260, 40);
        // The land-use section switches to 65, 260 and 40 for its header and for every entry in
        // it.
        addItem(R.drawable.nl25_grassland,R.string.L_grassland, "Grasland", 65, 260, 40);
        addItem(R.drawable.nl25_arable_land,R.string.L_arableLand, "Akkerland", 65, 260, 40);
        addItem(R.drawable.nl25_orchard,R.string.L_orchard, 65, 260, 40);
        addItem(R.drawable.nl25_fruit_farm,R.string.L_fruitFarm, 65, 260, 40);
        addItem(R.drawable.nl25_tree_nursery,R.string.L_treeNursery, 65, 260, 40);
        addItem(R.drawable.nl25_poplars,R.string.L_poplars, 65, 260, 40);
        addItem(R.drawable.nl25_forest_deciduous,R.string.L_deciduousForest, 65, 260, 40);
        addItem(R.drawable.nl25_forest_coniferous,R.string.L_coniferousForest, 65, 260, 40);
        addItem(R.drawable.nl25_forest_mixed,R.string.L_mixedForest, 65, 260, 40);
        addItem(R.drawable.nl25_osier_bed,R.string.L_osierBed, 65, 260, 40);
        addItem(R.drawable.nl25_heath,R.string.L_heath, 65, 260, 40);
        addItem(R.drawable.nl25_sand,R.string.L_sand, 65, 260, 40);
        // Marsh takes two labels, wetland and marsh, but has no Dutch literal.
        addItem(R.drawable.nl25_marsh, new int[]{R.string.L_wetland, R.string.L_marsh}, 65, 260, 40);
        addItem(R.drawable.nl25_reeds,R.string.L_reeds, 65, 260, 40);
        addItem(R.drawable.nl25_cemetery,R.string.L_cemetery, 65, 260, 40);
        addItem(R.drawable.nl25_soil_other,R.string.L_otherSoilUsage, 65, 260, 40);

        // Buildings
        addSection(R.string.L_buildings, 45, 220, 30);
        // The buildings section uses 45, 220 and 30 for its header and for every entry.
        addItem(R.drawable.nl25_built_up_area,R.string.L_builtUpArea, 45, 220, 30);
        addItem(R.drawable.nl25_buildings,R.string.L_buildings, 45, 220, 30);
        addItem(R.drawable.nl25_highrise, R.string.L_highrise, 45, 220, 30);
        addItem(R.drawable.nl25_greenhouse,R.string.L_greenhouse, 45, 220, 30);
        addItem(R.drawable.nl25_hospital,R.string.L_hospital, 45, 220, 30);
        addItem(R.drawable.nl25_town_hall, R.string.L_townHall, 45, 220, 30);
        addItem(R.drawable.nl25_post_office, R.string.L_postOffice, 45, 220, 30);
        addItem(R.drawable.nl25_police_office, R.string.L_policeStation, 45, 220, 30);
        addItem(R.drawable.nl25_religious_building, R.string.L_religiousBuilding, 45, 220, 30);
        addItem(R.drawable.nl25_religious_building_tower, R.string.L_religiousBuildingWithTower, 45, 220, 30);
        addItem(R.drawable.nl25_chapel,R.string.L_chappel, 45, 220, 30);
        addItem(R.drawable.nl25_tower,R.string.L_tower, 45, 220, 30);
        addItem(R.drawable.nl25_water_tower,R.string.L_waterTower, 45, 220, 30);
        addItem(R.drawable.nl25_lighthouse,R.string.L_lighthouse, 45, 220, 30);
        addItem(R.drawable.nl25_flare_pipe,R.string.L_flarePipe, 45, 220, 30);
        addItem(R.drawable.nl25_telescope,R.string.L_telescope, 45, 220, 30);
        addItem(R.drawable.nl25_windmill,R.string.L_windmill, 45, 220, 30);
        addItem(R.drawable.nl25_watermill,R.string.L_watermill, 45, 220, 30);
        addItem(R.drawable.nl25_wind_pump,R.string.L_windPump, 45, 220, 30);
        addItem(R.drawable.nl25_wind_turbine,R.string.L_windTurbine, 45, 220, 30);
        addItem(R.drawable.nl25_oil_extraction,R.string.L_oilExtractionFacility, 45, 220, 30);
        addItem(R.drawable.nl25_wireless_mast,R.string.L_radioMast, 45, 220, 30);
        addItem(R.drawable.nl25_signal_post,R.string.L_signalPost, 45, 220, 30);
        // The last building entry, and the only one in this section that carries a Dutch literal.
        addItem(R.drawable.nl25_pumping_station,R.string.L_pumpingStation, "Gemaal", 45, 220, 30);

        // Hydrography
        addSection(R.string.L_hydrography, 115, 280, 40);
        addItem(R.drawable.nl25_watercourse_large, new int[]{R.string.L_waterCourse, R.string.L_width}, "%s: %s\u00A0>\u00A06\u00A0m", null, 115, 280, 40);
        // Uses the same two labels as the entry above; only the drawable and the width range in
        // the format, 3 to 6 m, differ.
        addItem(R.drawable.nl25_watercourse_intermediate, new int[]{R.string.L_waterCourse, R.string.L_width}, "%s: %s\u00A03\u00A0-\u00A06\u00A0m", null, 115, 280, 40);
        // The narrowest band, under 3 m. With the two entries above it completes the widths > 6 m,
        // 3–6 m and < 3 m.
        addItem(R.drawable.nl25_watercourse_small, new int[]{R.string.L_waterCourse, R.string.L_width}, "%s: %s\u00A0<\u00A03\u00A0m", null, 115, 280, 40);
        addItem(R.drawable.nl25_ditch,R.string.L_ditch, 115, 280, 40);
        addItem(R.drawable.nl25_lock,R.string.L_lock, "Schutsluis", 115, 280, 40);
        addItem(R.drawable.nl25_weir,R.string.L_weir, 115, 280, 40);
        addItem(R.drawable.nl25_dam,R.string.L_dam, "Koedam", 115, 280, 40);
        // The only hydrography entry whose last number is 45 rather than the section's 40.
        addItem(R.drawable.nl25_siphon,R.string.L_siphon, "Grondduiker", 115, 280, 45);
        addItem(R.drawable.nl25_culvert,R.string.L_culvert, 115, 280, 40);
        // Uses the same L_culvert label as the plain culvert above, so its drawable and the Dutch
        // literal "Afsluitbare duiker" are all that set it apart.
        addItem(R.drawable.nl25_sluice_culvert,R.string.L_culvert, "Afsluitbare duiker", 115, 280, 40);
        addItem(R.drawable.nl25_spring, new int[]{R.string.L_waterSpringNatural, R.string.L_waterWell}, "Bron, Wel", 115, 280, 40);
        addItem(R.drawable.nl25_sewage_treatment,R.string.L_sewageTreatmentPlant, "Afvalwaterzuiveringsbekkens", 115, 280, 40);
        // One drawable covers ten symbols, lettered a to j. The format has ten %s slots, one for
        // each of the ten labels, and the Dutch wording follows the same lettering line by line.
        // Its last number is 220, far above the section's 40, in step with its ten text lines.
        addItem(R.drawable.nl25_hydro, new int[]{R.string.L_ferry,
                R.string.L_footFerry,
                R.string.L_waterLevelGauge,
                R.string.L_kilometerMarking,
                R.string.L_beacon,
                R.string.L_dock,
                R.string.L_navigationalLight,
                R.string.L_landingStage,
                R.string.L_reinforcedSlope,
                R.string.L_depth},
                "a: %s\nb: %s\nc: %s\nd: %s\ne: %s\nf: %s\ng: %s\nh: %s\ni: %s\nj: %s", "a: Pontveer\nb: Voetveer\nc: Peilschaal\nd: Kilometerraaibord\ne: Baak\nf: Dok\ng: Scheepvaartslicht\nh: Aanlegsteigers\ni: Versterkt talud\nj: Dieptegetal", 115, 280, 220);
        // Six labels fill six %s slots spread over five lettered lines, because line e holds two,
        // groynes and breakwater. No Dutch wording is given, and the last number is 90, matching
        // the extra lines.
        addItem(R.drawable.nl25_depth_contours, new int[]{R.string.L_highWaterLine,
                R.string.L_lowWaterLine,
                R.string.L_depthContours,
                R.string.L_tidalFlat,
                R.string.L_groynes,
                R.string.L_breakWater},
                "a: %s\nb: %s\nc: %s\nd: %s\ne: %s, %s", null, 115, 280, 90);

        // Relief
        addSection(R.string.L_relief, 115, 280, 40);
        // Contour lines get 60 as their last number, while the other relief entries use 40.
        addItem(R.drawable.nl25_contour_lines,R.string.L_heightContours, 115, 280, 60);
        addItem(R.drawable.nl25_spot_height,R.string.L_spotElevation,"Hoogtepunt", 115, 280, 40);
        // Dikes and slopes each come as a pair of entries split at 2.5 m, one for over 2,5 m and
        // one for 1 to 2,5 m. The values use a decimal comma, as the Dutch literals do.
        addItem(R.drawable.nl25_dike_high, new int[]{R.string.L_dike, R.string.L_height}, "%s: %s\u00A0>\u00A02,5\u00A0m", null, 115, 280, 40);
        addItem(R.drawable.nl25_dike_low, new int[]{R.string.L_dike, R.string.L_height}, "%s: %s\u00A01\u00A0-\u00A02,5\u00A0m", null, 115, 280, 40);
        addItem(R.drawable.nl25_slope_high, new int[]{R.string.L_slope, R.string.L_height}, "%s: %s\u00A0>\u00A02,5\u00A0m", null, 115, 280, 40);
        addItem(R.drawable.nl25_slope_low, new int[]{R.string.L_slope, R.string.L_height}, "%s: %s\u00A01\u00A0-\u00A02,5\u00A0m", null, 115, 280, 40);
        // Three labels fill "%s, %s: %s", quay and earth bank followed by height. The 0,5 to 1 m
        // band sits below the 1 to 2,5 m bands of the dike and slope entries above.
        addItem(R.drawable.nl25_earth_bank, new int[]{R.string.L_quay, R.string.L_earthBank, R.string.L_height}, "%s, %s: %s\u00A00,5\u00A0-\u00A01\u00A0m", "Kade, wal: Hoogte\u00A00,5\u00A0-\u00A01\u00A0m", 115, 280, 40);
        // Unlike the dike and slope entries, this one passes a Dutch wording instead of null. The
        // range, over 1 m, is kept on one line by the non-breaking spaces.
        addItem(R.drawable.nl25_escarpment,new int[]{R.string.L_steepSlope, R.string.L_height}, "%s: %s\u00A0>\u00A01\u00A0m", "Steile rand, aardrand: Hoogte\u00A0>\u00A01\u00A0m",115,280,40);
        addItem(R.drawable.nl25_dike_road,R.string.L_dikeWithRoad, 115, 280, 40);
        // The format "%s; %s" joins the cutting and hollow way labels with a semicolon; no Dutch
        // wording is passed.
        addItem(R.drawable.nl25_cutting, new int[]{R.string.L_cutting, R.string.L_hollowWay}, "%s; %s", null, 115, 280, 40);
        // Same drawable, label and numbers as the ditch entry under hydrography, so ditches are
        // listed in both sections.
        addItem(R.drawable.nl25_ditch,R.string.L_ditch, 115, 280, 40);

        // Borders
        addSection(R.string.L_borders, 115, 280, 35);
        // Borders and the other-lines section that follows both use 115, 280 and 35 for their
        // headers and entries.
        addItem(R.drawable.nl25_border_country,R.string.L_borderCountry, 115, 280, 35);
        addItem(R.drawable.nl25_border_province,R.string.L_borderProvince, 115, 280, 35);
        addItem(R.drawable.nl25_border_municipal,R.string.L_borderMunicipal, 115, 280, 35);

        // Other lines
        addSection(R.string.L_otherLines, 115, 280, 35);
        // The entries in this section carry only a drawable and one label resource each.
        addItem(R.drawable.nl25_hedge_bank,R.string.L_hedgeBank, 115, 280, 35);
        addItem(R.drawable.nl25_hedge,R.string.L_hedge, 115, 280, 35);
        addItem(R.drawable.nl25_tree_line,R.string.L_lineOfTrees, 115, 280, 35);
        addItem(R.drawable.nl25_firing_range,R.string.L_shootingRange, 115, 280, 35);
        addItem(R.drawable.nl25_wire_fence,R.string.L_wireFence, 115, 280, 35);
        addItem(R.drawable.nl25_power_transmission,R.string.L_powerTransmissionLine, 115, 280, 35);
        addItem(R.drawable.nl25_wall,R.string.L_wall, 115, 280, 35);
        addItem(R.drawable.nl25_noise_barrier,R.string.L_noiseBarrier, 115, 280, 35);

        // Other symbols
        addSection(R.string.L_otherSymbols, 50, 250, 30);
        // The point symbols in the last section use 50, 250 and 30 throughout.
        addItem(R.drawable.nl25_camp_site,R.string.L_campSite, 50, 250, 30);
        // Two labels, sports hall and sports field, with neither a Dutch literal nor a format.
        addItem(R.drawable.nl25_sports_ground, new int[]{R.string.L_sportsHall, R.string.L_sportsField}, 50, 250, 30);
        addItem(R.drawable.nl25_landmark, R.string.L_landmark, "Markant object", 50, 250, 30);
        addItem(R.drawable.nl25_boundary_stone, R.string.L_boundaryStone, "Grenspaal", 50, 250, 30);
        addItem(R.drawable.nl25_pole,R.string.L_pole, 50, 250, 30);
        addItem(R.drawable.nl25_tree,R.string.L_tree, 50, 250, 30);
        addItem(R.drawable.nl25_monument,R.string.L_monument, 50, 250, 30);
        addItem(R.drawable.nl25_dolmen,R.string.L_dolmen, 50, 250, 30);
        addItem(R.drawable.nl25_cross,R.string.L_isolatedCross, 50, 250, 30);
        // Single-label overload that still takes a format. "%s (GPS)" appends GPS to the
        // triangulation point label, and the Dutch wording is given as a separate string.
        addItem(R.drawable.nl25_trig_point_gps, R.string.L_triangulationPoint, "%s (GPS)", "GPS-kernnetpunt", 50, 250, 30);
        // Same label resource as the GPS entry above, but through the plain Dutch-literal
        // overload, so the drawable and "RD-punt" are what distinguish the two.
        addItem(R.drawable.nl25_trig_point, R.string.L_triangulationPoint, "RD-punt", 50, 250, 30);
    }
}
