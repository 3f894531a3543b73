/*
 * Supplies the table of named functions that the AIR runtime calls from ActionScript. Every entry
 * is a RenRenGamesKitFunction, so any exception thrown in invoke is caught by its call method and
 * turned into a "null" string result. All entries except printLog wrap a single RenRenGamesKitUtil
 * getter and return its value as an FREObject. Entries that need an Activity take it from the
 * calling context.
 */
package com.meltavex.gameskit.renren;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

public class RenRenGamesKitContext extends FREContext {

	/**
	 * Only logs; the context holds no resources to release.
	 */
	@Override
	public void dispose() {
		Log.i("anesdk.renren.gameskit.sdk", "dispose");
	}

	/**
	 * A new map is built on every call, holding seventeen entries keyed by the names the
	 * ActionScript side uses.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		// 获取设备类型
		functionMap.put("GamesKitRENREN_getDeviceType", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getDeviceType());
			}
		});
		
		// 获取操作系统版本
		functionMap.put("GamesKitRENREN_getDeviceVersion", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getDeviceVersion());
			}
		});
		
		// Needs no Activity, unlike the identifier getters below.
		functionMap.put("GamesKitRENREN_getAppType", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getAppType());
			}
		});
		
		// UUID1 maps to getUUID and UUID2 to getUUID2, so the two names reach different helpers.
		functionMap.put("GamesKitRENREN_getUUID1", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getUUID(context.getActivity()));
			}
		});
		
		functionMap.put("GamesKitRENREN_getUUID2", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getUUID2(context.getActivity()));
			}
		});
		
		// Uses the Activity of the calling context, so this needs a context attached to a running
		// activity.
		functionMap.put("GamesKitRENREN_getIMEI", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getIMEI(context.getActivity()));
			}
		});
		
		functionMap.put("GamesKitRENREN_getMAC", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getMac(context.getActivity()));
			}
		});
		
		// The connection description comes from the Activity of the calling context.
		functionMap.put("GamesKitRENREN_getConnectType", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getConnectInfo(context.getActivity()));
			}
		});
		
		functionMap.put("GamesKitRENREN_getDetailDeviceType", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getDetailDeviceType());
			}
		});
		
		// The value is a String, so the caller receives a string rather than a boolean.
		functionMap.put("GamesKitRENREN_isJailBroken", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.isJailBroken());
			}
		});
		
		functionMap.put("GamesKitRENREN_getAppVersion", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getAppVersion(context.getActivity()));
			}
		});
		
		functionMap.put("GamesKitRENREN_getAppID", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getAppID(context.getActivity()));
			}
		});
		
		functionMap.put("GamesKitRENREN_getGameID", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getGameID(context.getActivity()));
			}
		});
		
		// Loader_report does not call getDomain and always sends its domain parameter empty.
		functionMap.put("GamesKitRENREN_getDomain", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getDomain(context.getActivity()));
			}
		});
		
		functionMap.put("GamesKitRENREN_getF", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getF(context.getActivity()));
			}
		});
		
		// getSDKVersion takes no Activity, while getAppVersion above does.
		functionMap.put("GamesKitRENREN_getSDKVersion", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				return FREObject.newObject(RenRenGamesKitUtil.getSDKVersion());
			}
		});
		
		// Reads the first argument as a string and logs it under the extension tag; it returns
		// Java null. With no arguments, the index error is caught by call, which returns the
		// "null" string instead.
		functionMap.put("GamesKitRENREN_printLog", new RenRenGamesKitFunction() {
			@Override
			public FREObject invoke(FREContext context, FREObject[] passedArgs)
					throws Exception {
				Log.i(RenRenGamesKitExtension.TAG, passedArgs[0].getAsString());
				return null;
			}
		});
		
		return functionMap;
	}

}
