package nl.teltevex.topogps.dataimpexp.dataformats.kml;

/**
 * A KML color. KML writes it as hex aabbggrr, the reverse of Android's aarrggbb.
 */
public class KMLColor {
    /** The color as Android ARGB int. */
    public final int argb;

    public KMLColor(int argb) {
        this.argb = argb;
    }

    /**
     * @param kmlColorString for example "ff0000ff" (opaque red) or "#ff0000ff"
     * @return the color, or null when the string is not 8 hex digits
     */
    public static KMLColor createWithKMLColorString(String kmlColorString) {
        if (kmlColorString == null) return null;
        String hex = kmlColorString.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.length() != 8) return null;
        long abgr;
        try {
            abgr = Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            return null;
        }
        long a = (abgr >> 24) & 0xff;
        long b = (abgr >> 16) & 0xff;
        long g = (abgr >> 8) & 0xff;
        long r = abgr & 0xff;
        return new KMLColor((int) ((a << 24) | (r << 16) | (g << 8) | b));
    }
}
