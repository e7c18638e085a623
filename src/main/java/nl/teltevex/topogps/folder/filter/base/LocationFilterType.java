/*
 * Lists the kinds of location filter, each with a stable integer raw value. Each kind also maps to
 * the reference point that distances and subtitles are measured from.
 */
package nl.teltevex.topogps.folder.filter.base;

public enum LocationFilterType {
    /**
     * LocationFilterProperties writes these raw values to JSON and to a Parcel, so they must stay
     * unique and unchanged.
     */
    NONE(0), CURRENT_POSITION(1), CURRENT_MAP(2), FIXED_POSITION(3);

    private final int rawValue;

    LocationFilterType(int rawValue){
        this.rawValue = rawValue;
    }

    /**
     * True for the two types centred on a single point. These are the types whose bounds
     * getWGSBounds builds from radiusInKM.
     */
    public boolean isPosition(){
        switch (this){
            case CURRENT_POSITION:
            case FIXED_POSITION:
                return true;
            default:
                return false;
        }
    }

    /**
     * FIXED_POSITION maps to the fixed position. CURRENT_POSITION, NONE and CURRENT_MAP all map to
     * the current position. The default branch is reached only if a constant is added without a
     * case.
     */
    public LocationSubTitleDescriptionType getLocationSubTitleDescriptionType(){
        switch (this){
            case CURRENT_POSITION:      return LocationSubTitleDescriptionType.FROM_CURRENT_POSITION;
            case FIXED_POSITION:        return LocationSubTitleDescriptionType.FROM_FIXED_POSITION;
            case NONE:                  return LocationSubTitleDescriptionType.FROM_CURRENT_POSITION;
            case CURRENT_MAP:           return LocationSubTitleDescriptionType.FROM_CURRENT_POSITION;
            default:                    return LocationSubTitleDescriptionType.FROM_FIXED_POSITION;
        }
    }

    public int getRawValue(){
        return this.rawValue;
    }

    /**
     * Returns null when no constant matches. The two-argument form substitutes a default instead,
     * as createFromJSON does with NONE.
     */
    public static LocationFilterType createWithRawValue(int _rawValue){
        LocationFilterType result = null;
        for (LocationFilterType t : LocationFilterType.values()){
            if (t.getRawValue() == _rawValue){
                result = t;
                break;
            }
        }
        return result;
    }

    public static LocationFilterType createWithRawValue(int _rawValue, LocationFilterType defaultValue){
        LocationFilterType result = createWithRawValue(_rawValue);
        return result !=null ? result : defaultValue;
    }
}
