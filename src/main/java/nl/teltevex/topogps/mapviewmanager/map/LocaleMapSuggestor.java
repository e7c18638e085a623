/*
 * Turns a locale into an ordered list of suggested maps: the map of the locale's country first,
 * then the map of its language, each added at most once. A locale with neither a known country nor
 * a known language gives an empty list.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import java.util.Locale;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * Suggests maps from the device's locale: the national maps of its country (and, for a language
 * spoken in a country with its own map, that map), most fitting first.
 */
public class LocaleMapSuggestor {

    private final Locale locale;

    /**
     * The default locale is read once here, so later changes to it don't reach this instance.
     */
    public LocaleMapSuggestor() {
        this(Locale.getDefault());
    }

    public LocaleMapSuggestor(Locale locale) {
        this.locale = locale;
    }

    /**
     * For fr_BE this gives [BE_TOPO, FR_TOPO]; for nl_NL only [NL_TOPO], because the language
     * match repeats the country match; for en_US an empty list.
     */
    public FList<MapID> getSuggestedMapIDs() {
        FList<MapID> mapIDs = new FList<>();
        addIfNotNull(mapIDs, mapOfCountry(locale.getCountry()));
        addIfNotNull(mapIDs, mapOfLanguage(locale.getLanguage()));
        return mapIDs;
    }

    private static void addIfNotNull(FList<MapID> mapIDs, MapID mapID) {
        if (mapID != null && !mapIDs.contains(mapID)) mapIDs.add(mapID);
    }

    private static MapID mapOfCountry(String country) {
        switch (country) {
            case "NL": return MapID.NL_TOPO;
            case "SE": return MapID.SE_TOPO;
            case "DK": return MapID.DK_TOPO;
            case "NO": return MapID.NO_TOPO;
            case "FI": return MapID.FI_TOPO;
            case "FR": return MapID.FR_TOPO;
            case "BE": return MapID.BE_TOPO;
            case "DE": return MapID.DE_TOPO;
            case "CH": return MapID.CH_TOPO;
            case "NZ": return MapID.NZ_TOPO;
            case "ES": return MapID.ES_TOPO;
            default:   return null;
        }
    }

    /**
     * BE_TOPO, CH_TOPO and NZ_TOPO have no language entry, so only the country can suggest them;
     * the three Norwegian codes all lead to NO_TOPO.
     */
    private static MapID mapOfLanguage(String language) {
        switch (language) {
            case "nl": return MapID.NL_TOPO;
            case "sv": return MapID.SE_TOPO;
            case "da": return MapID.DK_TOPO;
            case "nb":
            case "nn":
            case "no": return MapID.NO_TOPO;
            case "fi": return MapID.FI_TOPO;
            case "fr": return MapID.FR_TOPO;
            case "de": return MapID.DE_TOPO;
            case "es": return MapID.ES_TOPO;
            default:   return null;
        }
    }
}
