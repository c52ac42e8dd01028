/*
 * Hashes a timestamp into a token in two rounds: MD5 of its decimal digits, turned into lower-case
 * hex by CommonUnit.parseData, then SHA-1 of that text.
 */
package com.norvidor.commonapp.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The token sent beside the timestamp in the cloud REST urls.
 */
public class EncryptUnit {

	/**
	 * Base64 (no wrap) of the SHA-1 digest of the lower-case hex MD5 of the decimal timestamp.
	 */
	public static String BL_BASE64_SHA1_MD5(long timestamp) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(timestamp).getBytes("UTF-8"));
			byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(CommonUnit.parseData(md5).getBytes("UTF-8"));
			return Base64.encodeToString(sha1, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
