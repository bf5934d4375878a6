package com.peltavel.downloader.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The requests' protocol: AES in ECB mode with one key, carried as Base64 text with no line
 * breaks.
 */
public class AESECB {
	private static final byte[] KEY = "rel.loader.key16".getBytes();
	private static final String CIPHER = "AES/ECB/PKCS5Padding";

	/**
	 * Mode 0 encrypts the text to Base64; any other mode decrypts Base64 back to the text. Null when
	 * it can't.
	 */
	public static String cryptString(String text, int mode) {
		try {
			if (mode == 0) {
				byte[] data = crypt(text.getBytes("UTF-8"), Cipher.ENCRYPT_MODE);
				return Base64.encodeToString(data, Base64.NO_WRAP);
			}
			return new String(decodeResponse(text.getBytes("UTF-8")), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Base64 text in, the decrypted bytes out; null when it can't be decoded.
	 */
	public static byte[] decodeResponse(byte[] data) {
		try {
			return crypt(Base64.decode(data, Base64.NO_WRAP), Cipher.DECRYPT_MODE);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] crypt(byte[] data, int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher.doFinal(data);
	}
}
