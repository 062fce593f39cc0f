package org.quanovik.clb.remote;

/** Produces library (this library) version and build info. */
public final class Library {

    /**
     * Both methods return fixed strings, and nothing is looked up at run time.
     */
    public static String getVersion()   { return "HEAD-50/0815b3f"; }
    public static String getBuildDate() { return "2025-07-31T16:36:21+00:00"; }

}
