/*
 * Builds a request signature by joining the path and the key-sorted parameters into one string and
 * hashing it with SHA-256 into lowercase hex.
 */
package com.ads.util.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: lowercase hex SHA-256 of
 * {@code path + "&" + key1=value1&key2=value2...} with the params sorted by key.
 */
public class SignUtil {

    public static String signature(String path, Map<String, String> params) {
        StringBuilder canonical = new StringBuilder(path == null ? "" : path);
        // The TreeMap copy orders entries by String key, so the input map's order does not matter;
        // path "/p" with {b=2, a=1} gives "/p&a=1&b=2".
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            canonical.append('&').append(param.getKey()).append('=').append(param.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(canonical.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF makes each byte non-negative, so every byte gives exactly two
                // hex digits and the 32-byte digest becomes 64 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
