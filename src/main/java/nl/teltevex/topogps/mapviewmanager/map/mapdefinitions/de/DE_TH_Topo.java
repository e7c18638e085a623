/*
 * Describes a regional topographic map under DE_TOPO. A static helper hands the id and parent to
 * super(), and the constructor fills in display strings, a dated credit line, legend, screenshot
 * defaults, info links and a null license description. Screenshots are allowed for this map.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.de;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapDescription;
import nl.teltevex.topogps.mapviewmanager.map.MapDescriptionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

public class DE_TH_Topo extends BaseMapDescription
{
    /**
     * Static because it is evaluated as the super() argument; it returns a new object on each
     * call.
     */
    private static MapDescriptionParameters makeParameters()
    {
        MapDescriptionParameters parameters = new MapDescriptionParameters();
        parameters.mapID            = MapID.DE_TH_TOPO;
        parameters.parentMapID      = MapID.DE_TOPO;
        return parameters;
    }


    public DE_TH_Topo()
    {
        super(makeParameters());
        this.titleResourceID                = R.string.mapDE_TH_TOPO_name;
        this.shortDescriptionResourceID     = R.string.mapDE_TH_TOPO_description;
        this.mapAccessTitleResourceID       = R.string.mapDE_TH_TOPO_access_title;
        // Uses non-breaking hyphen characters, unlike the ASCII hyphens in the license label
        // below; the year is fixed when the object is built.
        this.copyright                      = "© GDI-Th " + BaseMapDescription.getYear() + ", dl‑de/by‑2‑0";
        this.legendFilename                 = "DE/DELegend.png";
        // Same coordinates as labelPositionWGS, but a separate DBPoint object, so changing one
        // does not move the other.
        this.defaultScreenshotPosition      = new DBPoint(51.02252567618271, 10.271579087733867);
        // The screenshot scale below is the value DE_BY_Topo uses, while the screenshot position
        // is this map's own and also serves as the label position.
        this.defaultScreenshotScale         = 0.8288579999999999;
        this.labelPositionWGS               = new DBPoint(51.02252567618271, 10.271579087733867);
        // Set explicitly, as in DE_NW_Topo, while DE_BKG_Topo and DE_BY_Topo turn screenshots off.
        this.allowScreenshot                = true;
        this.addToInfoBundle(R.string.general_Map, "DTK25", "http://www.geoportal-th.de/de-de/downloadbereiche/downloadoffenegeodatenth%C3%BCringen/downloadtopographischekarten.aspx");
        this.addToInfoBundle(R.string.general_Copyright, "GDI-Th", "http://www.geoportal-th.de/");
        this.addToInfoBundle(R.string.general_License, "dl-de/by-2-0", "https://www.govdata.de/dl-de/by-2-0");
        // Cleared after the info links are added, matching DE_BKG_Topo, DE_NW_Topo and DE_RP_Topo.
        this.licenseDescription             = null;
    }


}
