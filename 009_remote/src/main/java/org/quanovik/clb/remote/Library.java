package org.quanovik.clb.remote;

/**
 * Provides access to version information
 */
public final class Library {
	
	/***
	 * Get Control Software version (git tag/hash)
	 * @return version string
	 */
	public static String getVersion() { return "HEAD-50/f3b95d5"; }

	/***
	 * Get build date string of Control Software
	 * @return build date
	 */
	public static String getBuildDate() { return "2025-03-17T16:34:55+00:00"; }	
}
