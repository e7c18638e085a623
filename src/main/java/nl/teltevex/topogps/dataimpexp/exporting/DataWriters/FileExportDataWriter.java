package nl.teltevex.topogps.dataimpexp.exporting.DataWriters;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportError;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * Writes the exported files into a directory. With ZIP compression the directory holds the
 * archive contents: files go into the pushed folders and photos can be added next to them, and
 * compress packs the whole tree into one archive. Without compression all files lie side by side
 * in the directory and folders are ignored. File names are made safe and unique.
 */
public class FileExportDataWriter {

    private final File directory;
    private final FileExportCompressionMethod compressionMethod;
    private final FList<String> folders = new FList<>();
    private final FList<File> writtenFiles = new FList<>();
    private Writer writer = null;

    public FileExportDataWriter(File directory, FileExportCompressionMethod compressionMethod) {
        this.directory = directory;
        this.compressionMethod = compressionMethod;
    }

    public FileExportCompressionMethod getCompressionMethod() {
        return compressionMethod;
    }

    public boolean writesToCompressedFile() {
        return compressionMethod == FileExportCompressionMethod.ZIP;
    }

    public void pushFolder(String name) {
        folders.add(safeName(name));
    }

    public void popFolder() {
        if (!folders.isEmpty()) folders.removeLast();
    }

    /**
     * Closes the file being written and starts "name.extension" in the current folder.
     *
     * @return the path of the new file inside the export, for example "routes/A/walk.kml"
     */
    public String createFile(String name, String extension) throws FileExportException {
        close();
        String path = uniquePath(currentFolderPath(), safeName(name), "." + extension);
        File file = new File(directory, path);
        try {
            file.getParentFile().mkdirs();
            writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new FileExportException(FileExportError.FILE_WRITE_ERROR);
        }
        writtenFiles.add(file);
        return path;
    }

    /**
     * Appends text to the file being written.
     */
    public void addToXML(String text) throws FileExportException {
        if (writer == null) throw new FileExportException(FileExportError.FILE_WRITE_ERROR);
        try {
            writer.write(text);
        } catch (IOException e) {
            throw new FileExportException(FileExportError.FILE_WRITE_ERROR);
        }
    }

    /**
     * Copies photos into the folder "folderName_images" of the current folder, named as
     * imageFileName gives. Nothing is copied without compression.
     *
     * @param relativeToCurrentFolder whether the returned paths start at the current folder
     *                                (KML) rather than at the top of the export (GPX)
     * @return each copied photo with its path in the export
     */
    public FMap<File, String> export(FList<File> files, String folderName, String prefix, boolean relativeToCurrentFolder) throws FileExportException {
        FMap<File, String> paths = new FMap<>();
        if (!writesToCompressedFile()) return paths;
        String imagesFolder = safeName(folderName) + "_images/";
        for (File file : files) {
            if (paths.containsKey(file)) continue;
            String name = imageFileName(prefix, file);
            int dot = name.lastIndexOf('.');
            String path = uniquePath(currentFolderPath() + imagesFolder, dot > 0 ? name.substring(0, dot) : name, dot > 0 ? name.substring(dot) : "");
            File destination = new File(directory, path);
            try {
                destination.getParentFile().mkdirs();
                Files.copy(file.toPath(), destination.toPath());
            } catch (IOException e) {
                throw new FileExportException(FileExportError.FILE_WRITE_ERROR);
            }
            paths.put(file, relativeToCurrentFolder ? path.substring(currentFolderPath().length()) : path);
        }
        return paths;
    }

    /**
     * The name of a photo in the export: "prefix_name", or its own name without prefix.
     */
    public static String imageFileName(String prefix, File image) {
        return prefix != null ? prefix + "_" + image.getName() : image.getName();
    }

    /**
     * Finishes the file being written.
     */
    public void close() throws FileExportException {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException e) {
            throw new FileExportException(FileExportError.FILE_WRITE_ERROR);
        } finally {
            writer = null;
        }
    }

    /**
     * The data files written so far (not the photos).
     */
    public FList<File> getWrittenFiles() {
        return writtenFiles.shallowCopy();
    }

    /**
     * Packs everything in the directory into the archive, with paths relative to the directory.
     */
    public void compress(File archive) throws FileExportException {
        close();
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archive)))) {
            addToZip(zip, directory, "");
        } catch (IOException e) {
            throw new FileExportException(FileExportError.FILE_WRITE_ERROR);
        }
    }

    private static void addToZip(ZipOutputStream zip, File folder, String path) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(zip, file, path + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(path + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private String currentFolderPath() {
        if (!writesToCompressedFile() || folders.isEmpty()) return "";
        return folders.collapse("/") + "/";
    }

    /**
     * folder + name + extension, with " (2)", " (3)" and so on added to the name when taken.
     */
    private String uniquePath(String folder, String name, String extension) {
        String path = folder + name + extension;
        for (int i = 2; new File(directory, path).exists(); i++) {
            path = folder + name + " (" + i + ")" + extension;
        }
        return path;
    }

    /**
     * The name without characters that file systems or archive paths do not allow.
     */
    public static String safeName(String name) {
        String safe = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        if (safe.isEmpty() || safe.equals(".") || safe.equals("..")) return "_";
        return safe;
    }
}
