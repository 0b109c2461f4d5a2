/*
 * Turns Base64 text into UTF-8 text by running RSA with PKCS#1 padding in decrypt mode, using a
 * key given as Base64-encoded X.509 bytes. A null argument or any failure, including a bad key,
 * yields null.
 */
package com.obvivik.deskdock.config;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaDecryptor {
    public static String decrypt(String publicKey, String message) {

        if (message == null || publicKey == null)
            return null;

        try {

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, parsePublicKey(publicKey));

            // A single doFinal call means the decoded message has to fit in one RSA block.
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(message));
            return new String(decryptedBytes, "UTF-8");

        } catch (Exception e) {

            return null;
        }
    }

    private static Key parsePublicKey(String publicKey) {

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            byte[] keyBytes = Base64.decode(publicKey);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            return keyFactory.generatePublic(spec);
        } catch (Exception e) {
            // A null key makes cipher.init throw, which decrypt catches and turns into null.
            return null;
        }

    }
}
