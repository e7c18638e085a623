package nl.teltevex.topogps.mapviewmanager.geometry.database.entities;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.heightprofile.HeightProfile;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.DimensionalLineString;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString3D;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * An edge of an app-layer network (a row of ZNETWORKLINESTRINGENTITY): the geometry between two
 * vertices, with its length (km), one-way flags and data sources.
 */
public class NetworkLineString {
    public int id;
    public int index;
    public Double length;
    public int fromVertexIndex;
    public int toVertexIndex;
    public int oneWay;
    public FList<Integer> dataSourceIDs = new FList<>();
    private LineString lineString;
    private LineString3D lineString3D;
    private HeightProfile heightProfile;

    public NetworkLineString(LineString lineString, LineString3D lineString3D, HeightProfile heightProfile) {
        this.lineString = lineString;
        this.lineString3D = lineString3D;
        this.heightProfile = heightProfile;
    }

    public LineString getLineString() {
        return lineString != null ? lineString : (lineString3D != null ? lineString3D.getTwoDimensional() : null);
    }

    /** Replaces the geometry by a two-dimensional one; the heights go with the height profile. */
    public void setLineString(LineString lineString) {
        this.lineString = lineString;
        this.lineString3D = null;
    }

    public HeightProfile getHeightProfile() {
        return heightProfile;
    }

    public void setHeightProfile(HeightProfile heightProfile) {
        this.heightProfile = heightProfile;
    }

    /** The geometry with heights when it has them, else the plain one; null without geometry. */
    public DimensionalLineString getLargestDimensionalLineString() {
        if (lineString3D != null) return new DimensionalLineString(lineString3D);
        if (lineString != null) return new DimensionalLineString(lineString);
        return null;
    }
}
