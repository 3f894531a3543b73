/*
 * Turns UTF-8 text, or a file's bytes read in 8 KB chunks, into a lowercase hex MD5 string. Both
 * paths share toHex, and both answer null on any exception.
 */
package com.meltavex.gameskit.renren;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5的十六进制字符串
 */
public class RenRenGamesKitMD5Util {

	/**
	 * @return 文字(UTF-8)的MD5
	 */
	public static String getMD5(String text) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			// Any failure answers null instead of throwing, and that includes a null text.
			return null;
		}
	}

	/**
	 * @return 文件内容的MD5，读不到文件时为null
	 */
	public static String getMD5Hash(String filePath) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream is = new FileInputStream(filePath);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				is.close();
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Each byte gives two lowercase digits, and a negative byte such as -1 prints as ff,
			// so abc hashes to 900150983cd24fb0d6963f7d28e17f72.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
