/*
 * URL-decodes strings with a charset given by name or as a Charset. For example, "a+b%20c" decodes
 * to "a b c". When the charset name is not supported, the input is returned unchanged.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

public class UrlDecoder {
    /**
     * @param value       Encoded strings.
     * @param encoding 需要获取的编码方式
     * @return 解码后的字符串
     */
    public static String decodeUrlWithCharsetName(final String value, final String encoding) {
        // Starts as the input so that an UnsupportedEncodingException leaves the caller with the
        // original string.
        String result = value;
        try {

            result = URLDecoder.decode(value, encoding);
        } catch (UnsupportedEncodingException ignored) {



        }
        return result;
    }

    public static String decodeUrlWithCharset(final String value, final Charset encoding) {
        // Decoding goes through the charset name, so this path shares the same fallback. A null
        // Charset throws NullPointerException when its name is read.
        return UrlDecoder.decodeUrlWithCharsetName(value, encoding.name());
    }
}
