// Stands in for the vendor's native file cipher com.SafetyFile.StsFSCNativeClass (a JNI library on no public
// registry): a simple reversible transform, each byte XORed with the key's bytes; the stub server ciphers with it too.
package com.SafetyFile;

import java.nio.charset.StandardCharsets;

public class StsFSCNativeClass {

    public static byte[] getDeCryptData(byte[] data, int len, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
