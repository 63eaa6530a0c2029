/*
 * Static helpers for the external storage root, deleting a file by path, and making a random UUID
 * with its hyphens removed.
 */
package com.ixvira.ffhj.utils;

import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class CommonUtil {

    /** SD 卡根目录，没有 SD 卡时为 null */
    public static String getSDPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean deleteFile(String path) {
        // A null path gives false without touching the file system.
        return path != null && new File(path).delete();
    }

    /** 32 位不带 “-” 的 UUID */
    public static String getUUID32() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
