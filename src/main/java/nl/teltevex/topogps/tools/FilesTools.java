package nl.teltevex.topogps.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import nl.teltevex.topogps.crytpo.Crypto;

public class FilesTools {

    /** Deletes file, or a directory with all it holds; throws when something of it is left. */
    public static void deleteRecursively(File file) throws IOException {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!file.delete() && file.exists()) {
            throw new IOException("Could not delete " + file);
        }
    }

    /** Copies source to destination, replacing it. Returns false when the copy failed. */
    public static boolean copyFile(File source, File destination) {
        try (InputStream in = new FileInputStream(source)) {
            StreamTools.writeToFile(in, destination);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The extension of the file's name without the dot, or null when it has none. */
    public static String getExtension(File file) {
        return StringTools.getExtension(file.getName());
    }

    /** Whether directory exists as a directory, creating it (and its parents) when it does not. */
    public static boolean checkIfExistsOrCreateDirectory(File directory) {
        if (directory.isDirectory()) return true;
        return directory.mkdirs() || directory.isDirectory();
    }

    /**
     * Creates a new empty directory with a random name inside parent and returns it. When it
     * can't be created, the returned path does not exist: callers check.
     */
    public static File generateRandomEmptyDirectory(File parent) {
        File directory;
        do {
            directory = new File(parent, Crypto.randomLowerCaseStringOfLength(12));
        } while (directory.exists());
        directory.mkdirs();
        return directory;
    }
}
