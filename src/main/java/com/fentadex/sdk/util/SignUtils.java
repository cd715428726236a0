/*
 * Produces the lowercase hex MD5 digest of content followed by token, encoded as UTF-8; any
 * failure returns null instead of throwing.
 */
package com.fentadex.sdk.util;

import java.security.MessageDigest;

/**
 * 签名生成器
 */
public final class SignUtils {


    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",

        "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    private static String toHex(byte[] b) {

        StringBuffer result = new StringBuffer();

        for (int i = 0; i < b.length; i++) {

            result.append(byteToHex(b[i]));

        }

        return result.toString();

    }

    // 将字节转换为十六进制字符串

    private static String byteToHex(byte b) {

        // Maps the signed byte into 0..255. For example, -1 becomes 255, which splits into d1 15
        // and d2 15 and gives "ff", so every byte yields exactly two characters.
        int n = b;

        if (n < 0)

            n = 256 + n;

        int d1 = n / 16;

        int d2 = n % 16;

        return HEX_DIGITS[d1] + HEX_DIGITS[d2];

    }

    /**
     * MD5签名
     * @param content 参数字符串
     * @param token 令牌
     * @return 签名，失败时为null
     */
    public static String md5Sign(String content, String token) {
        String origin = content + token;
        String result = null;
        try {

            MessageDigest md5 = MessageDigest.getInstance("MD5");

            result = toHex(md5.digest(origin.getBytes("UTF-8")));

        } catch (Exception ex) {

        }

        return result;
    }

}
