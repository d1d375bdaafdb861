package com.zalrevo.app.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests used for passwords. Both return lower-case hex of the UTF-8 bytes of the input.
 */
public class MD5 {

    /**
     * SHA-1, e.g. "abc" gives "a9993e364706816aba3e25717850c26c9cd0d89d".
     */
    public static String encryptToSHA(String s) {
        return digest("SHA-1", s);
    }

    /**
     * MD5, e.g. "abc" gives "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String getMD5(String s) {
        return digest("MD5", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] bytes = md.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-1.
            throw new IllegalStateException(e);
        }
    }
}
