package nl.teltevex.topogps.waypoint.style;

import java.io.Serializable;

/**
 * How the waypoint style list opens: in which folder (null = the top) and which style is marked.
 */
public class WaypointStyleListActivityParameters implements Serializable {
    public boolean selectInitialStyleID = false;
    public String initiallySelectedStyleID = null;
    public Integer initialFolderLID = null;
}
