/*
 * Signs a text and checks the signature: the body's MD5, as 32 uppercase hex characters, is
 * AES/CBC-encrypted and Base64-encoded. One caller string yields both the key (its MD5 digest) and
 * the IV (a fixed prefix plus the string). Calling decrypt with the same string, then verify
 * against the body, completes the check.
 */
package com.galrotix.epicentrk.tools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AESSimmetric {

    public AESSimmetric() {
    }

    //Создание хеша формата MD5
    private static byte[] pwd2md5(String key) throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(key.getBytes(StandardCharsets.UTF_8));
        return m.digest();
    }

    //Создание строки формата md5 из обычного текста
    private static final String text2md5(final String text) throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        // Uses the platform default charset, while pwd2md5 hashes UTF-8 bytes.
        m.update(text.getBytes());
        byte[] hash = m.digest();
        StringBuilder result = new StringBuilder();

        for (byte aHash : hash) {
            String hex;
            // Pads each byte to two hex digits, e.g. 0x0A gives "a", then "0a", which becomes "0A"
            // after the final uppercasing.
            for (hex = Integer.toHexString(0xff & aHash); hex.length() < 2; hex = "0" + hex) {
            }
            result.append(hex);
        }

        return result.toString().toUpperCase();
    }


    private static String encrypt(String strToEncrypt, SecretKeySpec secretKey, String IV) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES needs a 16-byte IV, so after the ten-character prefix the caller string must encode
        // to exactly 6 bytes, or init throws.
        IV = "softlinemo" + IV;
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV.getBytes()));
        byte[] encrypted = cipher.doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8));
        return new String(Base64.encodeBase64(encrypted));
    }

    private static String decrypt(String original, SecretKeySpec secretKey, String IV) throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IV = "softlinemo" + IV;
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV.getBytes()));
        byte[] decoded = Base64.decodeBase64(original.getBytes());
        return new String(cipher.doFinal(decoded));
    }

    /**
     * The 32-character hex digest pads to 48 bytes under PKCS5, so the result is always 64 Base64
     * characters.
     */
    public static String encrypt(String body, String IV) throws GeneralSecurityException, IOException {
        String specialKey = text2md5(body);
        byte[] md5KEY = pwd2md5(IV);
        SecretKeySpec secretKey = new SecretKeySpec(md5KEY, "AES");
        return encrypt(specialKey, secretKey, IV);
    }

    public static String decrypt(String signature, String IV) throws GeneralSecurityException, IOException {
        byte[] md5KEY = pwd2md5(IV);
        SecretKeySpec secretKey = new SecretKeySpec(md5KEY, "AES");
        return decrypt(signature, secretKey, IV);
    }

    /**
     * Uses exact, case-sensitive comparison, so a lowercase hex digest of the same body returns
     * false.
     */
    public static boolean verify(String decryptMD5body, String body) throws NoSuchAlgorithmException {
        String specialKey = text2md5(body);
        return specialKey.equals(decryptMD5body);
    }

}
