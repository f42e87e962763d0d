/*
 * Both directions build an AES/CBC/PKCS5Padding cipher from the same key and IV bytes, so decrypt
 * reverses encrypt. The plain text is handled as UTF-8, and the cipher bytes are Base64 without
 * line breaks.
 */
package mkcl.os.ema.clicker.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC cipher of the QR code texts, Base64 encoded. decrypt throws on text that is not
 * encrypt's output.
 */
public class EncryptionDecryption {

    private static final byte[] KEY = "ema-clicker-key1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "ema-clicker-iv01".getBytes(StandardCharsets.UTF_8);

    /**
     * A new Cipher is built on each call, because a Cipher object keeps state between operations.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public static String encrypt(String plainText) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String encryptedText) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptedText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
