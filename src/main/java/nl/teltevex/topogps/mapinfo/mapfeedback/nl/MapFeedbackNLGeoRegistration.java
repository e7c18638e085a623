/*
 * Lists three registrations, each with the exact text used for it, and converts that text back to
 * a registration.
 */
package nl.teltevex.topogps.mapinfo.mapfeedback.nl;

public enum MapFeedbackNLGeoRegistration
{
    BGT("BGT"),
    BRT("BRT"),
    BAG("BAG");

    private final String rawValue;

    MapFeedbackNLGeoRegistration( String rawValue )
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
    public static MapFeedbackNLGeoRegistration createWithRawValue( String rawValue )
    {
        for( MapFeedbackNLGeoRegistration geoRegistration : values() )
        {
            if( geoRegistration.getRawValue().equals( rawValue ) ) return geoRegistration;
        }
        return null;
    }

    /**
     * Works like the one-argument form but returns defaultValue instead of null.
     */
    public static MapFeedbackNLGeoRegistration createWithRawValue( String rawValue, MapFeedbackNLGeoRegistration defaultValue )
    {
        MapFeedbackNLGeoRegistration value = createWithRawValue( rawValue );
        if( value != null ) return value;
        return defaultValue;
    }
}
