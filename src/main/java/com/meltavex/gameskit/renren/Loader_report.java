/*
 * Collects app and device identifiers and sends them as query parameters of one GET request to a
 * stats page. The response is discarded, and any exception is logged, so report never throws to
 * its caller.
 */
package com.meltavex.gameskit.renren;

import android.app.Activity;
import android.os.Build;

import content.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Loader_report {
	/**
	 * Fifteen %s placeholders, filled in the order of the list below; domain is always sent empty.
	 */
	private static String page = "https://stats.example/loader_run.html?appid=%s&sdkver=%s&gameid=%s&f=%s&apptype=%s&versionid=%s&uuid2=%s&detaildevicetype=%s&imei=%s&uuid1=%s&mac=%s&jailbroken=%s&devicetype=%s&domain=&deviceversion=%s&connecttype=%s";
	
	public static void report(Activity ac, String fvalue){
		try {
			String appid = RenRenGamesKitUtil.getAppID(ac);
			String sdkver = RenRenGamesKitUtil.getAppVersion(ac);
			String gameid = RenRenGamesKitUtil.getGameID(ac);
			String f = RenRenGamesKitUtil.getF(ac);
			String apptype = RenRenGamesKitUtil.getAppType();
			String versionid = RenRenGamesKitUtil.getAppVersion(ac);
			String uuid2 = RenRenGamesKitUtil.getIMEI(ac);
			String detaildevicetype = RenRenGamesKitUtil.getDeviceType();
			String imei = RenRenGamesKitUtil.getIMEI(ac);
			String uuid1 = RenRenGamesKitUtil.getUUID(ac);
			String mac = RenRenGamesKitUtil.getMac(ac);
			String jailbroken = RenRenGamesKitUtil.isJailBroken();
			String devicetype = RenRenGamesKitUtil.getDeviceType();
			String deviceversion = Build.VERSION.RELEASE;
			String connecttype = RenRenGamesKitUtil.getConnectInfo(ac);
			// Order matters: each entry fills the next placeholder. sdkver and versionid both come
			// from getAppVersion, and uuid2 and imei both from getIMEI.
			List<String> list = new ArrayList<String>();
			list.add(appid);
			list.add(sdkver);
			list.add(gameid);
			list.add(f);
			list.add(apptype);
			list.add(versionid);
			list.add(uuid2);
			list.add(detaildevicetype);
			list.add(imei);
			list.add(uuid1);
			list.add(mac);
			list.add(jailbroken);
			list.add(devicetype);
			list.add(deviceversion);
			list.add(connecttype);

			// Values are URL-encoded by geturl, and nulls become empty parameters.
			String url = Const.geturl(page, list.toArray());

			Log.d("loader", url);
			Const.geturlinfo(url);
		}catch (Exception e) {
			Log.e("loader", Const.exceptionToString(e));
		}
	
	}
}
