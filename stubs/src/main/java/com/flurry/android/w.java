package com.flurry.android;

/**
 * Stand-in for Flurry's catalog source: its id.
 */
final class w {

	final long a;

	w(long id) {
		a = id;
	}
}
