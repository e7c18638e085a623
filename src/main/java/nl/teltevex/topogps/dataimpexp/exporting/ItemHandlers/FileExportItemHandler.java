package nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers;

import java.io.File;

import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportError;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportImageParameters;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Writes one kind of item through the data writer. Keeps the folder path, reports the work done
 * and stops with CANCELLED once cancel was called.
 */
public abstract class FileExportItemHandler {

    public interface WorkListener {
        void didPerformWork(double work);
    }

    protected final FileExportDataWriter dataWriter;
    protected final FileExportImageParameters imageParameters;

    /** A title for the archive, set by export; null when the items suggest none. */
    protected String suggestedArchiveTitle = null;

    /** Photos to be handed on next to the data files (includeImagesSeparately). */
    protected final FList<File> exportedImagePaths = new FList<>();

    private final FList<String> folderNames = new FList<>();
    private final FList<String> baseFolderNames = new FList<>();
    private int baseFolderLevel = 1;
    private WorkListener workListener = null;
    private volatile boolean cancelled = false;

    public FileExportItemHandler(FileExportDataWriter dataWriter, FileExportImageParameters imageParameters) {
        this.dataWriter = dataWriter;
        this.imageParameters = imageParameters;
    }

    public abstract void export(FList<Object> items) throws FileExportException;

    public abstract double estimateWorkLoad(Object item);

    public void setWorkListener(WorkListener workListener) {
        this.workListener = workListener;
    }

    public void cancel() {
        cancelled = true;
    }

    public String getSuggestedArchiveTitle() {
        return suggestedArchiveTitle;
    }

    public FList<File> getExportedImagePaths() {
        return exportedImagePaths.shallowCopy();
    }

    protected void shouldContinue() throws FileExportException {
        if (cancelled) throw new FileExportException(FileExportError.CANCELLED);
    }

    protected void didPerformWork(double work) {
        if (workListener != null) workListener.didPerformWork(work);
    }

    /**
     * Enters a folder. Folders entered at the base level (1, the top, unless set otherwise) are
     * the base folders.
     */
    protected void pushFolder(String name) {
        folderNames.add(name);
        if (folderNames.size() == baseFolderLevel) baseFolderNames.add(name);
        dataWriter.pushFolder(name);
    }

    protected void popFolder() {
        if (folderNames.isEmpty()) return;
        folderNames.removeLast();
        dataWriter.popFolder();
    }

    /** The name of the innermost folder, or null at the top. */
    protected String getCurrentFolderName() {
        return folderNames.isEmpty() ? null : folderNames.getLast();
    }

    protected FList<String> getBaseFolderNames() {
        return baseFolderNames;
    }

    protected void setBaseFolderLevel(int baseFolderLevel) {
        this.baseFolderLevel = baseFolderLevel;
    }

    /** The existing photo files of the waypoints. */
    protected FList<File> imageFilePaths(FList<Waypoint> waypoints) {
        FList<File> files = new FList<>();
        for (Waypoint waypoint : waypoints) {
            files.addAll(imageFilePaths(waypoint));
        }
        return files;
    }

    protected FList<File> imageFilePaths(Waypoint waypoint) {
        FList<File> files = new FList<>();
        for (String path : waypoint.getImagePaths()) {
            File file = new File(path);
            if (file.isFile()) files.add(file);
        }
        return files;
    }
}
