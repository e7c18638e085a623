/*
 * Describes a regional topographic map under DE_TOPO. Static parameters carry the id and parent
 * into super(), and the constructor sets display strings, a dated credit line, legend, screenshot
 * defaults and three info links. Screenshots are allowed for this map.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.de;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapDescription;
import nl.teltevex.topogps.mapviewmanager.map.MapDescriptionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

public class DE_NW_Topo extends BaseMapDescription
{
    /**
     * Static because it is called in the super() argument list; each call returns a fresh object.
     */
    private static MapDescriptionParameters makeParameters()
    {
        MapDescriptionParameters parameters = new MapDescriptionParameters();
        parameters.mapID            = MapID.DE_NW_TOPO;
        parameters.parentMapID      = MapID.DE_TOPO;
        return parameters;
    }


    public DE_NW_Topo()
    {
        super(makeParameters());
        this.titleResourceID                = R.string.mapDE_NW_TOPO_name;
        this.shortDescriptionResourceID     = R.string.mapDE_NW_TOPO_description;
        this.mapAccessTitleResourceID       = R.string.mapDE_NW_TOPO_access_title;
        // The hyphens in this literal are non-breaking hyphen characters, not the ASCII ones used
        // in the info bundle label below, so text comparisons between the two will not match.
        this.copyright                      = "© Geobasis NRW " + BaseMapDescription.getYear() + ", dl‑de/by‑2‑0";
        this.legendFilename                 = "DE/DELegend.png";
        this.defaultScreenshotPosition      = new DBPoint(50.933134, 7.088783);
        this.defaultScreenshotScale         = 0.9298350000000001;
        this.labelPositionWGS               = new DBPoint(51.50388, 7.40663);
        // Set explicitly to true, whereas DE_BKG_Topo and DE_BY_Topo set it to false.
        this.allowScreenshot                = true;
        this.addToInfoBundle(R.string.general_Map, "DTK25", "http://www.bezreg-koeln.nrw.de/brk_internet/geobasis/topographie/25000/index.html");
        this.addToInfoBundle(R.string.general_Copyright, "Geobasis NRW", "http://www.bezreg-koeln.nrw.de/brk_internet/geobasis/index.html");
        this.addToInfoBundle(R.string.general_License, "dl-de/by-2-0", "https://www.govdata.de/dl-de/by-2-0");
        // Set to null after the info links are added, as in DE_BKG_Topo, DE_RP_Topo and
        // DE_TH_Topo.
        this.licenseDescription             = null;
    }


}
