/*
 * Holds a placemark's ExtendedData entries in the order they are added.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import nl.teltevex.topogps.tools.functional.FList;

public class KMLExtendedData {
    public final FList<KMLExtendedDataElement> elements = new FList<>();

    public void addElement(KMLExtendedDataElement element) {
        elements.add(element);
    }
}
