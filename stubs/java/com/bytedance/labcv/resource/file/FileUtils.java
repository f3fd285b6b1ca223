// Stand-in for the FileUtils of ByteDance's effect SDK demo (com.bytedance.labcv): file name
// helpers.
package com.bytedance.labcv.resource.file;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Drops the extension of the last path segment: "/a/b.zip" -> "/a/b", "/a.b/c" stays. */
    public static String removeFileNameExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        int separator = Math.max(fileName.lastIndexOf(File.separatorChar), fileName.lastIndexOf('/'));
        return dot > separator ? fileName.substring(0, dot) : fileName;
    }
}
