/*
 * Stand-in for the Base64 helper of the btworks DRM client library: decodes Base64 text
 * (line breaks allowed) with java.util.Base64.
 */
package btworks.util;

public class Base64 {

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
