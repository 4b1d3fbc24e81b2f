/*
 * Holds permission node names, one for each plugin action (reset, reload, cancel, status, show
 * config), all under the bringbacktheend prefix.
 */
package net.selrifen.BBTE;

/**
 * Permission nodes
 *
 */
public class Permissions {
	public static final String REBUILD = "bringbacktheend.reset";
	public static final String RELOAD = "bringbacktheend.reload";
	public static final String CANCEL = "bringbacktheend.cancel";
	public static final String STATUS = "bringbacktheend.status";
	public static final String SHOW_CONFIG = "bringbacktheend.showconfig";
}
