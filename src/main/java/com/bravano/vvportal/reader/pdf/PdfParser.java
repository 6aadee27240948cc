/*
 * Produces a page file by combining a raw page with a byte slice of an auth file.
 */
package com.bravano.vvportal.reader.pdf;

import com.bravano.vvportal.cache.LocalFileUtil;
import com.bravano.vvportal.database.manager.connection.CourseContext;
import com.bravano.vvportal.database.manager.connection.DbConnection;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

public class PdfParser {

    /**
     * Returns false without writing if pageRaw is missing or authFile has no byte at index end;
     * otherwise the result is whether the final rename succeeded.
     */
    public boolean parsePage(DbConnection dbConnection, CourseContext courseContext, String userId, int bookId, int page,
                             File authFile, int start, int end, File pageRaw, File pageChunk, File pageFile,
                             String pdfPath, boolean full, String fileName) throws IOException {
        if (!pageRaw.exists() || authFile.length() <= end) {
            return false;
        }
        // Bounds are inclusive, e.g. start 10, end 25 reads 16 bytes beginning at offset 10.
        byte[] auth = new byte[end - start + 1];
        try (RandomAccessFile in = new RandomAccessFile(authFile, "r")) {
            in.seek(start);
            in.readFully(auth);
        }
        // The whole raw page is read into memory and the LocalFileUtil.cipher output goes to
        // pageChunk first.
        Files.write(pageChunk.toPath(), LocalFileUtil.cipher(Files.readAllBytes(pageRaw.toPath()), auth));
        // Renaming only after the write finishes keeps a partly written file from ever appearing
        // under pageFile's name.
        return pageChunk.renameTo(pageFile);
    }
}
