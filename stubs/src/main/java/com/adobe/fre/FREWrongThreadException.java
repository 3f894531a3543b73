package com.adobe.fre;

/**
 * Stand-in for the AIR extension API: an object used off the thread that owns it.
 */
public class FREWrongThreadException extends Exception {
}
