/*
 * Compile-time switches read by other code; they are static final, so changing one needs a
 * rebuild.
 */
package com.melmelor.butinet;

public class Config {
	public static final int TEST = 0;
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_SOCKET = false;
	public static final boolean adds_emergents = false;
	public static final boolean permetre_ranquing = true;
}
