/*
 * Exports waypoint styles, given directly or as local map elements, into a single WSF file through
 * the shared data writer. export first collects tasks: a style folder becomes a push task, its
 * styles, its subfolders in the same form and a pop task. The whole folder tree is read through
 * one styles cache, and each collected style reports 0.01 of work. Unlike the waypoint handler,
 * the empty check comes before writing, so no file is created when nothing was collected. The WSF
 * writer then replays the tasks as nested folders, and the collected styles and an archive title
 * stay available afterwards.
 */
package nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.teltevex.topogps.database.newfolder.WaypointStylesCache;
import nl.teltevex.topogps.dataimpexp.dataformats.wsf.WSFExporter;
import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportError;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportImageParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FolderItemTask;
import nl.teltevex.topogps.dataimpexp.exporting.FolderItemTaskList;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElement;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

public class FileExportWaypointStyleHandler extends FileExportItemHandler {

    /**
     * Work units per non-folder style, used both while collecting and in estimateWorkLoad; a
     * folder with 20 styles is estimated at 20 × 0.01 = 0.2.
     */
    private final double            defaultWaypointStyleLoad    = 0.01;
    private final String            localized_name_folder       = "folder";

    /**
     * Set from the task list on each export call, even when it is empty.
     */
    private FList<WaypointStyle>    exportedWaypointStyles      = new FList<>();

    private final FolderItemTaskList<WaypointStyle>  taskList   = new FolderItemTaskList<>();

    private final UserData                           userData;

    public FileExportWaypointStyleHandler(FileExportDataWriter dataWriter, FileExportImageParameters imageParameters, UserData userData) {
        super(dataWriter, imageParameters);
        this.userData = userData;
    }

    /**
     * process runs only after the empty check, so an export without styles writes no WSF file and
     * leaves suggestedArchiveTitle unchanged.
     */
    @Override
    public void export(final FList<Object> items) throws FileExportException {
        collectTasks(items);
        exportedWaypointStyles = taskList.getAllItems();
        if (exportedWaypointStyles.size()==0) {
            // No waypoint styles to be exported.
            return;
        }
        process(taskList);
        // The archive is named after the single top-level folder when the task list reports one.
        // The WSF file itself always takes the generated title from exportWSF.
        suggestedArchiveTitle = taskList.getNameOfUniqueMainFolder();
        if (suggestedArchiveTitle==null) {
            suggestedArchiveTitle = suggestedTitle(exportedWaypointStyles);
        }
    }

    private void collectTasks(final FList<Object> items) throws FileExportException {
        for (Object item : items) {
            collectTask(item);
        }
    }

    /**
     * WaypointStyle objects are used directly and MapElements are looked up first; any other
     * object type is ignored.
     */
    private void collectTask(final Object item) throws FileExportException {
        if (item instanceof WaypointStyle) {
            collectTaskWithWaypointStyle((WaypointStyle)item);
        } else if (item instanceof MapElement) {
            WaypointStyle waypointStyle = loadWaypointStyle((MapElement) item);
            if (waypointStyle!=null) {
                collectTaskWithWaypointStyle(waypointStyle);
            }
        }
    }

    /**
     * Styles get no validity check: every non-folder style becomes an item task and reports its
     * work at once.
     */
    private void collectTaskWithWaypointStyle(final WaypointStyle style) throws FileExportException {
        if (style.isFolder()) {
            collectFolderTaskWithWaypointStyle(style);
        } else {
            taskList.addTask(FolderItemTask.item(style));
            didPerformWork(defaultWaypointStyleLoad);
        }
    }

    private void process(FolderItemTaskList<WaypointStyle> taskList) throws FileExportException {
        // There is only one WaypointStyle export format
        exportWSF(taskList);
    }

    /**
     * The cache is opened before the local check and closed by try-with-resources in every case.
     * Non-local elements and read failures both give null, so the element is skipped.
     */
    private WaypointStyle loadWaypointStyle(final MapElement mapElement) {
        try (WaypointStylesCache cache = userData.createWaypointStylesCache()){
            // Only local map elements are looked up by their LID
            if (!mapElement.isLocal()) {
                return null;
            }
            return cache.fetchItemWithLID(mapElement.getLID());
        } catch (Exception e) {
            return null;
        }
    }

    /*---------------------------------------------------------------------------------------------
                                                    WSF
    ---------------------------------------------------------------------------------------------*/

    private void exportWSF(final FolderItemTaskList<WaypointStyle> taskList) throws FileExportException {
        // The same generated title names the file and the WSF header, which also gets the current
        // time. destroy runs in the finally block even when writing fails.
        WSFExporter wsfExporter = new WSFExporter<>();
        try {
            String title = suggestedTitle(taskList.getAllItems());
            dataWriter.createFile(title, "wsf");
            wsfExporter.setListener(dataWriter);
            wsfExporter.appendHeader(title, new Date());
            for (FolderItemTask<WaypointStyle> item : taskList.getTasks()) {
                switch (item.getType()) {
                    case ADD_ITEM:
                        WaypointStyle style = item.getItem();
                        if (style!=null) {
                            wsfExporter.append(style);
                        }
                    break;
                    case PUSH_FOLDER:
                        // Untitled folders are written as "folder"; no second folder value is
                        // passed.
                        wsfExporter.pushFolder(NT.nonNull(item.getFolderName(), localized_name_folder), null);
                    break;
                    case POP_FOLDER:
                        wsfExporter.popFolder();
                    break;
                }
            }
            wsfExporter.appendFooter();
        } finally {
            wsfExporter.destroy();
        }
    }

    /*---------------------------------------------------------------------------------------------
                                           Work estimation
    ---------------------------------------------------------------------------------------------*/

    @Override
    public double estimateWorkLoad(Object item) {
        // Predicts what collection will report: 0.01 per style, descendant count × 0.01 for a
        // folder, and 0 for anything else or for an element that cannot be loaded.
        if (item instanceof WaypointStyle) {
            WaypointStyle waypointStyle = (WaypointStyle) item;
            if (waypointStyle.isFolder()) {
                return estimateWorkloadFolder(waypointStyle.getLID());
            } else {
                return defaultWaypointStyleLoad;
            }
        } else if (item instanceof MapElement) {
            WaypointStyle waypointStyle = loadWaypointStyle((MapElement) item);
            if (waypointStyle==null) {
                return 0.0;
            } else if (waypointStyle.isFolder()) {
                return estimateWorkloadFolder(waypointStyle.getLID());
            } else {
                return defaultWaypointStyleLoad;
            }
        } else {
            return 0.0;
        }
    }

    /**
     * Counts all non-folder descendants of the folder, e.g. 20 styles give 0.2. Any failure,
     * including opening the cache, yields 0.
     */
    private double estimateWorkloadFolder(int folderLID) {
        try (WaypointStylesCache cache = userData.createWaypointStylesCache()) {
            return cache.getDescendantNonFolderLIDs(folderLID).size() * defaultWaypointStyleLoad;
        } catch (Exception exception) {
            return 0.0;
        }
    }

    /*---------------------------------------------------------------------------------------------
                                                Tasks
    ---------------------------------------------------------------------------------------------*/

    private void collectFolderTaskWithWaypointStyle(final WaypointStyle folder) throws FileExportException {
        // One cache serves the whole recursive walk and is closed when it ends; any exception
        // inside becomes a database read error that stops the export.
        try (WaypointStylesCache cache = userData.createWaypointStylesCache()) {
            collectFolderTaskWithWaypointStyle(folder, cache);
        } catch (Exception exception) {
            throw new FileExportException(FileExportError.DATABASE_READ_ERROR);
        }
    }

    /**
     * Styles from the folder listing are added as fetched, without reloading each one, and
     * progress is reported per style. The order is push, direct styles, subfolders recursively,
     * pop: folder A with style s and subfolder B holding t gives push A, s, push B, t, pop, pop.
     */
    private void collectFolderTaskWithWaypointStyle(final WaypointStyle folder, final WaypointStylesCache cache) throws Exception {
        if (!folder.isFolder()) {
            return;
        }
        // Add tasks for elements in the folder to the task list, with folder_push as first task and folder_pop as last task
        final String folderName = StringTools.nonNull(folder.getTitle(), localized_name_folder);
        taskList.addTask(FolderItemTask.pushFolder(folderName));
        // fetch the waypoint styles and add them to the export list
        FList<WaypointStyle> folderContents = cache.fetchContentsOfFolderWithLID(folder.LID);
        FList<WaypointStyle> stylesInFolder = folderContents.filter(element -> !element.isFolder());
        FList<WaypointStyle> subFolders = folderContents.filter(WaypointStyle::isFolder);
        for (WaypointStyle style : stylesInFolder) {
            taskList.addTask(FolderItemTask.item(style));
            didPerformWork(defaultWaypointStyleLoad);
        }
        // Collect tasks for subfolders by recursion
        for (WaypointStyle subfolder : subFolders) {
            collectFolderTaskWithWaypointStyle(subfolder, cache);
        }
        taskList.addTask(FolderItemTask.popFolder());
    }

    /*---------------------------------------------------------------------------------------------
                                                Util
    ---------------------------------------------------------------------------------------------*/

    private String suggestedTitle(FList<WaypointStyle> styles) {
        // No styles give an empty title, one gives its title or "" when that is null. More give
        // "waypoint_styles", today's local date and the count, e.g. "waypoint_styles_<date>_4".
        if (styles.size()==0) {
            return "";
        } else if (styles.size()==1) {
            return NT.nonNull(styles.get(0).title, "");
        } else {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateFormat.setTimeZone(TimeZone.getDefault());
            String dateString = dateFormat.format(new Date());
            return String.format(Locale.US, "%s_%s_%d", "waypoint_styles", dateString, styles.size());
        }
    }

    /**
     * Returns a shallow copy of the styles recorded by the last export call.
     */
    public FList<WaypointStyle> getExportedStyles() {
        return exportedWaypointStyles.shallowCopy();
    }

}
