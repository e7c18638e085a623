package nl.teltevex.topogps.dataimpexp.dataformats.gpx.old;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.tools.CountingInputStream;
import nl.teltevex.topogps.dataimpexp.tools.CountingInputStreamListener;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteAuthor;
import nl.teltevex.topogps.route.RouteCopyright;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.tools.IntTools;
import nl.teltevex.topogps.waypoint.Waypoint;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
    Class to import gpx files
    Use: - Create this class with a listener
         - Set properties: baseImagePath and suggestedTitle. Note that the baseImagePath is needed
            for correct linking the waypoints to their photo's
         - Call importWithFile with the .gpx File
         - importRoute will be called for each track or route containing points;
           importAllWaypointsOfRoute is called at the end when no track was imported but waypoints were found.
           the class does not remember the routes, when needed, the listener should save them
*/
public class GPXImporter implements CountingInputStreamListener{

    private XmlPullParser   parser;
    private Route           route;
    private Route           baseRoute;

    private RouteItem       routeItem;            // for track exchange
    private Waypoint        waypoint;

    // state for parsing
    private ArrayList<String> tagTree;
    private String suggestedTitle;
    private String baseImagePath;
    /**
     * SimpleDateFormat keeps state while parsing, so one importer must not be used from several
     * threads at once.
     */
    private final SimpleDateFormat secondsDateFormat          = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);                         // should be parsed case sensitively
    private final SimpleDateFormat miliSecondsDateFormat      = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);                     // should be parsed case sensitively

    // variables for the parser
    private boolean didImportTrackPoint = false;        // records if the current route contains track points, needed to determine if the route should be imported
    private boolean didImportTrack = false;             // records if a route was imported, needed to determine if all waypoints should be imported

    private GPXImporterListener importListener;

    public GPXImporter(GPXImporterListener fromListener) {
        importListener = fromListener;
        // The Z in both patterns is a literal, so without UTC the local time zone would be applied
        // to the parsed times.
        secondsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        miliSecondsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     @param fromString The string that will be used to set the title of the route object if the title is not parsed from the gpx file
     */
    public void setSuggestedTitle(String fromString) {
        suggestedTitle = fromString;
    }

    /**
     @param fromString The string that will be used as a prefix to the image file names in the gpx
     */
    public void setBaseImagePath(String fromString) {
        baseImagePath = fromString;
    }

    /**
     @return true if import is successful, false on any error.
     This is just a convenient way to import with a File. The actual import takes place in importWithInputStream.
     */
    public boolean importWithFile(File fromFile) {

        if (!fromFile.exists()) return false;
        try {

            // The counting stream reports progress to this object through
            // updateInputStreamProgress. The file size is needed to turn bytes read into a
            // percentage.
            CountingInputStream bis = new CountingInputStream(new BufferedInputStream(new FileInputStream(fromFile)));
            bis.setListener(this);
            bis.setFileSize(fromFile.length());
            try {
                return importWithInputStream(bis);
            } finally {
                bis.close();
            }

        } catch (Exception e) { return false; }

    }

    /**
     @param fromStream An open inputStream from a file or other source.
     @return true if import is successful, false on any error.
     This function does all the work. The input should be an inputstream with a valid
     xml in gpx format.
     */
    public boolean importWithInputStream(InputStream fromStream) {

        try {
            parser = Xml.newPullParser();
            // Passing null lets the parser take the encoding from the XML declaration.
            parser.setInput(fromStream,
                    null);              // use the encoding as set in the xml file itself

            parseGPXFile();

            return true;

        } catch (XmlPullParserException e) {

            // Only XML syntax errors reach the listener, with their position. Other exceptions are
            // logged and return false.
            int errorLine   = e.getLineNumber();
            int errorColumn = e.getColumnNumber();
            importListener.didFailParsing(errorLine, errorColumn, e.getMessage());
            return false;

        } catch (Exception e) {
            TL.v(this, "OTHER exception: ");
            e.printStackTrace();

            return false;

        }
    }

    /***
        Nitty gritty import functions
        Functions to parse all xml tags
     ****/

    private void parseGPXFile() throws Exception {
        int eventType;
        String tagName;
        String colString = null;

        // Reset on every call, so an importer can be reused for another file.
        didImportTrack = false;

        eventType = parser.getEventType();
        tagTree = new ArrayList<>();

        // baseRoute collects file-wide metadata and all waypoints. route holds the current trk or
        // rte.
        baseRoute = new Route();                            // for version imported from gpx
        route = new Route();                                // route might have multiple tracks
        baseRoute.type = RouteType.UNKNOWN;
        routeItem = new RouteItem(0, 0);                    // for importing tracks
        waypoint = new Waypoint();                          // for importing waypoints
        baseRoute.setTitle(suggestedTitle);

        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    tagTree.add(tagName);
                    // Called after the push, so the new tag is already on top when paths are
                    // tested.
                    didStartTag(tagName); // include analyze attributes
                    // Cleared on every start tag, so an end tag sees only the last text since the
                    // most recent start. An empty element gets null.
                    colString = null;
                    break;
                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    // Called before the tag is popped, so isTreeTop still sees the closing tag on
                    // top of the stack.
                    didEndTag(tagName, colString);
                    // Pops the closing tag, keeping the stack in step with the nesting depth.
                    tagTree.remove(tagTree.size()-1); // remove last item
                    break;
                case XmlPullParser.TEXT:
                    colString = parser.getText();
                    break;

            }
            eventType = parser.next();

        }

    }

    private void didStartTag(String tagName) {

        if (isTreeTop(new String[] {"gpx", "trk", "trkseg", "trkpt"})) {
            // A missing lat or lon makes parseDouble throw, which aborts the whole import with
            // false.
            double rLa = Double.parseDouble(parser.getAttributeValue(null, "lat"));
            double rLn = Double.parseDouble(parser.getAttributeValue(null, "lon"));
            // A new RouteItem for each point, so points already added to the route are not changed
            // afterwards.
            routeItem = new RouteItem(rLa, rLn);

        } else if (isTreeTop(new String[] {"gpx", "rte", "rtept"})) {
            double rLa = Double.parseDouble(parser.getAttributeValue(null, "lat"));
            double rLn = Double.parseDouble(parser.getAttributeValue(null, "lon"));
            routeItem = new RouteItem(rLa, rLn);

        } else if (isTreeTop(new String[] {"gpx", "wpt"})) {
            double wLa = Double.parseDouble(parser.getAttributeValue(null, "lat"));
            double wLn = Double.parseDouble(parser.getAttributeValue(null, "lon"));
            waypoint = new Waypoint();
            waypoint.setPositionWGS(new DBPoint(wLa, wLn));

        } else if (isTreeTop(new String[] {"gpx", "trk"}) || isTreeTop(new String[] {"gpx", "rte"})) {
            route = new Route(baseRoute);
            didImportTrackPoint = false;
            // didImportTrack is kept across trk and rte, so when gpx closes it reflects all of them.
        }

        // start new tracks in this route
        if (isTreeTop(new String[] {"gpx", "trk", "trkseg"}) || isTreeTop(new String[] {"gpx", "rte"})) {
            route.getTracks().startTrack();
        }

        if (isTreeTop(new String[] {"gpx", "metadata", "email"})) {
            String emailName    = parser.getAttributeValue(null, "id");
            String emailDomain  = parser.getAttributeValue(null, "domain");
            String emailAddress = emailName + "@" + emailDomain;
            // Keeps the name and url parsed so far and replaces only the email, built as
            // id@domain.
            baseRoute.author = new RouteAuthor(baseRoute.author.name, emailAddress, baseRoute.author.url);

        } else if (isTreeTop(new String[] {"gpx", "metadata", "copyright"})) {
            String copyrightHolder = parser.getAttributeValue(null, "author");
            baseRoute.copyright = new RouteCopyright(copyrightHolder,
                    baseRoute.copyright.license,
                    baseRoute.copyright.year
            );

        } else if (isTreeTop(new String[] {"gpx", "metadata", "link"})) {
            String urlHref = parser.getAttributeValue(null, "href");
            baseRoute.setUrl(urlHref);

        } else if (isTreeTop(new String[] {"gpx", "metadata", "author", "link"})) {
            String urlHref = parser.getAttributeValue(null, "href");
            baseRoute.author = new RouteAuthor(baseRoute.author.name, baseRoute.author.emailAddress, urlHref);

        } else if (isTreeTop(new String[] {"gpx", "metadata", "extensions", "routetype"})) {
            try {
                int typeValue = Integer.parseInt(parser.getAttributeValue(null, "type"));
                // A non-numeric type is only logged, and the type stays as it was.
                baseRoute.type = RouteType.createWithRawValue(typeValue, RouteType.UNKNOWN);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (isTreeTop(new String[] {"trk", "link"}) || isTreeTop(new String[] {"rte", "link"})) {
            String urlHref = parser.getAttributeValue(null, "href");
            route.setUrl(urlHref);

    // end of metadata for the route object. Waypoints have their own metadata-handling.
    // These are handled when exiting the tag and may contain the character data.
        }

    }

    private void didEndTag(String tagName, String colString) {

        if (isTreeTop(new String[] {"gpx", "trk", "trkseg", "trkpt"})) {
            route.getTracks().addTrackPoint(routeItem);
            didImportTrackPoint = true;

        } else if (isTreeTop(new String[] {"gpx", "rte", "rtept"})) {
            route.getTracks().addTrackPoint(routeItem);
            didImportTrackPoint = true;

        } else if (isTreeTop(new String[] {"trkpt", "ele"})) {
            routeItem.setAltitude(Double.parseDouble(colString));

        } else if (isTreeTop(new String[] {"trkpt", "geoidheight"})) {
            routeItem.setElevation(Double.parseDouble(colString));

        } else if (isTreeTop(new String[] {"trkpt", "time"})) {
            Date itemDate = parseDate(colString);
            routeItem.setTimeStamp(itemDate);

        } else if (isTreeTop(new String[] {"trk", "trkseg"})) {
        // ignore this

    // when trk is ended it is passed to the listener
        } else if (isTreeTop(new String[] {"trk"})) {
            if (didImportTrackPoint) {
                didImportTrack = true;              // used to determine whether the listener must import all waypoints of a route
                importListener.importRoute(route);
            }

        } else if (isTreeTop(new String[] {"rte"})) {
            // Routes without any points are never passed to the listener.
            if (didImportTrackPoint) {
                didImportTrack = true;              // used to determine whether the listener must import all waypoints of a route
                importListener.importRoute(route);
            }

        } else if (isTreeTop(new String[] {"wpt", "name"})) {
            waypoint.setTitle(colString);

        } else if (isTreeTop(new String[] {"wpt", "desc"})) {
            waypoint.setDescription(colString);

        } else if (isTreeTop(new String[] {"wpt", "ele"})) {
            waypoint.setAltitude(Double.parseDouble(colString));

        } else if (isTreeTop(new String[] {"wpt", "geoidheight"})) {
            waypoint.setElevation(Double.parseDouble(colString));

        } else if (isTreeTop(new String[] {"wpt", "time"})) {
            waypoint.setCreationDate(parseDate(colString));

    // all parsed waypoints are saved in the base route
        } else if (isTreeTop(new String[] {"wpt"})) {
            // Every waypoint goes to baseRoute, whether it appears before or after the tracks.
            baseRoute.addWaypoint(waypoint);
            TL.v(this, "FOUND WAYPOINT: " + waypoint.getTitle());

        } else if (isTreeTop(new String[] {"wpt", "extensions", "media", "filename"})) {
            // Joined before the null check, so a null name is rejected by the condition below, not
            // here.
            String newFilePath = baseImagePath + '/' + colString;
            // The canonical path must stay under baseImagePath. Otherwise the image is ignored and
            // the waypoint is still saved.
            if (colString != null && isInsideBaseImagePath(newFilePath)) {
                ImageItem newImageItem = new ImageItem();
                newImageItem.setPath(newFilePath);
                TL.v(this, "ADD IMAGEITEM:" + newFilePath);
                waypoint.getImageItems().add(newImageItem);
            }

        } else if (isTreeTop(new String[] {"gpx", "metadata", "name"})) {
            baseRoute.setTitle(colString);

        } else if (isTreeTop(new String[] {"gpx", "metadata", "desc"})) {
            baseRoute.setDescription(colString);

        } else if (isTreeTop(new String[] {"gpx", "metadata", "description"})) {
            baseRoute.setDescription(colString);

        } else if (isTreeTop(new String[] {"gpx", "metadata", "author", "name"})) {
            baseRoute.author = new RouteAuthor(colString, baseRoute.author.emailAddress, baseRoute.author.url);

        } else if (isTreeTop(new String[] {"gpx", "metadata", "link", "text"})) {
            baseRoute.setUrlName(colString);

        } else if (isTreeTop(new String[] {"gpx", "metadata", "copyright", "year"})) {
            // Keeps holder and license, and replaces only the year. parseNullableInteger handles
            // text that is not a number.
            baseRoute.copyright = new RouteCopyright(baseRoute.copyright.holder,
                    baseRoute.copyright.license,
                    IntTools.parseNullableInteger(colString)
            );

        } else if (isTreeTop(new String[] {"gpx", "metadata", "copyright", "license"})) {
            baseRoute.copyright = new RouteCopyright(baseRoute.copyright.holder,
                    colString,
                    baseRoute.copyright.year
            );

        } else if (isTreeTop(new String[] {"gpx", "metadata", "time"})) {
            Date validDate = parseDate(colString);
            baseRoute.setCreationDate(validDate);

        } else if (isTreeTop(new String[] {"gpx", "metadata", "keywords"})) {
            baseRoute.setKeyWords(colString);

// - - - - - extensions: not part of the basic gpx specification  - - -
// - - - - - extensions for TopoGPS - - -
        } else if (isTreeTop(new String[] {"extensions", "topogpsversion"})) {
            baseRoute.setTopoGPSversion(colString);

        } else if (isTreeTop(new String[] {"extensions", "topogps:version"})) {
            baseRoute.setTopoGPSversion(colString);

        } else if (isTreeTop(new String[] {"extensions", "topogps:uid"})) {
            // A non-numeric uid throws and makes the whole import return false.
            baseRoute.setUID(Integer.parseInt(colString));

        } else if (isTreeTop(new String[] {"extensions", "topogps:uidsources"})) {
            baseRoute.setUIDSources(colString);

        } else if (isTreeTop(new String[] {"extensions", "topogps:uidversion"})) {
            baseRoute.setVersion(Integer.parseInt(colString));

        } else if (isTreeTop(new String[] {"link", "text"})) {  // <- encodes sub-track's link name
            route.setUrlName(colString);

    // set title or description to the 'sub' route object
        } else if (isTreeTop(new String[] {"trk", "name"}) || isTreeTop(new String[] {"rte", "name"})) {
            route.setTitle(colString);

        } else if (isTreeTop(new String[] {"trk", "desc"}) || isTreeTop(new String[] {"rte", "desc"})) {
            route.setDescription(colString);

        }

        // import waypoints when no track was imported
        if (isTreeTop(new String[] {"gpx"}) && !didImportTrack && baseRoute.containsWaypoints()) {
            importListener.importAllWaypointsOfRoute(baseRoute);
        }

    }

    private boolean isInsideBaseImagePath(String filePath) {
        try {
            // The separator is appended so a sibling folder that shares the prefix is rejected.
            // For example, /a/img2/x does not start with /a/img/.
            String basePath = new File(baseImagePath + '/').getCanonicalFile().getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            // Canonicalising resolves ".." parts before the prefix test.
            String targetPath = new File(filePath).getCanonicalFile().getPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Matches only the end of the open-tag stack, not the whole path. With the stack [gpx, trk,
     * trkseg, trkpt, ele] and the path [trkpt, ele], iStart is 5 - 2 = 3, so elements 3 and 4 are
     * compared. Short paths like [trk] or [link, text] therefore match at any depth.
     */
    private boolean isTreeTop(String[] tagStrings) {
        boolean matches;
        // negative means the tag tree is shorter than the requested path
        int iStart  = (tagTree.size() - tagStrings.length);
        if (iStart >= 0) {
            matches = true;
        } else {
            return false;
        }

        for (String tagString: tagStrings) {
            if (tagString.compareTo(tagTree.get(iStart++)) != 0) {
                matches = false;
                break;
            }
        }

        return matches;

    }

    /***
        Functions for date parsing and correcting date formats
    ***/
    public Date parseDate(String inputDate) {
        // Tries whole seconds first, then milliseconds. Both formats need a literal trailing Z, so
        // offsets like +01:00 and unparsable or null input give null.
        Date outputDate  = null;
        try {
            outputDate  = secondsDateFormat.parse(inputDate);
        } catch (Exception e) {
        // go ahead, try other parsing formats
        }

        try {
            if (outputDate == null) {
                outputDate = miliSecondsDateFormat.parse(inputDate);
            }
        } catch (Exception e) {
            // outputDate stays null
        }

        return outputDate;

    }

    /**
     * Interface CountingInputStreamListener
     * Updates the import progression
     */
    @Override
    public void updateInputStreamProgress(int newProgressPercentage) {
        importListener.updateGPXParserProgress(newProgressPercentage);
    }

}
