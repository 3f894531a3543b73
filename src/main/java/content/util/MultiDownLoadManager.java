/*
 * Downloads on the calling thread. It refuses when the announced length exceeds the free space of
 * the path's folder. Otherwise it streams 8 KB reads to the file, reporting each new whole
 * percent, a final 100 and the speed in KB/s.
 */
package content.util;

import android.os.StatFs;

import com.meltavex.gameskit.renren.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在调用的线程中下载文件，报告进度和速度
 */
public class MultiDownLoadManager {

	public static final int DOWN_OK = 0;

	public static final int DOWN_NOT_ENOUGH_SPACE = 1;

	/**
	 * @param url 下载地址
	 * @param path 保存的文件
	 * @param callBack 进度回调，结束时downFinished(1)成功或downFinished(0)失败
	 * @return 1 存储空间不足，没有下载；0 下载已结束
	 */
	public int downFile(String url, String path, ProgressCallBack callBack) {
		HttpURLConnection conn = null;
		int state = 0;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(60 * 1000);
			// This is -1 when the server gives no length. That never exceeds the free space, and
			// progress is then reported only as the final 100.
			long total = conn.getContentLength();
			StatFs stat = new StatFs(new File(path).getParent());
			if (total > (long) stat.getAvailableBlocks() * stat.getBlockSize()) {
				Log.d("MultiDownLoadManager", "not enough space for " + path);
				return DOWN_NOT_ENOUGH_SPACE;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(path);
			long start = System.currentTimeMillis();
			long done = 0;
			int percent = 0;
			byte[] buffer = new byte[8192];
			int len;
			try {
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					done += len;
					// Only a rise in the whole percent is reported. With a total of 1000, reading
					// 15 bytes reports 1, and 4 more report nothing.
					if (total > 0 && done * 100 / total > percent) {
						percent = (int) (done * 100 / total);
						callBack.updateProgress(percent);
					}
				}
			} finally {
				is.close();
				os.close();
			}
			if (percent < 100) {
				callBack.updateProgress(100);
			}
			// The time is at least 1 ms, so a very fast download does not divide by zero.
			long time = Math.max(System.currentTimeMillis() - start, 1);
			callBack.updateSpeed(done * 1000f / 1024 / time);
			state = 1;
		} catch (Exception e) {
			Log.e("MultiDownLoadManager", Const.exceptionToString(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// This point is reached on success (state 1) and after any exception (state 0), so DOWN_OK
		// only means the attempt ended.
		callBack.downFinished(state);
		return DOWN_OK;
	}
}
