/*
 * Holds the names of the files and directories where the user's data lives; UserData reads them
 * when it builds its caches. The fields are final and are set once in the constructor. The
 * constructor without arguments supplies the default names, while the full constructor accepts any
 * others. The directory names are relative paths, which UserData resolves under the app's files
 * directory.
 */
package nl.teltevex.topogps.userdata;

/**
 * The names of the user's databases (in the app's database directory) and photo directories
 * (under the app's files directory).
 */
public class UserDataFilenames {
    public final String routesDatabase;
    public final String waypointsDatabase;
    public final String routeWaypointsDatabase;
    public final String waypointStylesDatabase;
    public final String waypointImagesDatabase;
    public final String routeWaypointImagesDatabase;
    public final String waypointImagesDirectory;
    public final String routeWaypointImagesDirectory;
    public final String temporaryImagesDirectory;

    public UserDataFilenames() {
        // The arguments go by position in the order of the full constructor; the three image
        // directories sit under a shared images directory.
        this("routes.db", "waypoints.db", "routewaypoints.db", "waypointstyles.db",
                "waypointimages.db", "routewaypointimages.db",
                "images/waypoints", "images/routewaypoints", "images/temp");
    }

    /**
     * All nine parameters are Strings, so passing two of them in swapped order still compiles;
     * each value then silently goes to the wrong database or directory.
     */
    public UserDataFilenames(String routesDatabase, String waypointsDatabase, String routeWaypointsDatabase,
                             String waypointStylesDatabase, String waypointImagesDatabase,
                             String routeWaypointImagesDatabase, String waypointImagesDirectory,
                             String routeWaypointImagesDirectory, String temporaryImagesDirectory) {
        this.routesDatabase = routesDatabase;
        this.waypointsDatabase = waypointsDatabase;
        this.routeWaypointsDatabase = routeWaypointsDatabase;
        this.waypointStylesDatabase = waypointStylesDatabase;
        this.waypointImagesDatabase = waypointImagesDatabase;
        this.routeWaypointImagesDatabase = routeWaypointImagesDatabase;
        this.waypointImagesDirectory = waypointImagesDirectory;
        this.routeWaypointImagesDirectory = routeWaypointImagesDirectory;
        this.temporaryImagesDirectory = temporaryImagesDirectory;
    }
}
