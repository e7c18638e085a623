package nl.teltevex.topogps.tools.color;

/**
 * A 32-bit ARGB colour (as android.graphics.Color packs it).
 */
public class TGColor32 {

    private final int argb;

    public TGColor32(int argb) {
        this.argb = argb;
    }

    /** The WCAG 2 contrast ratio with other, from 1 (same luminance) to 21 (black on white). Alpha is ignored. */
    public float getContrast(TGColor32 other) {
        double l1 = relativeLuminance();
        double l2 = other.relativeLuminance();
        return (float) ((Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05));
    }

    private double relativeLuminance() {
        return 0.2126 * linear((argb >> 16) & 0xff) + 0.7152 * linear((argb >> 8) & 0xff) + 0.0722 * linear(argb & 0xff);
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
