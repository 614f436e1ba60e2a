package com.brarelix.novel.util;

import java.io.File;

/**
 * Size of a file in a chosen unit.
 */
public final class FileSizeUtil {

    private static final int SIZETYPE_B = 1;
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    private FileSizeUtil() {
    }

    /**
     * The size of the file at path in the unit sizeType (SIZETYPE_B to SIZETYPE_GB); 0 when there
     * is no such file.
     */
    public static double getFileSize(String path, int sizeType) {
        // File.length() gives 0 for a missing path, so no exception is thrown.
        long bytes = new File(path).length();
        switch (sizeType) {
            case SIZETYPE_KB:
                return bytes / 1024.0;
            case SIZETYPE_MB:
                return bytes / (1024.0 * 1024.0);
            case SIZETYPE_GB:
                return bytes / (1024.0 * 1024.0 * 1024.0);
            default:
                // Any other sizeType, SIZETYPE_B included, gives whole bytes. For example, 1536
                // bytes in SIZETYPE_KB is 1.5.
                return bytes;
        }
    }
}
