package ixvalor.util2;

import java.io.File;

/**
 * Deletes files and folders and measures them.
 */
public class FileDeleter {

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void delete(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The length of a file, or the summed length of every file under a folder.
     */
    public static long getFileSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }
}
