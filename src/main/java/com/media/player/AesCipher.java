/*
 * Encrypts UTF-8 text and decrypts hex-encoded ciphertext with AES in CBC mode with PKCS5 padding,
 * using one key and IV that the constructor sets. Static helpers convert between byte arrays and
 * lowercase hex strings, and decrypt relies on hexToBytes to turn its input into cipher bytes. A
 * single Cipher object serves both operations and is re-initialised at the start of every call.
 */
package com.media.player;


import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private IvParameterSpec iv;
    private SecretKeySpec key;
    private Cipher cipher;

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits, with a leading zero
     * for values below 16. For example, {0x0A, 0xFF} gives "0aff". Null input gives null, and an
     * empty array gives "".
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        } else {
            int len = data.length;
            String str = Strings.emptyString();
            for (int i = 0; i < len; i++) {
                if ((data[i] & 0xFF) < 16)
                    str = str + "0"
                            + Integer.toHexString(data[i] & 0xFF);
                else
                    str = str + Integer.toHexString(data[i] & 0xFF);
            }
            return str;
        }
    }

    /**
     * Reads pairs of hex digits, and a trailing odd character is dropped: "0aff1" gives {0x0A,
     * (byte)0xFF}. Null or strings shorter than two characters give null. A non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(
                        str.substring(i * 2, i * 2 + 2), 16);
            }
            return buffer;
        }
    }

    /**
     * If the transformation is unavailable, the exception is printed and cipher stays null, so
     * encrypt and decrypt then throw from their catch blocks.
     */
    public AesCipher() {
        iv = new IvParameterSpec("IpPm6L15mYa8cnqk".getBytes());
        key = new SecretKeySpec("EwnNX95HJEUacJey".getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input throws an Exception with no message before the cipher is touched. Any
     * cipher failure is rethrown as a plain Exception that carries only the original message.
     */
    public byte[] encrypt(String plainText) throws Exception {
        if (plainText == null || plainText.length() == 0) {
            throw new Exception();
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return cipher.doFinal(plainText.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * A one-character input passes the empty check, but hexToBytes returns null for it, so doFinal
     * rejects it and the failure surfaces as the rethrown Exception.
     */
    public byte[] decrypt(String encrypted) throws Exception {
        if (encrypted == null || encrypted.length() == 0) {
            throw new Exception();
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            return cipher.doFinal(hexToBytes(encrypted));
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
}
