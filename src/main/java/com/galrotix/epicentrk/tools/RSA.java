package com.galrotix.epicentrk.tools;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA key loading, signing, verification and encryption. Keys, signatures and ciphertext travel as
 * Base64 text, with UTF-8 for message bytes.
 */
public class RSA {
    private static final String UTF_8 = "UTF-8";

    // Read the file text
    public static String getKey(String filename) throws IOException {
        // Read a pem file. Whether it is a public key or a private key
        BufferedReader br = new BufferedReader(new FileReader(filename));
        String readLine = null;
        StringBuilder sb = new StringBuilder();
        while ((readLine = br.readLine()) != null) {
            // The "-----BEGIN ...-----" and "-----END ...-----" lines are not key bytes. Line
            // breaks are kept as "\n" between the other lines read.
            if (readLine.startsWith("-----")) continue;
            sb.append(readLine).append("\n");
        }
        // Close the stream
        br.close();
        return sb.toString();
    }
    public static RSAPrivateKey getPrivateKey(String filename) throws IOException, GeneralSecurityException {
        // Read the key file
        String privateKeyPEM = getKey(filename);
        return getPrivateKeyFromString(privateKeyPEM);
    }

    public static RSAPrivateKey getPrivateKeyFromString(String key) throws IOException, GeneralSecurityException {
        // Decode the Base64 key
        byte[] buffer = Base64.decode(key, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
        return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
    }

    public static RSAPublicKey getPublicKey(String filename) throws IOException, GeneralSecurityException {
         // Read the key file
        String publicKeyPEM = getKey(filename);
        return getPublicKeyFromString(publicKeyPEM);
    }

    public static RSAPublicKey getPublicKeyFromString(String key) throws IOException,GeneralSecurityException {
        // Expects Base64 of X.509 public key bytes. Any other format makes generatePublic throw.
        byte[] buffer = Base64.decode(key, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        return (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }

    // Digital signature
    public static String sign(PrivateKey prikey, String message) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, UnsupportedEncodingException {
        // Use RSA digital signature generation and validation using the SHA1 with RSA algorithm
        Signature signature = Signature.getInstance("SHA1withRSA");
        // Initialize with the private key
        signature.initSign(prikey);
        // Add the data you want to sign
        signature.update(message.getBytes(UTF_8));
        // Return the signature
        return new String(Base64.encode(signature.sign(), Base64.DEFAULT), UTF_8);
    }

    // Verify signature
    public static boolean verify(String message, String sign) throws GeneralSecurityException, IOException{
        // Use RSA digital signature generation and validation using the SHA1 with RSA algorithm
        Signature signature = Signature.getInstance("SHA1withRSA");
        // Initialize with the public key
        signature.initVerify(getPublicKeyFromString("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuIIB76Q89gRQmCTy456blBWYXfcGzV5v6b7VUTrt7bQ6lyNOPRKCXTxtLXibc59MuM48t6DKBTSl82Gd438MGlYJI45WYC3l7FWoTWfs+pAzi/nO5WK7DWQR1epgYqDwdP+WQV5H2pLMnMRGrpyj76DG3Wa+8IGCgPIZDHyKlhvBrTKaJqhS/FJQjrYeQmvZ7EGJqrCV9N0yLtNZ4viC63Ts6Q6atpTQulXR2pDQmwI/70eU2xEywT87gN3frjbK2X2UK0HwYpSE4qu0IdzPCm2t6441P5wAZP/yeyzdql038yBP8jQNuy2FCo/Y9+FTVs9xfXgEhzzoIJ+09/q0JwIDAQAB"));
        // Add the data that needs to be verified
        signature.update(message.getBytes(UTF_8));
        // The signature text is Base64-decoded first. A mismatch returns false. The message must
        // be encoded as UTF-8 exactly as it was when signed.
        return signature.verify(Base64.decode(sign.getBytes(UTF_8), Base64.DEFAULT));
    }

    // public key encryption
    public static String encrypt(String str, PublicKey publickey) throws IOException, GeneralSecurityException {
        // One doFinal handles at most one key-size block, so input longer than the key allows
        // throws. Base64.DEFAULT output carries line breaks.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        /* Encryption mode */
        cipher.init(Cipher.ENCRYPT_MODE, publickey);
        // Obtain the content after encryption
        return new String(Base64.encode(cipher.doFinal(str.getBytes(UTF_8)), Base64.DEFAULT));
    }

    // private key decryption
    public static String decrypt(String encryptedDataStr, PrivateKey privatekey) throws IOException, GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privatekey);
        // Reverses the string encrypt: Base64 text in, UTF-8 text out.
        return new String(cipher.doFinal(Base64.decode(encryptedDataStr, Base64.DEFAULT)), UTF_8);
    }

    /**
     * Raw bytes in and out, with no Base64. The text is encoded with the platform default charset,
     * not UTF-8.
     */
    public static byte[] encrypt(PrivateKey key, String plainTextData) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(plainTextData.getBytes());
    }

    public static byte[] decrypt(PublicKey key, byte[] cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(cipherText);
    }

    /**
     * Decodes the same way as getPublicKeyFromString.
     */
    public static RSAPublicKey getPublicKeyX509FromString(String publicKeyStr) throws IOException, GeneralSecurityException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        return (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }

    /**
     * Takes a public key and undoes private-key encryption. Base64 text in, UTF-8 text out.
     */
    public static String decrypt(PublicKey publicKey, String encryptedStr) throws IOException, GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        return new String(cipher.doFinal(Base64.decode(encryptedStr, Base64.DEFAULT)), UTF_8);
    }

}
