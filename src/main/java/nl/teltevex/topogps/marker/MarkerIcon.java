/*
 * A plain holder of public fields with defaults: a 24 by 24 icon, stroke width 2.5 and font size
 * 15, while colours, label, symbol and direction stay unset.
 */
package nl.teltevex.topogps.marker;

/** Look of a marker icon; sizes in points. */
public class MarkerIcon {
    public float width = 24;
    public float height = 24;
    public MarkerIconKind kind = new MarkerIconKind();
    public int fillColor;
    public int strokeColor;
    public float strokeWidth = 2.5f;
    public float fontSize = 15;
    public String label;
    public float margin = 1;
    public float relativeVerticalSymbolInscriptionDisplacement = 0;
    public float relativeSymbolInset = 0.2f;
    public Integer symbolResourceID;
    public Double direction;
}
