/*
 * Converts values for display: dp to pixels using the app's screen density, numbers to two-decimal
 * text, and a file or folder tree to a readable size.
 */
package com.lordemex.channel.utils;

import com.lordemex.app.BaseApplication;

import java.io.File;
import java.text.DecimalFormat;

public class SizeUtils {

    public static int dip2px(float dp) {
        float density = BaseApplication.getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 1.5 is 7.5,
        // which gives 8.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Two decimals, e.g. 12.5 gives "12.50".
     */
    public static String to00(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * Size of a file, or of everything under a folder, as B, KB, MB or GB text.
     */
    public static String getAutoFileOrFilesSize(String path) {
        long size = sizeOf(new File(path));
        DecimalFormat df = new DecimalFormat("0.00");
        // Each threshold steps by 1024: 1536 bytes gives "1.50KB", while anything under 1024 stays
        // as whole bytes with no decimals.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    private static long sizeOf(File file) {
        // A missing path counts as 0, so getAutoFileOrFilesSize returns "0B" for it.
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when the folder cannot be listed, and such a folder then adds
        // nothing to the total.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
