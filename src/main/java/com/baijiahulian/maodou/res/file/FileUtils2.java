/*
 * Filesystem helpers for resource packages. They delete recursively, strip extensions, unzip into
 * a freshly emptied directory, verify MD5 checksums and prepare a path for writing. unzip opens
 * the archive and hands it to unzipStream. The other methods work alone. Failures show up as a
 * false return and a printed stack trace, not a thrown exception, and results of File.delete and
 * mkdirs are mostly ignored.
 */
package com.baijiahulian.maodou.res.file;

import android.text.TextUtils;

import com.baijiahulian.common.file.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils2 {

    public static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Deletes the children before the directory itself, because delete on a non-empty directory
     * fails. listFiles returns null for a path that is missing or can't be listed, and then a
     * single delete is attempted.
     */
    public static void deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        } else {
            File[] subFiles = file.listFiles();
            if (subFiles == null) {
                file.delete();
            } else {
                for (File subFile : subFiles) {
                    deleteRecursively(subFile.getAbsolutePath());
                }
                file.delete();
            }
        }
    }

    /**
     * Cuts at the last dot. "a.b.zip" gives "a.b", ".hidden" gives "", and a name with no dot, an
     * empty string or null comes back unchanged.
     */
    public static String stripExtension(String str) {
        if (str != null && str.length() > 0) {
            int pos = str.lastIndexOf('.');
            if (pos > -1 && pos < str.length()) {
                return str.substring(0, pos);
            }
        }
        return str;
    }

    /**
     * Any failure to open the archive returns false. Once it is open, unzipStream owns the stream
     * and closes it.
     */
    public static boolean unzip(String zipPath, File destDirFile) {
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(new File(zipPath)));
            return unzipStream(in, destDirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean unzipStream(ZipInputStream in, File destDirFile) {
        try {
            ZipEntry entry;
            if (destDirFile.exists()) {
                if (destDirFile.isDirectory()) {
                    FileHelper.deleteDirectory(destDirFile);
                } else {
                    destDirFile.delete();
                }
            }
            destDirFile.mkdirs();
            if (in == null) {
                return false;
            }

            while ((entry = in.getNextEntry()) != null) {
                String fileName = entry.getName();
                if (!entry.isDirectory()) {
                    //  有文件夹   创建会抛出FileNotFoundException
                    File file = new File(destDirFile, fileName);
                    // Refuse entries that would be written outside the destination directory
                    if (!file.getCanonicalPath().startsWith(destDirFile.getCanonicalPath() + File.separator)) {
                        return false;
                    }
                    // Entries can arrive without separate directory entries, so parents are
                    // created per file.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        int length;
                        byte[] tmp = new byte[1024];
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so each file gets exactly its own bytes.
                        while ((length = in.read(tmp)) != -1) {
                            outputStream.write(tmp, 0, length);
                            outputStream.flush();
                        }
                    } finally {
                        outputStream.close();
                    }
                } else {
                    // Directory entry names end with a slash, and dropping the last character
                    // leaves the relative directory path.
                    String subDir = fileName.substring(0, fileName.length() - 1);
                    new File(destDirFile, subDir).mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Compares case-insensitively against the expected hex digest. It returns false for an empty
     * expected value, a missing file, or any read or digest failure.
     */
    public static boolean verifyMd5(String md5, String filePath) {
        File file = new File(filePath);
        if (md5.isEmpty() || !file.exists()) return false;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
        InputStream localFileStream;
        try {
            localFileStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        byte[] buffer = new byte[8192];
        int len;
        String localFileMd5;
        try {
            while ((len = localFileStream.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // BigInteger drops leading zero bytes, so a digest starting with 0x0f prints only 31
            // hex characters. Padding to 32 with '0' restores the leading zero.
            localFileMd5 = String.format("%32s", bigInt.toString(16)).replace(' ', '0');
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                localFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (localFileMd5.isEmpty()) return false;
        return localFileMd5.equalsIgnoreCase(md5);
    }

    /**
     * Returns false if an existing file at the path can't be deleted. Otherwise it returns whether
     * the parent directory exists or could be created, leaving the path free for a new file.
     */
    public static boolean prepareFile(String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) return false;
        return file.getParentFile().exists() || file.getParentFile().mkdirs();
    }
}
