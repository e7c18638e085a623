package nl.teltevex.topogps.database.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * A photo of a waypoint as kept by ImagesCache: its own unique ID, the unique ID of the waypoint
 * (parent), the place in the parent's list, metadata and the path of the image file. Latitude,
 * longitude and direction are null when unknown.
 */
public class ImageItem implements Parcelable {

    private String uniqueID;
    private String uniqueParentID;
    private int order;
    private Date creationDate;
    private Date updatedDate;
    private int size;
    private String caption;
    private String copyright;
    private Double lat;
    private Double lon;
    private Double direction;
    private String path;

    public ImageItem() {
    }

    public ImageItem(ImageItem item) {
        this.uniqueID = item.uniqueID;
        this.uniqueParentID = item.uniqueParentID;
        this.order = item.order;
        this.creationDate = item.creationDate;
        this.updatedDate = item.updatedDate;
        this.size = item.size;
        this.caption = item.caption;
        this.copyright = item.copyright;
        this.lat = item.lat;
        this.lon = item.lon;
        this.direction = item.direction;
        this.path = item.path;
    }

    public String getUniqueID() { return uniqueID; }
    public void setUniqueID(String uniqueID) { this.uniqueID = uniqueID; }
    public String getUniqueParentID() { return uniqueParentID; }
    public void setUniqueParentID(String uniqueParentID) { this.uniqueParentID = uniqueParentID; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public Date getCreationDate() { return creationDate; }
    public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
    public Date getUpdatedDate() { return updatedDate; }
    public void setUpdatedDate(Date updatedDate) { this.updatedDate = updatedDate; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getCopyright() { return copyright; }
    public void setCopyright(String copyright) { this.copyright = copyright; }
    public Double getLat() { return lat; }
    public void setLat(Double lat) { this.lat = lat; }
    public Double getLon() { return lon; }
    public void setLon(Double lon) { this.lon = lon; }
    public Double getDirection() { return direction; }
    public void setDirection(Double direction) { this.direction = direction; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    /**
     * Sets latitude and longitude from a WGS point (x = latitude); null clears both.
     */
    public void setPositionWGS(DBPoint positionWGS) {
        this.lat = positionWGS != null ? positionWGS.x : null;
        this.lon = positionWGS != null ? positionWGS.y : null;
    }

    public DBPoint getPositionWGS() {
        return lat != null && lon != null ? new DBPoint(lat, lon) : null;
    }

    // Parcelable

    protected ImageItem(Parcel in) {
        uniqueID = in.readString();
        uniqueParentID = in.readString();
        order = in.readInt();
        creationDate = (Date) in.readSerializable();
        updatedDate = (Date) in.readSerializable();
        size = in.readInt();
        caption = in.readString();
        copyright = in.readString();
        lat = (Double) in.readValue(Double.class.getClassLoader());
        lon = (Double) in.readValue(Double.class.getClassLoader());
        direction = (Double) in.readValue(Double.class.getClassLoader());
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueID);
        dest.writeString(uniqueParentID);
        dest.writeInt(order);
        dest.writeSerializable(creationDate);
        dest.writeSerializable(updatedDate);
        dest.writeInt(size);
        dest.writeString(caption);
        dest.writeString(copyright);
        dest.writeValue(lat);
        dest.writeValue(lon);
        dest.writeValue(direction);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
