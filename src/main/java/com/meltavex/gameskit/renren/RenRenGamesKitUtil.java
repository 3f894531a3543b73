/*
 * Collects device, network and app-package details as strings for the SDK, from Android system
 * services, build fields, a hidden system property and the manifest's meta-data. Most getters
 * return the literal string "null" instead of a null reference when the Activity is missing or a
 * value is empty. getUUID chains getSerialNumber and getIMEI with the Wi-Fi MAC and hashes the
 * result. getGameID, getDomain and getF share one pattern: read a prefixed meta-data string and
 * strip its prefix.
 */
package com.meltavex.gameskit.renren;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 获取设备和应用相关信息
 *
 */
public class RenRenGamesKitUtil {

    /**
     * Local copies of TelephonyManager subtype values, matched by solveType alongside the
     * framework's own UMTS constant.
     */
    private static final int NETWORK_TYPE_EVDO_0 = 5;
    private static final int NETWORK_TYPE_EVDO_A = 6;
    
    private static final int NETWORK_TYPE_HSDPA = 8;
    private static final int NETWORK_TYPE_HSUPA = 9;
    private static final int NETWORK_TYPE_HSPA = 10;

    /**
     * Buckets a mobile subtype into "3G" only for the listed UMTS, HSPA-family and EVDO values;
     * every other subtype, including unknown or newer ones, falls to "2G".
     */
    private static String solveType(int networkType) {
    	switch(networkType) {
    		case TelephonyManager.NETWORK_TYPE_UMTS:
    		case NETWORK_TYPE_HSDPA:
    		case NETWORK_TYPE_HSUPA:
    		case NETWORK_TYPE_HSPA:
    		case NETWORK_TYPE_EVDO_0:
    		case NETWORK_TYPE_EVDO_A:
    			return "3G";
    		default:
    			return "2G";
    	}
    }
	
	/**
	 * 获取联网方式
	 * @param activity
	 * @return  2G wifi 3G
	 */
	public static String getConnectInfo(Activity activity) {
		if(activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		ConnectivityManager conMan = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		// A null NetworkInfo means no active network; both that and a network that is present but
		// not connected yield "null".
		if(info != null && info.isConnected()) {
			if(info.getType() == ConnectivityManager.TYPE_WIFI)
				return "wifi";
			
			// Any connected non-Wi-Fi network reaches here, so its subtype is classified by
			// solveType.
			return solveType(info.getSubtype());
		}
		return "null";
	}
	
	/**
	 * 获取手机型号
	 * @return
	 */
	public static String getDeviceType() {
		String model = android.os.Build.MODEL;
		if(model == null || model.length() == 0)
			model = "null";
		return model;
	}
	
	public static String getDetailDeviceType() {
		return getDeviceType();
	}
	
	/**
	 * 获取android版本
	 * @return
	 */
	public static String getDeviceVersion() {
		String version = android.os.Build.VERSION.RELEASE;
		if(version == null || version.length() == 0)
			version = "null";
		return version;
	}
	
	/**
	 * 获取应用类型
	 * @return
	 */
	public static String getAppType() {
		return "android";
	}
	
	/**
	 * Always reports "false"; no device check is performed.
	 */
	public static String isJailBroken() {
		return "false";
	}
	
	/**
	 * 获取SDK版本号
	 * @return
	 */
	public static String getSDKVersion() {
		return "1.0.9";
	}
	
	/**
	 * 获取用户id为md5（serialno_imei_macaddress）
	 * @param activity
	 * @return
	 */
	public static String getUUID(Activity activity) {
		if(activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		// Each part is "null" when unavailable, so the joined id still has three
		// underscore-separated fields, e.g. "null_null_" followed by the MAC.
		String serialno = getSerialNumber();
		String imei = getIMEI(activity);
        WifiManager wifi = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macaddress = info.getMacAddress();
        String terminalId = serialno + "_" + imei + "_" + macaddress;
        // The hash is computed by RenRenGamesKitMD5Util, so the returned format depends on that
        // class.
        return RenRenGamesKitMD5Util.getMD5(terminalId);
	}
	
	/**
	 * 返回UUID2
	 * @param activity
	 * @return
	 */
	public static String getUUID2(Activity activity) {
		// Returns exactly the same value as getUUID.
		return getUUID(activity);
	}
	
	public static String getMac(Activity activity) {
		if(activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		WifiManager wifi = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macaddress = info.getMacAddress();
		// Colons are stripped, so "01:23:45:67:89:ab" becomes "0123456789ab".
		if(macaddress == null || macaddress.length() <= 0)
			return "null";
		else
			return macaddress.replaceAll(":", "");
	}
	
	/**
	 * 获取系统序列号
	 * @return
	 */
	public static String getSerialNumber() {
        String serial = null;
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection; any
            // failure, such as a missing class or method, is caught and ends in "null".
            Class<?> c =Class.forName("android.os.SystemProperties");
            Method get =c.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored; the value of property
            // "ro.serialno" is returned.
            serial = (String)get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(serial == null || serial.length() == 0)
        	serial = "null";
        return serial;
    } 
	
	/**
	 * 获取手机IMEI
	 * @param activity
	 * @return
	 */
	public static String getIMEI(Activity activity) {
		if(activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		TelephonyManager phoneMgr=(TelephonyManager)activity.getSystemService(Activity.TELEPHONY_SERVICE); 
		String imei = phoneMgr.getDeviceId();
		if(imei == null || imei.length() == 0)
			imei = "null";
		return imei;
	}
	
	/**
	 * 获取应用程序包名
	 * @param activity
	 * @return
	 */
	public static String getAppID(Activity activity) {
		if(activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		String packageName = null;
		PackageManager pm = activity.getPackageManager();
		try {
			// The name looked up is the Activity's own package name, so this returns that name
			// unless the lookup throws.
			PackageInfo pinfo = pm.getPackageInfo(activity.getPackageName(), 0);
			packageName = pinfo.packageName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if(packageName == null || packageName.length() == 0) {
			packageName = "null";
		}
		return packageName;
	}
	
	/**
	 * 获取应用程序版本号
	 * @param activity
	 * @return
	 */
	public static String getAppVersion(Activity activity) {
		if(activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		
		// Stays 0 if the lookup fails, which formats as "0.0.0".
		int version = 0;
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(activity.getPackageName(), 0);
			version = pinfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// Splits versionCode into three base-1000 fields, e.g. 1002003 gives
		// 1002003/1000000%1000=1, 1002003/1000%1000=2 and 1002003%1000=3, so "1.2.3".
		return version / 1000000 % 1000 + "." + 
		       version / 1000    % 1000 + "." +
		       version / 1        % 1000;
	}
	
	/**
	 * 游戏appid
	 * @param activity
	 * @return
	 */
	public static String getGameID(Activity activity) {
		if(activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		String gameid = null;
		PackageManager pm = activity.getPackageManager();
		try {
			// GET_META_DATA is needed, otherwise ainfo.metaData stays null.
			ApplicationInfo ainfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ainfo.metaData;
			if(bundle != null) {
				// Bundle.getString yields null if the entry is not a String, which also ends in
				// "null".
				String _gameid = bundle.getString("renrengameskit_gameid");
				// Only values carrying the "gameid_" prefix count; "gameid_123" gives "123", while
				// a bare "gameid_" leaves an empty string that becomes "null".
				if(_gameid != null && _gameid.length() > 0 && _gameid.startsWith("gameid_")) {
					gameid = _gameid.substring("gameid_".length());
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if(gameid == null || gameid.length() == 0) {
			gameid = "null";
		}
		return gameid;
	}
	
	/**
	 * 获取meta-data中配置的域名
	 * @param activity
	 * @return
	 */
	public static String getDomain(Activity activity) {
		if(activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		String domain = null;
		PackageManager pm = activity.getPackageManager();
		try {
			ApplicationInfo ainfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ainfo.metaData;
			if(bundle != null) {
				String _domain = bundle.getString("renrengameskit_domain");
				if(_domain != null && _domain.length() > 0 && _domain.startsWith("domain_")) {
					// "domain_" plus the host is expected; the prefix is removed and the remainder
					// is returned as is.
					domain = _domain.substring("domain_".length());
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if(domain == null || domain.length() == 0) {
			domain = "null";
		}
		return domain;
	}
	
	/**
	 * 获取meta-data中配置的f值
	 * @param activity
	 * @return
	 */
	public static String getF(Activity activity) {
		if(activity == null) {
			Log.i("anesdk.renren.gameskit.sdk", "activity is null");
			return "null";
		}
		String fvalue = null;
		PackageManager pm = activity.getPackageManager();
		try {
			ApplicationInfo ainfo = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ainfo.metaData;
			if(bundle != null) {
				String _f = bundle.getString("renrengameskit_f");
				if(_f != null && _f.length() > 0 && _f.startsWith("f_")) {
					// Same rule with prefix "f_": "f_abc" yields "abc", and a value without the
					// prefix yields "null".
					fvalue = _f.substring("f_".length());
				}
			}
		} catch (NameNotFoundException e) {	
			e.printStackTrace();
		}
		if(fvalue == null || fvalue.length() == 0) {
			fvalue = "null";
		}
		return fvalue;
	}
}
