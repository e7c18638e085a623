/*
 * Builds a KMLDocument from SAX-style start and end callbacks, then converts it into routes,
 * waypoints, folders and linked files that it reports to the base parser. Start callbacks create
 * or reset holder fields for the element being read. End callbacks read the element's text, fill
 * those holders, and append finished placemarks, folder markers, network links and styles to the
 * document. Where a value belongs is decided by the ended element's parent name or by the open-tag
 * path (isTreeTop). After parsing, process walks the features in order and flushes pending routes
 * and waypoints at each folder boundary, so every batch is reported inside the right folder.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.teltevex.topogps.dataimpexp.dataformats.xml.BaseXMLParser;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLElement;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint3D;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.DateFormatterTools;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Keeps the whole parse state in instance fields, so one instance reads one document at a time;
 * didStartParsing clears most of that state before each run.
 */
public class KMLParser extends BaseXMLParser {

  /**
   * parseTimeStamp tries these three formats in this order: seconds, then seconds with a time
   * zone, then date only.
   */
  private final SimpleDateFormat df_seconds = DateFormatterTools.iso8601_secondsAccuracy();
  private final SimpleDateFormat df_seconds_tz = DateFormatterTools.iso8601_secondsAccuracy_withTimeZone();
  private final SimpleDateFormat df_days = DateFormatterTools.iso8601_dateAccuracy();

  // For a conversion into routes (by recognizing paths or tracks) the number of tracks should not be too large.
  private final int maximumNumberOfMultiLineStringsAcceptedAsRoute = 10;

  private final int minimumNumberOfAnnotatedPointsAcceptedAsGeometryCollection = 25;

  /**
   * Collects features in document order, because process depends on that order to pair folder push
   * and pop markers with their contents.
   */
  private KMLDocument document = new KMLDocument();

  /**
   * The placemark currently being filled; the end of Placemark adds it to the document but does
   * not clear the field.
   */
  private KMLPlacemark placemark = null;
  private FList<WGSPoint3D> coordinates = null; // cleared at tag opening, set at tag closing
  /**
   * Non-null only between the start and end of a Track; this also tells the "when" handler to add
   * the time to the track instead of setting timeStamp.
   */
  private FList<Date> trackTimeStamps = null;
  private FList<WGSPoint3D> trackCoordinates = null;
  private KMLStyle style = null;
  private KMLPolygon polygon = null;
  /**
   * The most recently closed LinearRing; later end events use it as a polygon's outer or inner
   * ring, depending on the tag path.
   */
  private KMLLineString linearRing = null;
  private RouteTrack routeTrack = null;
  /**
   * A Folder that has started but is not yet in the features; it is pushed, and then set to null,
   * only when its first child Placemark, NetworkLink or Folder starts.
   */
  private KMLFolder folder = null;
  private KMLNetworkLink networkLink = null;
  private Date timeStamp = null;
  private KMLAuthor author = null;
  private String link = null;
  /**
   * The last altitudeMode read; Placemark, Point and Track starts reset it, so a mode only applies
   * to the geometry it was read in.
   */
  private KMLAltitudeMode altitudeMode = null;
  private KMLExtendedData extendedData = null;
  private KMLExtendedDataElement extendedDataElement = null;

  public KMLParser() {
    super("kml");
  }

  @Override
  public void didStartParsing() {
    coordinates = null;
    style = null;
    placemark = null;
    polygon = null;
    linearRing = null;
    routeTrack = null;
    folder = null;
    networkLink = null;
    timeStamp = null;
    author = null;
    link = null;

    document = new KMLDocument();
  }

  @Override
  public void didStartElement(String elementName, FMap<String, String> elementAttributes) throws Exception {
    switch (elementName) {
      // The pending folder is pushed first, so its push marker comes before this placemark in the
      // features.
      case "Placemark" -> {
        pushFolderIfPossible();
        placemark = new KMLPlacemark();
        altitudeMode = null;
        trackTimeStamps = null;
        trackCoordinates = null;
      }
      case "NetworkLink" -> {
        pushFolderIfPossible();
        networkLink = new KMLNetworkLink("", null);
      }
      // Clearing here means a time that fails to parse leaves null instead of an earlier
      // placemark's time.
      case "TimeStamp" -> timeStamp = null;
      case "when" -> timeStamp = null;
      case "Style" -> {
        String styleID = elementAttributes.get("id");
        // A Style without an id is ignored: with style null, the sub-style starts and the Style
        // end handler skip it.
        style = styleID != null ? new KMLStyle(styleID) : null;
      }
      case "LineStyle" -> {
        if (style != null) style.lineStyle = new KMLLineStyle();
      }
      case "PolyStyle" -> {
        if (style != null) style.polyStyle = new KMLPolyStyle();
      }
      case "IconStyle" -> {
        if (style != null) style.iconStyle = new KMLIconStyle();
      }
      case "Polygon" -> polygon = null;
      case "LinearRing" -> linearRing = null;
      case "Point" -> altitudeMode = null;
      // The new lists mark that the parser is inside a track until Track ends.
      case "Track", "gx:Track" -> {
        routeTrack = new RouteTrack();
        trackCoordinates = new FList<>();
        trackTimeStamps = new FList<>();
        altitudeMode = null;
      }
      case "coordinates" -> coordinates = null; // cleared at tag opening
      case "Folder" -> {
        pushFolderIfPossible();
        folder = new KMLFolder("", null);
      }
      // The href is held until atom:link ends; it is used only when that element's parent is a
      // Placemark.
      case "atom:link" -> link = elementAttributes.get("href");
      case "Data" -> {
        String extendedDataElementName = elementAttributes.get("name");
        // Without a name attribute, no element is created, so the value and displayName children
        // of this Data are ignored.
        if (extendedDataElementName != null) {
          extendedDataElement = new KMLExtendedDataElement(extendedDataElementName, "", null);
        }
      }
      case "ExtendedData" -> extendedData = new KMLExtendedData();
      case "atom:author" -> author = new KMLAuthor("", null, null);
      default -> {
      }
    }
  }

  @Override
  public void didEndElement(XMLElement xmlElement) throws Exception {

    switch (xmlElement.name) {
      // A folder still pending here had no child feature, so no marker was pushed and none is
      // popped; otherwise a pop balances the earlier push, which keeps nested folders paired.
      case "Folder" -> { if (folder != null) folder = null; else document.features.add(KMLFeature.popFolder()); }
      case "Placemark" -> {
        if (placemark != null) document.features.add(KMLFeature.placemark(placemark));
      }
      // Track coordinates are space-separated "lon lat [alt]" and are only read inside a Track.
      case "gx:coord", "coord" -> {
        if (trackCoordinates != null) {
          WGSPoint3D coord = parseCoord(xmlElement.value);
          trackCoordinates.addIfNotNull(coord);
        }
      }
      case "when" -> {
        // Inside a track, date-only times are rejected, and unparseable ones are dropped; that can
        // make the time count differ from the coordinate count, and getRouteTrack then drops all
        // the times.
        if (trackTimeStamps != null) {
          Date trackTimeStamp = parseTimeStamp(xmlElement.value, false);
          trackTimeStamps.addIfNotNull(trackTimeStamp);
        } else {
          timeStamp = parseTimeStamp(xmlElement.value, true);
        }
      }
      case "Track", "gx:Track" -> {
        // A track with fewer than two valid coordinates is discarded.
        if (placemark != null && trackCoordinates != null && trackCoordinates.size() > 1) {
          placemark.routeTracks.addTrack(getRouteTrack(trackCoordinates, trackTimeStamps));
        }
        trackTimeStamps = null;
        trackCoordinates = null;
      }
      case "Data" -> {
        if (extendedDataElement != null) {
          if (extendedData != null) extendedData.addElement(extendedDataElement);
          extendedDataElement = null;
        }
      }
      // Null when any point in the list is invalid; Point, LinearRing and LineString then skip the
      // geometry.
      case "coordinates" -> coordinates = parseCoordinateString(xmlElement.value);
      case "Point" -> {
        if (coordinates != null && placemark != null) {
          // Only the first coordinate is used, and the altitude mode defaults to CLAMP_TO_GROUND
          // when none was read.
          WGSPoint3D firstCoordinate = coordinates.getFirst();
          KMLAltitudeMode altMode = altitudeMode != null ? altitudeMode : KMLAltitudeMode.CLAMP_TO_GROUND;
          if (firstCoordinate != null) placemark.points.add(new KMLPoint(firstCoordinate, altMode));
        }
      }
      case "LinearRing" -> {
        if (coordinates != null) linearRing = getLineString(coordinates);
      }
      case "LineString" -> {
        if (coordinates != null && placemark != null) {
          KMLLineString lineString = getLineString(coordinates);
          placemark.lineStrings.addIfNotNull(lineString);
        }
      }
      case "Polygon" -> {
        // Only added when an outer boundary built the polygon; Polygon start resets it to null.
        if (polygon != null && placemark != null) placemark.polygons.add(polygon);
      }
      case "Style" -> {
        if (style != null) document.styles.add(style);
      }
      case "altitudeMode", "gx:altitudeMode" -> {
        altitudeMode = KMLAltitudeMode.createWithRawValue(xmlElement.value);
      }
      case "NetworkLink" -> {
        if (networkLink != null) {
          document.features.add(KMLFeature.networkLink(networkLink));
          networkLink = null;
        }
      }
      default -> {
      }
    }
    // Values whose parent is a Placemark, Document, Data, Folder or atom:author are assigned and
    // the method returns, so the path-based checks below only see other parents. TimeStamp ends
    // after its when child, so timeStamp is already parsed when it is copied.
    if (xmlElement.parent.equals("Placemark")) {
      if (placemark == null) return;
      switch (xmlElement.name) {
        case "name" -> placemark.name = xmlElement.value;
        case "phoneNumber" -> placemark.phoneNumber = xmlElement.value;
        case "TimeStamp" -> placemark.timeStamp = timeStamp;
        case "description" -> placemark.setDescriptionWithImageTags(xmlElement.value);
        case "atom:link" -> placemark.url = link;
        case "styleUrl" -> placemark.styleURL = xmlElement.value;
        case "atom:author" -> placemark.author = author;
        case "ExtendedData" -> {
          if (extendedData != null)
            placemark.extendedData = extendedData;
        }
      }
      return;
    } else if (xmlElement.parent.equals("Document")) {
      switch (xmlElement.name) {
        case "name" -> document.name = xmlElement.value;
        case "description" -> document.description = xmlElement.value;
        case "TimeStamp" -> document.timeStamp = timeStamp;
        case "atom:author" -> document.author = author;
        case "ExtendedData" -> document.extendedData = extendedData;
      }
      return;
    } else if (xmlElement.parent.equals("Data") && extendedDataElement != null) {
      switch (xmlElement.name) {
        case "value" -> extendedDataElement.value = xmlElement.value;
        case "displayName" -> extendedDataElement.displayName = xmlElement.value;
      }
      return;
    } else if (xmlElement.parent.equals("Folder") && folder != null) {
      switch (xmlElement.name) {
        case "name" -> folder.name = xmlElement.value;
        case "description" -> folder.description = xmlElement.value;
      }
      return;
    } else if (xmlElement.parent.equals("atom:author") && author != null) {
      switch (xmlElement.name) {
        case "atom:name" -> author.name = xmlElement.value;
        case "atom:email" -> author.emailAddress = xmlElement.value;
        case "atom:uri" -> author.url = xmlElement.value;
      }
      return;
    } else if (xmlElement.parent.equals("NetworkLink") && networkLink != null) {
      if (xmlElement.name.equals("name")) {
        networkLink.name = xmlElement.value;
      }
    }

    // An outer ring creates the polygon, and inner rings are added to it afterwards, so inner
    // rings that come before the outer boundary are lost.
    if (linearRing != null) {
      if (isTreeTop(new String[]{"Polygon", "outerBoundaryIs"})) {
        polygon = new KMLPolygon(linearRing);
      } else if (isTreeTop(new String[]{"Polygon", "innerBoundaryIs", "LinearRing"})) {
        if (polygon != null) polygon.interiorRings.add(linearRing);
      }
    }

    if (style != null) {
      if (style.lineStyle != null) {
        if (isTreeTop(new String[]{"Style", "LineStyle", "color"})) {
          style.lineStyle.color = KMLColor.createWithKMLColorString(xmlElement.value);
        } else if (isTreeTop(new String[]{"Style", "LineStyle", "width"})) {
          // A width that is not a number throws NumberFormatException out of this callback.
          style.lineStyle.width = Double.parseDouble(xmlElement.value);
        }
      }
      if (style.polyStyle != null) {
        if (isTreeTop(new String[]{"Style", "PolyStyle", "color"})) {
          style.polyStyle.color = KMLColor.createWithKMLColorString(xmlElement.value);
        }
      }
      if (style.iconStyle != null) {
        if (isTreeTop(new String[]{"Style", "IconStyle", "color"})) {
          style.iconStyle.color = KMLColor.createWithKMLColorString(xmlElement.value);
        }
        if (isTreeTop(new String[]{"Style", "IconStyle", "scale"})) {
          // An unparseable or empty scale falls back to 1.0.
          style.iconStyle.scale = NT.nonNull(DoubleTools.parseNullableDouble(xmlElement.value), 1.0).doubleValue();
        }
      }
    }

    if (isTreeTop(new String[]{"NetworkLink", "Link", "href"})) {
      if (networkLink != null)
        networkLink.href = xmlElement.value;
    }
  }

  @Override
  public void didFinishParsing() {
    // Conversion runs once, after the whole tree has been read, because folder markers and route
    // limits need every feature.
    process(document);
  }

  private void process(KMLDocument document) {
    // The base parser receives the document's waypoint styles, and the map it returns is passed
    // into every placemark's waypoint creation.
    FMap<String, String> suggestedWaypointStyles = didReadWaypointStyles(document.getWaypointStyles());
    boolean containsFolders = document.containsFolders();

    FList<Waypoint> createdWaypoints = new FList<>();
    String importTitle = document.name;
    // The document name is preferred; the suggested import title is only used when the document
    // has no name.
    if (importTitle == null && suggestedImportProperties != null) {
      importTitle = suggestedImportProperties.title;
    }
    // Without folders, all placemark waypoints are gathered up front so they can be attached to
    // the routes found below; this needs a source file path.
    if (!containsFolders && sourceFilePath != null) {
      String kmlFilePath = sourceFilePath.getAbsolutePath();
      // Zonder mappen: verzamel de waypoints van alle placemarks
      for (KMLFeature kmlFeature : document.features) {
        KMLPlacemark placemark = kmlFeature.getPlacemark();
        if (placemark == null) continue;
        FList<Waypoint> parsedWaypoints = placemark.makeWaypoints(kmlFilePath, suggestedWaypointStyles);
        createdWaypoints.addAll(parsedWaypoints);
      }
    }

    boolean hasNoFolders = !containsFolders;

    FList<FPair<Route, KMLRouteTracksMode>> pendingRoutes = new FList<>();
    FList<Waypoint> pendingWaypoints = new FList<>();
    boolean addedRoute = false;

    for (KMLFeature kmlFeature : document.features) {
      switch (kmlFeature.getFeatureType()) {
        case PLACEMARK -> {
          KMLPlacemark placemark = kmlFeature.getPlacemark();
          if (placemark == null) continue;
          FPair<Route, KMLRouteTracksMode> routeAndRouteTracksMode = placemark.makeRoute();
          if (routeAndRouteTracksMode != null) {
            // Without folders, every route gets the full set of gathered waypoints.
            if (hasNoFolders)
              // Als er geen mappen zijn, voeg dan de eerder verzamelde waypoints aan de route toe.
              routeAndRouteTracksMode.first.addWaypoints(createdWaypoints);
            pendingRoutes.add(routeAndRouteTracksMode);
            addedRoute = true;
          }
          // With folders, waypoints are buffered per folder segment and flushed at the next folder
          // marker.
          if (!hasNoFolders) {
            FList<Waypoint> waypoints = placemark.makeWaypointsWithKMLFilePath(sourceFilePath, suggestedWaypointStyles);
            pendingWaypoints.addAll(waypoints);
          }
        }
        case PUSH_FOLDER -> {
          KMLFolder folder = kmlFeature.getFolder();
          if (folder == null) continue;
          // Pending data from before this folder is flushed first, so it lands in the enclosing
          // folder and not in the new one.
          processData(pendingRoutes, pendingWaypoints, importTitle);
          pendingRoutes.clear();
          pendingWaypoints.clear();
          processPushFolder(folder.name, folder.description);
        }
        case POP_FOLDER -> {
          processData(pendingRoutes, pendingWaypoints, importTitle);
          pendingRoutes.clear();
          pendingWaypoints.clear();
          processPopFolder();
        }
        case NETWORK_LINK -> {
          KMLNetworkLink kmlNetworkLink = kmlFeature.getNetworkLink();
          if (kmlNetworkLink == null) continue;
          processOtherFileFromArchive(kmlNetworkLink.href, true, kmlNetworkLink.name);
        }
        default -> {
        }
      }
    }
    // Without folders, waypoints are reported on their own only when no route took them.
    if (hasNoFolders && !addedRoute) {
      didReadWaypoints(createdWaypoints, importTitle);
    }
    // The final flush covers anything after the last folder marker, or everything when there are
    // no folders.
    processData(pendingRoutes, pendingWaypoints, importTitle);
  }

  private void processData(FList<FPair<Route, KMLRouteTracksMode>> routesAndRouteTrackModes, FList<Waypoint> waypoints, String defaultTitle) {
    // Routes made of line strings are only accepted when the number of track routes is limited.
    int numberOfTrackSegmentsAndLineStrings = routesAndRouteTrackModes.filter(routeAndRouteTracks -> routeAndRouteTracks.second == KMLRouteTracksMode.TRACKS).size();
    boolean assumeMultiLineStringsContainTracks = numberOfTrackSegmentsAndLineStrings <= maximumNumberOfMultiLineStringsAcceptedAsRoute;

    // Routes are reported in the reverse of their document order.
    for (FPair<Route, KMLRouteTracksMode> routeAndRouteTracks : routesAndRouteTrackModes.reversed()) {
      if (routeAndRouteTracks.second == KMLRouteTracksMode.LINESTRINGS && !assumeMultiLineStringsContainTracks) continue;
      didReadRoute(routeAndRouteTracks.first);
    }

    if (waypoints.size() > 0) {
      didReadWaypoints(waypoints, defaultTitle);
    }
  }

  private RouteTrack getRouteTrack(FList<WGSPoint3D> coordinates, FList<Date> timestamps) {
    FList<RouteItem> routeItems;
    // Times are only used when there is exactly one per coordinate; 5 coordinates with 4 times
    // yields a track with no times and the original altitudes.
    if (timestamps == null || coordinates.size() != timestamps.size()) {
      routeItems = coordinates.map(WGSPoint3D::getRouteItem);
    } else {
      routeItems = new FList<>(coordinates.size());
      for (int i = 0; i < coordinates.size(); i++) {
        RouteItem routeItem = coordinates.get(i).getRouteItem();
        // With times present, altitudes are set to NaN unless the last altitude mode read inside
        // the track was ABSOLUTE.
        if (altitudeMode != KMLAltitudeMode.ABSOLUTE) {
          routeItem.setAltitude(Double.NaN);
        }
        routeItem.setTimeStamp(timestamps.get(i));
        routeItems.add(routeItem);
      }
    }

    return new RouteTrack(routeItems);
  }

  private void pushFolderIfPossible() {
    // Does nothing when no folder is pending; otherwise the folder is pushed once and then
    // forgotten.
    if (folder != null) {
      // OK, folder intact.
    } else return;

    document.features.add(KMLFeature.pushFolder(folder));
    folder = null;
  }

  private KMLLineString getLineString(FList<WGSPoint3D> lineStringCoords) {
    // A null list yields null, which the LineString handler skips through addIfNotNull.
    if (lineStringCoords == null) return null;
    KMLLineString outLineString = new KMLLineString();
    outLineString.points.ensureCapacity(lineStringCoords.size());
    outLineString.points.addAll(lineStringCoords);
    return outLineString;
  }

  /**
   * Returns the parsed coordinates, or null if one of them is invalid.
   */
  public FList<WGSPoint3D> parseCoordinateString(String xmlString) throws Exception {
    // Tuples are separated by whitespace, and each is "lon,lat[,alt]" with latitude second.
    // Example: "5.1,52.0,3 4.9,52.1" gives (52.0, 5.1, 3) and (52.1, 4.9, NaN).
    FList<WGSPoint3D> vector = new FList<>();

    xmlString = StringTools.trimStringWithCharactersInString(xmlString, "\n ");

    String[] coordinateStrings = xmlString.split("\\s+");

    for (String coordinateString : coordinateStrings) {
      String[] coordStrings = coordinateString.split(",");

      // Tuples with fewer than two parts are skipped silently, while a non-numeric part throws
      // NumberFormatException.
      if (coordStrings.length >= 2) {
        double latitude = Double.parseDouble(coordStrings[1].trim());
        double longitude = Double.parseDouble(coordStrings[0].trim());
        double altitude = coordStrings.length >= 3 ? Double.parseDouble(coordStrings[2].trim()) : Double.NaN;
        WGSPoint3D coordinate = new WGSPoint3D(latitude, longitude, altitude);
        if (coordinate.isValid()) {
          vector.add(coordinate);
        } else {
          return null;
        }
      }
    }

    return vector;
  }

  private WGSPoint3D parseCoord(String xmlString) throws Exception {
    xmlString = StringTools.trimStringWithCharactersInString(xmlString, "\n ");

    // Returns null when there are fewer than two values or the point is invalid; the caller's
    // addIfNotNull drops it.
    String[] coordStrings = xmlString.split(" ");

    if (coordStrings.length < 2) return null;

    double latitude = Double.parseDouble(coordStrings[1]);
    double longitude = Double.parseDouble(coordStrings[0]);
    double altitude = coordStrings.length > 2 ? Double.parseDouble(coordStrings[2]) : Double.NaN;

    WGSPoint3D coordinate = new WGSPoint3D(latitude, longitude, altitude);
    if (coordinate.isValid()) {
      return coordinate;
    } else {
      return null;
    }
  }

  private Date parseTimeStamp(String string, boolean allowDateOnly) {
    // The first format that parses wins; if every format fails, the result is null, and date-only
    // is tried only when allowed.
    Date timeStamp = null;

    try {
      timeStamp = df_seconds.parse(string);
    } catch (Exception e) {
      try {
        timeStamp = df_seconds_tz.parse(string);
      } catch (Exception e2) {
        if (allowDateOnly) {
          try {
            timeStamp = df_days.parse(string);
          } catch (Exception e3) {
          }
        }
      }
    }
    return timeStamp;
  }

}
