/*
 * Holds permission node names as string constants, so code that checks a permission can share one
 * spelling of each.
 */
package net.selrifen.BBTE;

/**
 * Centralized location for plugin permissions names
 */
public final class BringBackTheEndPermissions {
	/**
	 * Each node is the bringbacktheend. prefix followed by a lowercase action name.
	 */
	public static final String FORCE = "bringbacktheend.force";
	public static final String HELP = "bringbacktheend.help";
	public static final String VERSION = "bringbacktheend.version";
	public static final String STATUS = "bringbacktheend.status";
	public static final String RELOAD = "bringbacktheend.reload";
	public static final String SAVE = "bringbacktheend.save";
	public static final String SET = "bringbacktheend.set";
}
