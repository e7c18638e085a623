/*
 * Holds the settings for rendering a map picture: format, pixel size, grid, map, bounds, app
 * layers, download limits. It travels between Android components as a Parcel, written field by
 * field in writeToParcel and read back in the same order by the Parcel constructor, which CREATOR
 * calls. Optional values are written as a 0 or 1 presence int followed by their data, so the two
 * methods must change together. App layers are written only as ids, and reading rebuilds each with
 * new layout settings.
 */
package nl.teltevex.topogps.dataimpexp.mapscreenshot;

import android.os.Parcel;
import android.os.Parcelable;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerConfiguration;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerLayoutSettings;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * What a map picture of the exported items shows and how large it is.
 */
public class MapScreenshotParameters implements Parcelable {
    public boolean allowCellularTileDownloads = false;
    public MapScreenshotImageType imageType = MapScreenshotImageType.JPG;
    public boolean canChangeMapID = true;
    /**
     * The default picture is 1024 by 1024 pixels.
     */
    public int preferredPixelWidth = 1024;
    public int preferredPixelHeight = 1024;
    public boolean showRouteDistanceMarkers = false;
    /** The zoom scale for a picture of a single point. */
    public double singlePointZoomScale = 0.3;
    public GridID gridID = null;
    public MapID preferredMapID = null;
    public WGSBounds wgsBounds = null;
    public FList<AppLayerConfiguration> appLayerConfigurations = new FList<>();
    /**
     * A limit in seconds for fetching tiles; it defaults to 30.
     */
    public int maximumDownloadDurationInSeconds = 30;

    public MapScreenshotParameters() {
    }

    /**
     * Each read must match the type and position of the matching write in writeToParcel, or every
     * later field is read from the wrong bytes.
     */
    protected MapScreenshotParameters(Parcel in) {
        allowCellularTileDownloads = in.readInt() == 1;
        // An unknown stored code becomes JPG instead of null, so imageType stays non-null for
        // writeToParcel, which calls getRawValue on it.
        imageType = MapScreenshotImageType.createWithRawValue(in.readInt(), MapScreenshotImageType.JPG);
        canChangeMapID = in.readInt() == 1;
        preferredPixelWidth = in.readInt();
        preferredPixelHeight = in.readInt();
        showRouteDistanceMarkers = in.readInt() == 1;
        singlePointZoomScale = in.readDouble();
        // A 1 is followed by two ints: the projection code, then the grid type code. A 0 is
        // followed by nothing, and gridID stays null.
        if (in.readInt() == 1) {
            gridID = new GridID(ProjectionID.withRawValue(in.readInt()), GridType.createWithRawValue(in.readInt()));
        }
        if (in.readInt() == 1) preferredMapID = MapID.createWithInt(in.readInt());
        // A null wgsBounds written by writeParcelable is read back as null.
        wgsBounds = in.readParcelable(WGSBounds.class.getClassLoader());
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            AppLayerID appLayerID = AppLayerID.createWithRawValue(in.readInt());
            // Ids that AppLayerID does not recognise are skipped, so the list can end up shorter
            // than count.
            if (appLayerID != null) appLayerConfigurations.add(new AppLayerConfiguration(appLayerID, new AppLayerLayoutSettings()));
        }
        maximumDownloadDurationInSeconds = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(allowCellularTileDownloads ? 1 : 0);
        // This throws if imageType was set to null, since getRawValue is called on it without a
        // check.
        dest.writeInt(imageType.getRawValue());
        dest.writeInt(canChangeMapID ? 1 : 0);
        dest.writeInt(preferredPixelWidth);
        dest.writeInt(preferredPixelHeight);
        dest.writeInt(showRouteDistanceMarkers ? 1 : 0);
        dest.writeDouble(singlePointZoomScale);
        // For example, with gridID set this writes 1, then the projection code, then the type
        // code: three ints. Without gridID it writes a single 0.
        dest.writeInt(gridID != null ? 1 : 0);
        if (gridID != null) {
            dest.writeInt(gridID.getProjectionID().getRawValue());
            dest.writeInt(gridID.getType().getRawValue());
        }
        dest.writeInt(preferredMapID != null ? 1 : 0);
        if (preferredMapID != null) dest.writeInt(preferredMapID.getRawValue());
        dest.writeParcelable(wgsBounds, flags);
        // The layout settings hold no values, so the layer ids are enough.
        dest.writeInt(appLayerConfigurations.size());
        for (AppLayerConfiguration configuration : appLayerConfigurations) {
            dest.writeInt(configuration.appLayerID.getRawValue());
        }
        dest.writeInt(maximumDownloadDurationInSeconds);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this static field by reflection to rebuild the object when it is read from a
     * Parcel.
     */
    public static final Creator<MapScreenshotParameters> CREATOR = new Creator<MapScreenshotParameters>() {
        @Override
        public MapScreenshotParameters createFromParcel(Parcel in) {
            return new MapScreenshotParameters(in);
        }

        @Override
        public MapScreenshotParameters[] newArray(int size) {
            return new MapScreenshotParameters[size];
        }
    };
}
