/*
 * Holds the settings of one export and carries them between Android components as a Parcel. The
 * Parcel constructor reads the values in exactly the order writeToParcel writes them, so a field
 * added to one must be added at the same position in the other. Enums travel as raw ints and
 * booleans as 1 or 0. An unknown raw value falls back to a default instead of null: NONE, WGS84,
 * GPX or TracksJoinMethod.NONE. Route style and screenshot settings travel as nested parcelables.
 * Of the GPX settings, only the tracks join method is carried.
 */
package nl.teltevex.topogps.dataimpexp.exporting;

import android.os.Parcel;
import android.os.Parcelable;

import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXExportParameters;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.TracksJoinMethod;
import nl.teltevex.topogps.dataimpexp.mapscreenshot.MapScreenshotParameters;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.route.RouteStyle;

/**
 * What an export writes and how: formats, compression, photos and the map picture.
 */
public class FileExportParameters implements Parcelable {
    /**
     * With ZIP, FileExporter packs the data files into one archive and may put photos inside it;
     * with NONE the data files are handed on side by side.
     */
    public FileExportCompressionMethod compressionMethod = FileExportCompressionMethod.NONE;
    /** Not read by the export: folders are always exported with everything in them. */
    public boolean includeSubFolders = true;
    /**
     * Makes FileExporter draw the exported items on a map picture, unless the export was cancelled
     * first.
     */
    public boolean includeMapScreenshot = false;
    /**
     * When false, FileExporter gives the route and waypoint handlers a null format and creates no
     * waypoint style handler.
     */
    public boolean includeData = true;
    /** Whether photos handed on separately are copied next to the exported files. */
    public boolean copyImagesToShareDirectory = false;
    /** The name of the archive; null lets the exported items suggest one. */
    public String archiveTitle = null;
    /** The projection of coordinates in formats that support one (CSV). */
    public ProjectionID preferredSRS_ID = ProjectionID.WGS84;
    /** How routes are drawn in KML. */
    public RouteStyle routeStyle = new RouteStyle(0xFFFF0000, 4);
    public FileExportRouteDataFormat routeFormat = FileExportRouteDataFormat.GPX;
    public FileExportWaypointDataFormat waypointFormat = FileExportWaypointDataFormat.GPX;
    public FileExportImageParameters imageParameters = new FileExportImageParameters();
    /**
     * Only tracksJoinMethod survives a trip through a Parcel; the other fields of the read copy
     * keep their defaults.
     */
    public GPXExportParameters gpxExportParameters = new GPXExportParameters();
    public MapScreenshotParameters mapScreenshotParameters = new MapScreenshotParameters();

    public FileExportParameters() {
    }

    protected FileExportParameters(Parcel in) {
        // For example, a stored raw value of 7 matches no constant, so createWithRawValue returns
        // null and NONE is used.
        compressionMethod = FileExportCompressionMethod.createWithRawValue(in.readInt(), FileExportCompressionMethod.NONE);
        includeSubFolders = in.readInt() == 1;
        includeMapScreenshot = in.readInt() == 1;
        includeData = in.readInt() == 1;
        copyImagesToShareDirectory = in.readInt() == 1;
        archiveTitle = in.readString();
        preferredSRS_ID = ProjectionID.withRawValue(in.readInt(), ProjectionID.WGS84);
        routeStyle = in.readParcelable(RouteStyle.class.getClassLoader());
        routeFormat = FileExportRouteDataFormat.createWithRawValue(in.readInt(), FileExportRouteDataFormat.GPX);
        waypointFormat = FileExportWaypointDataFormat.createWithRawValue(in.readInt(), FileExportWaypointDataFormat.GPX);
        // These flags are set on the object made by the field initializer, which the Parcel does
        // not replace.
        imageParameters.includeImagesInCompressedFile = in.readInt() == 1;
        imageParameters.includeImagesSeparately = in.readInt() == 1;
        gpxExportParameters.tracksJoinMethod = TracksJoinMethod.createWithRawValue(in.readInt(), TracksJoinMethod.NONE);
        mapScreenshotParameters = in.readParcelable(MapScreenshotParameters.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // compressionMethod, routeFormat, waypointFormat and tracksJoinMethod are dereferenced
        // here, so they must not be null when writing.
        dest.writeInt(compressionMethod.getRawValue());
        dest.writeInt(includeSubFolders ? 1 : 0);
        dest.writeInt(includeMapScreenshot ? 1 : 0);
        dest.writeInt(includeData ? 1 : 0);
        dest.writeInt(copyImagesToShareDirectory ? 1 : 0);
        dest.writeString(archiveTitle);
        // A null projection is written as WGS84, so reading always gets a known raw value.
        dest.writeInt((preferredSRS_ID != null ? preferredSRS_ID : ProjectionID.WGS84).getRawValue());
        dest.writeParcelable(routeStyle, flags);
        dest.writeInt(routeFormat.getRawValue());
        dest.writeInt(waypointFormat.getRawValue());
        dest.writeInt(imageParameters.includeImagesInCompressedFile ? 1 : 0);
        dest.writeInt(imageParameters.includeImagesSeparately ? 1 : 0);
        dest.writeInt(gpxExportParameters.tracksJoinMethod.getRawValue());
        dest.writeParcelable(mapScreenshotParameters, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through this public static field.
     */
    public static final Creator<FileExportParameters> CREATOR = new Creator<FileExportParameters>() {
        @Override
        public FileExportParameters createFromParcel(Parcel in) {
            return new FileExportParameters(in);
        }

        @Override
        public FileExportParameters[] newArray(int size) {
            return new FileExportParameters[size];
        }
    };
}
