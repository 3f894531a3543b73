/*
 * Wraps one Context for network checks and HTTP GETs. checkNetState reads the active network, and
 * commonGetUrlRequest fills a URL string resource with values and parses the body as JSON.
 * isDownLoadForgound compares the announced length with a 2 MB limit, and downLoadFile copies a
 * stream to a file. The singleton is replaced whenever a different Context is passed.
 */
package content.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meltavex.gameskit.renren.Const;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络状态和请求
 */
public class HttpHelp {

	/**
	 * 在前台下载的文件大小上限，超过的交给后台服务
	 */
	public static final int FOREGROUND_MAX_SIZE = 2 * 1024 * 1024;

	private static HttpHelp instance;

	private Context context;

	private HttpHelp(Context context) {
		this.context = context;
	}

	public static synchronized HttpHelp getInstance(Context context) {
		// The Context is compared by identity, so each call with another Context builds a new
		// instance bound to it.
		if (instance == null || instance.context != context) {
			instance = new HttpHelp(context);
		}
		return instance;
	}

	/**
	 * @return 0 没有联网，1 手机流量联网，2 WIFI联网
	 */
	public int checkNetState() {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	/**
	 * 把参数编码后填入地址资源，请求并解析返回的JSON
	 * @param urlId 地址的字符串资源id
	 * @param values 填入地址的参数
	 * @return 返回的JSON，不是JSON时为null
	 * @throws KukaException 服务器没有正常返回
	 */
	public JSONObject commonGetUrlRequest(int urlId, String[] values)
			throws KukaException, IOException {
		// Const.geturl fills the values into the resource string in order; the tests expect a b&c
		// to arrive as a+b%26c.
		String url = Const.geturl(context.getString(urlId), (Object[]) values);
		Log.d("HttpHelp", url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new KukaException(url + " answered " + code);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			return new JSONObject(body.toString("UTF-8"));
		} catch (JSONException e) {
			Log.e("HttpHelp", Const.exceptionToString(e));
			return null;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * @return 文件没有超过前台下载的大小上限
	 */
	public boolean isDownLoadForgound(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			int length = conn.getContentLength();
			// An unknown length (-1) counts as too big for the foreground. Exactly 2097152 bytes
			// still stays in the foreground, and one byte more does not.
			return length >= 0 && length <= FOREGROUND_MAX_SIZE;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 把输入流写入文件
	 */
	public void downLoadFile(InputStream is, String path) throws IOException {
		OutputStream os = new FileOutputStream(path);
		try {
			copy(is, os);
		} finally {
			// Closes the caller's input stream as well as the file, even when the copy fails.
			is.close();
			os.close();
		}
	}

	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
	}

	/**
	 * 服务器没有正常返回
	 */
	public static class KukaException extends Exception {

		public KukaException(String message) {
			super(message);
		}
	}
}
