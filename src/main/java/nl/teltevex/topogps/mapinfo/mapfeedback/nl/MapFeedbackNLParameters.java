package nl.teltevex.topogps.mapinfo.mapfeedback.nl;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The contents of one report: the map product and registration it concerns, the place (WGS84,
 * x = latitude, y = longitude), the description, lines drawn by the user (WGS84 points) and an
 * optional e-mail address for an answer.
 */
public class MapFeedbackNLParameters
{
    public MapFeedbackNLGeoProduct geoProduct = MapFeedbackNLGeoProduct.TOP_25;
    public MapFeedbackNLGeoRegistration geoRegistration = MapFeedbackNLGeoRegistration.BRT;
    public DBPoint locationWGS;
    public String description = "";
    public final FList<FList<DBPoint>> linesWGS = new FList<>();
    public String emailAddress = null;
}
