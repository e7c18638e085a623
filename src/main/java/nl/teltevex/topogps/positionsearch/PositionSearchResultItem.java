/*
 * Holds one entry of position search results: a type code, a title, an optional subtitle and, for
 * waypoint results, a waypoint. It implements Parcelable so items can travel in bundles and
 * intents, and writeToParcel and the Parcel constructor must keep the same field order. The other
 * constructors build fixed entries from string resources, entries from a waypoint, and entries
 * from a free title and subtitle.
 */
package nl.teltevex.topogps.positionsearch;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.waypoint.Waypoint;

public class PositionSearchResultItem implements Parcelable{

    /**
     * Type codes kept in the type field; they are written to the parcel as plain ints.
     */
    public static final int POSITION_SEARCH_RESULT_TYPE_WAYPOINT         = 0;
    public static final int POSITION_SEARCH_RESULT_TYPE_QUERY            = 1;
    public static final int POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION = 2;
    public static final int POSITION_SEARCH_RESULT_TYPE_EVERYWHERE       = 3;
    public static final int POSITION_SEARCH_RESULT_TYPE_CURRENT_MAP      = 4;
    public static final int POSITION_SEARCH_RESULT_TYPE_ERROR            = 5;

    private int    type     = POSITION_SEARCH_RESULT_TYPE_WAYPOINT;
    private String title    = "";
    private String subtitle = null;
    private Waypoint waypoint = null;


    /**
     * Reads the fields in the order writeToParcel writes them: type, title, subtitle, a presence
     * byte, then the waypoint only when that byte is 1.
     */
    public PositionSearchResultItem(Parcel in){
        type = in.readInt();
        title = (String)in.readValue(String.class.getClassLoader());
        subtitle = (String)in.readValue(String.class.getClassLoader());
        byte flag_waypoint = in.readByte();
        if(flag_waypoint == 1){
            waypoint = in.readParcelable(Waypoint.class.getClassLoader());
        }else{
            waypoint = null;
        }
    }

    /**
     * Titles come from string resources only for the everywhere, current map and current position
     * types. Any other type gets an empty title, and the subtitle stays null.
     */
    public PositionSearchResultItem(int type, Resources resources){
        this.type = type;
        switch(type){
            case POSITION_SEARCH_RESULT_TYPE_EVERYWHERE:
                this.title    = resources.getString(R.string.general_Everywhere);
                break;
            case POSITION_SEARCH_RESULT_TYPE_CURRENT_MAP:
                this.title    = resources.getString(R.string.general_CurrentPartMap);
                break;
            case POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION:
                this.title = resources.getString(R.string.currentPosition_title);
                break;
            default:
                this.title = "";
        }
    }

    /**
     * Takes the title, and the one-line address as subtitle, from the waypoint argument; the field
     * holds a new Waypoint built from that argument.
     */
    public PositionSearchResultItem(Waypoint waypoint){
        this.type = POSITION_SEARCH_RESULT_TYPE_WAYPOINT;
        this.waypoint = new Waypoint(waypoint);
        title = waypoint.getTitle();
        subtitle = waypoint.getFormattedAddressOnSingleLine();
    }

    public PositionSearchResultItem(int type, String title, String subtitle){
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getType(){
        return type;
    }

    public String getTitle(){
        return title;
    }

    public String getSubtitle(){
        return subtitle;
    }

    public Waypoint getWaypoint(){
        return waypoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeValue(title);
        out.writeValue(subtitle);
        // The presence byte tells the reader whether a waypoint follows, so a null waypoint writes
        // nothing after it.
        if(waypoint != null){
            out.writeByte((byte)1);
            out.writeParcelable(waypoint,0);
        }else{
            out.writeByte((byte)0);
        }
    }

    /**
     * Required by Parcelable to rebuild single items and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<PositionSearchResultItem> CREATOR
            = new Parcelable.Creator<PositionSearchResultItem>() {

        @Override
        public PositionSearchResultItem createFromParcel(Parcel in) {
            return new PositionSearchResultItem(in);
        }

        @Override
        public PositionSearchResultItem[] newArray(int size) {
            return new PositionSearchResultItem[size];
        }

    };

    @Override
    public String toString(){
        return "POSRESITEM type=" + type + " title=" + title + " subtitle=" + subtitle;
    }
}
