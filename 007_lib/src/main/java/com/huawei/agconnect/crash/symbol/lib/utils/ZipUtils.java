/*
 * Packs files into zip archives. zip writes one file as a single entry, and zipFile writes each
 * existing file in a list as its own entry under the given directory and name. Both first delete
 * any archive already at the target path, copy data in 2 KB chunks and report IO failures through
 * AGCLogger instead of throwing.
 */
package com.huawei.agconnect.crash.symbol.lib.utils;

import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static final int BUFFER_SIZE = 2 * 1024;

    /**
     * zip file
     *
     * @param srcFile source file
     * @param zipFile zip file
     */
    public static void zip(File srcFile, File zipFile) {
        // A null or missing source returns at once, so an older archive at zipFile is left in
        // place.
        if (srcFile == null || !srcFile.exists()) {
            return;
        }
        // A failed delete is only logged; writing still goes ahead.
        delete(zipFile);

        ZipOutputStream zos = null;
        BufferedInputStream bis = null;
        BufferedOutputStream dest = null;
        try {
            dest = new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE);
            zos = new ZipOutputStream(dest);
            // The entry is named by the bare file name, so the archive holds one flat entry with
            // no directory path.
            zos.putNextEntry(new ZipEntry(srcFile.getName()));
            bis = new BufferedInputStream(new FileInputStream(srcFile));
            byte[] buffer = new byte[BUFFER_SIZE];
            int readLen;
            while ((readLen = bis.read(buffer)) != -1) {
                zos.write(buffer, 0, readLen);
            }
        } catch (IOException e) {
            AGCLogger.error("ERROR:IOException when zip file" + e.getMessage());
        } finally {
            // If one close throws, the closes after it are skipped and only a generic message is
            // logged.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (zos != null) {
                    zos.closeEntry();
                    zos.close();
                }
                if (dest != null) {
                    dest.close();
                }
            } catch (IOException e) {
                AGCLogger.error("ERROR:close IO fail");
            }
        }
    }

    /**
     * zip file
     *
     * @param srcFiles source files
     * @return zipped file
     */
    public static File zipFile(List<File> srcFiles, String fileDir, String fileName) {
        // A null or empty list returns null without deleting or creating anything.
        if (srcFiles == null || srcFiles.size() == 0) {
            return null;
        }
        File targetFile = new File(fileDir, fileName);
        delete(targetFile);

        ZipOutputStream zos = null;
        BufferedInputStream bis = null;
        BufferedOutputStream dest = null;
        try {
            dest = new BufferedOutputStream(new FileOutputStream(targetFile), BUFFER_SIZE);
            zos = new ZipOutputStream(dest);
            for (File file : srcFiles) {
                // Missing files are skipped without a log, so the archive can have fewer entries
                // than the list, or none at all.
                if (file.exists()) {
                    // An IOException for one file, including ZipException for a repeated entry
                    // name, is logged and the loop moves on.
                    try {
                        zos.putNextEntry(new ZipEntry(file.getName()));
                        bis = new BufferedInputStream(new FileInputStream(file));
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int readLen;
                        while ((readLen = bis.read(buffer)) != -1) {
                            zos.write(buffer, 0, readLen);
                        }
                    } catch (IOException e) {
                        AGCLogger.error("ERROR: close bis file error");
                    } finally {
                        if (bis != null) {
                            // This close has no catch, so its failure reaches the outer catch and
                            // the method returns null.
                            bis.close();
                        }
                    }
                }
            }
        } catch (IOException e) {
            AGCLogger.error("ERROR: compress symbol file error");
            // Null tells the caller the archive is unusable; failures while closing below are only
            // logged and keep the returned file.
            targetFile = null;
        } finally {
            try {
                if (zos != null) {
                    zos.closeEntry();
                    zos.close();
                }
                if (dest != null) {
                    dest.close();
                }
            } catch (IOException e) {
                AGCLogger.error("ERROR: close symbol file error");
            }
        }
        return targetFile;
    }

    private static void delete(File file) {
        if (file != null && file.exists() && !file.delete()) {
            AGCLogger.error("ERROR: delete file error");
        }
    }
}
