/*
 * Decrypts hex-encoded AES/CBC ciphertext with the key and IV held in its fields, then removes the
 * zero bytes padding the end. The constructor builds the key and IV specs and the cipher once.
 * Each decrypt() call re-initializes that cipher, and any failure makes decrypt() return an empty
 * string.
 */
package com.drarivio.webview.helper;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {
    private String iv = "inijangandiganti";
    private String SecretKey = "YOUR_SECRET_KEY_";
    private IvParameterSpec ivspec;
    private SecretKeySpec keyspec;
    private Cipher cipher;

    public MCrypt() {
        ivspec = new IvParameterSpec(iv.getBytes());

        keyspec = new SecretKeySpec(SecretKey.getBytes(), "AES");

        try {
            // If this lookup fails, cipher stays null, and decrypt's init call then throws;
            // decrypt's catch turns that into an empty result.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

    }

    String decrypt(String code) {
        try {
            // Re-initializing on every call resets the CBC chain, so each decryption is
            // independent of the one before.
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            byte[] decrypted = cipher.doFinal(hexToBytes(code));
            // Strip trailing zero bytes left by NoPadding
            int end = decrypted.length - 1;
            while (true) {
                // The loop walks back over trailing zeros. For example, bytes 41 42 00 00 give end
                // = 1 and the result "AB", while all-zero output ends at -1 and gives "".
                if (end >= 0 && decrypted[end] == 0) {
                    end--;
                } else break;
            }
            // The bytes are turned into text with the platform default charset.
            return new String(Arrays.copyOf(decrypted, end + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            // Integer division drops an odd trailing character, so "abc" yields one byte, 0xab. A
            // non-hex pair throws NumberFormatException, which decrypt catches.
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
            }
            return buffer;
        }
    }
    
}
