/*
 * Serialises one map-feedback report into a JSON string for the Dutch feedback service, failing
 * with GeoJSONExportException when the location or a drawn line is unusable. createJSON checks the
 * location first, writes the fixed fields, then converts each WGS point through position into a
 * [longitude, latitude] pair. The optional parts are left out rather than written as null or
 * empty: email when no address is given, "tekening" when no line was drawn.
 */
package nl.teltevex.topogps.mapinfo.mapfeedback.nl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import nl.teltevex.topogps.dataimpexp.dataformats.geojson.GeoJSONExportException;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Writes a report as the JSON of the "melding" field: the place as a GeoJSON Point and the drawn
 * lines as a GeoJSON MultiLineString (coordinates [longitude, latitude]).
 */
public class MapFeedbackNLJSONCreator
{
    public String createJSON( MapFeedbackNLParameters parameters ) throws JSONException, GeoJSONExportException
    {
        // Checked before any JSON is built, so a missing or invalid place fails the whole report
        // instead of producing a report without "locatie".
        if( parameters.locationWGS == null || !DBPoint.isValid( parameters.locationWGS ) )
        {
            throw new GeoJSONExportException( "no valid location" );
        }
        JSONObject json = new JSONObject();
        json.put( "basisregistratie", parameters.geoRegistration.getRawValue() );
        json.put( "product", parameters.geoProduct.getRawValue() );
        json.put( "omschrijving", parameters.description );
        // A null address leaves the "email" key out entirely rather than writing a JSON null.
        if( parameters.emailAddress != null )
        {
            json.put( "email", parameters.emailAddress );
        }
        json.put( "locatie", new JSONObject().put( "type", "Point" ).put( "coordinates", position( parameters.locationWGS ) ) );
        // With no drawn lines there is no "tekening" key at all; an empty MultiLineString is never
        // written.
        if( !parameters.linesWGS.isEmpty() )
        {
            JSONArray lines = new JSONArray();
            // Each inner list becomes one line of the MultiLineString, keeping the user's drawing
            // order of lines and of points.
            for( FList<DBPoint> line : parameters.linesWGS )
            {
                // GeoJSON requires two or more positions in a line.
                if( line.size() < 2 )
                {
                    throw new GeoJSONExportException( "a line needs at least two points" );
                }
                JSONArray positions = new JSONArray();
                for( DBPoint point : line )
                {
                    positions.put( position( point ) );
                }
                lines.put( positions );
            }
            json.put( "tekening", new JSONObject().put( "type", "MultiLineString" ).put( "coordinates", lines ) );
        }
        return json.toString();
    }

    /**
     * Parameters hold x = latitude and y = longitude, so y goes first to give GeoJSON's
     * [longitude, latitude]; a point with x 52.1 and y 5.2 becomes [5.2, 52.1].
     */
    private static JSONArray position( DBPoint wgs ) throws JSONException
    {
        return new JSONArray().put( wgs.y ).put( wgs.x );
    }
}
