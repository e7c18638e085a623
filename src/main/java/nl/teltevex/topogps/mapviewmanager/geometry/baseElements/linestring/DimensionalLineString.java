package nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring;

/**
 * A line that may also be known with heights. The two-dimensional form is always there; the
 * three-dimensional one is null when there are no heights.
 */
public class DimensionalLineString {

    private final LineString twoDimensional;
    private final LineString3D threeDimensional;

    public DimensionalLineString(LineString twoDimensional) {
        this.twoDimensional = twoDimensional;
        this.threeDimensional = null;
    }

    public DimensionalLineString(LineString3D threeDimensional) {
        this.twoDimensional = threeDimensional.getTwoDimensional();
        this.threeDimensional = threeDimensional;
    }

    public LineString getTwoDimensional() {
        return twoDimensional;
    }

    public LineString3D getThreeDimensional() {
        return threeDimensional;
    }
}
