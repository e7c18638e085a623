/*
 * Describes one regional topographic map that sits under the DE_TOPO parent map. A static helper
 * builds the id parameters that go to the base constructor. The constructor then fills in display
 * strings, a credit line, a legend image, screenshot defaults and three info links. All setup
 * happens at construction, and the class adds no other methods.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.de;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapDescription;
import nl.teltevex.topogps.mapviewmanager.map.MapDescriptionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

public class DE_BKG_Topo extends BaseMapDescription
{
    /**
     * Static because it runs as the argument to super(), before any instance member can be used;
     * each call returns a new parameters object.
     */
    private static MapDescriptionParameters makeParameters()
    {
        MapDescriptionParameters parameters = new MapDescriptionParameters();
        parameters.mapID            = MapID.DE_BKG_TOPO;
        parameters.parentMapID      = MapID.DE_TOPO;
        return parameters;
    }


    public DE_BKG_Topo()
    {
        super(makeParameters());
        // Uses the mapDE_TOPO string resources, which follow the parent id's name rather than this
        // class's own id.
        this.titleResourceID                = R.string.mapDE_TOPO_name;
        this.shortDescriptionResourceID     = R.string.mapDE_TOPO_description;
        this.mapAccessTitleResourceID       = R.string.mapDE_TOPO_access_title;
        // The year from BaseMapDescription.getYear() is fixed when the object is built.
        this.copyright                      = "© GeoBasis-DE / BKG " + BaseMapDescription.getYear();
        this.legendFilename                 = "DE/DELegend.png";
        this.defaultScreenshotPosition      = new DBPoint(50.015015, 7.178925);
        this.defaultScreenshotScale         = 0.77766;
        this.labelPositionWGS               = new DBPoint(49.92341, 7.27757);
        this.addToInfoBundle(R.string.general_Map, "DTK25", "https://www.bkg.bund.de/DE/Produkte-und-Services/Shop-und-Downloads/Digitale-Geodaten/Digitale-Karten/digitale-karten.html");
        this.addToInfoBundle(R.string.general_Copyright, "GeoBasis-DE / BKG", "https://www.bkg.bund.de");
        this.addToInfoBundle(R.string.general_License, "BKG", "https://www.topo-gps.com/licenses/bkg.txt");
        this.licenseDescription             = null;
        // Screenshots are turned off for this map, even though a screenshot position and scale are
        // set above.
        this.allowScreenshot                = false;
    }


}
