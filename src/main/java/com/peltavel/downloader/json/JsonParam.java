/*
 * Builds and reads request bodies for the loader. The JSON is serialized, passed through
 * AESECB.cryptString when the static flag is set, stripped of line feeds and URL-encoded as UTF-8.
 * Responses are passed through AESECB.decodeResponse and parsed back into JSON. myAesEncDec
 * applies one of these two directions to raw bytes.
 */
package com.peltavel.downloader.json;

import com.peltavel.downloader.utils.AESECB;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParam {
    private static boolean is_encryption = true;
    private static String request_encoding = "UTF-8";
    private static String response_encoding = "UTF-8";

	/**
	 * If the encoding is rejected, this returns an empty string, because post keeps its initial
	 * value.
	 */
	public static String createPostByJson(JSONObject jsonParam) {
		String params_str = "", post="";
		
        if (is_encryption) {
        	params_str = AESECB.cryptString(jsonParam.toString(), 0);
        } else {
        	params_str = jsonParam.toString();
        }

        try {
        	post = URLEncoder.encode(replaceBlank(params_str), request_encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return post;
	}

	public static String postStringURLEncoder(String params_str) {
		String post=params_str;
        try {
        	post = URLEncoder.encode(replaceBlank(params_str), request_encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
		return post;
	}

    /**
     * Returns null for null input, for a null result from decodeResponse, or when the resulting
     * text is not valid JSON.
     */
    public static JSONObject getResultJson(byte[] data) {
        byte[] retdata=null;
        JSONObject jsonResultObject = null;
        
        if(data==null){
            return jsonResultObject;
        }

        // 解密服务器返回的数据
        retdata = AESECB.decodeResponse(data);
        if (retdata == null) {
            return jsonResultObject;
        }
        
        String params = null;
        try {
            params = new String(retdata, response_encoding);
            jsonResultObject = new JSONObject(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonResultObject;
    }


    /**
     * Removes only line feeds, so carriage returns and other whitespace stay; null input gives an
     * empty string.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }
    
    /**
     * An is_post of 1 decodes a response. Any other value passes the bytes, read as a UTF-8
     * string, through cryptString and returns the URL-encoded result as UTF-8 bytes. net_type is
     * not read, and any exception leaves the result null.
     */
    public final static byte[] myAesEncDec(byte[] data, int is_post, int net_type) {
        byte[] retdata=null;

        try {
        	if(is_post==1) {
        		retdata = AESECB.decodeResponse(data);
        	} else {
                String params_str = AESECB.cryptString(new String(data, request_encoding), 0);
                String post = URLEncoder.encode(replaceBlank(params_str), request_encoding);
                retdata = post.getBytes(request_encoding);
        	}
        } catch (Exception enc) {
    		enc.printStackTrace();
        }

        return retdata;
    }
}
