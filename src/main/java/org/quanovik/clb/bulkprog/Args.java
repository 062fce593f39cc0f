/*
 * Holds the options shared by every Programmer; JCommander fills them together with App's own
 * fields.
 */
package org.quanovik.clb.bulkprog;

import com.beust.jcommander.Parameter;

public class Args {
	/**
	 * Position 0 makes Programmer call unlockGolden before writing.
	 */
	@Parameter( names = "--pos", description = "Image position", required = false)
	public int pos = 1;

	@Parameter( names = "--skip-verify", description = "Skip verification step")
	public boolean skipVerify = false;

	/**
	 * Counts attempts after the first failure: with 4, a CLB gets five attempts in all.
	 */
	@Parameter( names = "--retries", description = "Number of retries")
	public int retries = 4;
	
	@Parameter( names = "--boot", description = "Boot into progammed image if all is OK")
	public boolean boot = false;
	
	/**
	 * Also skips the board and overwrite checks, and lets exec accept images that are not V2.
	 */
	@Parameter( names = "--no-check", description = "Don't check CLB compatibility [required for SVN, use with care!]")
	public boolean no_check = false;
	
	@Parameter( names = "--no-version", description = "Don't check version after updating, required if you update to SVN")
	public boolean no_version = false;
	
	@Parameter( names = "--proceed", description = "Don't show waring message")
	public boolean proceed = false;
}
