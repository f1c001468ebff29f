/*
 * Deletes everything inside the app's internal and external cache folders, depth first, while
 * keeping the two folders themselves.
 */
package org.egret.yyhy;

import android.content.Context;

import java.io.File;

/** Empties the app's cache folders. */
public class CacheDataManager {

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            // Runs after the recursion because File.delete fails on a folder that still has
            // entries.
            child.delete();
        }
    }
}
