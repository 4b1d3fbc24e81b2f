/*
 * Holds the config.yml paths that Configuration.loadConfig reads, saveConfig writes and
 * verifyConfig rewrites when it repairs a value; the dot places every option inside the
 * bringbacktheend section.
 */
package net.selrifen.BBTE;

/**
 * Configuration file preferences nodes
 *
 */
public class Preferences {
	public static final String AUTORESET = "bringbacktheend.autoReset";
	public static final String INTERVAL = "bringbacktheend.interval";
	public static final String DRAGON_AMOUNT = "bringbacktheend.dragonAmount";
	/**
	 * Backs the kickPlayersAfterTimeout field, though the key in the file is named
	 * tpPlayersAfterTimeout.
	 */
	public static final String KICK_PLAYERS_AFTER_TIMEOUT = "bringbacktheend.tpPlayersAfterTimeout";
	public static final String VERSION = "bringbacktheend.version";
	public static final String LOG_DEBUG = "bringbacktheend.logDebug";
	public static final String REMAINING_TICKS = "bringbacktheend.remainingTicks";
	public static final String PENDING_REBUILD = "bringbacktheend.pendingRebuild";
	public static final String PENDING_DRAGONS = "bringbacktheend.pendingDragons";
	public static final String SAVE_RATE = "bringbacktheend.saveRate";
	public static final String WORLD_NAME = "bringbacktheend.worldName";
	public static final String AUTO_HOOK = "bringbacktheend.autohookworld";
}
