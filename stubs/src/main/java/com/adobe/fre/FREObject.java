package com.adobe.fre;

/**
 * Stand-in for the AIR extension API: a value passed between the runtime and a function; only
 * strings, which are all this extension uses.
 */
public class FREObject {

	private final String value;

	private FREObject(String value) {
		this.value = value;
	}

	/**
	 * Unlike AIR, this never throws off the runtime's thread.
	 */
	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FREWrongThreadException {
		return value;
	}
}
