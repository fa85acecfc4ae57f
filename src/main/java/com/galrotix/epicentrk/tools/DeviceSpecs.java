/*
 * Reports device RAM and storage figures as strings. The RAM methods read
 * ActivityManager.MemoryInfo and return raw byte counts. The storage methods multiply StatFs block
 * size by block count for the data directory or external storage and format the total with
 * formatSize. The external variants return a fixed message instead of a size when external storage
 * is not mounted.
 */
package com.galrotix.epicentrk.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class DeviceSpecs {

    /**
     * Returns total RAM in bytes as an unformatted decimal string, not run through formatSize like
     * the storage figures.
     */
    public static String getTotalRam(Context context) {
        Log.e("DeviceSpecs", "getTotalRam");
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return String.valueOf(memInfo.totalMem);
    }


    public static String getAvailRam(Context context) {
        Log.e("DeviceSpecs", "getAvailRam");
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return String.valueOf(memInfo.availMem);
    }

    /**
     * True only when the state is exactly MEDIA_MOUNTED, so a read-only mount counts as
     * unavailable.
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Counts only the blocks available to apps (getAvailableBlocksLong), not every free block on
     * the volume.
     */
    public static String getAvailableInternalMemorySize() {
        Log.e("DeviceSpecs", "getAvailableInternalMemorySize");
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    public static String getTotalInternalMemorySize() {
        Log.e("DeviceSpecs", "getTotalInternalMemorySize");
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return formatSize(totalBlocks * blockSize);
    }

    /**
     * Returns either a formatted size or the not-mounted message; both are plain strings, so
     * callers must compare the text to tell them apart.
     */
    public static String getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            return "externalMemory not avalible";
        }
    }

    public static String getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return formatSize(totalBlocks * blockSize);
        } else {
            return "externalMemory not avalible";
        }
    }

    /**
     * Divides by 1024 at most twice with integer division, so units stop at MB and fractions are
     * dropped. Example: 5,000,000,000 bytes becomes 4,882,812 KB, then 4,768 MB, printed as
     * "4,768MB". Values under 1024 get no unit.
     */
    public static String formatSize(long size) {
        String suffix = null;
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // Inserts a comma every three digits counting from the right; stopping at offset 0
        // prevents a leading comma, so "2097152" becomes "2,097,152".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null)
            resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

}
