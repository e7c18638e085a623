/*
 * Holds the fields shared by folder-database entries and folders, with getters and setters over
 * them. An item can be copied field by field or rebuilt from a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order, or reading back shifts every later value.
 * Each date is parcelled as a presence flag followed by its milliseconds, so null dates survive
 * the round trip.
 */
package nl.teltevex.topogps.folder;

import android.os.Parcel;

import java.util.Date;

/**
 * Base of the items kept in the folder databases (routes, waypoints). An item is known locally by
 * its LID (row ID, -1 while unsaved) and everywhere by its uniqueID. Its folder is the folder whose
 * uniqueID equals uniqueParentID; null means the root folder.
 */
public abstract class FolderItem {

    private int LID = -1;
    private String uniqueID;
    private String uniqueParentID;
    private String title;
    private Date creationDate;
    private Date updatedDate;
    /**
     * True when this item is itself a folder rather than an entry inside one.
     */
    private boolean folder = false;

    /**
     * The no-argument form leaves both dates null.
     */
    public FolderItem() {
        this(false);
    }

    /**
     * A new item gets the current time as creation and update date.
     */
    public FolderItem(boolean isNew) {
        if (isNew) {
            Date now = new Date();
            creationDate = now;
            updatedDate = now;
        }
    }

    /**
     * Copies each field, so the two items share the same Date objects, and changing one in place
     * shows in both.
     */
    public FolderItem(FolderItem item) {
        this.LID = item.LID;
        this.uniqueID = item.uniqueID;
        this.uniqueParentID = item.uniqueParentID;
        this.title = item.title;
        this.creationDate = item.creationDate;
        this.updatedDate = item.updatedDate;
        this.folder = item.folder;
    }

    public FolderItem(Parcel parcel) {
        this.LID = parcel.readInt();
        this.uniqueID = parcel.readString();
        this.uniqueParentID = parcel.readString();
        this.title = parcel.readString();
        this.creationDate = readDate(parcel);
        this.updatedDate = readDate(parcel);
        // The folder flag is read as an int, where 1 means true, matching the 1 or 0 that
        // writeToParcel writes.
        this.folder = parcel.readInt() == 1;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(LID);
        parcel.writeString(uniqueID);
        parcel.writeString(uniqueParentID);
        parcel.writeString(title);
        writeDate(parcel, creationDate);
        writeDate(parcel, updatedDate);
        parcel.writeInt(folder ? 1 : 0);
    }

    /**
     * Reads the flag written by writeDate: 1 means a long of milliseconds follows; any other value
     * gives null and nothing more is read.
     */
    private static Date readDate(Parcel parcel) {
        return parcel.readInt() == 1 ? new Date(parcel.readLong()) : null;
    }

    /**
     * A null date is written as just 0, and a date as 1 followed by its milliseconds; for example,
     * the epoch start becomes 1 then 0.
     */
    private static void writeDate(Parcel parcel, Date date) {
        if (date == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeLong(date.getTime());
        }
    }

    public int getLID() {
        return LID;
    }

    public void setLID(int LID) {
        this.LID = LID;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getUniqueParentID() {
        return uniqueParentID;
    }

    public void setUniqueParentID(String uniqueParentID) {
        this.uniqueParentID = uniqueParentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }
}
