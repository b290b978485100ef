/*
 * Deletes everything inside the app's cache, files, databases and shared_prefs folders and its
 * external cache. The top folders themselves remain. Each folder is emptied depth-first by one
 * recursive helper, and any failure is ignored.
 */
package com.sylarix.township.cyledor;

import android.content.Context;

import java.io.File;

/**
 * Wipes the app's stored data: caches, files, databases and preferences.
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getFilesDir());
        deleteContents(new File(context.getApplicationInfo().dataDir, "databases"));
        deleteContents(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
        // getExternalCacheDir can return null, for example when storage is not mounted.
        // deleteContents handles that.
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // listFiles returns null for a plain file or on an I/O error, so recursion stops at files
        // and at unreadable folders.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            // Runs after the recursive call, because a folder can only be deleted once it is
            // empty. A false return is ignored.
            file.delete();
        }
    }
}
