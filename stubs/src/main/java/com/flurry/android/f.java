package com.flurry.android;

/**
 * Stand-in for Flurry's catalog record: its kind, its session, and the source it came from.
 */
final class f {

	final byte a;

	final long b;

	w c;

	f(byte kind, long sessionId) {
		a = kind;
		b = sessionId;
	}
}
