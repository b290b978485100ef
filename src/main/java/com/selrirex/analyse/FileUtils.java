/*
 * Helpers for paths separated by "/": checking that a path exists and has the expected kind,
 * creating files along with their parent directories, deleting, choosing a storage root, listing
 * files recursively and measuring free space. The storage roots end with "/", so callers append
 * relative paths straight onto them.
 */
package com.selrirex.analyse;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileUtils {
    private static final String SEPARATOR = "/";

    /**
     * Returns false for a missing path; isDir true requires a directory, and false requires
     * anything that is not a directory.
     */
    public static boolean pathExists(String path, boolean isDir) {
        File fp = new File(path);
        if (!fp.exists()) {
            return false;
        }

        if (isDir) {
            return fp.isDirectory();
        } else {
            return !fp.isDirectory();
        }
    }

    /**
     * Returns true if the file already exists, false if the path has no "/" or its parent cannot
     * be made, and otherwise the result of createNewFile. IOException propagates to the caller.
     */
    public static boolean createFile(String filepath) throws IOException {
        if (pathExists(filepath, false)) {
            return true;
        }

        int pos = filepath.lastIndexOf(SEPARATOR);
        if (pos == -1) {
            Logger2.debug("faild make file 1");
            return false;
        }

        String path = filepath.substring(0, pos);
        if (!makeDirs(path)) {
            Logger2.debug("faild make file 2 " + path);
            return false;
        }

        File fp = new File(filepath);
        // Checked again after making the parents, since the file may have appeared in the
        // meantime.
        if (fp.exists() && fp.isFile()) {
            return true;
        }

        Logger2.debug("make new file " + filepath);
        return fp.createNewFile();
    }

    public static boolean deleteFile(String filename) {
        File file = new File(filename);
        // A directory that still has entries is refused; files and empty directories are deleted.
        if (file.isDirectory() && file.list().length > 0) {
            return false;
        }

        if (!file.delete()) {
            return false;
        }

        return true;
    }

    public static String getStoragePath() {
        // External storage is used only when write permission is granted and the media is mounted;
        // otherwise the app's files directory is used.
        if (isExternalStorageAvailable()) {
            return getExternalStoragePath();
        } else {
            return getInternalStoragePath();
        }
    }

    public static String getInternalStoragePath() {
        Context context = AppInfo.getContext();
        String rootPath = context.getFilesDir().getAbsolutePath() + "/";

        return rootPath;
    }

    public static boolean isExternalStorageAvailable() {
        if (!AppInfo.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return false;
        }
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getExternalStoragePath() {
        if (isExternalStorageAvailable()) {
            File file = Environment.getExternalStorageDirectory();

            return file.getAbsolutePath() + "/";
        } else {
            return "";
        }
    }

    /**
     * Depth-first: only non-directories are added, by absolute path. A directory whose listing
     * returns null is skipped along with everything under it.
     */
    public static void collectFilePaths(File fp, List<String> paths) {
        if (fp.isDirectory()) {
            File[] files = fp.listFiles();
            if (files == null) {
                return;
            }

            for (int i = 0; i < files.length; i++) {
                collectFilePaths(files[i], paths);
            }
        } else {
            paths.add(fp.getAbsolutePath());
        }
    }

    public static long getAvailableStorageSize() {
        String sdcard = Environment.getExternalStorageDirectory().getPath();

        File file = new File(sdcard);
        StatFs statfs = new StatFs(file.getPath());
        long nBlocSize = statfs.getBlockSize();
        long nAvailableBlocks = statfs.getAvailableBlocks();

        // Four blocks are subtracted before multiplying: 1004 available blocks of 4096 bytes give
        // 1000 * 4096 = 4096000.
        long size = nAvailableBlocks - 4;
        size *= nBlocSize;

        return size;
    }

    /**
     * Trailing separators are stripped first (a lone "/" is kept), then parents are made
     * recursively before the directory itself. For "/a/b/" with "/a" present, it trims to "/a/b",
     * finds "/a" and makes "b".
     */
    public static boolean makeDirs(String path) {
        while (path.endsWith(SEPARATOR) && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }

        if (pathExists(path, true)) {
            return true;
        }

        int pos = path.lastIndexOf(SEPARATOR);
        if (pos == -1) {
            Logger2.debug("failed to make dir 1 " + path);
            return false;
        }

        String parentPath = path.substring(0, pos);
        if (!makeDirs(parentPath)) {
            Logger2.debug("failed to make dir 2 " + parentPath);
            return false;
        }

        File file = new File(path);
        boolean result = file.mkdir();
        if (!result) {
            Logger2.debug("failed to make dir 3 " + path);
        }

        return result;
    }
}
