package com.adobe.fre;

/**
 * Stand-in for the AIR extension API: the entry point the AIR runtime loads.
 */
public interface FREExtension {

	FREContext createContext(String contextType);

	void dispose();

	void initialize();
}
