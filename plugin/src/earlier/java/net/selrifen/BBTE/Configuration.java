/*
 * Keeps the plugin's settings as fields mirrored from the server config, using the keys in
 * Preferences. loadConfig copies every key into its field, hands the result to verifyConfig to
 * clamp bad values and align the stored version, then echoes the fields to the debug log.
 * reloadConfigFile wraps that in a reread of config.yml and a final apply step on the plugin.
 * Setters change only the fields: saveConfig writes all of them back, while saveTickCount and
 * savePendingInfo write just the keys they name. The three print methods share one formatter and
 * differ only in where lines go and whether colour is used.
 */
package net.selrifen.BBTE;

import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Configuration class.
 *
 * Used to house all the configuration for the plugin.
 *
 */

public class Configuration {
    /**
     * Owner used for config access, saving and all logging; set once by the constructor.
     */
    private BBTEPlugin plugin;

    private int dragonAmount;
    private boolean autoReset;
    private long interval;
    private boolean kickPlayersAfterTimeout;
    private int version;
    /**
     * Ticks left before the next reset; saveTickCount writes this value on its own, and it is at
     * least 0 after verification.
     */
    private long remainingTicks;
    private boolean pendingRebuild;
    /**
     * Kept positive by verifyConfig, which falls back to 300.
     */
    private long saveRate;
    private boolean logDebug;
    /**
     * At least 1 after verification; savePendingInfo saves it together with pendingRebuild.
     */
    private int pendingDragons;

    public long getSaveRate() {
        return this.saveRate;
    }

    public void setSaveRate(final long saveRate) {
        this.saveRate = saveRate;
    }

    /**
     * Takes a boxed Integer, so passing null throws NullPointerException on unboxing instead of
     * storing anything.
     */
    public void setPendingDragons(final Integer pendingDragons) {
        this.pendingDragons = pendingDragons;
    }

    public int getPendingDragons() {
        return this.pendingDragons;
    }

    public int getDragonAmount() {
        return this.dragonAmount;
    }

    public void setDragonAmount(final int dragonAmount) {
        this.dragonAmount = dragonAmount;
    }

    public boolean isAutoReset() {
        return this.autoReset;
    }

    public void setAutoReset(final boolean autoReset) {
        this.autoReset = autoReset;
    }

    public long getInterval() {
        return this.interval;
    }

    public void setInterval(final long interval) {
        this.interval = interval;
    }

    public boolean isKickPlayersAfterTimeout() {
        return this.kickPlayersAfterTimeout;
    }

    public void setKickPlayersAfterTimeout(final boolean kickPlayersAfterTimeout) {
        this.kickPlayersAfterTimeout = kickPlayersAfterTimeout;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    public long getRemainingTicks() {
        return this.remainingTicks;
    }

    public void setRemainingTicks(final long remainingTicks) {
        this.remainingTicks = remainingTicks;
    }

    public boolean isPendingRebuild() {
        return this.pendingRebuild;
    }

    public void setPendingRebuild(final boolean pendingRebuild) {
        this.pendingRebuild = pendingRebuild;
    }

    public boolean isLogDebug() {
        return this.logDebug;
    }

    public void setLogDebug(final boolean logDebug) {
        this.logDebug = logDebug;
    }

    /**
     * Package-private; the plugin passes itself in, and every field holds its Java default of zero
     * or false until loadConfig runs.
     */
    Configuration(final BBTEPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Logs at info level, naming the setting and the value it is being reset to.
     */
    private void notifyIncorrectParameter(final String variable, final String newValue) {
    	this.plugin.logInfo("Invalid '" + variable + "' value found on configuration. Reverting to '" + newValue + "'");
    }

    /**
     * Verifies that configuration values are in the correct range.
     */
    private void verifyConfig(final boolean autoSaveFixes) {
        // Records whether any range check changed a field; it decides at the end whether fixes are
        // saved and reloaded.
        boolean fixed = false;
        this.plugin.logDebug("Verifying preferences...");

        int currentPluginVersion = 0;
        // The plugin's declared version has its dots stripped and is read as a whole number, so
        // "1.21" becomes 121 and is compared with the version field read from config.yml.
        String versionString = this.plugin.getDescription().getVersion();
        versionString = versionString.replaceAll(Pattern.quote("."), "");
        this.plugin.logDebug("Found plugin version '" + versionString + "'.");

        try {
            // A version string that is still not all digits after the dots are removed throws
            // here; the catch only warns, and the range checks below still run.
            currentPluginVersion = Integer.parseInt(versionString);
            if (this.version != currentPluginVersion) {
                this.plugin.logInfo("Config file version is different than plugin version. Attempting to update to new version.");
                // A stored 120 with a running 121 is migrated; a stored 120 with any other running
                // version does nothing, a stored 121 only logs, and any other stored value only
                // warns.
                switch (this.version) {
                    case 120:
                        if (currentPluginVersion == 121) {
                            this.plugin.logInfo("Found version 1.20. Current is 1.21");
                            // This goes straight into the file and is saved at once, whatever
                            // autoSaveFixes says. The field follows, so a later saveConfig does
                            // not write the old version back.
                            this.plugin.getConfig().set(Preferences.VERSION, currentPluginVersion);
                            this.version = currentPluginVersion;
                            this.plugin.saveConfig();
                            this.plugin.logInfo("No changes were necessary. Changed config.yml version to match plugin.");
                        }

                        break;

                    case 121:
                        this.plugin.logInfo("Found version 1.21");
                        break;

                    default:
                        this.plugin.logWarning("Invalid version found on the config files. Is the plugin outdated?");
                        break;
                }
            }
        }
        catch (final Throwable e) {
            this.plugin.logWarning("Invalid version found on the config files. Did you modify the version manually?");
        }

        // Each check below moves an out-of-range field to a default and sets fixed. interval,
        // remainingTicks, pendingDragons and saveRate are also set in the config object at once,
        // while dragonAmount changes only the field until saveConfig runs.
        if (this.dragonAmount < 1) {
            this.notifyIncorrectParameter("dragonAmount", "1");
            this.dragonAmount = 1;
            fixed = true;
        }
        // Example: a missing interval key reads as 0 from getLong, fails this check and becomes
        // 1200.
        if (this.interval < 1L) {
            this.notifyIncorrectParameter("invterval", "1200");
            this.interval = 1200L;
            this.plugin.getConfig().set(Preferences.INTERVAL, this.interval);
            fixed = true;
        }
        if (this.remainingTicks < 0L) {
            this.notifyIncorrectParameter("remainingTicks", "0");
            this.remainingTicks = 0L;
            this.plugin.getConfig().set(Preferences.REMAINING_TICKS, this.remainingTicks);
            fixed = true;
        }
        // Zero counts as invalid here, unlike remainingTicks, so a config with no pendingDragons
        // key ends up with 1.
        if (this.pendingDragons <= 0) {
            this.notifyIncorrectParameter("pendingDragons", "1");
            this.pendingDragons = 1;
            this.plugin.getConfig().set(Preferences.PENDING_DRAGONS, this.pendingDragons);
            fixed = true;
        }
        if (this.saveRate <= 0L) {
            this.notifyIncorrectParameter("saveRate", "300");
            this.saveRate = 300L;
            this.plugin.getConfig().set(Preferences.SAVE_RATE, this.saveRate);
            fixed = true;
        }

        if (fixed) {
            this.plugin.logDebug("Found errors on the configuration.");
            // autoSaveFixes is false when loadConfig hit an exception, so partly loaded fields are
            // not written over the file; the corrected values still stay in memory.
            if (autoSaveFixes) {
                this.plugin.logDebug("Saving fixes...");
                // saveConfig writes every field, then reloadConfig rereads config.yml so the
                // plugin's config object matches what was just saved.
                saveConfig();
                this.plugin.logDebug("Reloading config.yml...");
                this.plugin.reloadConfig();
                this.plugin.logDebug("Configuration fixed and saved.");
            }
            else {
                this.plugin.logDebug("Did not save the fixes.");
            }
        }
        else {
            this.plugin.logDebug("No errors found in the configuration.");
        }
    }

    /**
     * Reloads the config.yml file into the server and updates local configuration.
     * @return success
     */
    public boolean reloadConfigFile() {
        this.plugin.logInfo("Verifying if config exists...");
        // Order matters: the file is checked for before it is reread, and loadConfig must read the
        // fresh values before applyConfiguration acts on them.
        this.plugin.verifyIfConfigExists();
        this.plugin.logInfo("Reloading config.yml...");
        this.plugin.reloadConfig();
        this.plugin.logInfo("Loading and verifying configuration...");
        final boolean result = loadConfig();
        this.plugin.logInfo("Applying configuration...");
        // Runs even when loadConfig reports failure, using whatever the fields then hold; the
        // failure only reaches the caller through the return value.
        this.plugin.applyConfiguration();
        this.plugin.logInfo("Configuration reloaded.");
        return result;
    }

    /**
     * Loads the configuration from the server's configuration file.
     * @return success
     */
    public boolean loadConfig() {
        boolean fail = false;
        this.plugin.logDebug("Loading plugin.getConfig()...");
        try {
            // Bukkit's getInt, getLong and getBoolean return 0 or false for a missing key instead
            // of throwing, so absent settings arrive as zero and are then caught by verifyConfig.
            this.dragonAmount = this.plugin.getConfig().getInt(Preferences.DRAGON_AMOUNT);
            this.autoReset = this.plugin.getConfig().getBoolean(Preferences.AUTORESET);
            this.interval = this.plugin.getConfig().getLong(Preferences.INTERVAL);
            this.kickPlayersAfterTimeout = this.plugin.getConfig().getBoolean(Preferences.KICK_PLAYERS_AFTER_TIMEOUT);
            this.version = this.plugin.getConfig().getInt(Preferences.VERSION);
            this.remainingTicks = this.plugin.getConfig().getLong(Preferences.REMAINING_TICKS);
            this.pendingRebuild = this.plugin.getConfig().getBoolean(Preferences.PENDING_REBUILD);
            this.pendingDragons = this.plugin.getConfig().getInt(Preferences.PENDING_DRAGONS);
            this.saveRate = this.plugin.getConfig().getLong(Preferences.SAVE_RATE);
            this.logDebug = this.plugin.getConfig().getBoolean(Preferences.LOG_DEBUG);
        }
        catch(final Exception e) {
            fail = true;
            this.plugin.logWarning("There was a problem loading the configuration for the plugin.");

            e.printStackTrace();
        }
        finally {
            // In finally so verification runs whether or not loading threw; passing !fail keeps
            // the fixes from a failed load from being saved.
            verifyConfig(!fail);
        }
        // Runs after verification, so the debug log shows the corrected values.
        printConfigToDebugLog();
        return !fail;
    }

    /**
     * Saves the configuration into the server's configuration file.
     */
    public void saveConfig() {
        this.plugin.logDebug("Saving new configuration...");

        // Every field is copied into the config object before the single plugin.saveConfig call
        // writes the file.
        this.plugin.getConfig().set(Preferences.DRAGON_AMOUNT, this.dragonAmount);
        this.plugin.getConfig().set(Preferences.AUTORESET, this.autoReset);
        this.plugin.getConfig().set(Preferences.INTERVAL, this.interval);
        this.plugin.getConfig().set(Preferences.KICK_PLAYERS_AFTER_TIMEOUT, this.kickPlayersAfterTimeout);
        this.plugin.getConfig().set(Preferences.VERSION, this.version);
        this.plugin.getConfig().set(Preferences.REMAINING_TICKS, this.remainingTicks);
        this.plugin.getConfig().set(Preferences.PENDING_REBUILD, this.pendingRebuild);
        this.plugin.getConfig().set(Preferences.PENDING_DRAGONS, this.pendingDragons);
        this.plugin.getConfig().set(Preferences.LOG_DEBUG, this.logDebug);
        this.plugin.getConfig().set(Preferences.SAVE_RATE, this.saveRate);
        this.plugin.saveConfig();

        this.plugin.logDebug("Configuration saved.");
    }

    public void saveTickCount() {
        this.plugin.logDebug("Saving remaining tick count...");
        // Only this key is refreshed from its field; the file write still saves the whole config
        // object, so every other key goes out as the object holds it rather than as the fields do.
        this.plugin.getConfig().set(Preferences.REMAINING_TICKS, this.remainingTicks);
        this.plugin.saveConfig();
        this.plugin.logDebug("Remaining tick count saved.");
    }

    public void savePendingInfo() {
        this.plugin.logDebug("Saving pending values...");
        // Both pending values are written together, then the whole config object is saved.
        this.plugin.getConfig().set(Preferences.PENDING_REBUILD, this.pendingRebuild);
        this.plugin.getConfig().set(Preferences.PENDING_DRAGONS, this.pendingDragons);
        this.plugin.saveConfig();
        this.plugin.logDebug("Pending values saved.");
    }

    private String configurationFormatter(final String parameter, final String value) {
        return configurationFormatter(parameter, value, false);
    }

    /**
     * Example: ("interval", "1200", true) gives 'interval' = 1200 for logs; with false it gives
     * interval in gold, then a white ": 1200" for chat. stripColour is a boxed Boolean, so null
     * would throw on unboxing.
     */
    private String configurationFormatter(final String parameter, final String value, final Boolean stripColour) {
        if (stripColour) {
            return "'" + parameter + "' = " + value;
        }
        else {
            return ChatColor.GOLD + parameter + ChatColor.WHITE + ": " + value;
        }
    }

    /**
     * Print the configuration to the server log.
     */
    public void printConfigToLog() {
        // Info level, with colour stripped and one line per field.
        this.plugin.logInfo(configurationFormatter("dragonAmount", Integer.toString(this.dragonAmount), true));
        this.plugin.logInfo(configurationFormatter("autoReset", Boolean.toString(this.autoReset), true));
        this.plugin.logInfo(configurationFormatter("interval", Long.toString(this.interval), true));
        this.plugin.logInfo(configurationFormatter("kickPlayersAfterTimeout", Boolean.toString(this.kickPlayersAfterTimeout), true));
        this.plugin.logInfo(configurationFormatter("version", Integer.toString(this.version), true));
        this.plugin.logInfo(configurationFormatter("remainingTicks", Long.toString(this.remainingTicks), true));
        this.plugin.logInfo(configurationFormatter("pendingRebuild", Boolean.toString(this.pendingRebuild), true));
        this.plugin.logInfo(configurationFormatter("pendingDragons", Integer.toString(this.pendingDragons), true));
        this.plugin.logInfo(configurationFormatter("logDebug", Boolean.toString(this.logDebug), true));
        this.plugin.logInfo(configurationFormatter("saveRate", Long.toString(this.saveRate), true));
    }

    public void printConfigToDebugLog() {
        this.plugin.logDebug(configurationFormatter("dragonAmount", Integer.toString(this.dragonAmount), true));
        this.plugin.logDebug(configurationFormatter("autoReset", Boolean.toString(this.autoReset), true));
        this.plugin.logDebug(configurationFormatter("interval", Long.toString(this.interval), true));
        this.plugin.logDebug(configurationFormatter("kickPlayersAfterTimeout", Boolean.toString(this.kickPlayersAfterTimeout), true));
        this.plugin.logDebug(configurationFormatter("version", Integer.toString(this.version), true));
        this.plugin.logDebug(configurationFormatter("remainingTicks", Long.toString(this.remainingTicks), true));
        this.plugin.logDebug(configurationFormatter("pendingRebuild", Boolean.toString(this.pendingRebuild), true));
        this.plugin.logDebug(configurationFormatter("pendingDragons", Integer.toString(this.pendingDragons), true));
        this.plugin.logDebug(configurationFormatter("logDebug", Boolean.toString(this.logDebug), true));
        this.plugin.logDebug(configurationFormatter("saveRate", Long.toString(this.saveRate), true));
    }

    /**
     * Print some configuration to the sender.
     * @param sender
     */
    public void printConfig(final CommandSender sender) {
        // Uses the coloured form, and sends the lines in this order with human-readable labels in
        // place of the field names.
        sender.sendMessage(configurationFormatter("Auto reset the end", Boolean.toString(this.autoReset)));
        sender.sendMessage(configurationFormatter("Dragon amount to spawn", Integer.toString(this.dragonAmount)));
        sender.sendMessage(configurationFormatter("Seconds between resets", Long.toString(this.interval)));
        sender.sendMessage(configurationFormatter("TP players to spawn when resetting", Boolean.toString(this.kickPlayersAfterTimeout)));
        sender.sendMessage(configurationFormatter("Is a reset pending", Boolean.toString(this.pendingRebuild)));
        sender.sendMessage(configurationFormatter("Remaining ticks until reset", Long.toString(this.remainingTicks)));
        sender.sendMessage(configurationFormatter("Pending dragons to spawn", Integer.toString(this.pendingDragons)));
        sender.sendMessage(configurationFormatter("Log debug messages", Boolean.toString(this.logDebug)));
        sender.sendMessage(configurationFormatter("Configuration file version", Integer.toString(this.version)));
        sender.sendMessage(configurationFormatter("Remaning tick save rate", Long.toString(this.saveRate)));
    }
}
