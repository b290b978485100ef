/*
 * Helpers for building request data: toJsonObject turns an event's parameter map into a JSON
 * object with URL-encoded keys and URL-encoded string values, used by AnalyseEvent.toJson, and md5
 * returns a lowercase hex digest of a string.
 */
package com.selrirex.analyse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONObject;

public class ParamUtils {
    /**
     * Entries whose encoding or put fails are logged and skipped, so the result can hold fewer
     * keys than the map; non-string values are stored unchanged.
     */
    public synchronized static JSONObject toJsonObject(Map<String, Object> params) {
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();

            try {
                if (val instanceof String) {
                    obj.put(URLEncoder.encode(key, "UTF-8"), URLEncoder.encode((String)val, "UTF-8"));
                } else {
                    obj.put(URLEncoder.encode(key, "UTF-8"), val);
                }
            } catch (Exception exception) {
                Logger2.error("mapToJsonObj error, " + exception.getMessage());
            }
        }
        return obj;
    }

    public static String md5(String message) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = null;
        try {
            // A failure to obtain the digest returns an empty string instead of throwing.
            md = MessageDigest.getInstance("MD5");
        }catch (Exception ex){
            Logger2.debug("md5 exception " + ex.getMessage());
            return "";
        }

        // Each char is cut to its low 8 bits rather than encoded, e.g. 'A' (65) becomes byte 65,
        // so only characters up to U+00FF map to their own byte.
        final char[] messageArray = message.toCharArray();
        byte[] buff = new byte[messageArray.length];
        for (int i = 0; i < messageArray.length; ++i) {
            buff[i] = (byte) messageArray[i];
        }
        byte[] encryValue = md.digest(buff);

        StringBuffer md5StrBuff = new StringBuffer();

        // Pads each byte to two hex digits, e.g. 0x0A gives "0a" and 0xFF gives "ff", so the
        // 16-byte digest yields 32 characters.
        for (int i = 0; i < encryValue.length; i++) {
            if (Integer.toHexString(0xFF & encryValue[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & encryValue[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & encryValue[i]));
            }
        }

        return md5StrBuff.toString();
    }

}
