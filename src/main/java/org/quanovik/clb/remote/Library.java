/*
 * Holds fixed build identification strings and returns each through a static getter, with no other
 * state.
 */
package org.quanovik.clb.remote;

public final class Library {

	private static final String VERSION = "HEAD-62/5b3b97a";
	private static final String BUILD_DATE = "2026-04-16T08:04:05+00:00";

	public static String getVersion() {
		return VERSION;
	}

	public static String getBuildDate() {
		return BUILD_DATE;
	}
}
