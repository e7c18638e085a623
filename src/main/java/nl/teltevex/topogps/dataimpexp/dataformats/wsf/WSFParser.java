/*
 * Rebuilds waypoint styles from WSF XML with the GPX extension style and icon objects as they fill
 * up. It keeps the current style and icon while their elements are open, and gathers finished
 * styles in a pending list. That list is handed on through didReadWaypointStyles before each
 * folder start and end and at the end of parsing. Example: in <wsf>, style A, then folder F
 * holding style B, then style C, A is reported before F opens, B before F closes, and C when
 * parsing ends.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.wsf;

import nl.teltevex.topogps.dataimpexp.dataformats.gpx.topogpsextension.TopoGPS_GPXMetadataExtension_Icon;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.topogpsextension.TopoGPS_GPXMetadataExtension_WaypointStyle;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.BaseXMLParser;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLElement;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * Reads a waypoint style file (.wsf):
 * <pre>
 * &lt;wsf version="1"&gt;
 *   &lt;name&gt;title&lt;/name&gt;
 *   &lt;folder name="..." desc="..."&gt;
 *     &lt;wptStyle id="unique id"&gt;&lt;name/&gt;&lt;desc/&gt;
 *       &lt;icon&gt;&lt;type/&gt;&lt;size/&gt;&lt;symbol/&gt;&lt;strokeColor/&gt;&lt;fillColor/&gt;&lt;inscription/&gt;&lt;/icon&gt;
 *     &lt;/wptStyle&gt;
 *   &lt;/folder&gt;
 * &lt;/wsf&gt;
 * </pre>
 * as the wptStyle of the GPX metadata extensions (colors "#AARRGGBB"). Folders nest. Styles are
 * handed on at each folder boundary, so they land in the folder that holds them.
 */
public class WSFParser extends BaseXMLParser {

    /**
     * Finished styles not yet reported; it is emptied at each folder boundary and at the end.
     */
    private final FList<WaypointStyle> pendingStyles = new FList<>();
    /**
     * The style whose element is open, or null when there is none or it had no id.
     */
    private TopoGPS_GPXMetadataExtension_WaypointStyle style = null;
    /**
     * The icon whose element is open; it is attached to the style when the icon element ends.
     */
    private TopoGPS_GPXMetadataExtension_Icon icon = null;

    public WSFParser() {
        super("wsf");
    }

    @Override
    protected void didStartParsing() {
        // Clears the state left by an earlier parse, so a style cut off in a previous file cannot
        // leak into this one.
        pendingStyles.clear();
        style = null;
        icon = null;
    }

    @Override
    protected void didStartElement(String name, FMap<String, String> attributes) {
        switch (name) {
            case "folder":
                // Styles read before a nested folder belong to the enclosing folder, so they are
                // reported before the new folder is pushed.
                flushStyles();
                processPushFolder(attributes.get("name"), attributes.get("desc"));
                break;
            case "wptStyle":
                String id = attributes.get("id");
                // A wptStyle without an id is ignored, together with its name, desc and icon.
                style = id != null ? new TopoGPS_GPXMetadataExtension_WaypointStyle(id) : null;
                break;
            case "icon":
                icon = new TopoGPS_GPXMetadataExtension_Icon();
                break;
            default:
                break;
        }
    }

    @Override
    protected void didEndElement(XMLElement element) {
        switch (element.name) {
            case "folder":
                // Styles inside the folder are reported before it is popped, so they stay in that
                // folder.
                flushStyles();
                processPopFolder();
                return;
            case "wptStyle":
                // The style is converted only when its element closes, after all its children are
                // set.
                if (style != null) pendingStyles.add(style.makeWaypointStyle());
                style = null;
                return;
            case "icon":
                // An icon outside a valid style is dropped.
                if (style != null) style.icon = icon;
                icon = null;
                return;
            default:
                break;
        }
        // Child values are assigned by the name of the enclosing element; text elements elsewhere
        // are ignored.
        if (element.parent.equals("wptStyle") && style != null) {
            if (element.name.equals("name")) style.name = element.value;
            if (element.name.equals("desc")) style.description = element.value;
        } else if (element.parent.equals("icon") && icon != null) {
            switch (element.name) {
                case "type": icon.type = element.value; break;
                // Values are kept as the raw text of the element.
                case "size": icon.size = element.value; break;
                case "symbol": icon.symbol = element.value; break;
                case "strokeColor": icon.strokeColor = element.value; break;
                case "fillColor": icon.fillColor = element.value; break;
                case "inscription": icon.inscription = element.value; break;
                default: break;
            }
        }
    }

    @Override
    protected void didFinishParsing() {
        // Reports styles that follow the last folder or belong to no folder at all.
        flushStyles();
    }

    private void flushStyles() {
        if (pendingStyles.isEmpty()) return;
        // A copy is handed on because the pending list is cleared and reused right after.
        didReadWaypointStyles(new FList<>(pendingStyles));
        pendingStyles.clear();
    }
}
