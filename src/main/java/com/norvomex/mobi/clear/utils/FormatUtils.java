package com.norvomex.mobi.clear.utils;

import com.norvomex.mobi.clear.e.SizeFormatter;

/**
 * The size text of {@link SizeFormatter#formatSize} under the name that the scan result uses.
 */
public class FormatUtils {
    public static String formatFileSize(long bytes) {
        return SizeFormatter.formatSize(bytes);
    }
}
