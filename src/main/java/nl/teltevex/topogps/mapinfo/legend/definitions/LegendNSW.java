/*
 * Lists the NSW legend rows section by section, each addItem attaching to the most recent
 * addSection. English is the official language here. English devices therefore see only the
 * translated label, while every other device language sees the printed English wording too,
 * including languages LanguageCode does not know.
 */
package nl.teltevex.topogps.mapinfo.legend.definitions;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.legend.LanguageCode;
import nl.teltevex.topogps.mapinfo.legend.Legend;

/**
 * Legend for the New South Wales topographic map. The map is printed in English.
 */
public class LegendNSW extends Legend {

    public LegendNSW() {
        languageCodesForOfficialTranslations.add(LanguageCode.ENGLISH);

        // Roads and tracks
        addSection(R.string.L_roadsAndPaths, 115, 280, 30);
        addItem(R.drawable.nsw_motorway, R.string.L_motorWay, "Dual carriageway", 115, 280, 30);
        addItem(R.drawable.nsw_principal_road, R.string.L_mainRoad, "Principal road", 115, 280, 30);
        addItem(R.drawable.nsw_secondary_road, R.string.L_secondaryRoad, "Secondary road", 115, 280, 30);
        addItem(R.drawable.nsw_minor_road, R.string.L_localRoad, "Minor road", 115, 280, 30);
        // No format is given, so the road and unpaved strings are joined with ", " in the device
        // language.
        addItem(R.drawable.nsw_vehicular_track, new int[]{R.string.L_road, R.string.L_unpaved}, "Vehicular track", 115, 280, 30);
        addItem(R.drawable.nsw_walking_track, R.string.L_path, "Walking track", 115, 280, 30);
        // The railway row sits in the roads section here rather than in a section of its own.
        addItem(R.drawable.nsw_railway, R.string.L_railway, "Railway", 115, 280, 30);

        // Water and vegetation
        addSection(R.string.L_hydrography, 65, 260, 40);
        addItem(R.drawable.nsw_perennial_stream, R.string.L_waterCourse, "Perennial watercourse", 65, 260, 40);
        // The same join applies: the watercourse label followed by the seasonal label, with
        // Non-perennial watercourse beneath it on non-English devices.
        addItem(R.drawable.nsw_intermittent_stream, new int[]{R.string.L_waterCourse, R.string.L_seasonal}, "Non-perennial watercourse", 65, 260, 40);
        addItem(R.drawable.nsw_lake, R.string.L_lake, "Lake", 65, 260, 40);
        addItem(R.drawable.nsw_forest, R.string.L_mixedForest, "Woody vegetation", 65, 260, 40);
        addItem(R.drawable.nsw_contour_lines, R.string.L_heightContours, "Contour", 65, 260, 40);

        // Other symbols
        addSection(R.string.L_otherSymbols, 50, 250, 30);
        addItem(R.drawable.nsw_camping_ground, R.string.L_campSite, "Camping ground", 50, 250, 30);
        addItem(R.drawable.nsw_lookout, R.string.L_viewpoint, "Lookout", 50, 250, 30);
        addItem(R.drawable.nsw_trig_station, R.string.L_triangulationPoint, "Trig station", 50, 250, 30);
        addItem(R.drawable.nsw_homestead, R.string.L_dwelling, "Homestead", 50, 250, 30);
    }
}
