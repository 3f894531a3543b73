/*
 * Started with the down_url and target_file_name extras, it downloads on a new thread and stops
 * itself once downFile returns. Its callbacks log the progress. On success they open the saved
 * file with a package-archive view intent so it can be installed.
 */
package content;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import content.util.Log;
import content.util.MultiDownLoadManager;
import content.util.ProgressCallBack;

import java.io.File;

/**
 * 后台下载自身的新版本(down_url到target_file_name)，下载完成后提示安装
 */
public class UpdateService extends Service implements ProgressCallBack {

	/**
	 * Set in onStartCommand, then read in downFinished on the download thread to build the install
	 * intent.
	 */
	private String targetFileName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String downUrl = intent.getStringExtra("down_url");
		targetFileName = intent.getStringExtra("target_file_name");
		new Thread() {
			public void run() {
				new MultiDownLoadManager().downFile(downUrl, targetFileName, UpdateService.this);
				stopSelf();
			}
		}.start();
		// A killed service is not restarted, so a cut-off download is not resumed.
		return START_NOT_STICKY;
	}

	@Override
	public void updateProgress(float progress) {
		Log.d("UpdateService", "progress " + progress);
	}

	@Override
	public void updateSpeed(float speed) {
	}

	@Override
	public void downFinished(int state) {
		Log.d("UpdateService", "下载结束，状态为：" + state);
		// Only state 1, a finished download, offers the install; a failure is just logged.
		if (state == 1) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(targetFileName)),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
