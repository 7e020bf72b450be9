/*
 * Hashes a string with MD5 and returns 32 lowercase hex digits, encoding the text in the platform
 * default charset. Null or empty input, and a missing MD5 algorithm, both give "".
 */
package pixel.art.paint.color.by.number.draw.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder md5 = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 255 turns the signed byte into 0..255, and one-digit results get a
                // leading 0. Byte -1 gives "ff", and byte 10 gives "0a".
                String hex = Integer.toHexString(b & 255);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                md5.append(hex);
            }
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
