/*
 * Builds a fixed legend for a map whose symbols carry the gb50 prefix, and does all of it inside
 * the constructor by filling state inherited from Legend. The constructor first adds English to
 * the inherited list of official translation languages. It then makes a long run of addSection
 * calls, each followed by the addItem calls that belong under it, so source order is the only
 * grouping this class expresses. Every item pairs one drawable with one or more string resources,
 * sometimes adds literal text or a format pattern, and ends with three integers.
 */
package nl.teltevex.topogps.mapinfo.legend.definitions;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.legend.LanguageCode;
import nl.teltevex.topogps.mapinfo.legend.Legend;

/**
 * Declares no members of its own; all behaviour comes from the inherited addSection, addItem and
 * languageCodesForOfficialTranslations.
 */
public class LegendGB50 extends Legend
{
	/**
	 * Takes no arguments and has no branches, so every instance is filled with the same sequence
	 * of sections and items.
	 */
	public LegendGB50()
	{
		// Only English is added, and it is added before any section or item is registered.
		languageCodesForOfficialTranslations.add(LanguageCode.ENGLISH);

		// Most items below copy this section's three trailing integers unchanged, here 145, 280
		// and 45. The middle value is 280 in every call of this constructor, while the first
		// changes per section and the last varies by section and on some single items.
		this.addSection(R.string.L_roadsAndPaths, 145, 280, 45);
		this.addItem(R.drawable.gb50_motorway, R.string.L_motorWay, 145, 280, 45);
		this.addItem(R.drawable.gb50_dual, R.string.L_dualCarriageway, 145, 280, 45);
		this.addItem(R.drawable.gb50_road_primary, R.string.L_primaryRoad, 145, 280, 45);
		this.addItem(R.drawable.gb50_road_main, R.string.L_mainRoad, 145, 280, 45);
		this.addItem(R.drawable.gb50_road_secondary, R.string.L_secondaryRoad, 145, 280, 45);
		this.addItem(R.drawable.gb50_narrow, R.string.L_narrowRoadWithPassingPlaces, 145, 280, 45);
		// The two string resources fill the two %s slots of the pattern in the order listed, and
		// the next entry differs only in its drawable and comparison sign. The (String) null cast
		// fixes which addItem overload Java picks, because a bare null could match more than one
		// reference-typed parameter.
		this.addItem(R.drawable.gb50_road_4m, new int[]{R.string.L_road, R.string.L_width}, "%s: %s > 4 m", (String) null, 145, 280, 45);
		this.addItem(R.drawable.gb50_road_small, new int[]{R.string.L_road, R.string.L_width}, "%s: %s < 4 m", (String) null, 145, 280, 45);
		this.addItem(R.drawable.gb50_road_other, R.string.L_otherRoad, 145, 280, 45);
		// Shares its label resource with the preceding entry, so the drawable and the literal text
		// are all that set the two apart.
		this.addItem(R.drawable.gb50_road_unfenced, R.string.L_otherRoad, "Unfenced road", 145, 280, 45);
		this.addItem(R.drawable.gb50_path, R.string.L_path, 145, 280, 45);
		this.addItem(R.drawable.gb50_tunnel, R.string.L_tunnel, 145, 280, 45);
		this.addItem(R.drawable.gb50_ferry_car, R.string.L_carFerry, 145, 280, 45);
		this.addItem(R.drawable.gb50_ferry_passengers, R.string.L_footFerry, 145, 280, 45);
		this.addItem(R.drawable.gb50_road_under_construction, R.string.L_roadUnderConstruction, 145, 280, 45);
		this.addItem(R.drawable.gb50_fence, R.string.L_gate, 145, 280, 45);
		// In format-string syntax a doubled percent sign is the escape for one literal percent
		// sign, so after the single %s is filled the label ends in a percent sign.
		this.addItem(R.drawable.gb50_gradient_b, R.string.L_gradient, "%s: 14 - 20%%", null, 145, 280, 45);
		this.addItem(R.drawable.gb50_gradient_a, R.string.L_gradient, "%s: > 20 %%", null, 145, 280, 45);
		this.addItem(R.drawable.gb50_service, R.string.L_serviceArea, 145, 280, 45);
		this.addItem(R.drawable.gb50_junction, R.string.L_junctionNumber, 145, 280, 45);

		this.addSection(R.string.L_publicRightsOfWay, 145, 280, 45);
		this.addItem(R.drawable.gb50_footpath, R.string.L_footPath, 145, 280, 45);
		this.addItem(R.drawable.gb50_bridleway, R.string.L_bridleway, 145, 280, 45);
		this.addItem(R.drawable.gb50_byway, new int[]{R.string.L_byway, R.string.L_openToAllTraffic}, 145, 280, 45);
		// Keeps the section's first two numbers but raises the last from 45 to 80, the only item
		// in this section that does so.
		this.addItem(R.drawable.gb50_byway_restricted, new int[]{R.string.L_restrictedByway, R.string.L_notForUseByMechanicallyPropelledVehicles}, 145, 280, 80);

		this.addSection(R.string.L_otherPublicAccess, 145, 280, 35);
		this.addItem(R.drawable.gb50_national_trail, new int[]{R.string.L_hikingTrail, R.string.L_national}, 145, 280, 35);
		this.addItem(R.drawable.gb50_other_trail, R.string.L_hikingTrail, 145, 280, 35);
		this.addItem(R.drawable.gb50_cycle_route_road, R.string.L_cycleRoute, 145, 280, 35);
		this.addItem(R.drawable.gb50_cycle_route_traffic_free, R.string.L_trafficFreeCycleRoute, 145, 280, 35);
		// Combines two resource ids with literal text. The regional variant below differs only in
		// its drawable, its second resource and its literal.
		this.addItem(R.drawable.gb50_cycle_route_number_national, new int[]{R.string.L_cycleRoute, R.string.L_national}, "Cycle route number, national", 145, 280, 35);
		this.addItem(R.drawable.gb50_cycle_route_number_regional, new int[]{R.string.L_cycleRoute, R.string.L_regional}, "Cycle route number, regional", 145, 280, 35);

		// These two entries follow the other public access items without a new addSection call,
		// and they raise the last number to 50 and 90 respectively.
		this.addItem(R.drawable.gb50_access_land, R.string.L_accessLand, 145, 280, 50);
		// The pattern joins the two resources as two sentences, each ending in a full stop.
		this.addItem(R.drawable.gb50_danger, new int[]{R.string.L_shootingRange, R.string.L_observeWarningNotices}, "%s. %s.", (String) null , 145, 280, 90);

		this.addSection(R.string.L_railways, 145, 280, 35);
		this.addItem(R.drawable.gb50_railway, R.string.L_railway, 145, 280, 35);
		this.addItem(R.drawable.gb50_railway_under_construction, R.string.L_railwayUnderConstruction, 145, 280, 35);
		this.addItem(R.drawable.gb50_lightrail, R.string.L_lightRail, 145, 280, 35);
		this.addItem(R.drawable.gb50_siding, R.string.L_railwaySiding, 145, 280, 35);
		this.addItem(R.drawable.gb50_railway_station, R.string.L_railwayStation, 145, 280, 35);
		this.addItem(R.drawable.gb50_lightrail_station, R.string.L_lightRailStation, 145, 280, 35);
		this.addItem(R.drawable.gb50_level_crossing, R.string.L_levelCrossing, 145, 280, 35);

		// From here on, each section sets a different first number (100, 45, 60, 140, 80, 120),
		// and its items repeat that number.
		this.addSection(R.string.L_soilUsage, 100, 280, 40);
		this.addItem(R.drawable.gb50_forest_coniferous, R.string.L_coniferousForest, 100, 280, 40);
		this.addItem(R.drawable.gb50_forest_deciduous, R.string.L_deciduousForest, 100, 280, 40);
		this.addItem(R.drawable.gb50_forest_mixed, R.string.L_mixedForest, 100, 280, 40);
		this.addItem(R.drawable.gb50_orchard, R.string.L_orchard, 100, 280, 40);
		this.addItem(R.drawable.gb50_park, R.string.L_park, 100, 280, 40);
		this.addItem(R.drawable.gb50_solar_farm, R.string.L_solarFarm, 100, 280, 40);
		this.addItem(R.drawable.gb50_landfill, R.string.L_landfill, 100, 280, 40);
		this.addItem(R.drawable.gb50_marsh, R.string.L_marsh, 100, 280, 40);

		this.addSection(R.string.L_buildings, 45, 280, 30);
		// Some drawables here and in the tourism section carry the gb25 prefix and are reused in
		// this legend.
		this.addItem(R.drawable.gb25_building, R.string.L_buildings, 45, 280, 30);
		this.addItem(R.drawable.gb25_building_important, R.string.L_importantBuilding, 45, 280, 30);
		this.addItem(R.drawable.gb50_glass, R.string.L_greenhouse, "Glasshouse", 45, 280, 30);
		this.addItem(R.drawable.gb50_bus_station, R.string.L_busOrCoachStation, 45, 280, 30);
		this.addItem(R.drawable.gb50_youth_hostel, R.string.L_youthHostel, 45, 280, 30);
		this.addItem(R.drawable.gb50_worship, R.string.L_placeOfWorship, 45, 280, 30);
		this.addItem(R.drawable.gb50_worship_tower, R.string.L_placeOfWorshipWithTower, 45, 280, 30);
		this.addItem(R.drawable.gb50_worship_dome, R.string.L_placeOfWorshipWithSpireMinaretOrDome, 45, 280, 30);
		this.addItem(R.drawable.gb50_mast, R.string.L_mast, 45, 280, 30);
		this.addItem(R.drawable.gb25_lighthouse, R.string.L_lighthouse, 45, 280, 30);
		this.addItem(R.drawable.gb25_lighthouse_disused, R.string.L_disusedLighthouse, 45, 280, 30);
		this.addItem(R.drawable.gb50_windmill, R.string.L_windmill, 45, 280, 30);
		this.addItem(R.drawable.gb50_wind_pump, R.string.L_windPump, 45, 280, 30);
		this.addItem(R.drawable.gb50_wind_turbine, R.string.L_windTurbine, 45, 280, 30);

		this.addSection(R.string.L_tourism, 60, 280, 40);
		// The degree values are fixed inside the pattern, so the 360 and 180 entries share one
		// label resource and differ only in drawable and pattern.
		this.addItem(R.drawable.gb50_viewpoint_360, R.string.L_viewpoint, "%s, 360°", null, 60, 280, 40);
		this.addItem(R.drawable.gb25_viewpoint, R.string.L_viewpoint, "%s, 180°", null, 60, 280, 40);
		this.addItem(R.drawable.gb25_visitor_center, R.string.L_visitorCenter, 60, 280, 40);
		this.addItem(R.drawable.gb25_information_center, R.string.L_informationCenter, 60, 280, 40);
		this.addItem(R.drawable.gb25_information_center_seasonal, new int[]{R.string.L_informationCenter, R.string.L_seasonal}, 60, 280, 40);
		this.addItem(R.drawable.gb25_walks_or_trails, R.string.L_walksOrTrails, 60, 280, 40);
		this.addItem(R.drawable.gb25_nature_reserve, R.string.L_natureReserve, 60, 280, 40);
		this.addItem(R.drawable.gb25_picnic_site, R.string.L_picnicSite, 60, 280, 40);
		this.addItem(R.drawable.gb25_camp_site, R.string.L_campSite, 60, 280, 40);
		this.addItem(R.drawable.gb25_camping_caravan, R.string.L_camping, 60, 280, 40);
		this.addItem(R.drawable.gb25_caravan_site, R.string.L_caravanSite, 60, 280, 40);
		// Uses the same drawable and label as the youth hostel entry in the buildings section, so
		// this symbol is listed under two sections.
		this.addItem(R.drawable.gb50_youth_hostel, R.string.L_youthHostel, 60, 280, 40);
		this.addItem(R.drawable.gb25_park_and_ride, R.string.L_parkAndRide, 60, 280, 40);
		this.addItem(R.drawable.gb25_park_and_ride_seasonal, new int[]{R.string.L_parkAndRide, R.string.L_seasonal}, 60, 280, 40);
		this.addItem(R.drawable.gb25_parking, R.string.L_parking, 60, 280, 40);
		this.addItem(R.drawable.gb25_public_phone, R.string.L_publicPhone, 60, 280, 40);
		this.addItem(R.drawable.gb25_golf_course, R.string.L_golfCourse, 60, 280, 40);
		this.addItem(R.drawable.gb25_garden, new int[]{R.string.L_garden, R.string.L_arboretum}, 60, 280, 40);
		this.addItem(R.drawable.gb25_recreation_center, R.string.L_recreationLeisureOrSportsCenter, 60, 280, 40);
		this.addItem(R.drawable.gb25_world_heritage, R.string.L_worldHeritageSite, 60, 280, 40);

		this.addSection(R.string.L_borders, 140, 280, 30);
		this.addItem(R.drawable.gb50_border_national, R.string.L_borderCountry, 140, 280, 30);
		this.addItem(R.drawable.gb50_border_county, R.string.L_borderCounty, 140, 280, 30);
		this.addItem(R.drawable.gb50_border_district, R.string.L_borderDistrict, 140, 280, 30);
		this.addItem(R.drawable.gb50_border_national_park, R.string.L_borderNationalPark, 140, 280, 30);
		// Repeats the access land entry from the public access part and keeps its last number at
		// 50, while the other items in this section use 30.
		this.addItem(R.drawable.gb50_access_land, R.string.L_accessLand, 140, 280, 50);

    	this.addSection(R.string.L_abbreviations, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_bridge, R.string.L_bridge, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_cattle_grid, R.string.L_cattleGrid, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_cemetery, R.string.L_cemetery, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_clubhouse, R.string.L_clubHouse, 80, 280, 30);
        // Here, and in the house and pub entries, the literal text is passed alongside a string
        // resource whose name differs from that text.
        this.addItem(R.drawable.gb50_abbr_college, R.string.L_highSchool, "College", 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_farm, R.string.L_farm, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_hospital, R.string.L_hospital, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_house, R.string.L_dwelling, "House", 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_milepost, R.string.L_milepost, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_milestone, R.string.L_milestone, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_museum, R.string.L_museum, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_post_office, R.string.L_postOffice, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_public_house, R.string.L_cafe, "Pub", 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_school, R.string.L_school, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_toilet, R.string.L_publicToilets, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_townhall, R.string.L_townHall, 80, 280, 30);
        this.addItem(R.drawable.gb50_abbr_university, R.string.L_university, 80, 280, 30);

        this.addSection(R.string.L_otherSymbols, 120, 280, 30);
		this.addItem(R.drawable.gb50_heliport, R.string.L_heliport, 120, 280, 30);
		// Passes two resources with no pattern, so this class does not say how the ids are joined;
		// the base class decides.
		this.addItem(R.drawable.gb50_power_line, new int[]{R.string.L_electricityLine, R.string.L_pylon}, 120, 280, 30);
		this.addItem(R.drawable.gb50_pipeline, R.string.L_pipeline, 120, 280, 30);
		this.addItem(R.drawable.gb50_antiquity, R.string.L_ancientMonumentOfSpecialInterest, 120, 280, 30);
		this.addItem(R.drawable.gb25_battle, R.string.L_battleSiteWithDate, 120, 280, 30);
		this.addItem(R.drawable.gb25_non_roman_site, R.string.L_nonRoman, 120, 280, 30);
		this.addItem(R.drawable.gb25_roman_site_b, R.string.L_roman, 120, 280, 30);
		// Last call in the constructor, so the other symbols section is the final group this class
		// registers.
		this.addItem(R.drawable.gb50_earthwork, R.string.L_visibleEarthwork, 120, 280, 30);
	}
}
