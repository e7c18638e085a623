/*
 * Holds eight on/off route-planning preferences as public boolean fields, which callers can also
 * reach generically through the Field enum with getBool and setBool. The flags can be packed into
 * a two-byte array and restored from it, with four flags per byte in bits 1, 2, 4 and 8. They can
 * also be written to and read from an Android Parcel in a fixed field order. getSupportedSettings
 * chooses which Fields apply to each TransportationType, and getPreferredRoadPavement reduces the
 * paved/unpaved pair to a single RoadPavement or null.
 */
package nl.teltevex.topogps.routeplanner.transportation;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.database.types.RoadPavement;
import nl.teltevex.topogps.tools.ParcelTools;

public class TransportationTypeSettings implements Parcelable {

    /**
     * Raw values 0 to 7 are integer identifiers stored with each constant, so lookups by raw value
     * do not depend on declaration order.
     */
    public enum Field {
        PREFER_CYCLE_ROADS (0),
        PREFER_PAVED_ROADS (1),
        PREFER_UNPAVED_ROADS (2),
        PREFER_NICER_ROADS (3),
        AVOID_STAIRS (4),
        AVOID_FERRIES (5),
        AVOID_TOLL (6),
        AVOID_HILLS (7)
        ;

        private final int rawValue;

        private Field(int rawValue){
            this.rawValue = rawValue;
        }

        public int getRawValue(){
            return this.rawValue;
        }

        /**
         * Scans values() linearly and returns null for any raw value that no constant carries, for
         * example 8 or -1.
         */
        static public Field createWithRawValue(int rawValue){
            for(Field field : Field.values()){
                if(field.getRawValue()==rawValue){
                    return field;
                }
            }
            return null;
        }

        /**
         * Falls back to defaultField when the raw value is unknown; defaultField may itself be
         * null, and then null is returned.
         */
        static public Field createWithRawValue(int rawValue, Field defaultField){
            Field field = createWithRawValue(rawValue);
            if(field==null){
                field = defaultField;
            }
            return field;
        }

        public String getTitle(Resources res){
            return res.getString(this.getTitleResourceID());
        }

        /**
         * All eight constants have a case, so the throw below is reached only by a constant that
         * has no case here.
         */
        private int getTitleResourceID(){
            switch(this){
                case PREFER_CYCLE_ROADS: return R.string.routePlan_prefer_bicycle_roads;
                case PREFER_PAVED_ROADS: return R.string.routePlan_prefer_paved_roads;
                case PREFER_UNPAVED_ROADS: return R.string.routePlan_prefer_unpaved_roads;
                case PREFER_NICER_ROADS: return R.string.routePlan_prefer_nicer_roads;
                case AVOID_STAIRS: return R.string.routePlan_avoid_stairs;
                case AVOID_FERRIES: return R.string.routePlan_avoid_ferries;
                case AVOID_TOLL: return R.string.routePlan_avoid_toll;
                case AVOID_HILLS: return R.string.routePlan_avoid_hills;
            }
            throw new RuntimeException();
        }

    }


    /**
     * Only preferNicerRoads starts true, so a new instance packs to the bytes {8, 0}.
     */
    public boolean preferCycleRoads = false;
    public boolean preferPavedRoads = false;
    public boolean preferUnpavedRoads = false;
    public boolean preferNicerRoads = true;
    public boolean avoidStairs = false;
    public boolean avoidFerries = false;
    public boolean avoidToll = false;
    public boolean avoidHills= false;


    /* Public methods */

    public TransportationTypeSettings(){
    }

    /**
     * Switching on a null field throws a NullPointerException; the final throw is reached only by
     * a Field without a case here.
     */
    public boolean getBool(Field field){
        switch(field){
            case PREFER_CYCLE_ROADS: return this.preferCycleRoads;
            case PREFER_PAVED_ROADS: return this.preferPavedRoads;
            case PREFER_UNPAVED_ROADS: return this.preferUnpavedRoads;
            case PREFER_NICER_ROADS: return this.preferNicerRoads;
            case AVOID_STAIRS: return this.avoidStairs;
            case AVOID_FERRIES: return this.avoidFerries;
            case AVOID_TOLL: return this.avoidToll;
            case AVOID_HILLS: return this.avoidHills;
        }
        throw new RuntimeException();
    }

    /**
     * Each flag must appear here and in getBool, toByteArray, setWithByteArray, the Parcel
     * constructor, writeToParcel, equals and hashCode, or the copies drift apart.
     */
    public void setBool(Field field, boolean value) {
        switch (field) {
            case PREFER_CYCLE_ROADS:
                this.preferCycleRoads = value;
                break;
            case PREFER_PAVED_ROADS:
                this.preferPavedRoads = value;
                break;
            case PREFER_UNPAVED_ROADS:
                this.preferUnpavedRoads = value;
                break;
            case PREFER_NICER_ROADS:
                this.preferNicerRoads = value;
                break;
            case AVOID_STAIRS:
                this.avoidStairs = value;
                break;
            case AVOID_FERRIES:
                this.avoidFerries = value;
                break;
            case AVOID_TOLL:
                this.avoidToll = value;
                break;
            case AVOID_HILLS:
                this.avoidHills = value;
                break;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Byte 0 packs the four prefer flags and byte 1 the four avoid flags, each at bit values 1, 2,
     * 4 and 8. Because the bits are distinct, += acts as a bitwise OR and a byte never exceeds 15.
     * Example: preferPavedRoads, preferNicerRoads and avoidToll set gives {2+8, 4} = {10, 4}.
     */
    public byte[] toByteArray(){
        byte[] array = new byte[2];
        {
            byte b=0;
            if (this.preferCycleRoads) {
                b += (byte) 1;
            }
            if (this.preferPavedRoads) {
                b+=(byte)2;
            }
            if (this.preferUnpavedRoads) {
                b+=(byte)4;
            }
            if (this.preferNicerRoads) {
                b+=(byte)8;
            }
            array[0] = b;
        }
        {
            byte b = 0;
            if (this.avoidStairs) {
                b += (byte) 1;
            }
            if (this.avoidFerries) {
                b+=(byte)2;
            }
            if (this.avoidToll) {
                b+=(byte)4;
            }
            if (this.avoidHills) {
                b+=(byte)8;
            }
            array[1] = b;
        }
        return array;
    }

    /**
     * Reverses toByteArray. An array shorter than two bytes leaves every field unchanged, a null
     * array throws, and bytes after index 1 and bits above 8 are ignored. Example: {10, 4} sets
     * preferPavedRoads, preferNicerRoads and avoidToll to true and the other five flags to false.
     */
    public void setWithByteArray(byte[] array){
        if(array.length<2){
            return;
        }
        {
            byte b = array[0];
            this.preferCycleRoads = ((b & (byte) 1) == (byte) 1);
            this.preferPavedRoads = ((b & (byte) 2) == (byte) 2);
            this.preferUnpavedRoads = ((b & (byte) 4) == (byte) 4);
            this.preferNicerRoads = ((b & (byte) 8) == (byte) 8);
        }
        {
            byte b = array[1];
            this.avoidStairs = ((b & (byte) 1) == (byte) 1);
            this.avoidFerries = ((b & (byte) 2) == (byte) 2);
            this.avoidToll = ((b & (byte) 4) == (byte) 4);
            this.avoidHills = ((b & (byte) 8) == (byte) 8);
        }
    }

    /**
     * Gives a pavement only when exactly one of the two pavement preferences is set; when both or
     * neither are set, the result is null.
     */
    public RoadPavement getPreferredRoadPavement(){
        if(preferPavedRoads && preferUnpavedRoads){
            return null;
        } else if(preferPavedRoads) {
            return RoadPavement.PAVED;
        } else if(preferUnpavedRoads) {
            return RoadPavement.UNPAVED;
        }
        return null;
    }

    /**
     * Builds a new array on every call, in the order listed. APP_LAYER_MTB and CROW_FLY get empty
     * arrays. A TransportationType that has no case here reaches the RuntimeException, and a null
     * type throws on the switch.
     */
    public static Field[] getSupportedSettings(TransportationType transportationType){
        switch(transportationType){
            case APP_LAYER_HIKING_NODE_NETWORK: {
                Field[] fields = {
                        Field.AVOID_HILLS
                };
                return fields;
            }
            case APP_LAYER_BICYCLE_NODE_NETWORK: {
                Field[] fields = {
                        Field.PREFER_CYCLE_ROADS,
                        Field.PREFER_PAVED_ROADS,
                        Field.PREFER_UNPAVED_ROADS,
                        Field.AVOID_HILLS,
                        Field.AVOID_FERRIES
                };
                return fields;
            }
            case APP_LAYER_LONG_DISTANCE_BICYCLE_ROUTES: {
                Field[] fields = {
                        Field.PREFER_CYCLE_ROADS,
                        Field.PREFER_PAVED_ROADS,
                        Field.PREFER_UNPAVED_ROADS,
                        Field.AVOID_FERRIES
                };
                return fields;
            }
            case APP_LAYER_MTB: {
                Field[] fields = {
                };
                return fields;
            }
            case PEDESTRIAN: {
                Field[] fields = {
                        Field.PREFER_NICER_ROADS,
                        Field.PREFER_PAVED_ROADS,
                        Field.PREFER_UNPAVED_ROADS,
                        Field.AVOID_HILLS,
                        Field.AVOID_STAIRS,
                        Field.AVOID_FERRIES
                };
                return fields;
            }
            case CROW_FLY: {
                Field[] fields = {
                };
                return fields;
            }
            case BICYCLE: {
                Field[] settings = {
                        Field.PREFER_NICER_ROADS,
                        Field.PREFER_CYCLE_ROADS,
                        Field.PREFER_PAVED_ROADS,
                        Field.PREFER_UNPAVED_ROADS,
                        Field.AVOID_HILLS,
                        Field.AVOID_STAIRS,
                        Field.AVOID_FERRIES
                };
                return settings;
            }
            case RACING_BIKE: {
                Field[] settings = {
                        Field.AVOID_HILLS,
                        Field.AVOID_STAIRS,
                        Field.AVOID_FERRIES
                };
                return settings;
            }
            case MTB: {
                Field[] settings = {
                        Field.AVOID_FERRIES
                };
                return settings;
            }
            case FAST_CAR: {
                Field[] settings = {
                        Field.AVOID_FERRIES,
                        Field.AVOID_TOLL
                };
                return settings;
            }
            case TOUR_CAR: {
                Field[] settings = {
                        Field.PREFER_UNPAVED_ROADS,
                        Field.AVOID_FERRIES,
                        Field.AVOID_TOLL
                };
                return settings;
            }
        }
        throw new RuntimeException();
    }

    /* Constructors and constructor methods */

    protected TransportationTypeSettings(Parcel in){
        // Reads the flags in exactly the order writeToParcel writes them; changing one order
        // without the other shifts every flag to the wrong field.
        ParcelTools parcelTools = new ParcelTools(in);
        this.preferCycleRoads = parcelTools.readBoolean();
        this.preferPavedRoads = parcelTools.readBoolean();
        this.preferUnpavedRoads = parcelTools.readBoolean();
        this.preferNicerRoads = parcelTools.readBoolean();
        this.avoidStairs = parcelTools.readBoolean();
        this.avoidFerries = parcelTools.readBoolean();
        this.avoidToll = parcelTools.readBoolean();
        this.avoidHills = parcelTools.readBoolean();
    }


    /* Implementation Parcelable */

    public static final Creator<TransportationTypeSettings> CREATOR = new Creator<TransportationTypeSettings>() {

        @Override
        public TransportationTypeSettings createFromParcel(Parcel in) {
            return new TransportationTypeSettings(in);

        }

        @Override
        public TransportationTypeSettings[] newArray(int size) {
            return new TransportationTypeSettings[size];
        }

    };

    /* Implementation describable */

    @Override
    public int describeContents() {
        // The Parcel carries only booleans, so there are no special contents to report.
        return 0;
    }

    /* Implementation writable */

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the Parcel constructor's read order.
        ParcelTools parcelTools = new ParcelTools(parcel);
        parcelTools.writeBoolean(this.preferCycleRoads);
        parcelTools.writeBoolean(this.preferPavedRoads);
        parcelTools.writeBoolean(this.preferUnpavedRoads);
        parcelTools.writeBoolean(this.preferNicerRoads);
        parcelTools.writeBoolean(this.avoidStairs);
        parcelTools.writeBoolean(this.avoidFerries);
        parcelTools.writeBoolean(this.avoidToll);
        parcelTools.writeBoolean(this.avoidHills);
        // No parcelable object
    }

    @Override
    public String toString() {
        return "TransportationTypeSettings{" +
                "preferCycleRoads=" + preferCycleRoads +
                ", preferPavedRoads=" + preferPavedRoads +
                ", preferUnpavedRoads=" + preferUnpavedRoads +
                ", preferNicerRoads=" + preferNicerRoads +
                ", avoidStairs=" + avoidStairs +
                ", avoidFerries=" + avoidFerries +
                ", avoidToll=" + avoidToll +
                ", avoidHills=" + avoidHills +
                '}';
    }

    /**
     * Compares all eight flags and only with the exact same class, matching the fields that
     * hashCode hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransportationTypeSettings that = (TransportationTypeSettings) o;
        return preferCycleRoads == that.preferCycleRoads &&
                preferPavedRoads == that.preferPavedRoads &&
                preferUnpavedRoads == that.preferUnpavedRoads &&
                preferNicerRoads == that.preferNicerRoads &&
                avoidStairs == that.avoidStairs &&
                avoidFerries == that.avoidFerries &&
                avoidToll == that.avoidToll &&
                avoidHills == that.avoidHills;
    }

    @Override
    public int hashCode() {
        return Objects.hash(preferCycleRoads, preferPavedRoads, preferUnpavedRoads, preferNicerRoads, avoidStairs, avoidFerries, avoidToll, avoidHills);
    }
}
