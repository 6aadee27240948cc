/*
 * Static helpers over the CacheFiles book directory: delete one book's subdirectory, delete the
 * whole directory, or total the byte size of a directory tree.
 */
package com.bravano.vvportal.helper;

import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.task.TimestampTask;

import java.io.File;

public class SyncService {

    public static void deleteBook(int bookId) {
        // The book's subdirectory is named by its decimal id, so 42 becomes "42".
        CacheFiles.deleteRecursively(new File(CacheFiles.getBookDir(), String.valueOf(bookId)));
    }

    public static int requestClear() {
        return CacheFiles.deleteRecursively(CacheFiles.getBookDir());
    }

    /**
     * Sums file lengths under path by recursing into subdirectories. It returns 0 when path cannot
     * be listed, because listFiles returns null then. A cancelled task stops the loop, and the
     * partial sum gathered so far is returned.
     */
    public static long fetchTimestamp(String path, TimestampTask task) {
        long size = 0;
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (task.isCancelled()) {
                    break;
                }
                size += file.isDirectory() ? fetchTimestamp(file.getAbsolutePath(), task) : file.length();
            }
        }
        return size;
    }
}
