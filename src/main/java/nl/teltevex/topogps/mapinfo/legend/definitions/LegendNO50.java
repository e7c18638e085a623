/*
 * Defines the N50 legend by adding its sections and rows in display order through the Legend
 * builders. Each addItem goes into the section added just before it, so a row must come after its
 * section's addSection. Norwegian is registered as the official language, so devices set to nb, nn
 * or no see only the translated label, and every other device sees the Norwegian text on a second
 * line.
 */
package nl.teltevex.topogps.mapinfo.legend.definitions;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.legend.LanguageCode;
import nl.teltevex.topogps.mapinfo.legend.Legend;

/**
 * Legend for the Norwegian N50 raster map. Entries with a string literal carry the Norwegian
 * wording of the printed legend.
 */
public class LegendNO50 extends Legend {

    public LegendNO50() {
        languageCodesForOfficialTranslations.add(LanguageCode.NORWEGIAN);

        // Roads and paths
        addSection(R.string.L_roadsAndPaths, 115, 280, 30);
        addItem(R.drawable.no50_motorway, R.string.L_motorWay, "Motorveg", 115, 280, 30);
        addItem(R.drawable.no50_main_road, R.string.L_mainRoad, "Riksveg", 115, 280, 30);
        addItem(R.drawable.no50_regional_road, R.string.L_regionalRoad, "Fylkesveg", 115, 280, 30);
        addItem(R.drawable.no50_local_road, R.string.L_localRoad, "Kommunal veg", 115, 280, 30);
        addItem(R.drawable.no50_private_road, R.string.L_privateRoad, "Privat veg", 115, 280, 30);
        // Two strings without a format are joined with ", ", giving the road label followed by the
        // unpaved label in the device language.
        addItem(R.drawable.no50_tractor_road, new int[]{R.string.L_road, R.string.L_unpaved}, "Traktorveg", 115, 280, 30);
        addItem(R.drawable.no50_path, R.string.L_path, "Sti", 115, 280, 30);
        addItem(R.drawable.no50_marked_path, R.string.L_path, "Merket sti", 115, 280, 30);
        addItem(R.drawable.no50_ferry, R.string.L_ferry, "Bilferje", 115, 280, 30);

        // Railways
        addSection(R.string.L_railways, 115, 280, 30);
        addItem(R.drawable.no50_railway, R.string.L_railway, "Jernbane", 115, 280, 30);
        addItem(R.drawable.no50_railway_station, R.string.L_railwayStation, "Stasjon", 115, 280, 30);

        // Terrain and water
        addSection(R.string.L_relief, 65, 260, 40);
        // The relief section uses a narrower symbol column (65) and taller rows (40) than the road
        // sections. Each row repeats its section's three numbers.
        addItem(R.drawable.no50_contour_lines, R.string.L_heightContours, "H\u00f8ydekurver", 65, 260, 40);
        addItem(R.drawable.no50_forest, R.string.L_mixedForest, "Skog", 65, 260, 40);
        addItem(R.drawable.no50_marsh, R.string.L_marsh, "Myr", 65, 260, 40);
        addItem(R.drawable.no50_glacier, R.string.L_glacier, "Isbre", 65, 260, 40);
        addItem(R.drawable.no50_lake, R.string.L_lake, "Innsj\u00f8", 65, 260, 40);

        // Other symbols
        addSection(R.string.L_otherSymbols, 50, 250, 30);
        // The last section is narrower still, with a symbol column of 50 and a text width of 250.
        addItem(R.drawable.no50_tourist_cabin, R.string.L_dwelling, "Turisthytte", 50, 250, 30);
        addItem(R.drawable.no50_church, R.string.L_placeOfWorship, "Kirke", 50, 250, 30);
        addItem(R.drawable.no50_spot_height, R.string.L_spotElevation, "H\u00f8ydepunkt", 50, 250, 30);
    }
}
