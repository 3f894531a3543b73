/*
 * Times one download and reports it once. start stamps the time and zeroes the progress, update
 * keeps the latest percent, and terminal sends the elapsed milliseconds and that percent. terminal
 * sends them on a new thread as a GET to the stats page, filled with the app's identifiers.
 */
package content;

import android.app.Activity;

import com.meltavex.gameskit.renren.Const;
import com.meltavex.gameskit.renren.RenRenGamesKitUtil;

import content.util.Log;

/**
 * 下载统计：start开始计时，update记录进度，terminal发出一次统计
 */
public class LoadReportMgr {

	/**
	 * The seven %s slots are filled in order: appid, gameid, f, uuid1, type, progress, costtime.
	 * The field is not final, so tests rewrite its host by reflection.
	 */
	private static String page = "https://stats.example/loader_download.html?appid=%s&gameid=%s&f=%s&uuid1=%s&type=%s&progress=%s&costtime=%s";

	private Activity activity;

	/**
	 * 下载类型，1001 运行环境，1002 游戏资源
	 */
	private String type;

	private long startTime;

	private int progress;

	public LoadReportMgr(Activity activity, String type) {
		this.activity = activity;
		this.type = type;
	}

	public void start() {
		startTime = System.currentTimeMillis();
		progress = 0;
	}

	public void update(int progress) {
		this.progress = progress;
	}

	/**
	 * 在自己的线程中发出统计，失败只记录日志
	 */
	public void terminal() {
		// Both values are read before the thread starts, so a later start or update does not
		// change this report.
		final String costTime = (System.currentTimeMillis() - startTime) + "";
		final String lastProgress = progress + "";
		new Thread() {
			public void run() {
				try {
					String url = Const.geturl(page, RenRenGamesKitUtil.getAppID(activity),
							RenRenGamesKitUtil.getGameID(activity), RenRenGamesKitUtil.getF(activity),
							RenRenGamesKitUtil.getUUID(activity), type, lastProgress, costTime);
					Log.d("loader", url);
					Const.geturlinfo(url);
				} catch (Exception e) {
					Log.e("loader", Const.exceptionToString(e));
				}
			}
		}.start();
	}
}
