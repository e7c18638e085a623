package nl.teltevex.topogps.dataimpexp.exporting;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import nl.teltevex.topogps.dataimpexp.share.ShareMethod;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The files an export wrote (or the error that stopped it), to be shared.
 */
public class FileExportResult {
    public FileExportException error = null;
    /** The archive, or the data files side by side. */
    public final FList<File> geodataFilePaths = new FList<>();
    /** Photos handed on next to the data. */
    public final FList<File> imageFilePaths = new FList<>();
    public File mapScreenshotFilePath = null;
    public String title = null;
    public String description = null;
    /** The folder holding everything this export wrote, removed by clean. */
    File directory = null;

    /**
     * Content Uris (through the app's file provider) of the kinds of files the share method asks
     * for.
     */
    public FList<Uri> getFileUris(ShareMethod shareMethod, Context context) {
        FList<Uri> uris = new FList<>();
        for (File file : getFiles(shareMethod)) {
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        }
        return uris;
    }

    /**
     * The type of the files the share method asks for: their common type, the image wildcard for
     * photos of several types, or any type.
     */
    public String getMimeType(ShareMethod shareMethod) {
        String common = null;
        boolean allImages = true;
        for (File file : getFiles(shareMethod)) {
            String mimeType = mimeType(file);
            allImages &= mimeType.startsWith("image/");
            if (common == null) common = mimeType;
            else if (!common.equals(mimeType)) common = allImages ? "image/*" : "*/*";
        }
        return common != null ? common : "*/*";
    }

    /** Deletes every file the export wrote. */
    public void clean() {
        if (directory != null) delete(directory);
    }

    private FList<File> getFiles(ShareMethod shareMethod) {
        FList<File> files = new FList<>();
        if (shareMethod.includeData) files.addAll(geodataFilePaths);
        if (shareMethod.includePhotos) files.addAll(imageFilePaths);
        if (shareMethod.includeMap && mapScreenshotFilePath != null) files.add(mapScreenshotFilePath);
        return files;
    }

    private static String mimeType(File file) {
        String extension = StringTools.getLowercasedExtension(file.getName());
        if (extension == null) return "application/octet-stream";
        switch (extension) {
            case "zip": return "application/zip";
            case "kmz": return "application/vnd.google-earth.kmz";
            case "kml": return "application/vnd.google-earth.kml+xml";
            case "gpx": return "application/gpx+xml";
            case "csv": return "text/csv";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            default: return "application/octet-stream";
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    @Override
    public String toString() {
        return "FileExportResult{error=" + error + ", geodata=" + geodataFilePaths + ", images=" + imageFilePaths + ", title=" + title + "}";
    }
}
