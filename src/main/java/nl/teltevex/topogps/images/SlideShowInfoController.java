/*
 * Reads a photo's EXIF tags into a text of one line per fact and shows a small map of where the
 * photo was taken. updateInfo is the only entry point: it fills the text view, then hands the
 * position it found, or null, to showMap. showMap hides the map container or shows it. It builds
 * one map view the first time a position appears and reuses it for later photos. An exception
 * while reading EXIF stops the collecting but keeps the lines already gathered.
 */
package nl.teltevex.topogps.images;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.details.NMapElementDetailsMapView;

/**
 * The info half of the slide show: what the photo's EXIF data tells (date, position, altitude,
 * direction), and a map of where it was taken when it has a position.
 */
public class SlideShowInfoController {
    private final Activity activity;
    private final MapID mapID;
    private final SystemOfMeasurementFormatter formatter;
    private final TextView textView;
    private final ViewGroup mapContainer;
    /**
     * Null until the first photo with a position; after that the same map view is reused, so the
     * container holds at most one map.
     */
    private NMapElementDetailsMapView mapView;

    public SlideShowInfoController(Activity activity, MapID mapID, FormatSystemOfMeasurement systemOfMeasurement, TextView textView, ViewGroup mapContainer) {
        this.activity = activity;
        this.mapID = mapID;
        this.formatter = Formatter.createSystemOfMeasureFormatter(systemOfMeasurement);
        this.textView = textView;
        this.mapContainer = mapContainer;
    }

    /**
     * A null path clears the text and hides the map without touching EXIF.
     */
    public void updateInfo(String imagePath) {
        if (imagePath == null) {
            textView.setText("");
            mapContainer.setVisibility(View.INVISIBLE);
            return;
        }
        StringBuilder info = new StringBuilder();
        DBPoint position = null;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // The original capture time is preferred; the file's plain DATETIME tag is used only
            // when it is absent.
            String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (dateTime == null) {
                dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            Date date = parseExifDate(dateTime);
            if (date != null) {
                info.append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date));
            }
            double[] latLon = exif.getLatLong();
            // A position is kept only when getLatLong returns a pair that WGSPoint.isValid
            // accepts; that same point later places the map.
            if (latLon != null && WGSPoint.isValid(new DBPoint(latLon[0], latLon[1]))) {
                position = new DBPoint(latLon[0], latLon[1]);
                appendLine(info, DisplayCoordinates.formatDecimal(position));
            }
            // NaN is the default for a missing tag, so a photo without altitude or direction adds
            // no line for it.
            double altitude = exif.getAltitude(Double.NaN);
            if (!Double.isNaN(altitude)) {
                appendLine(info, formatter.formatAltitude(altitude).getDescription());
            }
            double direction = exif.getAttributeDouble(ExifInterface.TAG_GPS_IMG_DIRECTION, Double.NaN);
            if (!Double.isNaN(direction)) {
                // The direction is rounded to whole degrees: 123.6 becomes "124°".
                appendLine(info, Math.round(direction) + "\u00B0");
            }
        } catch (Exception ignored) {
        }
        // Reached after success or failure alike, so a partly read photo still shows its collected
        // lines, and position stays null if reading failed before it.
        textView.setText(info.toString());
        showMap(position);
    }

    /**
     * EXIF stores times as "yyyy:MM:dd HH:mm:ss"; Locale.US keeps the parsing independent of the
     * device language. Null or non-matching text gives null, so no date line is shown.
     */
    static Date parseExifDate(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A newline goes in only before a non-first line, so a photo without a date does not start
     * with an empty line.
     */
    private static void appendLine(StringBuilder info, String line) {
        if (info.length() > 0) {
            info.append('\n');
        }
        info.append(line);
    }

    private void showMap(DBPoint position) {
        if (position == null) {
            mapContainer.setVisibility(View.INVISIBLE);
            return;
        }
        mapContainer.setVisibility(View.VISIBLE);
        if (mapView == null) {
            mapView = new NMapElementDetailsMapView(activity, mapID, 200);
            View container = mapView.getMapViewManager().getMapViewContainer();
            // A view can have only one parent, so the map's container is detached from any earlier
            // parent before it is added here.
            if (container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            mapContainer.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Each photo with a position moves the map to a new waypoint at that point.
        mapView.setWaypoint(new Waypoint(position), 1.0);
    }
}
