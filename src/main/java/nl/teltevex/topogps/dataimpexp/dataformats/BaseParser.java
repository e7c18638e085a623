package nl.teltevex.topogps.dataimpexp.dataformats;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import nl.teltevex.topogps.dataimpexp.importing.SuggestedImportProperties;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * Base of the file parsers. A subclass reads a file in parse and hands what it finds to the
 * protected did... and process... methods, which pass it on to the listeners.
 */
public abstract class BaseParser {

    /** Folder against which image file names in the parsed file are resolved. */
    protected File baseImageFilePath = null;
    /** The file being parsed. */
    protected File sourceFilePath = null;
    protected SuggestedImportProperties suggestedImportProperties = null;

    private ParserListener listener = null;
    private ParserArchiveManagerListener archiveManagerListener = null;
    private ParserFolderManagerListener folderManagerListener = null;
    private boolean foundData = false;

    public abstract void parse(File file) throws Exception;

    /** True when the last parse handed on at least one route, waypoint, style or linked file. */
    public boolean didFoundData() {
        return foundData;
    }

    /** Called by subclasses at the start of each parse. */
    protected void resetFoundData() {
        foundData = false;
    }

    public void setListener(ParserListener listener) {
        this.listener = listener;
    }

    public void setSuggestedImportProperties(SuggestedImportProperties suggestedImportProperties) {
        this.suggestedImportProperties = suggestedImportProperties;
    }

    public void setBaseImageFilePath(File baseImageFilePath) {
        this.baseImageFilePath = baseImageFilePath;
    }

    public void setSourceFilePath(File sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    public void setArchiveManagerListener(ParserArchiveManagerListener archiveManagerListener) {
        this.archiveManagerListener = archiveManagerListener;
    }

    public void setFolderManagerListener(ParserFolderManagerListener folderManagerListener) {
        this.folderManagerListener = folderManagerListener;
    }

    protected void didReadRoute(Route route) {
        if (route == null) return;
        foundData = true;
        if (listener != null) listener.parserDidReadRoute(route);
    }

    protected void didReadWaypoints(FList<Waypoint> waypoints, String title) {
        if (waypoints == null || waypoints.isEmpty()) return;
        foundData = true;
        if (listener != null) listener.parserDidReadWaypoints(waypoints, title);
    }

    /**
     * @return for each style id of the file the unique id waypoints must use; empty without
     * listener or styles
     */
    protected FMap<String, String> didReadWaypointStyles(FList<WaypointStyle> waypointStyles) {
        if (waypointStyles == null || waypointStyles.isEmpty() || listener == null) {
            return new FMap<>();
        }
        foundData = true;
        FMap<String, String> styleIDs = listener.parserDidReadWaypointStyles(waypointStyles);
        return styleIDs != null ? styleIDs : new FMap<>();
    }

    protected void processPushFolder(String name, String description) {
        if (folderManagerListener != null) folderManagerListener.parserDidPushFolder(name, description);
    }

    protected void processPopFolder() {
        if (folderManagerListener != null) folderManagerListener.parserDidPopFolder();
    }

    /**
     * @param path                 the path of the linked file, as written in the parsed file
     * @param relativeToSourceFile whether path is relative to the folder of the parsed file inside
     *                             the archive (the archive is extracted into baseImageFilePath)
     * @param contents             the name given with the link
     */
    protected void processOtherFileFromArchive(String path, boolean relativeToSourceFile, String contents) {
        // Links to web addresses are not files in the archive.
        if (path == null || path.isEmpty() || path.contains("://") || archiveManagerListener == null) return;
        if (relativeToSourceFile && sourceFilePath != null && baseImageFilePath != null) {
            String base = baseImageFilePath.getAbsolutePath() + "/";
            String source = sourceFilePath.getAbsolutePath();
            // Only a source file inside the extraction folder has an archive path; for example
            // "b.kml" linked from "routes/a.kml" is "routes/b.kml", "../c.kml" is "c.kml".
            if (source.startsWith(base)) {
                String folder = source.substring(base.length(), source.lastIndexOf('/') + 1);
                FList<String> components = new FList<>();
                for (String component : (folder + path).split("/")) {
                    if (component.equals("..")) {
                        if (!components.isEmpty()) components.remove(components.size() - 1);
                    } else if (!component.isEmpty() && !component.equals(".")) {
                        components.add(component);
                    }
                }
                path = TextUtils.join("/", components);
            }
        }
        foundData = true;
        archiveManagerListener.parserDidFoundLinkToOtherFilesInArchive(path, contents);
    }

    /** The title suggested by the importer, or null. */
    protected String getSuggestedTitle() {
        return suggestedImportProperties != null ? suggestedImportProperties.title : null;
    }

    /**
     * @param relativePath for example "images/a.jpg"
     * @return the existing file at relativePath in folder, or null when there is none or the
     * path leads out of the folder (for example "../a.jpg")
     */
    public static File fileInFolder(File folder, String relativePath) {
        if (folder == null || relativePath == null || relativePath.isEmpty()) return null;
        try {
            String base = folder.getCanonicalPath() + File.separator;
            File file = new File(folder, relativePath).getCanonicalFile();
            return file.getPath().startsWith(base) && file.isFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }
}
