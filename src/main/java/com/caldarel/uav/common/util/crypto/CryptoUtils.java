/*
 * Static helpers only. Each one works on the UTF-8 bytes of its input and renders the resulting
 * bytes through hex.
 */
package com.caldarel.uav.common.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录口令加密：prepare 取 SHA-512 摘要，encode 用盐里的密钥做 AES 加密（288 个十六进制字符），
 * encodePart 取 MD5 摘要；结果都是小写十六进制，失败时返回空串。
 */
public class CryptoUtils {

    public static String prepare(String text) {
        // SHA-512 yields 64 bytes, which is 128 hex characters.
        return digest("SHA-512", text);
    }

    public static String encode(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Arrays.copyOf cuts the key bytes to 16 or pads them with zeros to 16, so this is
            // always AES-128. A longer key uses only its first 16 bytes.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return hex(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    public static String encodePart(String text) {
        return digest("MD5", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x treats a negative byte as unsigned, so -1 prints as ff and 5 prints as 05.
            // Every byte therefore gives exactly two characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
