/*
 * Describes a regional topographic map under DE_TOPO. A static helper passes the id and parent to
 * super(). The constructor then sets display strings, credit line, legend, screenshot defaults, a
 * short title, a pixel cap and three info links.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.de;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapDescription;
import nl.teltevex.topogps.mapviewmanager.map.MapDescriptionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

public class DE_NS_Topo extends BaseMapDescription
{
    /**
     * Static since it runs inside the super() call, before the instance exists; it returns a new
     * object on each call.
     */
    private static MapDescriptionParameters makeParameters()
    {
        MapDescriptionParameters parameters = new MapDescriptionParameters();
        parameters.mapID            = MapID.DE_NS_TOPO;
        parameters.parentMapID      = MapID.DE_TOPO;
        return parameters;
    }

    public DE_NS_Topo()
    {
        super(makeParameters());
        this.titleResourceID                = R.string.mapDE_NS_TOPO_name;
        this.shortDescriptionResourceID     = R.string.mapDE_NS_TOPO_description;
        this.mapAccessTitleResourceID       = R.string.mapDE_NS_TOPO_access_title;
        // The year from BaseMapDescription.getYear() sits inside the credit line, before the
        // trailing abbreviation, and is fixed at construction.
        this.copyright                      = "Auszug aus den Geobasisdaten der Niedersächsischen Vermessungs- und Katasterverwaltung © " + BaseMapDescription.getYear() + " LGLN";
        this.legendFilename                 = "DE/DELegend.png";
        this.defaultScreenshotPosition      = new DBPoint(51.814878, 10.317795);
        this.defaultScreenshotScale         = 0.7716569999999999;
        this.labelPositionWGS               = new DBPoint(52.97894, 9.09265);
        // A literal rather than a string resource, so it reads the same in every language.
        this.shortTitle                     = "Niedersachsen";
        // Caps a screenshot at one million pixels, for example 1000 by 1000. allowScreenshot is
        // not set here, so the base class value applies.
        this.maxScreenshotPixels            = 1000000;
        this.addToInfoBundle(R.string.general_Map, "DTK25", "http://www.lgln.niedersachsen.de/portal/live.php?navigation_id=29886&article_id=143975&_psmand=1012");
        this.addToInfoBundle(R.string.general_Copyright, "LGLN", "http://www.lgln.niedersachsen.de");
        this.addToInfoBundle(R.string.general_License, "LGLN", "https://www.topo-gps.com/licenses/ns-license.txt");
    }


}
