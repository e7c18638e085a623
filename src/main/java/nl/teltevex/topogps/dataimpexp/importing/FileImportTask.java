package nl.teltevex.topogps.dataimpexp.importing;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.database.image.ImagesCache;
import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.database.newfolder.NewFolderItem;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.database.newfolder.WaypointStylesCache;
import nl.teltevex.topogps.dataimpexp.dataformats.ParserListener;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.tools.functional.Mapper;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.style.StandardWaypointStyles;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * Imports a file into the user's data. Routes, waypoints and styles are stored as the parsers
 * hand them over, in folders that follow the folder tree of the file (or of the archive). A group
 * of waypoints with a title read at the top level gets a folder of that title. Photos are copied
 * into the image databases. Each import creates its folders anew.
 */
public class FileImportTask extends BaseFileImportTask implements ParserListener {

    public interface ProgressListener {
        /** @param progress 0 to 1 */
        void importProgressDidChange(double progress);
    }

    private final UserData userData;
    private ProgressListener progressListener = null;
    private FileImportListener listener = null;

    /** Folder paths ("a/b/") created during this import, to their unique id (LID for styles). */
    private final FMap<String, String> routeFolders = new FMap<>();
    private final FMap<String, String> waypointFolders = new FMap<>();
    private final FMap<String, String> styleFolders = new FMap<>();

    public FileImportTask(Context context, UserData userData, File temporaryDirectory) throws IOException {
        super(temporaryDirectory);
        this.userData = userData;
        setParserListener(this);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setListener(FileImportListener listener) {
        this.listener = listener;
    }

    // region ParserListener

    @Override
    public void parserDidReadRoute(Route route) {
        try (RouteCache routeCache = userData.createRouteCache();
             ImagesCache imagesCache = userData.createRouteWaypointImagesCache()) {
            route.setUniqueParentID(folderUniqueID(routeCache.getMetadataCache(), routeFolders, folderPath(), name -> {
                Route folder = new Route(true);
                folder.setTitle(name);
                return folder;
            }));
            routeCache.save(route);
            for (Waypoint waypoint : route.getWaypoints()) {
                saveImages(waypoint, imagesCache);
            }
            didImport(new MapItem(route.getLID(), MapElementType.ROUTE));
        } catch (Exception e) {
            TL.v(this, "Could not save route: " + e);
        }
    }

    @Override
    public void parserDidReadWaypoints(FList<Waypoint> waypoints, String title) {
        FList<String> path = folderPath();
        // Top-level groups get their own folder; inside the file's folders they stay in place.
        if (path.isEmpty() && title != null && !title.isEmpty()) {
            path.add(title);
            // A new folder for each group, even with the title of an earlier one.
            waypointFolders.remove(title + "/");
        }
        FList<MapItem> mapItems = new FList<>();
        try (WaypointCache waypointCache = userData.createWaypointCache()) {
            String folderID = folderUniqueID(waypointCache, waypointFolders, path, name -> {
                Waypoint folder = new Waypoint(true);
                folder.setTitle(name);
                return folder;
            });
            for (Waypoint waypoint : waypoints) {
                waypoint.setUniqueParentID(folderID);
                waypointCache.saveItem(waypoint);
                saveImages(waypoint, waypointCache.getImagesCache());
                mapItems.add(new MapItem(waypoint.getLID(), waypoint.getMapElementType()));
            }
        } catch (Exception e) {
            TL.v(this, "Could not save waypoints: " + e);
        }
        didImport(mapItems.toArray(new MapItem[0]));
    }

    /**
     * Stores the styles the user does not have yet (by unique id; the standard styles are always
     * there). Each keeps its id, so the map is the identity for every style given.
     */
    @Override
    public FMap<String, String> parserDidReadWaypointStyles(FList<WaypointStyle> waypointStyles) {
        FMap<String, String> styleIDs = new FMap<>();
        FList<String> standardIDs = new StandardWaypointStyles().getAllStyles().map(WaypointStyle::getUniqueID);
        try (WaypointStylesCache stylesCache = userData.createWaypointStylesCache()) {
            for (WaypointStyle style : waypointStyles) {
                if (style.uniqueID == null) continue;
                if (!standardIDs.contains(style.uniqueID) && stylesCache.fetchItemWithUniqueID(style.uniqueID) == null) {
                    style.parentLID = styleFolderLID(stylesCache);
                    stylesCache.saveItem(style);
                }
                styleIDs.put(style.uniqueID, style.uniqueID);
            }
        } catch (Exception e) {
            TL.v(this, "Could not save waypoint styles: " + e);
        }
        return styleIDs;
    }

    // endregion

    @Override
    protected void didFinishImporting(FList<FileImportError> importErrors) {
        routeFolders.clear();
        waypointFolders.clear();
        styleFolders.clear();
        if (progressListener != null) progressListener.importProgressDidChange(1.0);
        if (listener != null) listener.didFinishImporting(new FList<>(importErrors));
    }

    private void didImport(MapItem... mapItems) {
        if (mapItems.length == 0) return;
        if (progressListener != null) {
            double progress = (getCurrentFileNumber() + 1.0) / Math.max(1, getTotalNumberOfFiles());
            progressListener.importProgressDidChange(Math.min(1.0, progress));
        }
        if (listener != null) listener.didImportMapItems(new FList<>(mapItems));
    }

    /** The names of the folder tree the parser is in; empty at the top. */
    private FList<String> folderPath() {
        FList<String> path = new FList<>();
        String folderPath = getCurrentFolderPath();
        if (folderPath == null) return path;
        for (String name : folderPath.split("/")) {
            if (!name.isEmpty()) path.add(name);
        }
        return path;
    }

    /**
     * @return the unique id of the folder at path, creating the folders that this import has not
     * created yet; null for the top level
     */
    private <T extends FolderItem & NewFolderItem> String folderUniqueID(FolderDatabase<T> database, FMap<String, String> createdFolders,
                                                                         FList<String> path, Mapper<String, T> folderMaker) throws Exception {
        String parentID = null;
        StringBuilder key = new StringBuilder();
        for (String name : path) {
            key.append(name).append('/');
            String folderID = createdFolders.get(key.toString());
            if (folderID == null) {
                T folder = folderMaker.map(name);
                folder.setFolder(true);
                folder.setUniqueParentID(parentID);
                database.saveItem(folder);
                folderID = folder.getUniqueID();
                createdFolders.put(key.toString(), folderID);
            }
            parentID = folderID;
        }
        return parentID;
    }

    private int styleFolderLID(WaypointStylesCache stylesCache) throws Exception {
        int parentLID = FolderDatabase.ROOT_FOLDER_LID;
        StringBuilder key = new StringBuilder();
        for (String name : folderPath()) {
            key.append(name).append('/');
            String folderLID = styleFolders.get(key.toString());
            if (folderLID == null) {
                WaypointStyle folder = new WaypointStyle(null, name, null);
                folder.isFolder = true;
                folder.parentLID = parentLID;
                stylesCache.saveItem(folder);
                folderLID = String.valueOf(folder.LID);
                styleFolders.put(key.toString(), folderLID);
            }
            parentLID = Integer.parseInt(folderLID);
        }
        return parentLID;
    }

    /** Copies the waypoint's photos (read from their paths) into the image database. */
    private void saveImages(Waypoint waypoint, ImagesCache imagesCache) {
        for (ImageItem image : waypoint.getImageItems()) {
            if (image.getPath() == null) continue;
            image.setUniqueID(null);
            image.setUniqueParentID(waypoint.getUniqueID());
            if (!imagesCache.saveItem(image, new File(image.getPath()))) {
                TL.v(this, "Could not save image " + image.getPath());
            }
        }
    }
}
