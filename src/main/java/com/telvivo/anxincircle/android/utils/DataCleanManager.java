/*
 * Sizes and empties app storage. Sizing walks a directory tree and adds up file lengths, and the
 * total can be turned into a two-decimal KB, MB or GB string. Cleaning empties both cache
 * directories and any given folders, deepest entries first, and keeps the root folders themselves.
 */
package com.telvivo.anxincircle.android.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class DataCleanManager {

    /**
     * Total bytes of the files below dir; 0 when it does not exist.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles returns null for a plain file or a missing path: a file then counts its own
        // length, and a missing path counts 0.
        if (files == null) return dir.isFile() ? dir.length() : 0;
        for (File file : files) {
            size += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return size;
    }

    /**
     * Bytes as "0KB", "12.50KB", "3.20MB", "1.00GB".
     */
    public static String getFormatSize(double size) {
        double kb = size / 1024;
        // Example: 1536 bytes gives 1.5 kb, shown as 1.50KB; 5242880 bytes gives 5120 kb, shown as
        // 5.00MB; under 1024 bytes shows 0KB. Locale.US keeps the decimal point a dot.
        if (kb < 1) return "0KB";
        if (kb < 1024) return String.format(Locale.US, "%.2fKB", kb);
        if (kb < 1024 * 1024) return String.format(Locale.US, "%.2fMB", kb / 1024);
        return String.format(Locale.US, "%.2fGB", kb / 1024 / 1024);
    }

    /**
     * Empties the internal and external caches and the given folders; preferences stay.
     */
    public static void cleanApplicationData(Context context, String... folders) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        for (String folder : folders) {
            deleteContents(new File(folder));
        }
    }

    private static void deleteContents(File dir) {
        // getExternalCacheDir can return null when external storage is unavailable, so null is
        // skipped.
        if (dir == null) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // A directory is emptied before its own delete, because File.delete fails on a
            // non-empty directory. Delete results are not checked.
            if (file.isDirectory()) deleteContents(file);
            file.delete();
        }
    }
}
