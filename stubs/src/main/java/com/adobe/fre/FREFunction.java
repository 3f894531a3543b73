package com.adobe.fre;

/**
 * Stand-in for the AIR extension API: a function the runtime calls by its name.
 */
public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);
}
