package com.bravano.vvportal.cache;

import com.bravano.vvportal.logs.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileCopier {

    /**
     * Extracts every entry of zip under dir and returns dir's absolute path. Stops at the first
     * entry that would land outside dir; entries written before it stay on disk.
     */
    public static String unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // Both sides get a trailing separator so a sibling such as /data/out2 cannot pass
                // as inside /data/out. An entry that resolves to dir itself still passes.
                if (!(file.getCanonicalPath() + File.separator).startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Reads only to the end of the current entry and leaves the zip stream open
                    // for the next one.
                    LocalFileUtil.writeStreamToFile(in, file.getPath());
                }
            }
        }
        return dir.getAbsolutePath();
    }

    /**
     * Logs an extraction failure, then rethrows the same exception.
     */
    public static String copyFile(File zip, File dir) throws IOException {
        try {
            return unzip(zip, dir);
        } catch (IOException e) {
            ErrorLogger.log(e);
            throw e;
        }
    }

    /**
     * Replaces dst if it exists. The source is removed only after the copy returned without
     * throwing.
     */
    public static void copy(File src, File dst, boolean deleteSource) throws IOException {
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (deleteSource) {
            src.delete();
        }
    }
}
