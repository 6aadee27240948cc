package com.bravano.vvportal.helper;

import com.bravano.vvportal.cache.CacheFiles;

import java.io.File;

public class SyncService {

    public static void deleteBook(int bookId) {
        CacheFiles.deleteRecursively(new File(CacheFiles.getBookDir(), String.valueOf(bookId)));
    }
}
