/*
 * Keeps one RSA private key and its self-signed certificate under the alias "pin" in a keystore
 * file inside the app's files directory, shared through a single eagerly created instance.
 * initialize must run first: it sets the file, store object and key password that every other
 * method uses, and creates an empty store file if none exists. generateKeys writes the entry;
 * generateSignature, isRegistered and getStringPublicKey reload the store from the file before
 * reading it, so they see the latest written keys. Checked failures are logged and turned into
 * "ERROR", false or null rather than thrown.
 */
package com.galrotix.epicentrk.tools;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;

import org.spongycastle.jce.X509Principal;
import org.spongycastle.x509.X509V3CertificateGenerator;

public class KeyStoreHelper {
    private String keyStoreName;
    /**
     * Protects the store file as a whole, while keyPassword protects the single key entry inside
     * it.
     */
    private char[] keyStorePassword;
    private char[] keyPassword;
    private String alias;
    private File file;
    private KeyStore keyStore;
    private Context mContext;
    /**
     * Every caller shares this instance, so one initialize call sets the file and passwords for
     * all of them.
     */
    private static final KeyStoreHelper sOurInstance = new KeyStoreHelper();

    public static KeyStoreHelper getInstance() {
        return sOurInstance;
    }

    private KeyStoreHelper() {
    }

    /**
     * Calling any other method before this leaves file and keyStore null and throws
     * NullPointerException; a null keyPassword throws at toCharArray only after the store file is
     * already created.
     */
    public void initialize(Context context, String keyPassword) {
        keyStoreName = "loyalityMTIKeyStore.jks";
        keyStorePassword = "KEYSTORE_PASSWORD".toCharArray();
        alias = "pin";
        file = new File(context.getFilesDir(), keyStoreName);
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // An existing file is left as is; its contents are read later by each method that
            // loads it.
            if (!file.exists()) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file.getPath())) {
                    // Loading with a null stream creates an empty store, which must happen before
                    // store() can write it out.
                    keyStore.load(null, keyStorePassword);
                    keyStore.store(fileOutputStream, keyStorePassword);
                    fileOutputStream.close();
                } catch (CertificateException | NoSuchAlgorithmException | IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        this.keyPassword = keyPassword.toCharArray();
        this.mContext = context;
    }

    @SuppressWarnings("unused")
    public String generateSignature(String message) {
        try {
            FileInputStream is = new FileInputStream(file.getPath());
            keyStore.load(is, keyStorePassword);
            return RSA.sign((PrivateKey) keyStore.getKey(alias, keyPassword), message);
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | CertificateException | KeyStoreException | UnrecoverableKeyException | IOException e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Replaces the pin entry with a fresh 2048-bit RSA pair and a self-signed certificate, then
     * rewrites the file. Failures are only logged, and the file keeps its old contents if one
     * happens before store. mContext is cleared in every case.
     */
    public void generateKeys() {
        try {
            FileInputStream is = new FileInputStream(file.getPath());
            keyStore.load(is, keyStorePassword);
            // An empty store, as initialize creates it, skips the delete; otherwise the old pin
            // entry is removed before the new one is set.
            if (keyStore.size() > 0) {
                keyStore.deleteEntry(alias);
            }

            Log.e("System.err", Arrays.deepToString(Security.getProviders()));
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            SecureRandom random = new SecureRandom();
            byte[] seed = new byte[20];
            random.nextBytes(seed);
            kpg.initialize(2048, random);
            KeyPair kp = kpg.generateKeyPair();
            Certificate[] chain = {generateCertificate(kp)};
            keyStore.setKeyEntry(alias, kp.getPrivate(), keyPassword, chain);
            // The input stream is closed before the same path is reopened for writing.
            is.close();
            // Opening the output stream truncates the file, so the new store fully replaces the
            // old contents.
            FileOutputStream fos = new FileOutputStream(file.getPath());
            keyStore.store(fos, keyStorePassword);
            fos.close();
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        mContext = null;
    }

    /**
     * Builds a self-signed certificate: subject equals issuer, the serial is always 1, and it is
     * valid from now for 100 years, signed with SHA256withRSA by the pair's own private key.
     * setKeyEntry needs this one-element chain.
     */
    public X509Certificate generateCertificate(KeyPair keyPair) throws NoSuchAlgorithmException, CertificateEncodingException, NoSuchProviderException, InvalidKeyException, SignatureException {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        Calendar calendar = Calendar.getInstance();
        Calendar eAfter = Calendar.getInstance();

        eAfter.add(Calendar.YEAR, 100);

        generator.setSerialNumber(BigInteger.valueOf(1));
        generator.setSubjectDN(new X509Principal("CN=Same name"));
        generator.setIssuerDN(new X509Principal("CN=Same name"));
        generator.setPublicKey(keyPair.getPublic());
        generator.setNotBefore(calendar.getTime());
        generator.setNotAfter(eAfter.getTime());
        generator.setSignatureAlgorithm("SHA256withRSA");
        return generator.generate(keyPair.getPrivate());
    }

    @SuppressWarnings("unused")
    public boolean isRegistered() {
        boolean isRegistered = false;
        // With no key password, as after initialize with "", false is returned without reading the
        // file.
        if (keyPassword != null && keyPassword.length != 0) {
            try {
                FileInputStream is = new FileInputStream(file.getPath());
                keyStore.load(is, keyStorePassword);
                // A store without the pin entry gives null: no key, so not registered.
                isRegistered = keyStore.getKey(alias, keyPassword) != null;
            } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            }
        }
        return isRegistered;
    }

    /**
     * Delegates to RSA.verify without reloading the store; every listed exception is logged and
     * reported as false.
     */
    public boolean verify(String message, String signature) {
        try {
            return RSA.verify(message, signature);
        } catch (SignatureException | NoSuchAlgorithmException | InvalidKeyException | CertificateException | IOException | KeyStoreException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressWarnings("unused")
    public String getEncryptedMd5string(String trackDataString, String publicKey) {
        String md5string = null;
        try {
            md5string = AESSimmetric.encrypt(trackDataString + getStringPublicKey(), publicKey);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        return md5string;
    }

    /**
     * With Base64.DEFAULT the output wraps lines and ends in a newline, and that text goes into
     * concatenations as is. If loading fails or no certificate exists, null is returned.
     */
    public String getStringPublicKey() {
        FileInputStream is;
        Certificate certificate = null;
        try {
            is = new FileInputStream(file.getPath());
            keyStore.load(is, keyStorePassword);
            certificate = keyStore.getCertificate(alias);
        } catch (IOException | NoSuchAlgorithmException | KeyStoreException | CertificateException e) {
            e.printStackTrace();
        }
        if (certificate == null) {
            return null;
        }
        // getEncoded gives the key's standard encoded bytes, which are then Base64-encoded as
        // text.
        byte[] encodePublicKey = certificate.getPublicKey().getEncoded();
        return new String(Base64.encode(encodePublicKey, Base64.DEFAULT));
    }
}
