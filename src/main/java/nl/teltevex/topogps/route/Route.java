/*
 * Holds one route: metadata, the tracks of track points, the waypoints, and summary values
 * (length, time, start and finish) cached in fields. setMetadataTrackInfo recomputes those
 * summaries from the tracks and has to run again after the tracks change; the summary setters
 * overwrite them directly without looking at the tracks. The route travels as a Parcelable, with
 * writeToParcel and the Parcel constructor handling the same fields in the same order.
 */
package nl.teltevex.topogps.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import nl.teltevex.topogps.database.newfolder.NewFolderItem;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * A route: metadata, tracks and the waypoints that belong to it. Length, time and start/finish
 * are derived from the tracks by setMetadataTrackInfo.
 */
public class Route extends FolderItem implements Parcelable, NewFolderItem {

    public RouteType type = RouteType.UNKNOWN;
    public RouteKind kind = RouteKind.NORMAL;
    public RouteAuthor author = new RouteAuthor(null, null, null);
    public RouteCopyright copyright = new RouteCopyright(null, null, null);

    private RouteTracks tracks = new RouteTracks();
    private FList<Waypoint> waypoints = new FList<>();
    private final RouteSettings settings = new RouteSettings();

    private String description;
    private String keyWords;
    private String url;
    private String urlName;
    private int UID = 0;
    private String UIDPassword;
    private String UIDDirectSourcePassword;
    private String UIDSources;
    private int version = 0;
    private String topoGPSversion;

    // Derived from the tracks by setMetadataTrackInfo
    private double length = 0;
    private double time = 0;
    private DBPoint startPositionWGS;
    private DBPoint finishPositionWGS;

    public Route() {
        super(false);
    }

    public Route(boolean isNew) {
        super(isNew);
    }

    /**
     * A deep copy: tracks and waypoints are copied too.
     */
    public Route(Route route) {
        super(route);
        this.type = route.type;
        this.kind = route.kind;
        this.author = route.author;
        this.copyright = route.copyright;
        this.tracks = new RouteTracks(route.tracks);
        for (Waypoint waypoint : route.waypoints) {
            this.waypoints.add(new Waypoint(waypoint));
        }
        // Of the settings, only the reverse-direction flag is carried over, into this instance's
        // own final settings object.
        this.settings.setReverseDirection(route.settings.getReverseDirection());
        this.description = route.description;
        this.keyWords = route.keyWords;
        this.url = route.url;
        this.urlName = route.urlName;
        this.UID = route.UID;
        this.UIDPassword = route.UIDPassword;
        this.UIDDirectSourcePassword = route.UIDDirectSourcePassword;
        this.UIDSources = route.UIDSources;
        this.version = route.version;
        this.topoGPSversion = route.topoGPSversion;
        this.length = route.length;
        this.time = route.time;
        // The start and finish points are shared with the source route, not recreated.
        this.startPositionWGS = route.startPositionWGS;
        this.finishPositionWGS = route.finishPositionWGS;
    }

    // Tracks and waypoints

    public RouteTracks getTracks() {
        return tracks;
    }

    public void setTracks(RouteTracks tracks) {
        // Replaces the tracks without touching length, time, start or finish; call
        // setMetadataTrackInfo afterwards to bring them in line.
        this.tracks = tracks;
    }

    public FList<Waypoint> getWaypoints() {
        // Returns the live list, so adding to it changes this route.
        return waypoints;
    }

    public void setWaypoints(FList<Waypoint> waypoints) {
        this.waypoints = waypoints;
    }

    public void addWaypoint(Waypoint waypoint) {
        waypoints.add(waypoint);
    }

    public void addWaypoints(FList<Waypoint> waypoints) {
        this.waypoints.addAll(waypoints);
    }

    public boolean containsWaypoints() {
        return !waypoints.isEmpty();
    }

    public RouteSettings getSettings() {
        return settings;
    }

    /**
     * Sets length (km), time (s: the summed spans between the first and last time stamp of each
     * track) and the start and finish positions from the tracks.
     */
    public void setMetadataTrackInfo() {
        length = tracks.computeLengthInKM();
        // Example: one track stamped from 10:00:00 to 10:30:00 and a second from 11:00:00 to
        // 11:15:00 give 1800 + 900 = 2700 s; the hour between the tracks is not counted.
        double seconds = 0;
        for (RouteTrack track : tracks.getTracks()) {
            Date first = null;
            Date last = null;
            for (RouteItem item : track.getTrackPoints()) {
                Date date = item.getTimeStamp();
                // Points without a time stamp are skipped, so a track with no stamps adds nothing
                // and one with a single stamp adds zero.
                if (date == null) continue;
                if (first == null) first = date;
                // The span runs from the first stamped point to the last stamped point in list
                // order.
                last = date;
            }
            if (first != null) {
                seconds += (last.getTime() - first.getTime()) / 1000.0;
            }
        }
        time = seconds;
        // Start and finish come from the tracks, the same source getWGSDistance falls back to.
        startPositionWGS = tracks.getStartPositionWGS();
        finishPositionWGS = tracks.getFinishPositionWGS();
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public DBPoint getStartPositionWGS() {
        return startPositionWGS;
    }

    public void setStartPositionWGS(DBPoint startPositionWGS) {
        this.startPositionWGS = startPositionWGS;
    }

    public DBPoint getFinishPositionWGS() {
        return finishPositionWGS;
    }

    public void setFinishPositionWGS(DBPoint finishPositionWGS) {
        this.finishPositionWGS = finishPositionWGS;
    }

    /**
     * Null while the route is not stored (negative LID).
     */
    public RouteIdentifier getIdentifier() {
        // RouteManager finds routes by comparing this identifier, so a route with a negative LID
        // can never be matched there.
        if (getLID() < 0) {
            return null;
        }
        return new RouteIdentifier(kind, getLID(), getUniqueID());
    }

    // Metadata

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public int getUID() {
        return UID;
    }

    public void setUID(int UID) {
        this.UID = UID;
    }

    public String getUIDPassword() {
        return UIDPassword;
    }

    public void setUIDPassword(String UIDPassword) {
        this.UIDPassword = UIDPassword;
    }

    public String getUIDDirectSourcePassword() {
        return UIDDirectSourcePassword;
    }

    public void setUIDDirectSourcePassword(String UIDDirectSourcePassword) {
        this.UIDDirectSourcePassword = UIDDirectSourcePassword;
    }

    public String getUIDSources() {
        return UIDSources;
    }

    public void setUIDSources(String UIDSources) {
        this.UIDSources = UIDSources;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getTopoGPSversion() {
        return topoGPSversion;
    }

    public void setTopoGPSversion(String topoGPSversion) {
        this.topoGPSversion = topoGPSversion;
    }

    // NewFolderItem

    /**
     * Distance in km to the start of the route, or null without a start.
     */
    @Override
    public Double getWGSDistance(DBPoint referencePointWGS) {
        // Prefers the cached start; when setMetadataTrackInfo has not run, it asks the tracks
        // directly.
        DBPoint start = startPositionWGS != null ? startPositionWGS : tracks.getStartPositionWGS();
        if (start == null || referencePointWGS == null) {
            return null;
        }
        return Distance.wgs(referencePointWGS, start);
    }

    @Override
    public MapElementType getMapElementType() {
        return MapElementType.ROUTE;
    }

    // Parcelable

    protected Route(Parcel in) {
        // Every read below must match writeToParcel field for field and in order; a Parcel carries
        // no field names, so a change on only one side shifts all later values.
        super(in);
        type = RouteType.createWithRawValue(in.readInt(), RouteType.UNKNOWN);
        // Stored by ordinal, so this read depends on RouteKind keeping the same constant order
        // between writing and reading.
        kind = RouteKind.values()[in.readInt()];
        author = new RouteAuthor(in.readString(), in.readString(), in.readString());
        String holder = in.readString();
        String license = in.readString();
        // A flag of 1 comes before the year, as writeToParcel writes it, so a missing year comes
        // back as null rather than 0.
        Integer year = in.readInt() == 1 ? in.readInt() : null;
        copyright = new RouteCopyright(holder, license, year);
        description = in.readString();
        keyWords = in.readString();
        url = in.readString();
        urlName = in.readString();
        UID = in.readInt();
        UIDPassword = in.readString();
        UIDDirectSourcePassword = in.readString();
        UIDSources = in.readString();
        version = in.readInt();
        topoGPSversion = in.readString();
        settings.setReverseDirection(in.readInt() == 1);
        length = in.readDouble();
        time = in.readDouble();
        // readPoint mirrors writePoint: a 0 flag means null; otherwise x and then y follow.
        startPositionWGS = readPoint(in);
        finishPositionWGS = readPoint(in);
        int numberOfTracks = in.readInt();
        for (int t = 0; t < numberOfTracks; t++) {
            int numberOfPoints = in.readInt();
            RouteTrack track = new RouteTrack(numberOfPoints);
            for (int p = 0; p < numberOfPoints; p++) {
                // Each point is read as lat, lon, altitude, elevation, then a long time stamp.
                RouteItem item = new RouteItem(in.readDouble(), in.readDouble());
                item.setAltitude(in.readDouble());
                item.setElevation(in.readDouble());
                long timeStamp = in.readLong();
                // Long.MIN_VALUE marks a missing time stamp, since a long cannot carry null; the
                // writer uses the same marker.
                item.setTimeStamp(timeStamp == Long.MIN_VALUE ? null : new Date(timeStamp));
                track.getTrackPoints().add(item);
            }
            tracks.addTrack(track);
        }
        // Waypoints come last, after all tracks, matching writeTypedList at the end of
        // writeToParcel.
        in.readTypedList(waypoints, Waypoint.CREATOR);
    }

    private static DBPoint readPoint(Parcel in) {
        if (in.readInt() == 0) return null;
        // x is read into a local first to make the read order of the two coordinates explicit.
        double x = in.readDouble();
        return new DBPoint(x, in.readDouble());
    }

    private static void writePoint(Parcel dest, DBPoint point) {
        if (point == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeDouble(point.x);
            dest.writeDouble(point.y);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type.getRawValue());
        dest.writeInt(kind.ordinal());
        dest.writeString(author.name);
        dest.writeString(author.emailAddress);
        dest.writeString(author.url);
        dest.writeString(copyright.holder);
        dest.writeString(copyright.license);
        dest.writeInt(copyright.year != null ? 1 : 0);
        // The year is written only when the flag is 1, so the reader knows whether another int
        // follows.
        if (copyright.year != null) dest.writeInt(copyright.year);
        dest.writeString(description);
        dest.writeString(keyWords);
        dest.writeString(url);
        dest.writeString(urlName);
        dest.writeInt(UID);
        dest.writeString(UIDPassword);
        dest.writeString(UIDDirectSourcePassword);
        dest.writeString(UIDSources);
        dest.writeInt(version);
        dest.writeString(topoGPSversion);
        dest.writeInt(settings.getReverseDirection() ? 1 : 0);
        dest.writeDouble(length);
        dest.writeDouble(time);
        writePoint(dest, startPositionWGS);
        writePoint(dest, finishPositionWGS);
        dest.writeInt(tracks.getTracks().size());
        for (RouteTrack track : tracks.getTracks()) {
            dest.writeInt(track.getTrackPoints().size());
            for (RouteItem item : track.getTrackPoints()) {
                DBPoint p = item.getPositionWGS();
                // getPositionWGS returns lat as x and lon as y, the order the reading constructor
                // RouteItem(lat, lon) expects.
                dest.writeDouble(p.x);
                dest.writeDouble(p.y);
                dest.writeDouble(item.getAltitude());
                dest.writeDouble(item.getElevation());
                dest.writeLong(item.getTimeStamp() == null ? Long.MIN_VALUE : item.getTimeStamp().getTime());
            }
        }
        dest.writeTypedList(waypoints);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    @Override
    public String toString() {
        return "Route: " + getTitle() + " LID: " + getLID();
    }
}
