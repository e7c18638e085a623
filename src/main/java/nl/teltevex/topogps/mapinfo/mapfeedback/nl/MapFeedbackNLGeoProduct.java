/*
 * Lists four map products, each with the exact text used for it, and converts that text back to a
 * product.
 */
package nl.teltevex.topogps.mapinfo.mapfeedback.nl;

public enum MapFeedbackNLGeoProduct
{
    TOP_10("TOP10"),
    TOP_25("TOP25"),
    TOP_50("TOP50"),
    TOP_100("TOP100");

    private final String rawValue;

    MapFeedbackNLGeoProduct( String rawValue )
    {
        this.rawValue = rawValue;
    }

    public String getRawValue()
    {
        return rawValue;
    }

    /**
     * Finds an exact, case-sensitive match over all values. Unknown text or null gives null.
     */
    public static MapFeedbackNLGeoProduct createWithRawValue( String rawValue )
    {
        for( MapFeedbackNLGeoProduct product : values() )
        {
            if( product.getRawValue().equals( rawValue ) ) return product;
        }
        return null;
    }

    /**
     * Works like the one-argument form but returns defaultValue instead of null.
     */
    public static MapFeedbackNLGeoProduct createWithRawValue( String rawValue, MapFeedbackNLGeoProduct defaultValue )
    {
        MapFeedbackNLGeoProduct value = createWithRawValue( rawValue );
        if( value != null ) return value;
        return defaultValue;
    }
}
