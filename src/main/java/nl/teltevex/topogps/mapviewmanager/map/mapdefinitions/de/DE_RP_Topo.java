/*
 * Describes a regional topographic map under DE_TOPO. A static helper supplies the id and parent
 * to super(), and the constructor sets display strings, a dated credit line, legend, screenshot
 * defaults and three info links.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.de;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapDescription;
import nl.teltevex.topogps.mapviewmanager.map.MapDescriptionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

public class DE_RP_Topo extends BaseMapDescription
{
    /**
     * Static so it can run before the instance exists, as the super() argument.
     */
    private static MapDescriptionParameters makeParameters()
    {
        MapDescriptionParameters parameters = new MapDescriptionParameters();
        parameters.mapID            = MapID.DE_RP_TOPO;
        parameters.parentMapID      = MapID.DE_TOPO;
        return parameters;
    }


    public DE_RP_Topo()
    {
        super(makeParameters());
        this.titleResourceID                = R.string.mapDE_RP_TOPO_name;
        this.shortDescriptionResourceID     = R.string.mapDE_RP_TOPO_description;
        this.mapAccessTitleResourceID       = R.string.mapDE_RP_TOPO_access_title;
        // Uses non-breaking hyphen characters, unlike the ASCII hyphens in the license label
        // below; the year is appended at construction.
        this.copyright                      = "© GeoBasis-DE / LVermGeoRP " + BaseMapDescription.getYear() + ", dl‑de/by‑2‑0";
        this.legendFilename                 = "DE/DELegend.png";
        // Screenshot position, scale and label position are the same values DE_BKG_Topo uses.
        this.defaultScreenshotPosition      = new DBPoint(50.015015, 7.178925);
        this.defaultScreenshotScale         = 0.77766;
        this.labelPositionWGS               = new DBPoint(49.92341, 7.27757);
        this.addToInfoBundle(R.string.general_Map, "DTK25", "http://www.lvermgeo.rlp.de/index.php?id=2870");
        this.addToInfoBundle(R.string.general_Copyright, "LVermGeoRP", "http://www.lvermgeo.rlp.de/");
        this.addToInfoBundle(R.string.general_License, "dl-de/by-2-0", "https://www.govdata.de/dl-de/by-2-0");
        // allowScreenshot is not set here, so the base class value applies.
        this.licenseDescription             = null;
    }


}
