package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum;

/**
 * Geodetic datums of the projections, each with the EPSG code of its geographic (latitude,
 * longitude) system. WGS84 also stands for the datums that lie within a few centimetres of it
 * (ETRS89, GDA94, NZGD2000, ...), which need no transformation.
 */
public enum DatumID {
    WGS84(4326),
    AMERSFOORT(4289),
    OSGB36(4277),
    CH1903(4149),
    CH1903_PLUS(4150),
    DHDN(4314),
    RT90(4124),
    LUXEMBOURG1930(4181),
    BELGE1972(4313),
    SJTSK(4156),
    PULKOVO1942_58(4179);

    private final int geographicEPSGCode;

    DatumID(int geographicEPSGCode) {
        this.geographicEPSGCode = geographicEPSGCode;
    }

    public int getGeographicEPSGCode() {
        return geographicEPSGCode;
    }
}
