package com.adobe.air;

/**
 * Stand-in for the AIR runtime's file manager: only the flag the loader sets, telling the
 * runtime whether to load the game resource shipped inside the app.
 */
public class ApplicationFileManager {

	public static boolean sIsLoadInnerSource;
}
