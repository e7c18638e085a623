/*
 * Holds one waypoint: a WGS position, an optional projected true position, address text, contact
 * fields, measured values with their accuracies, images and display fields. Its constructors build
 * a waypoint from plain values, from another Waypoint or from a WaypointItem, and getWaypointItem
 * converts back to a WaypointItem. writeToParcel and the Parcel constructor share one field order,
 * so the two must change together and stay aligned with the FolderItem super calls. The address
 * helpers join addressString, or the state, with the country name derived from countryCode.
 */
package nl.teltevex.topogps.waypoint;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.database.newfolder.NewFolderItem;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.tools.ParcelTools;

public class Waypoint extends FolderItem implements Parcelable, NewFolderItem {

    /**
     * Values stored in accuracyShape; both are passed through unchanged by the setter and by
     * parceling.
     */
    public static final int ACCURACY_SHAPE_ELLIPS = 0;
    public static final int ACCURACY_SHAPE_RECTANGULAR = 1;

    private int type;
    private DBPoint positionWGS;
    private GPoint truePosition;
    private String description;
    private String street;
    private String town;
    private String state;
    private String country;
    private String countryCode;
    private String addressString;
    private String phoneNumber;
    private String url;

    /**
     * NaN marks a value that is not known; every double measurement field starts as NaN and keeps
     * it until a setter replaces it.
     */
    private double altitude = Double.NaN;
    private double elevation = Double.NaN;
    private double direction = Double.NaN;
    private double horizontalAccuracyParallelToDirection = Double.NaN;
    private double horizontalAccuracyPerpendicularToDirection = Double.NaN;
    private double altitudeAccuracy = Double.NaN;
    private double elevationAccuracy = Double.NaN;
    private double directionAccuracy = Double.NaN;
    private int accuracyShape = Waypoint.ACCURACY_SHAPE_ELLIPS;

    /**
     * Starts empty and never null unless setImageItems is given null; the Parcel constructor only
     * adds to it.
     */
    private ArrayList <ImageItem> imageItems = new ArrayList<ImageItem>();

    /**
     * Both may be null and are parceled through ParcelTools' nullable writers as the last two
     * entries.
     */
    public Double arrowDirection = null;
    public String styleID = null;

    public WaypointType waypointType = WaypointType.NORMAL;

    // Create

    public Waypoint() {
        // The shorter constructors all funnel into the four-argument one with isNew false unless
        // given; truePosition is left null.
        this(null, null, null, false);
    }

    public Waypoint(boolean isNew) {
        this(null, null, null, isNew);
    }

    public Waypoint(DBPoint pointWGS) {
        this(pointWGS, null, null, false);
    }

    public Waypoint(DBPoint pointWGS, String title){
        this(pointWGS, title, null, false);
    }

    public Waypoint(DBPoint pointWGS, String title, String description){
        this(pointWGS, title, description, false);
    }

    public Waypoint(DBPoint pointWGS, String title, String description, boolean isNew){
        super(isNew);
        setPositionWGS(pointWGS);
        setTitle(title);
        setDescription(description);
    }

    /**
     * Makes a deep copy of the images through new ImageItem and of truePosition through
     * setTruePosition. The positionWGS object is shared with wp, because setPositionWGS only
     * assigns it.
     */
    public Waypoint(Waypoint wp) {
        super(wp);
        setPositionWGS(wp.getPositionWGS());
        setTruePosition(wp.getTruePosition());

        setDescription(wp.getDescription());

        setStreet(wp.getStreet());
        setTown(wp.getTown());
        setState(wp.getState());
        setCountry(wp.getCountry());
        setCountryCode(wp.getCountryCode());
        setAddressString(wp.getAddressString());

        setURL(wp.getUrl());
        setPhoneNumber(wp.getPhoneNumber());

        setAltitude(wp.getAltitude());
        setElevation(wp.getElevation());
        setDirection(wp.getDirection());
        setHorizontalAccuracyParallelToDirection(wp.getHoriziontalAccuracyParallelToDirection());
        setHorizontalAccuracyPerpendicularToDirection(wp.getHoriziontalAccuracyPerpendicularToDirection());
        setAltitudeAccuracy(wp.getAltitudeAccuracy());
        setElevationAccuracy(wp.getElevationAccuracy());
        setAccuracyShape(wp.getAccuracyShape());
        setDirectionAccuracy(wp.getDirectionAccuracy());
        setType(wp.getType());

        this.waypointType = wp.waypointType;
        this.styleID = wp.styleID;
        this.arrowDirection = wp.arrowDirection;

        for (ImageItem i : wp.getImageItems()) {
            ImageItem imageItem = new ImageItem(i);
            imageItems.add(imageItem);
        }
    }

    /**
     * No explicit super call, so the parent is built by FolderItem's no-argument constructor.
     * countryCode, addressString, url, phoneNumber, truePosition and the images are not taken from
     * wpItem and keep their defaults.
     */
    public Waypoint(WaypointItem wpItem) {
        // Copy constructor for Old  Waypoint
        setPositionWGS(wpItem.getPositionWGS());

        setTitle(wpItem.getTitle());
        setDescription(wpItem.getDescription());
        setType(wpItem.getType());
        setStreet(wpItem.getStreet());
        setTown(wpItem.getTown());
        setState(wpItem.getState());
        setCountry(wpItem.getCountry());

        setAltitude(wpItem.getAltitude());
        setElevation(wpItem.getElevation());
        setDirection(wpItem.getDirection());
        setHorizontalAccuracyParallelToDirection(wpItem.getHoriziontalAccuracyParallelToDirection());
        setHorizontalAccuracyPerpendicularToDirection(wpItem.getHoriziontalAccuracyPerpendicularToDirection());
        setAltitudeAccuracy(wpItem.getAltitudeAccuracy());
        setElevationAccuracy(wpItem.getElevationAccuracy());
        setAccuracyShape(wpItem.getAccuracyShape());
        setDirectionAccuracy(wpItem.getDirectionAccuracy());
    }

    /**
     * Null fields of anotherWaypoint overwrite existing values here, so an address can be cleared
     * this way; a null argument changes nothing.
     */
    public void insertAddressPropertiesOfWaypoint(Waypoint anotherWaypoint) {
        /*
        Replace the address-related property values of this waypoint by those of anotherWaypoint.
         */

        if (anotherWaypoint == null){
            return;
        }

        setStreet(anotherWaypoint.getStreet());
        setTown(anotherWaypoint.getTown());
        setState(anotherWaypoint.getState());
        setCountry(anotherWaypoint.getCountry());
        setCountryCode(anotherWaypoint.getCountryCode());
        setAddressString(anotherWaypoint.getAddressString());
    }


    // Conversion to / from old Waypoint

    public WaypointItem getWaypointItem() {
        // Generate an old waypoint

        WaypointItem wpItem = new WaypointItem();

        // Set values
        DBPoint pointWGS =
                this.getPositionWGS();

        // A null position is not passed on, so the WaypointItem keeps whatever position its
        // constructor gives it.
        if (pointWGS != null) {
            wpItem.setPositionWGS(pointWGS);
        }

        // Only the fields that the WaypointItem constructor reads back are copied; contact,
        // countryCode, addressString, truePosition and images are dropped.
        wpItem.setTitle(this.getTitle());
        wpItem.setDescription(this.getDescription());
        wpItem.setType(this.getType());
        wpItem.setStreet(this.getStreet());
        wpItem.setTown(this.getTown());
        wpItem.setState(this.getState());
        wpItem.setCountry(this.getCountry());

        wpItem.setAltitude(this.getAltitude());
        wpItem.setElevation(this.getElevation());
        wpItem.setDirection(this.getDirection());
        wpItem.setHorizontalAccuracyParallelToDirection(this.getHoriziontalAccuracyParallelToDirection());
        wpItem.setHorizontalAccuracyPerpendicularToDirection(this.getHoriziontalAccuracyPerpendicularToDirection());
        wpItem.setAltitudeAccuracy(this.getAltitudeAccuracy());
        wpItem.setElevationAccuracy(this.getElevationAccuracy());
        wpItem.setAccuracyShape(this.getAccuracyShape());
        wpItem.setDirectionAccuracy(this.getDirectionAccuracy());

        return wpItem;
    }

    // Parcelable constructor

    public Waypoint(Parcel parcel){
        // The parent's fields come first because writeToParcel calls super.writeToParcel before
        // writing anything of its own.
        super(parcel);

        // hand over the parcel to ParcelTools:
        ParcelTools parcelTools = new ParcelTools(parcel);

        // positionWGS:
        if (parcel.readInt() == 0) {
            this.positionWGS = null;
        } else {
            double x = parcel.readDouble();
            double y = parcel.readDouble();
            this.positionWGS = new DBPoint(x, y);
        }

        // truePosition:
        if (parcel.readInt() == 1) {
            int srsID = parcel.readInt();
            double x = parcel.readDouble();
            double y = parcel.readDouble();
            ProjectionID projectionID =
                    ProjectionID.withRawValue(srsID);
            if (projectionID != null) {
                this.truePosition =
                        new GPoint(new DBPoint(x, y), projectionID);
            }
        }

        // readValue gives back null for a null written by writeValue, so missing strings survive
        // the round trip.
        this.setDescription((String) parcel.readValue(String.class.getClassLoader()));
        this.setStreet((String) parcel.readValue(String.class.getClassLoader()));
        this.setTown((String) parcel.readValue(String.class.getClassLoader()));
        this.setState((String) parcel.readValue(String.class.getClassLoader()));
        this.setCountry((String) parcel.readValue(String.class.getClassLoader()));
        this.setCountryCode((String) parcel.readValue(String.class.getClassLoader()));
        this.setAddressString((String) parcel.readValue(String.class.getClassLoader()));
        this.setURL((String) parcel.readValue(String.class.getClassLoader()));
        this.setPhoneNumber((String) parcel.readValue(String.class.getClassLoader()));

        // The order here must match writeToParcel exactly: seven doubles with the accuracyShape
        // int between elevationAccuracy and directionAccuracy.
        this.setAltitude(parcel.readDouble());
        this.setElevation(parcel.readDouble());
        this.setDirection(parcel.readDouble());
        this.setHorizontalAccuracyParallelToDirection(parcel.readDouble());
        this.setHorizontalAccuracyPerpendicularToDirection(parcel.readDouble());
        this.setAltitudeAccuracy(parcel.readDouble());
        this.setElevationAccuracy(parcel.readDouble());
        this.setAccuracyShape(parcel.readInt());
        this.setDirectionAccuracy(parcel.readDouble());

        // Reads the raw value written from waypointType, with NORMAL passed as the second
        // argument.
        waypointType =
                WaypointType.createWithInt(parcel.readInt(), WaypointType.NORMAL);

        // A null array leaves the list empty; the items are added to the list that was created at
        // field initialisation.
        ImageItem[] imageItemsArray = parcel.createTypedArray(ImageItem.CREATOR);
        if (imageItemsArray != null) {
            for (ImageItem imageItem : imageItemsArray) {
                this.imageItems.add(imageItem);
            }
        }

        // These two nullable reads are last, matching the last two writes.
        arrowDirection = parcelTools.readNullableDouble();
        styleID = parcelTools.readNullableString();
    }

    // Getters and Setters

    public DBPoint getPositionWGS(){
        return positionWGS;
    }

    public void setPositionWGS(DBPoint point) {
        positionWGS = point;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getDescription(){
        return description;
    }

    public void setStreet(String street){
        this.street = street;
    }

    public void setTown(String town){
        this.town = town;
    }

    public void setState(String state){
        this.state = state;
    }

    public void setCountry(String country){
        this.country = country;
    }

    public String getStreet(){
        return street;
    }

    public String getTown(){
        return town;
    }

    public String getState(){
        return state;
    }

    public String getCountry(){
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getUrl() {
        return url;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getElevation() {
        return elevation;
    }

    public double getDirection() {
        return direction;
    }

    public double getHoriziontalAccuracyParallelToDirection() {
        return horizontalAccuracyParallelToDirection;
    }

    public double getHoriziontalAccuracyPerpendicularToDirection() {
        return horizontalAccuracyPerpendicularToDirection;
    }

    public double getAltitudeAccuracy() {
        return altitudeAccuracy;
    }

    public double getElevationAccuracy() {
        return elevationAccuracy;
    }

    public double getDirectionAccuracy() {
        return directionAccuracy;
    }

    public void setDirectionAccuracy(double directionAccuracy) {
        this.directionAccuracy = directionAccuracy;
    }

    public int getAccuracyShape() {
        return accuracyShape;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public void setElevation(double elevation) {

        this.elevation = elevation;
    }

    public void setHorizontalAccuracyParallelToDirection(double horizontalAccuracyParallelToDirection) {
        this.horizontalAccuracyParallelToDirection = horizontalAccuracyParallelToDirection;
    }

    public void setHorizontalAccuracyPerpendicularToDirection(double horizontalAccuracyPerpendicularToDirection) {
        this.horizontalAccuracyPerpendicularToDirection = horizontalAccuracyPerpendicularToDirection;
    }

    public void setAltitudeAccuracy(double altitudeAccuracy) {
        this.altitudeAccuracy = altitudeAccuracy;
    }

    public void setElevationAccuracy(double elevationAccuracy) {
        this.elevationAccuracy = elevationAccuracy;
    }

    public void setAccuracyShape(int accuracyShape) {
        this.accuracyShape = accuracyShape;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setAddressString(String addressString) {
        this.addressString = addressString;
    }

    public String getAddressString() {
        return addressString;
    }

    public void clearAddress() {
        this.town = null;
        this.street = null;
        this.state = null;
        this.country = null;
        this.countryCode = null;
        this.addressString = null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Locale's display name depends on the device's default locale; a null code gives null, so no
     * country is appended.
     */
    public String getCountryNameFromCode() {

        if (countryCode == null) {
            return null;
        }

        return new Locale("", countryCode).getDisplayCountry();
    }

    public String getFormattedAddressOnSingleLine(){
        return getFormattedAddressWithSeparator(", ");
    }

    public String getFormattedAddressOnMultipleLines() {
        return getFormattedAddressWithSeparator("\n");
    }

    public String getFormattedAddressWithSeparator(String separator) {
        // Return the formatted address, with its parts joined by separator.
        // Return null if no suitable address is available.
        String formattedAddress = null;

        if (addressString == null) {
            // Without addressString, just use the state and the country,
            // but only if the state is not empty.
            if (this.state == null || this.state.isEmpty()) {
                // Nothing: no state, so no address.
            } else {
                formattedAddress = this.state + separator;
            }
        } else {
            // Use addressString

            // Replace the $@ markers by the separator
            formattedAddress = addressString.replaceAll (Pattern.quote("$@"), separator);

            // Add the separator
            formattedAddress += separator;
        }

        // At the end: extend with country name.
        String countryName = getCountryNameFromCode();
        if (countryName != null && formattedAddress != null) {
            formattedAddress += countryName;
        }
        return formattedAddress;
    }

    public ArrayList<ImageItem> getImageItems() {
        return imageItems;
    }

    /**
     * Stores the given list itself, so later changes by the caller show up here.
     */
    public void setImageItems (ArrayList<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }

    /**
     * Images without a path are skipped, so the result can be shorter than imageItems.
     */
    public ArrayList<String> getImagePaths () {
        ArrayList<String> paths = new ArrayList<String>();
        for(ImageItem i: imageItems) {
            String p = i.getPath();
            if (p != null) {
                paths.add(p);
            }
        }
        return paths;
    }

    public WaypointIdentifier getWaypointIdentifier() {
        // Combines the waypoint type with the LID inherited from FolderItem.
        return new WaypointIdentifier(waypointType, super.getLID());
    }

    public GPoint getTruePosition() {
        return truePosition;
    }

    /**
     * A non-null point is copied, so later changes to the caller's GPoint do not move this
     * waypoint.
     */
    public void setTruePosition(GPoint truePosition) {

        if (truePosition == null) {
            this.truePosition = null;
        } else {
            this.truePosition = new GPoint(truePosition);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags){
        // Parent fields go first so the Parcel constructor's super(parcel) reads them back in
        // step.
        super.writeToParcel(parcel, flags);

        ParcelTools parcelTools = new ParcelTools(parcel);

        // positionWGS:
        if (positionWGS == null) {
            // Each position is written as an int flag, then its values only when the flag is 1;
            // the Parcel constructor reads the same shape.
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeDouble(this.positionWGS.x);
            parcel.writeDouble(this.positionWGS.y);
        }

        // truePosition
        if (truePosition == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // The projection is stored as its raw int, which the Parcel constructor turns back
            // with ProjectionID.withRawValue.
            parcel.writeInt(truePosition.srsID.getRawValue());
            parcel.writeDouble(truePosition.point.x);
            parcel.writeDouble(truePosition.point.y);
        }

        parcel.writeValue(description);
        parcel.writeValue(street);
        parcel.writeValue(town);
        parcel.writeValue(state);
        parcel.writeValue(country);
        parcel.writeValue(countryCode);
        parcel.writeValue(addressString);
        parcel.writeValue(url);
        parcel.writeValue(phoneNumber);

        parcel.writeDouble(altitude);
        parcel.writeDouble(elevation);
        parcel.writeDouble(direction);
        parcel.writeDouble(horizontalAccuracyParallelToDirection);
        parcel.writeDouble(horizontalAccuracyPerpendicularToDirection);
        parcel.writeDouble(altitudeAccuracy);
        parcel.writeDouble(elevationAccuracy);
        parcel.writeInt(accuracyShape);
        parcel.writeDouble(directionAccuracy);

        parcel.writeInt(waypointType.getRawValue());

        // An empty list writes a zero-length typed array, which createTypedArray reads back as an
        // empty array.
        ImageItem[] imageItemsArray = new ImageItem[imageItems.size()];
        parcel.writeTypedArray(imageItems.toArray(imageItemsArray), 0);

        parcelTools.writeNullableDouble(arrowDirection);
        parcelTools.writeNullableString(styleID);
    }

    /**
     * Used by Intent and Bundle extras to rebuild a Waypoint through the Parcel constructor.
     */
    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>() {
        @Override
        public Waypoint createFromParcel(Parcel parcel) {
            return new Waypoint(parcel);
        }

        @Override
        public Waypoint[] newArray(int i) {
            return new Waypoint[i];
        }
    };

    @Override
    public String toString() {
        return "Title: "+getTitle()+" LID: "+getLID()+" type: "+waypointType+" pos: "+positionWGS;
    }

    // FolderItem methods
    public void setParentID(String parentID){
        setUniqueParentID(parentID);
    }

    public String getParentID(){
        return getUniqueParentID();
    }

    // NewFolderItem and FolderItem methods

    @Override
    public Double getWGSDistance(DBPoint referencePointWGS) {
        // Returns null when this waypoint has no position; referencePointWGS is passed straight to
        // Distance.wgs.
        DBPoint myPointWGS = this.getPositionWGS();
        if (myPointWGS == null) {
            return null;
        }
        return Distance.wgs(referencePointWGS, myPointWGS);
    }

    @Override
    public MapElementType getMapElementType() {
        // The map element kind follows waypointType, not the int type field.
        return waypointType.getMapElementType();
    }
}
