/*
 * Returns the same 32-digit lowercase hex MD5 string as Md5Hasher.md5 for the same input, but
 * builds it by string concatenation. Null or empty input, or a missing MD5 algorithm, returns ""
 * without printing anything.
 */
package pixel.art.paint.color.by.number.draw.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5HexHasher {
    public static String md5Hex(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        try {
            String ret = "";
            for (byte b : MessageDigest.getInstance("MD5").digest(src.getBytes())) {
                // Same masking and padding as in Md5Hasher: byte 5 becomes "05".
                String temp = Integer.toHexString(b & 255);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                ret = ret + temp;
            }
            return ret;
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
