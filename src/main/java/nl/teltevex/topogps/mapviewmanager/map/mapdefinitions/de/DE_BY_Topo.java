/*
 * Describes another regional topographic map under DE_TOPO, built the same way. Static parameters
 * go to super(), and the constructor then sets display strings, credit line, legend, screenshot
 * defaults and info links.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.de;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapDescription;
import nl.teltevex.topogps.mapviewmanager.map.MapDescriptionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

public class DE_BY_Topo extends BaseMapDescription
{
    /**
     * Static so it can be called inside the super() argument list; it returns a fresh object with
     * only the id and parent set.
     */
    private static MapDescriptionParameters makeParameters()
    {
        MapDescriptionParameters parameters = new MapDescriptionParameters();
        parameters.mapID            = MapID.DE_BY_TOPO;
        parameters.parentMapID      = MapID.DE_TOPO;
        return parameters;
    }


    public DE_BY_Topo()
    {
        super(makeParameters());
        this.titleResourceID                = R.string.mapDE_BY_TOPO_name;
        this.shortDescriptionResourceID     = R.string.mapDE_BY_TOPO_description;
        this.mapAccessTitleResourceID       = R.string.mapDE_BY_TOPO_access_title;
        // Unlike the other credit lines in this package, this one is a fixed literal with no year
        // appended.
        this.copyright                      = "DTK25; Bayerische Vermessungsverwaltung, Nr. 691";
        this.legendFilename                 = "DE/DELegend.png";

        this.defaultScreenshotPosition      = new DBPoint(49.956801, 9.740125);
        this.defaultScreenshotScale         = 0.8288579999999999;
        this.labelPositionWGS               = new DBPoint(49.15063, 11.53086);
        // Screenshots are switched off, as in DE_BKG_Topo.
        this.allowScreenshot                = false;
        this.addToInfoBundle(R.string.general_Map, "DTK25", "http://www.ldbv.bayern.de/produkte/topo/digi.html");
        this.addToInfoBundle(R.string.general_Copyright, "Bayerische Vermessungsverwaltung", "http://www.ldbv.bayern.de/vermessung/bvv.html");
        this.addToInfoBundle(R.string.general_License, "Nutzungsbedingungen Viewing", "http://vermessung.bayern.de/file/pdf/7203/Nutzungsbedingungen_Viewing.pdf");
    }


}
