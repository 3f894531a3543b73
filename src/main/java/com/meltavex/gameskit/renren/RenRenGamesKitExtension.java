/*
 * Entry point for the native extension: every createContext call returns a new
 * RenRenGamesKitContext, whatever the context type, while initialize and dispose do nothing.
 */
package com.meltavex.gameskit.renren;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class RenRenGamesKitExtension implements FREExtension {

	public static final String TAG = "anesdk.renren.gameskit.sdk";
	
	@Override
	public FREContext createContext(String contextType) {
		Log.i(TAG, "createContext");
		return new RenRenGamesKitContext();
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void initialize() {
		
	}

}
