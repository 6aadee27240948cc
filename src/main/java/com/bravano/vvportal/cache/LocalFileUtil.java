package com.bravano.vvportal.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LocalFileUtil {

    private static final byte[] FILE_KEY = "vvportal-package".getBytes(StandardCharsets.UTF_8);

    /**
     * Creates missing parent directories and overwrites any existing file. The input stream is
     * left open; the caller closes it.
     */
    public static void writeStreamToFile(InputStream inputStream, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * XORs data with key repeated over its length, so applying it twice with the same key restores
     * data. Empty data gives an empty array; an empty key throws on i % key.length.
     */
    public static byte[] cipher(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /**
     * Writes the ciphered bytes beside path under a _decrypted suffix, replacing any earlier copy.
     * The whole file is held in memory.
     */
    public static File getDecryptedFile(String path) throws IOException {
        File file = new File(path + "_decrypted");
        Files.write(file.toPath(), cipher(Files.readAllBytes(new File(path).toPath()), FILE_KEY));
        return file;
    }

    public static String readString(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
