/*
 * Holds the config.yml paths, all under a bringbacktheend section, that Configuration uses to read
 * fields in loadConfig and to write them back in its save methods.
 */
package net.selrifen.BBTE;

/**
 * Collection of static final preference values used by classes.
 *
 */
public class Preferences {
    public static final String AUTORESET = "bringbacktheend.autoReset";
    public static final String INTERVAL = "bringbacktheend.interval";
    public static final String DRAGON_AMOUNT = "bringbacktheend.dragonAmount";
    /**
     * The stored key is tpPlayersAfterTimeout, so the file entry does not share the constant's
     * name.
     */
    public static final String KICK_PLAYERS_AFTER_TIMEOUT = "bringbacktheend.tpPlayersAfterTimeout";
    public static final String VERSION = "bringbacktheend.version";
    public static final String LOG_DEBUG = "bringbacktheend.logDebug";
    /**
     * Also written on its own by Configuration.saveTickCount.
     */
    public static final String REMAINING_TICKS = "bringbacktheend.remainingTicks";
    public static final String PENDING_REBUILD = "bringbacktheend.pendingRebuild";
    public static final String PENDING_DRAGONS = "bringbacktheend.pendingDragons";
    public static final String SAVE_RATE = "bringbacktheend.saveRate";
}
