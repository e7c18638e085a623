package nl.teltevex.topogps.dataimpexp.dataformats.kml;

/**
 * One entry of a KML document in document order: a placemark, the start or end of a folder, or
 * a network link.
 */
public class KMLFeature {

    public enum FeatureType {
        PLACEMARK,
        PUSH_FOLDER,
        POP_FOLDER,
        NETWORK_LINK
    }

    private final FeatureType featureType;
    private final Object content;

    private KMLFeature(FeatureType featureType, Object content) {
        this.featureType = featureType;
        this.content = content;
    }

    public static KMLFeature placemark(KMLPlacemark placemark) {
        return new KMLFeature(FeatureType.PLACEMARK, placemark);
    }

    public static KMLFeature pushFolder(KMLFolder folder) {
        return new KMLFeature(FeatureType.PUSH_FOLDER, folder);
    }

    public static KMLFeature popFolder() {
        return new KMLFeature(FeatureType.POP_FOLDER, null);
    }

    public static KMLFeature networkLink(KMLNetworkLink networkLink) {
        return new KMLFeature(FeatureType.NETWORK_LINK, networkLink);
    }

    public FeatureType getFeatureType() {
        return featureType;
    }

    /** The placemark, or null for another type. */
    public KMLPlacemark getPlacemark() {
        return featureType == FeatureType.PLACEMARK ? (KMLPlacemark) content : null;
    }

    public KMLFolder getFolder() {
        return featureType == FeatureType.PUSH_FOLDER ? (KMLFolder) content : null;
    }

    public KMLNetworkLink getNetworkLink() {
        return featureType == FeatureType.NETWORK_LINK ? (KMLNetworkLink) content : null;
    }
}
