/*
 * URL helpers: geturl encodes each argument and fills it into a format string, and geturlinfo
 * sends a GET and returns what the first read of the response yields. Failures are logged under
 * "loader" rather than thrown.
 */
package com.meltavex.gameskit.renren;

import content.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class Const {

	/**
	 * Writes the encoded values back into the caller's array. Nulls become empty strings; for
	 * example, ("q=%s", "a b") gives "q=a+b".
	 */
	public static String geturl(String formaturl, Object... objects)
	{
		for (int i = 0; i < objects.length; i++)
		{
			if (objects[i] == null)
				objects[i] = "";
			objects[i] = encodeUrl(objects[i].toString());
		}
		return String.format(formaturl, objects);
	}

	/**
	 * Returns "" if encoding throws.
	 */
	public static String encodeUrl(String value)
	{
        String encoded = "";
        try {
            encoded = URLEncoder.encode(value);
        } catch (Exception e) {
        	Log.e("loader", exceptionToString(e));
        }
        return encoded;
    }

	/**
	 * First line is the class name, with ":message" appended when there is a message, then one
	 * line per stack frame.
	 */
	public static String exceptionToString(Exception e) 
	{
		StackTraceElement[] ste = e.getStackTrace();
		StringBuilder sb = new StringBuilder();
		String name = e.getClass().getName();
		String message = e.getMessage();
		name = (message != null) ? (name + ":" + message) : name;
		sb.append(name + "\n");
		for (StackTraceElement s : ste)
			sb.append(s.toString() + "\n");
		return sb.toString();
	}

	public static String geturlinfo(String url) {
		String status = "";
		HttpURLConnection connection = null;
		try {
			URL address = new URL(url);
			if (url != null && url.startsWith("https")) 
			  connection = (HttpsURLConnection)address.openConnection();
	  		else
			  connection = (HttpURLConnection)address.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			byte[] buffer = new byte[10240];
			// A single read, so at most 10240 bytes are kept.
			int len = connection.getInputStream().read(buffer);
			len = (len < 0) ? 10 : len;
			byte[] received = new byte[len];
			System.arraycopy(buffer, 0, received, 0, len);
			status = new String(received);
			System.gc();
		} catch (Exception e) {
			Log.e("loader", exceptionToString(e));
		} finally {
			// The inner catch also covers a connection that was never opened, so cleanup never
			// throws out of this method.
			try {
				connection.disconnect();
			} catch (Exception e) {
				Log.e("loader", exceptionToString(e));
			}
		}
		return status;
	}
}
