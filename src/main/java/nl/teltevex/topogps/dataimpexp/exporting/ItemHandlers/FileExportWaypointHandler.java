/*
 * Turns a mixed list of waypoints, waypoint folders and map elements into GPX, CSV or KML output
 * written through the shared data writer. export first flattens the input into a task list. In it
 * each folder becomes a push task, its contents and a pop task, and folder members are reloaded
 * from the waypoint or route-waypoint database. Waypoints without a valid WGS position are
 * dropped, and each kept one reports 0.02 of work. The task list is then replayed in the chosen
 * format: GPX and CSV start a new file at every folder boundary, while KML writes one file whose
 * nested folders mirror the tasks. Images go into the compressed output or onto the handler's list
 * of separately exported paths, and the exported waypoints and a suggested archive title stay
 * readable afterwards.
 */
package nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.dataimpexp.dataformats.csv.CSVExporter;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXExportParameters;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXExporter;
import nl.teltevex.topogps.dataimpexp.dataformats.kml.KMLExporter;
import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportError;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportImageParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportWaypointDataFormat;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportWaypointFileOrganization;
import nl.teltevex.topogps.dataimpexp.exporting.FolderItemTask;
import nl.teltevex.topogps.dataimpexp.exporting.FolderItemTaskList;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElement;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.IndexedWaypoint;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolverData;

public class FileExportWaypointHandler extends FileExportItemHandler {

    /**
     * Work units per non-folder waypoint. The same value is reported through didPerformWork while
     * collecting and returned by estimateWorkLoad, so a folder holding 50 waypoints is estimated
     * at 50 × 0.02 = 1.0.
     */
    private final double            defaultWaypointLoad          = 0.02;
    private final String            localized_name_waypoint      = "waypoint";
    /**
     * Fallback texts: "waypoints" stands in for a missing file name and prefixes generated titles,
     * "folder" names an untitled folder.
     */
    private final String            localized_name_waypoints     = "waypoints";
    private final String            localized_name_folder        = "folder";

    /**
     * Replaced with the collected waypoints on each export call, even when none were found; empty
     * before the first call.
     */
    private FList<Waypoint>         exportedWaypoints            = new FList<>();

    /**
     * Fixed to one file per folder level, so exportGPX and exportCSV always take their per-folder
     * branch and split output at push and pop tasks.
     */
    private final FileExportWaypointFileOrganization fileOrganization = FileExportWaypointFileOrganization.SEPARATE_FILE_FOR_EACH_FOLDER;
    /**
     * Ordered item, push-folder and pop-folder tasks, built by the collect methods and replayed by
     * every format writer.
     */
    private final FolderItemTaskList<Waypoint>       taskList         = new FolderItemTaskList<>();
    private final ProjectionID                       preferredSRSID;
    private final FileExportWaypointDataFormat       dataFormat;
    private final WaypointStyleResolverData          waypointStyleResolverData;
    private final UserData                           userData;

    public FileExportWaypointHandler(FileExportDataWriter dataWriter, FileExportWaypointDataFormat dataFormat,
                                     ProjectionID preferredSRSID, FileExportImageParameters imageParameters,
                                     WaypointStyleResolverData waypointStyleResolverData, UserData userData) {
        super(dataWriter, imageParameters);
        this.preferredSRSID = preferredSRSID;
        this.dataFormat = dataFormat;
        this.userData = userData;
        this.waypointStyleResolverData = waypointStyleResolverData;
    }

    /**
     * Collecting and writing both happen before the empty check. Each format writer therefore
     * skips empty lists itself, and an empty selection produces no data file.
     */
    @Override
    public void export(final FList<Object> items) throws FileExportException {
        collectTasks(items);
        process(taskList);
        exportedWaypoints = taskList.getAllItems();
        if (exportedWaypoints.size()==0) {
            // No waypoints to be exported.
            return;
        }
        if (imageParameters.includeImagesSeparately) {
            exportImagesSeparately(exportedWaypoints);
        }
        // The archive is named after the single top-level folder; when the task list reports none
        // (null), a generated title is used instead, e.g. the title of the only waypoint.
        suggestedArchiveTitle = taskList.getNameOfUniqueMainFolder();
        if (suggestedArchiveTitle==null) {
            suggestedArchiveTitle = suggestedTitle(exportedWaypoints);
        }
    }

    private void collectTasks(final FList<Object> items) throws FileExportException {
        for (Object item : items) {
            collectTask(item);
        }
    }

    /**
     * Waypoint objects are used directly; MapElements are first loaded from the database and
     * skipped if nothing is found. Any other object type is ignored without error.
     */
    private void collectTask(final Object item) throws FileExportException {
        if (item instanceof Waypoint) {
            collectTaskWithWaypoint((Waypoint)item);
        } else if (item instanceof MapElement) {
            Waypoint waypoint = loadWaypoint((MapElement) item);
            if (waypoint!=null) {
                collectTaskWithWaypoint(waypoint);
            }
        }
    }

    /**
     * Folders expand into push, contents and pop tasks. Other waypoints become a single item task
     * only with a valid WGS position, so an invalid one adds neither a task nor progress.
     */
    private void collectTaskWithWaypoint(final Waypoint waypoint) throws FileExportException {
        if (waypoint.isFolder()) {
            collectFolderTaskWithWaypoint(waypoint);
        } else {
            if (!WGSPoint.isValid(waypoint.getPositionWGS())) {
                // Only export VALID waypoints
                return;
            }
            taskList.addTask(FolderItemTask.item(waypoint));
            didPerformWork(defaultWaypointLoad);
        }
    }

    /**
     * With a null format nothing is written, yet export still records the collected waypoints,
     * image paths and archive title.
     */
    private void process(FolderItemTaskList<Waypoint> taskList) throws FileExportException {
        if (dataFormat==null) {
            return;
        }
        switch (dataFormat) {
            case GPX:
                exportGPX(taskList);
                break;
            case CSV:
                exportCSV(taskList);
                break;
            case KML:
                exportKML(taskList);
                break;
        }
    }

    /**
     * Chooses the database by map element type. Any other type gives null, so loadWaypoint returns
     * null and the element is skipped.
     */
    private WaypointCache getCache(final MapElementType mapElementType) {
        if (mapElementType==MapElementType.NORMAL_WAYPOINT) {
            return userData.createWaypointCache();
        } else if (mapElementType==MapElementType.ROUTE_WAYPOINT) {
            return userData.createRouteWaypointCache();
        } else {
            return null;
        }
    }

    /**
     * Opens a fresh cache for each element and closes it after the single lookup by local ID; a
     * null result means the element is not exported.
     */
    private Waypoint loadWaypoint(final MapElement mapElement) {
        WaypointCache cache = getCache(mapElement.getMapElementType());
        if (cache==null) return null;
        Waypoint wp = cache.loadItemWithLIDAndCatchExceptions(mapElement.getLID());
        cache.close();
        return wp;
    }

    /*---------------------------------------------------------------------------------------------
                                                    GPX
    ---------------------------------------------------------------------------------------------*/

    private void exportGPX(final FolderItemTaskList<Waypoint> taskList) throws FileExportException {
        // The single-file case takes all items at once; the per-folder case below walks the tasks
        // in order.
        switch (fileOrganization) {
            case COMBINE_TO_SINGLE_FILE:
                FList<Waypoint> allWaypoints = taskList.getAllItems();
                String fileName = StringTools.nonNull(taskList.getNameOfUniqueMainFolder(), suggestedTitle(allWaypoints));
                exportGPX(allWaypoints, fileName);
                break;
            case SEPARATE_FILE_FOR_EACH_FOLDER:
                // Split the waypoints into separate GPX files based on the "folder push" statements in the task list
                FList<Waypoint> bufferedWaypoints = new FList<>();
                // Waypoints are buffered until the next folder boundary. For tasks [item a, push
                // F, item b, item c, pop, item d]: push writes [a] under the outer name and enters
                // F, pop writes [b, c] under F and leaves it, and the flush after the loop writes
                // [d]. So a and d end up in different files.
                for (FolderItemTask<Waypoint> task : taskList.getTasks()) {
                    switch (task.getType()) {
                        case ADD_ITEM:
                            bufferedWaypoints.addIfNotNull(task.getItem());
                            break;
                        case PUSH_FOLDER:
                            // The buffer is named before pushFolder runs, i.e. with the name in
                            // effect outside the new folder; an empty buffer writes nothing
                            // because exportGPX returns early.
                            fileName = StringTools.nonNull(getCurrentFolderName(), suggestedTitle(bufferedWaypoints));
                            exportGPX(bufferedWaypoints, fileName);
                            bufferedWaypoints.clear();
                            pushFolder(StringTools.nonNull(task.getFolderName(), localized_name_folder));
                            break;
                        case POP_FOLDER:
                            fileName = StringTools.nonNull(getCurrentFolderName(), suggestedTitle(bufferedWaypoints));
                            exportGPX(bufferedWaypoints, fileName);
                            bufferedWaypoints.clear();
                            popFolder();
                            break;
                    }
                }
                // Writes the waypoints after the last folder boundary, or all of them when the
                // tasks contain no folders at all.
                fileName = StringTools.nonNull(getCurrentFolderName(), suggestedTitle(bufferedWaypoints));
                exportGPX(bufferedWaypoints, fileName);
                bufferedWaypoints.clear();
                break;
        }
    }

    /**
     * Writes one GPX file for a non-empty list. The file on disk is named gpxFileName, which falls
     * back to "waypoints" when fileName is null.
     */
    private void exportGPX(FList<Waypoint> waypoints, String fileName) throws FileExportException {
        if (waypoints.size()==0) {
            return;
        }
        String gpxFileName = StringTools.nonNull(fileName, localized_name_waypoints);
        GPXExporter gpxExporter = null;
        try {
            GPXExportParameters parameters = new GPXExportParameters();
            gpxExporter = new GPXExporter<>(parameters);
            gpxExporter.setListener(dataWriter);
            // Add images to the compressed file (if so required)
            FMap<File,String> imageFileNameMapping;
            // Images go into the compressed output before the GPX file is created. The returned
            // file-to-name mapping lets the exporter reference each image by its name inside the
            // archive.
            if (imageParameters.includeImagesInCompressedFile && dataWriter.writesToCompressedFile()) {
                FList<File> waypointImages = imageFilePaths(waypoints);
                imageFileNameMapping = dataWriter.export(waypointImages, gpxFileName, null, false);
            } else {
                // No image mapping for the GPX exporter
                imageFileNameMapping = new FMap<>();
            }
            // Create GPX file with waypoint data and (if so required) photos
            dataWriter.createFile(gpxFileName,"gpx");
            gpxExporter.exportWaypoints(waypoints, fileName, waypointStyleResolverData, imageFileNameMapping);
        } finally {
            // destroy runs even when creating or writing the file throws; the null check covers a
            // failure before the exporter was constructed.
            if (gpxExporter!=null) gpxExporter.destroy();
        }
    }

    /*---------------------------------------------------------------------------------------------
                                                    KML
    ---------------------------------------------------------------------------------------------*/

    private void exportKML(final FolderItemTaskList<Waypoint> taskList) throws FileExportException {
        // KML ignores fileOrganization: all waypoints share one file, and folder tasks become
        // nested KML folders instead of separate files.
        FList<Waypoint> allWaypoints = taskList.getAllItems();
        if (allWaypoints.size()==0) return;

        String fileName = taskList.getNameOfUniqueMainFolder();
        if (fileName==null) {
            fileName = suggestedTitle(allWaypoints);
        }


        KMLExporter kmlExporter = new KMLExporter<>();
        // Indexes start at 1 and label each waypoint's archived images, e.g. the images of the
        // third waypoint are exported with the label "3".
        FList<IndexedWaypoint> indexedWaypoints = getIndexedWaypoints(allWaypoints);

        // Add images to the archive (if so required)
        if (imageParameters.includeImagesInCompressedFile  && dataWriter.writesToCompressedFile()) {
            for (IndexedWaypoint indexedWaypoint : indexedWaypoints) {
                FList<File> waypointImages = imageFilePaths(indexedWaypoint.waypoint);
                // Each waypoint's mapping is merged into the exporter, so the placemarks written
                // later can point to their images by relative path.
                FMap<File,String> imageFileNameMapping = dataWriter.export(waypointImages, fileName, String.valueOf(indexedWaypoint.index), true);
                kmlExporter.joinRelativeImagePaths(imageFileNameMapping);
            }
        }

        // Create KML file with waypoint data and (if so required) photo insertion tags
        String KMLfileName = fileName;
        // For other compression methods the KML file keeps the folder name or the generated title.
        if (dataWriter.getCompressionMethod() == FileExportCompressionMethod.ZIP) {
            // For ZIP archives, the KML file is named "doc.kml"
            KMLfileName = "doc";
        }
        dataWriter.createFile(KMLfileName,"kml");
        kmlExporter.setDataWriter(dataWriter);
        // begin
        kmlExporter.getBuilder().appendHeader();
        // Styles for all waypoints are written once, right after the header. The returned ID map
        // is then used to link each placemark to its style.
        FMap styleIDs = kmlExporter.appendWaypointStyles(allWaypoints, waypointStyleResolverData);
        for (FolderItemTask<Waypoint> task : taskList.getTasks()) {
            switch (task.getType()) {
                case ADD_ITEM:
                    Waypoint waypoint = task.getItem();
                    if (waypoint!=null) {
                        kmlExporter.append(waypoint, kmlExporter.getStyleURL(waypoint, styleIDs));
                    }
                    break;
                case PUSH_FOLDER:
                    String folderName = task.getFolderName();
                    // An untitled folder becomes a KML folder with an empty name, whereas the GPX
                    // and CSV paths use "folder".
                    if (folderName==null) folderName = "";
                    kmlExporter.getBuilder().pushFolder(folderName);
                    break;
                case POP_FOLDER:
                    kmlExporter.getBuilder().popFolder();
                    break;
            }
        }
        // end
        kmlExporter.getBuilder().appendFooter();
    }


    /*---------------------------------------------------------------------------------------------
                                            GeoJSON
    ---------------------------------------------------------------------------------------------*/

    private void exportGeoJSON(final FolderItemTaskList<Waypoint> taskList) throws FileExportException {
        // GeoJSON is currently not supported
    }

    /*---------------------------------------------------------------------------------------------
                                                    CSV
    ---------------------------------------------------------------------------------------------*/

    private void exportCSV(final FolderItemTaskList<Waypoint> taskList) throws FileExportException {
        // Same structure as exportGPX: one CSV file per run of waypoints between folder
        // boundaries, named after the folder in effect or a generated title.
        switch (fileOrganization) {
            case COMBINE_TO_SINGLE_FILE:
                FList<Waypoint> allWaypoints = taskList.getAllItems();
                String fileName = StringTools.nonNull(taskList.getNameOfUniqueMainFolder(), suggestedTitle(allWaypoints));
                exportCSV(allWaypoints, fileName);
                break;
            case SEPARATE_FILE_FOR_EACH_FOLDER:
                // Split the waypoints into separate CSV files based on the "folder push" statements in the task list
                FList<Waypoint> bufferedWaypoints = new FList<>();
                for (FolderItemTask<Waypoint> task : taskList.getTasks()) {
                    switch (task.getType()) {
                        case ADD_ITEM:
                            bufferedWaypoints.addIfNotNull(task.getItem());
                            break;
                        case PUSH_FOLDER:
                            fileName = StringTools.nonNull(getCurrentFolderName(), suggestedTitle(bufferedWaypoints));
                            exportCSV(bufferedWaypoints, fileName);
                            bufferedWaypoints.clear();
                            pushFolder(StringTools.nonNull(task.getFolderName(), localized_name_folder));
                            break;
                        case POP_FOLDER:
                            fileName = StringTools.nonNull(getCurrentFolderName(), suggestedTitle(bufferedWaypoints));
                            exportCSV(bufferedWaypoints, fileName);
                            bufferedWaypoints.clear();
                            popFolder();
                            break;
                    }
                }
                // Flushes the waypoints that follow the last push or pop task.
                fileName = StringTools.nonNull(getCurrentFolderName(), suggestedTitle(bufferedWaypoints));
                exportCSV(bufferedWaypoints, fileName);
                break;
        }
    }

    /**
     * Writes one CSV file for a non-empty list. Waypoints are numbered from 1, and each waypoint's
     * number is passed as the label when its images are exported.
     */
    private void exportCSV(FList<Waypoint> waypoints, String fileName) throws FileExportException {
        if (waypoints.size()==0) {
            return;
        }
        fileName = StringTools.nonNull(fileName, localized_name_waypoints);
        FList<IndexedWaypoint> indexedWaypoints = getIndexedWaypoints(waypoints);
        CSVExporter csvExporter = new CSVExporter<>();
        csvExporter.parameters.preferredProjectionID = preferredSRSID;
        // Set from the same condition that decides below whether images are written into the
        // compressed output.
        csvExporter.parameters.imagesInArchive = imageParameters.includeImagesInCompressedFile && dataWriter.writesToCompressedFile();
        // Export images for inclusion into the compressed output file
        if (imageParameters.includeImagesInCompressedFile && dataWriter.writesToCompressedFile()) {
            for (IndexedWaypoint indexedWaypoint : indexedWaypoints) {
                FList<File> waypointImages = imageFilePaths(indexedWaypoint.waypoint);
                dataWriter.export(waypointImages, fileName, String.valueOf(indexedWaypoint.index), false);
            }
        }
        // Create CSV file with waypoint data
        dataWriter.createFile(fileName,"csv");
        // Each piece of exporter output is passed to the writer's addToXML, which must come after
        // createFile so the output lands in the new CSV file.
        csvExporter.setListener(dataWriter::addToXML);
        csvExporter.export(indexedWaypoints);
    }

    /*---------------------------------------------------------------------------------------------
                                                 Images
    ---------------------------------------------------------------------------------------------*/


    private void exportImagesSeparately(FList<Waypoint> waypoints) {
        // Collect the image paths that are exported next to the data files
        FList<File> waypointImages = imageFilePaths(waypoints);
        // No file is copied here; the image paths of all exported waypoints are only added to the
        // inherited exportedImagePaths list.
        exportedImagePaths.addAll(waypointImages);
    }


    /*---------------------------------------------------------------------------------------------
                                           Work estimation
    ---------------------------------------------------------------------------------------------*/

    @Override
    public double estimateWorkLoad(Object item) {
        // Predicts what collection will report: 0.02 per non-folder waypoint, descendant count ×
        // 0.02 for a folder, and 0 for anything not a waypoint or not found. A MapElement is
        // loaded from the database just to decide this.
        if (item instanceof Waypoint) {
            Waypoint waypoint = (Waypoint) item;
            if (waypoint.isFolder()) {
                return estimateWorkloadFolder(waypoint.getLID(), waypoint.waypointType);
            } else {
                return defaultWaypointLoad;
            }
        } else if (item instanceof MapElement) {
            Waypoint waypoint = loadWaypoint((MapElement) item);
            if (waypoint==null) {
                return 0.0;
            } else if (waypoint.isFolder()) {
                return estimateWorkloadFolder(waypoint.getLID(), waypoint.waypointType);
            } else {
                return defaultWaypointLoad;
            }
        } else {
            return 0.0;
        }
    }

    /**
     * Counts the non-folder descendants in the folder's database, e.g. 12 descendants give 12 ×
     * 0.02 = 0.24. A missing cache or any read failure yields 0 rather than stopping the export,
     * and try-with-resources closes the cache.
     */
    private double estimateWorkloadFolder(int folderLID, WaypointType waypointType) {
        try (WaypointCache cache = createCache(waypointType)) {
            if (cache!=null) {
                return cache.getMetadataCache().getDescendantNonFolderLIDs(folderLID).size() * defaultWaypointLoad;
            } else {
                return 0.0;
            }
        } catch (Exception exception) {
            return 0.0;
        }
    }

    /**
     * Same choice as getCache but keyed by WaypointType; any other type returns null, which
     * estimateWorkloadFolder treats as no work.
     */
    private WaypointCache createCache(WaypointType waypointType) {
        switch (waypointType) {
            case NORMAL:
                return userData.createWaypointCache();
            case ROUTE:
                return userData.createRouteWaypointCache();
            default:
                return null;
        }
    }


    /*---------------------------------------------------------------------------------------------
                                                Tasks
    ---------------------------------------------------------------------------------------------*/

    private void collectFolderTaskWithWaypoint(final Waypoint folder) throws FileExportException {
        // The push task comes before, and the pop task after, everything collected for the folder,
        // nested folders included. For example, folder A holding waypoint w and subfolder B with v
        // gives push A, w, push B, v, pop, pop.
        if (!folder.isFolder()) {
            return;
        }
        // Add tasks for elements in the folder to the task list, with folder_push as first task and folder_pop as last task
        final String folderName = StringTools.nonNull(folder.getTitle(), localized_name_folder);
        taskList.addTask(FolderItemTask.pushFolder(folderName));
        collectFolderContentTasksWithFolderLID(folder.getLID(), folder.waypointType);
        taskList.addTask(FolderItemTask.popFolder());
    }

    /**
     * Route folders are read from the route-waypoint database, all other types from the normal
     * one. The cache is closed once the listing is fetched; each waypoint is then reloaded by
     * local ID through collectTask, which applies the position check, and subfolders follow after
     * all direct waypoints.
     */
    private void collectFolderContentTasksWithFolderLID(int folderLID, WaypointType waypointType) throws FileExportException {
        try {
            WaypointCache cache = waypointType == WaypointType.ROUTE ? userData.createRouteWaypointCache() : userData.createWaypointCache();
            // Fetch the contents of the folder
            FList<Waypoint> folderContents;
            try {
                folderContents = cache.getMetadataCache().fetchContentsOfFolderWithLID(folderLID);
            } finally {
                cache.close();
            }
            FList<Waypoint> waypointsInFolder = folderContents.filter(element -> !element.isFolder());
            FList<Waypoint> subFolders = folderContents.filter(FolderItem::isFolder);
            for (Waypoint waypoint : waypointsInFolder) {
                MapItem waypointMapItem = new MapItem( waypoint.getLID(), waypoint.waypointType.getMapElementType() );
                collectTask(waypointMapItem);
            }
            // Collect tasks for subfolders by recursion
            for (Waypoint subfolder : subFolders) {
                collectFolderTaskWithWaypoint(subfolder);
            }
        } catch (Exception exception) {
            throw new FileExportException(FileExportError.DATABASE_READ_ERROR);
        }
    }

    /*---------------------------------------------------------------------------------------------
                                                Util
    ---------------------------------------------------------------------------------------------*/

    private String suggestedTitle(final FList<Waypoint> waypoints) {
        // No waypoints give an empty title and one gives that waypoint's title. More give
        // "waypoints", today's local date as yyyy-MM-dd and the count, e.g. "waypoints_<date>_3"
        // for three waypoints.
        if (waypoints.size()==0) {
            return "";
        } else if (waypoints.size()==1) {
            return waypoints.get(0).getTitle();
        } else {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateFormat.setTimeZone(TimeZone.getDefault());
            String dateString = dateFormat.format(new Date());
            return String.format(Locale.US, "%s_%s_%d", localized_name_waypoints, dateString, waypoints.size());
        }
    }


    /**
     * Returns a shallow copy of the waypoints recorded by the last export call; before any export
     * it is empty.
     */
    public FList<Waypoint> getExportedWaypoints() {
        return exportedWaypoints.shallowCopy();
    }

    /**
     * Pairs each waypoint with its position counted from 1, e.g. [a, b, c] becomes (1, a), (2, b),
     * (3, c).
     */
    private FList<IndexedWaypoint> getIndexedWaypoints(final FList<Waypoint> waypoints) {
        FList<IndexedWaypoint> indexedWaypoints = new FList<>(waypoints.size());
        int index = 1;
        for (Waypoint waypoint : waypoints) {
            indexedWaypoints.add(new IndexedWaypoint(index, waypoint));
            index++;
        }
        return indexedWaypoints;
    }


}
