/*
 * Computes MD5 digests of file contents or UTF-8 text and renders them with
 * StringUtils.bytesToString. Neither method throws: any failure, such as a missing file, an
 * unreadable stream or null text, returns a fresh random UUID string instead, so two failed calls
 * never yield equal values.
 */
package com.bravano.vvportal.cache;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.UUID;

public class FileHashUtil {

    public static String hashFile(File file) {
        return hashFile(file, "MD5");
    }

    private static String hashFile(File file, String algorithm) {
        String hash;
        try (FileInputStream inputStream = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] bytesBuffer = new byte[1024];
            int bytesRead;
            // Reads the file in 1024-byte chunks, so large files are hashed without being loaded
            // whole into memory.
            while ((bytesRead = inputStream.read(bytesBuffer)) != -1) {
                digest.update(bytesBuffer, 0, bytesRead);
            }
            byte[] b = digest.digest();
            hash = StringUtils.bytesToString(b);
        } catch (Exception e) {
            hash = UUID.randomUUID().toString();
        }

        return hash;
    }

    public static String hashString(String text) {
        return hashString(text, "MD5");
    }

    private static String hashString(String text, String algorithm) {
        String hash;

        try {
            MessageDigest m = MessageDigest.getInstance(algorithm);
            byte[] b = m.digest(text.getBytes("UTF-8"));
            hash = StringUtils.bytesToString(b);
        } catch (Exception e) {
            hash = UUID.randomUUID().toString();
        }

        return hash;
    }
}
