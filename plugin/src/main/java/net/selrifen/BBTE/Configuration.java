package net.selrifen.BBTE;

import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * The configuration preferences
 *
 */
public class Configuration {
	
	/**
	 * A reference to the plugin object.
	 */
	private BBTEPlugin plugin = null;
	
	/**
	 * Number of dragons to spawn when a new end is generated.
	 */
	private int dragonAmount;
	
	/**
	 * If TRUE, the end will be reset after a certain interval. 
	 */
	private boolean autoReset;
	
	/**
	 * The interval, in SECONDS, in which The End will be automatically reset. 
	 */
	private long interval;
	
	/**
	 * If TRUE, players in The End will be kicked out after the countdown has ended (when resetting). 
	 */
	private boolean kickPlayersAfterTimeout;
	
	/**
	 * The configuration file version, to check if it needs to be upgraded.
	 */
	private int version;
	
	/**
	 * The pending amount of ticks until a reset is performed.
	 */
	private long remainingTicks;
	
	/**
	 * Holds if there is an action waiting to be executed. 
	 */
	private boolean pendingRebuild;
	
	/**
	 * The rate, in SECONDS, how often the remaining ticks will be saved to the configuration file.
	 */
	private long saveRate;
	
	/**
	 * When FALSE, the world named by hookedWorldName is used instead of searching for one.
	 * verifyConfig forces this back to TRUE, in memory only, if that name is empty.
	 */
	private boolean autoHookWorld;
	
	public String getHookedWorldName() {
		return hookedWorldName;
	}

	/**
	 * Read with getString, so a missing key with no default leaves this null. verifyConfig calls
	 * equals on it and needs it non-null.
	 */
	private String hookedWorldName;

	public boolean isAutoHookWorld() {
		return autoHookWorld;
	}

	/**
	 * Will log debug messages when enabled. 
	 */
	private boolean logDebug;
	
	/**
	 * Number of pending dragons. 
	 */
	private int pendingDragons;

	/**
	 * Gets the rate, in SECONDS, how often the remaining ticks will be saved to the configuration file.
	 * @return The save rate.
	 */
	public long getSaveRate() {
		return saveRate;
	}

	/**
	 * Sets the rate, in SECONDS, how often the remaining ticks will be saved to the configuration file.
	 * @param saveRate The new save rate.
	 */
	public void setSaveRate(long saveRate) {
		this.saveRate = saveRate;
	}

	/**
	 * Sets the amount of pending dragons.
	 * @param pendingDragons
	 */
	public void setPendingDragons(Integer pendingDragons) {
		// Unboxes the Integer, so passing null throws NullPointerException.
		this.pendingDragons = pendingDragons;
	}

	/**
	 * Gets the pending dragons that will be spawned on the next end generation.
	 * @return The number of dragons that will spawn.
	 */
	public int getPendingDragons() {
		return pendingDragons;
	}

	/**
	 * Gets the number of dragons to spawn on the next reset.
	 * @return The number of dragons that will spawn on the next reset.
	 */
	public int getDragonAmount() {
		return dragonAmount;
	}

	/**
	 * Changes the number of dragons to spawn on the next reset.
	 * @param dragonAmount The number of dragons.
	 */
	public void setDragonAmount(int dragonAmount) {
		this.dragonAmount = dragonAmount;
	}

	/**
	 * Gets if the reset must be performed automatically.
	 * @return True, if the plugin will reset the end after a certain amount of time. False otherwise.
	 */
	public boolean isAutoReset() {
		return autoReset;
	}

	/**
	 * Changes the auto reset options.
	 * @param autoReset If True, the plugin will automatically regenerate the end after a certain interval.
	 */
	public void setAutoReset(boolean autoReset) {
		this.autoReset = autoReset;
	}

	/**
	 * Gets the configured interval.
	 * @return The interval, in SECONDS between resets when auto reset is enabled.
	 */
	public long getInterval() {
		return interval;
	}

	/**
	 * Sets the interval to wait between resets.
	 * @param interval The interval, in SECONDS between resets.
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * Gets the flag that indicates if the players in the end should be kicked once the BRING BACK THE END command is executed.
	 * @return TRUE if the players should be kicked from the end, FALSE otherwise.
	 */
	public boolean isKickPlayersAfterTimeout() {
		return kickPlayersAfterTimeout;
	}

	/**
	 * Changes if the players should be kicked of the end. 
	 * @param kickPlayersAfterTimeout TRUE if the players should be kicked, FALSE otherwise.
	 */
	public void setKickPlayersAfterTimeout(boolean kickPlayersAfterTimeout) {
		this.kickPlayersAfterTimeout = kickPlayersAfterTimeout;
	}

	/**
	 * Gets the version of the config file.
	 * @return An integer representing the config file version.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Sets the version number of the config file.
	 * @param version An integer representing the version number.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Gets the saved amount of ticks remaning until a reset is performed.
	 * @return The number of ticks remaning.
	 */
	public long getRemainingTicks() {
		return remainingTicks;
	}

	/**
	 * Sets the number of ticks remaining until a reset is performed.
	 * @param remainingTicks The number of ticks remaining.
	 */
	public void setRemainingTicks(long remainingTicks) {
		this.remainingTicks = remainingTicks;
	}

	/**
	 * Gets if there is a pending reset performing. 
	 * @return TRUE if there is a reset waiting to be performed, FALSE otherwise.
	 */
	public boolean isPendingRebuild() {
		return pendingRebuild;
	}

	/**
	 * Changes if there is a pending reset performing. 
	 * @param pendingRebuild TRUE if a reset is waiting to be performed, FALSE otherwise.
	 */
	public void setPendingRebuild(boolean pendingRebuild) {
		this.pendingRebuild = pendingRebuild;
	}
	
	/**
	 * Gets if debug messages must be logged. 
	 * @return TRUE if debug messages must be logged. FALSE otherwise.
	 */
	public boolean isLogDebug() {
		return logDebug;
	}

	/**
	 * Changes if the debug messages must be logged. 
	 * @param logDebug TRUE if debug messages must be logged, FALSE otherwise.
	 */
	public void setLogDebug(boolean logDebug) {
		this.logDebug = logDebug;
	}

	/**
	 * Creates a new Configuration object for the specified plugin.
	 * @param plugin A reference to the main plugin class.
	 */
	Configuration(BBTEPlugin plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Only logs. The caller must apply and store the replacement value itself.
	 */
	private void notifyIncorrectParameter(String variable, String newValue) {
		this.plugin.logInfo("Invalid '" + variable + "' value found on configuration. Reverting to '" + newValue + "'");	
	}
	
	/**
	 * No keys changed between these versions; only the version number, written later by
	 * verifyConfig, moves.
	 */
	private void updateTo121() {
		this.plugin.logInfo("120 -> 121: No changes were necessary. Changed config.yml version to match plugin.");
	}
	
	private void updateTo122() {
		// Takes the values from the bundled defaults, not from the file, and puts them in both the
		// fields and the loaded config, so the new keys appear on the next save.
		this.autoHookWorld = this.plugin.getConfig().getDefaults().getBoolean(Preferences.AUTO_HOOK);
		this.hookedWorldName = this.plugin.getConfig().getDefaults().getString(Preferences.WORLD_NAME);
		this.plugin.getConfig().set(Preferences.AUTO_HOOK, this.autoHookWorld);
		this.plugin.getConfig().set(Preferences.WORLD_NAME, this.hookedWorldName);
		this.plugin.logInfo("121 -> 122: Added options to configure manually which world to hook on. Changed config.yml version to match plugin.");
	}
	
	/**
	 * Verifies the valididty of the configuration preferences.
	 * @param autoSaveFixes true to save the changes, false to leave them in memory. Will revert the changes on the next reload.
	 */
	private void verifyConfig(boolean autoSaveFixes) {
		// Set by any range fix below; it decides whether the fixed values are saved and reloaded.
		boolean fixed = false;
		this.plugin.logDebug("Verifying preferences...");
		/* Config file version check for updates */
		int currentPluginVersion = 0;
		String versionString = this.plugin.getDescription().getVersion();
		// replaceAll takes a regex, so the dot is quoted; unquoted it would match every character.
		// Example: "1.22" becomes "122". A suffix such as "-beta" makes parseInt fail and lands in
		// the catch.
		versionString = versionString.replaceAll(Pattern.quote("."), "");
		this.plugin.logDebug("Found plugin version '" + versionString + "'.");
		
		try {
			currentPluginVersion = Integer.parseInt(versionString);
			// Version numbers are the plugin version with its dots removed, so 122 stands for
			// 1.22.
			if(this.version != currentPluginVersion) {
				
				this.plugin.logInfo("Config file version is different than plugin version. Attempting to update to new version.");
				
				// Each case runs every update step from its version up to the newest, in order. A
				// new version needs its update method added to every older case, plus a case for
				// the version that was current before it.
				switch(this.version) {
					case 120:
						// Found 1.20
						this.plugin.logInfo("Found version 1.20. Current is " + Integer.toString(currentPluginVersion));
						this.updateTo121();
						this.updateTo122();
						break;
					case 121:
						// Found 1.21
						this.plugin.logInfo("Found version 1.21. Current is " + Integer.toString(currentPluginVersion));
						this.updateTo122();
						break;
					case 122:
						// Found 1.22
						this.plugin.logInfo("Found version 1.22. Configuration is current.");
						break;
					default:
						this.plugin.logWarning("Invalid version found on the config files. Is the plugin outdated?");
						break;
				}
				
				this.plugin.logInfo("Plugin configuration has been updated.");
				this.plugin.getConfig().set(Preferences.VERSION, currentPluginVersion);
				// The field follows, so a later saveConfig does not write the old version back.
				this.version = currentPluginVersion;
				
				// Written straight away, even when the caller passed autoSaveFixes as false.
				this.plugin.saveConfig();
			}
			
		} catch (Throwable e) {
			this.plugin.logWarning("Invalid version found on the config files. Did you modify the version manually?");
		}
		
		
		
		// Dragon amount
		if (this.dragonAmount < 1) {
			this.notifyIncorrectParameter("dragonAmount", "1");
			this.dragonAmount = 1;
			fixed = true;
		}
		
		// Regeneration interval
		if (this.interval < 1) {
			this.notifyIncorrectParameter("invterval", "1200");
			// 1200 seconds is 20 minutes between resets.
			this.interval = 1200;
			this.plugin.getConfig().set(Preferences.INTERVAL, this.interval);
			fixed = true;
		}
		
		// Remaining ticks
		if (this.remainingTicks < 0) {
			// Zero is allowed here; only negative counts are reset.
			this.notifyIncorrectParameter("remainingTicks", "0");
			this.remainingTicks = 0;
			this.plugin.getConfig().set(Preferences.REMAINING_TICKS, this.remainingTicks);
			fixed = true;
		}
		
		// Pending dragons
		if (this.pendingDragons <= 0) {
			// Zero counts as invalid here, unlike remainingTicks.
			this.notifyIncorrectParameter("pendingDragons", "1");
			this.pendingDragons = 1;
			this.plugin.getConfig().set(Preferences.PENDING_DRAGONS, this.pendingDragons);
			fixed = true;
		}
		
		// Save rate
		if (this.saveRate <= 0) {
			this.notifyIncorrectParameter("saveRate", "300");
			// Save rate is in seconds and must be positive.
			this.saveRate = 300;
			this.plugin.getConfig().set(Preferences.SAVE_RATE, this.saveRate);
			fixed = true;
		}
		
		// If there were errors found...
		if(fixed) {
			// ¡Found errors!
			this.plugin.logDebug("Found errors on the configuration.");
			
			// If it's permitted, automatically save the changes into the configuration file.
			if (autoSaveFixes) {
				this.plugin.logDebug("Saving fixes...");
				// saveConfig writes every field, then reloadConfig re-reads the file so the loaded
				// config matches the fields.
				this.saveConfig();
				
				this.plugin.logDebug("Reloading config.yml...");
				this.plugin.reloadConfig();
				
				this.plugin.logDebug("Configuration fixed and saved.");
			}
			else {
				this.plugin.logDebug("Did not save the fixes.");
			}
		}

		// Check if there is a hooked world set
		if(!this.autoHookWorld && this.hookedWorldName.equals("")) {
			this.plugin.logWarning("Looking for a world automatically is disabled, but no world name was provided. Defaulting to searching for a world.");
			this.plugin.logWarning("The configuration has NOT been updated. Check your config.yml!");
			this.autoHookWorld = true;
		}
		else {
			this.plugin.logDebug("No errors found in the configuration.");
		}
		
	}
	
	/**
	 * Reloads the configuration file from stored resources. 
	 * @return TRUE if the file was reloaded, FALSE otherwise (on errors).
	 */
	public boolean reloadConfigFile() {
		// Order matters: the file is reloaded before loadConfig reads it, and applyConfiguration
		// runs last so it sees the verified values. It runs even when loading failed; the
		// loadConfig result is what gets returned.
		this.plugin.logInfo("Verifying if config exists...");
		this.plugin.verifyIfConfigExists();
		this.plugin.logInfo("Reloading config.yml...");
		this.plugin.reloadConfig();
		this.plugin.logInfo("Loading and verifying configuration...");
		boolean result = this.loadConfig();
		this.plugin.logInfo("Applying configuration...");
		this.plugin.applyConfiguration();
		this.plugin.logInfo("Configuration reloaded.");
		return result;
	}
	
	/**
	 * Performs an object reload of the configuration, without reloading the data file. Will update this object, and will verify it's parameters.
	 * Calls Configuration.verifyConfig() at the end.
	 * @return If an exception arose while loading the file, False is returned. True otherwise.
	 */
	public boolean loadConfig() {
		// On a read failure the fields may be only partly loaded, so fixes are not saved over the
		// file. verifyConfig still runs in finally to bring the values back into range.
		boolean fail = false;
		boolean saveFixes = true;
		
		this.plugin.logDebug("Loading plugin.getConfig()...");
		
		try {
			// Bukkit getters return 0 or false when neither the file nor the defaults hold a key.
			// verifyConfig then catches this for the numeric fields.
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
			this.autoHookWorld = this.plugin.getConfig().getBoolean(Preferences.AUTO_HOOK);
			this.hookedWorldName = this.plugin.getConfig().getString(Preferences.WORLD_NAME);
			
		}
		catch (Exception e) {
			// Fail
			// Disable save fixes.
			fail = true;
			saveFixes = false;
			this.plugin.logWarning("There was a problem loading the configuration for the plugin.");
			e.printStackTrace();
		}
		finally {
			this.verifyConfig(saveFixes);
		}
		
		this.printConfigToDebugLog();
		// Returns false only when reading threw; range fixes alone still return true.
		return !fail;
	}
	
	
	/**
	 * Saves the new configuration to the configuration file.
	 */
	public void saveConfig() {
		this.plugin.logDebug("Saving new configuration...");
		// Writes every field, replacing whatever the loaded config held under these keys.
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
		this.plugin.getConfig().set(Preferences.AUTO_HOOK, this.autoHookWorld);
		this.plugin.getConfig().set(Preferences.WORLD_NAME, this.hookedWorldName);
		this.plugin.saveConfig();
		this.plugin.logDebug("Configuration saved.");
	}
	
	/**
	 * Saves the current tick count to the configuration file.
	 */
	public void saveTickCount() {
		this.plugin.logDebug("Saving remaining tick count...");
		// Only the tick count is set here, but plugin.saveConfig stores the whole loaded config,
		// including any other values already set on it.
		this.plugin.getConfig().set(Preferences.REMAINING_TICKS, this.remainingTicks);
		this.plugin.saveConfig();
		this.plugin.logDebug("Remaining tick count saved.");
	}
	
	/**
	 * Saves the pending action and value to the configuration file. 
	 */
	public void savePendingInfo() {
		this.plugin.logDebug("Saving pending values...");
		// Same as saveTickCount: only these two keys are set, but the whole loaded config is
		// written.
		this.plugin.getConfig().set(Preferences.PENDING_REBUILD, this.pendingRebuild);
		this.plugin.getConfig().set(Preferences.PENDING_DRAGONS, this.pendingDragons);
		this.plugin.saveConfig();		
		this.plugin.logDebug("Pending values saved.");
	}
	
	/**
	 * Formats a configuration parameter with a value. 
	 * @param parameter The parameter name.
	 * @param value The parameter value.
	 * @return The formatted string.
	 */
	private String configurationFormatter(String parameter, String value) {
		// Coloured form, used for chat output.
		return configurationFormatter(parameter, value, false);
	}
	
	/**
	 * Formats a configuration parameter with a value. 
	 * @param parameter The parameter name.
	 * @param value The parameter value.
	 * @param stripColour If True, the string will have no colour formatting.
	 * @return The formatted string.
	 */
	private String configurationFormatter(String parameter, String value, Boolean stripColour) {
		// Plain form for the server log, e.g. 'interval' = 1200. Unboxing means a null flag throws
		// NullPointerException.
		if (stripColour) {
			return "'" + parameter + "' = " + value;
		}
		// Coloured form: the parameter in gold, then ": 1200" in white.
		return ChatColor.GOLD + parameter + ChatColor.WHITE + ": " + value;
	}
	
	/**
	 * Prints the configuraion of the plugin to the INFO log. 
	 */
	public void printConfigToLog() {
		this.plugin.logInfo(this.configurationFormatter("dragonAmount", Integer.toString(this.dragonAmount), true));
		this.plugin.logInfo(this.configurationFormatter("autoReset", Boolean.toString(this.autoReset), true));
		this.plugin.logInfo(this.configurationFormatter("interval", Long.toString(this.interval), true));
		this.plugin.logInfo(this.configurationFormatter("kickPlayersAfterTimeout", Boolean.toString(this.kickPlayersAfterTimeout), true));
		this.plugin.logInfo(this.configurationFormatter("version", Integer.toString(this.version), true));
		this.plugin.logInfo(this.configurationFormatter("remainingTicks", Long.toString(this.remainingTicks), true));
		this.plugin.logInfo(this.configurationFormatter("pendingRebuild", Boolean.toString(this.pendingRebuild), true));
		this.plugin.logInfo(this.configurationFormatter("pendingDragons", Integer.toString(this.pendingDragons), true));
		this.plugin.logInfo(this.configurationFormatter("logDebug", Boolean.toString(this.logDebug), true));
		this.plugin.logInfo(this.configurationFormatter("saveRate", Long.toString(this.saveRate), true));
		this.plugin.logInfo(this.configurationFormatter("autoHookWorld", Boolean.toString(this.autoHookWorld), true));
		this.plugin.logInfo(this.configurationFormatter("hookedWorldName", this.hookedWorldName, true));
	}
	
	/**
	 * Prints the configuration of the plugin to the DEBUG log.
	 */
	public void printConfigToDebugLog() {
		this.plugin.logDebug(this.configurationFormatter("dragonAmount", Integer.toString(this.dragonAmount), true));
		this.plugin.logDebug(this.configurationFormatter("autoReset", Boolean.toString(this.autoReset), true));
		this.plugin.logDebug(this.configurationFormatter("interval", Long.toString(this.interval), true));
		this.plugin.logDebug(this.configurationFormatter("kickPlayersAfterTimeout", Boolean.toString(this.kickPlayersAfterTimeout), true));
		this.plugin.logDebug(this.configurationFormatter("version", Integer.toString(this.version), true));
		this.plugin.logDebug(this.configurationFormatter("remainingTicks", Long.toString(this.remainingTicks), true));
		this.plugin.logDebug(this.configurationFormatter("pendingRebuild", Boolean.toString(this.pendingRebuild), true));
		this.plugin.logDebug(this.configurationFormatter("pendingDragons", Integer.toString(this.pendingDragons), true));
		this.plugin.logDebug(this.configurationFormatter("logDebug", Boolean.toString(this.logDebug), true));
		this.plugin.logDebug(this.configurationFormatter("saveRate", Long.toString(this.saveRate), true));
		this.plugin.logDebug(this.configurationFormatter("autoHookWorld", Boolean.toString(this.autoHookWorld), true));
		this.plugin.logDebug(this.configurationFormatter("hookedWorldName", this.hookedWorldName, true));
	}
	
	/**
	 * Prints the configuration of the plugin to the specified CommandSender object.
	 * @param sender The command sender object which will receive the configuration information.
	 */
	public void printConfig(CommandSender sender) {
		// Labels here are for players and differ from the config keys.
		sender.sendMessage(this.configurationFormatter("Auto reset the end", Boolean.toString(this.autoReset)));
		sender.sendMessage(this.configurationFormatter("Dragon amount to spawn", Integer.toString(this.dragonAmount)));
		sender.sendMessage(this.configurationFormatter("Seconds between resets", Long.toString(this.interval)));
		sender.sendMessage(this.configurationFormatter("TP players to spawn when resetting", Boolean.toString(this.kickPlayersAfterTimeout)));
		sender.sendMessage(this.configurationFormatter("Is a reset pending", Boolean.toString(this.pendingRebuild)));
		sender.sendMessage(this.configurationFormatter("Remaining ticks until reset", Long.toString(this.remainingTicks)));
		sender.sendMessage(this.configurationFormatter("Pending dragons to spawn", Integer.toString(this.pendingDragons)));
		sender.sendMessage(this.configurationFormatter("Log debug messages", Boolean.toString(this.logDebug)));
		sender.sendMessage(this.configurationFormatter("Configuration file version", Integer.toString(this.version)));
		sender.sendMessage(this.configurationFormatter("Remaning tick save rate", Long.toString(this.saveRate)));
		sender.sendMessage(this.configurationFormatter("Auto find world to hook", Boolean.toString(this.autoHookWorld)));
		// The world name only matters when automatic hooking is off.
		if(!this.autoHookWorld)
			sender.sendMessage(this.configurationFormatter("Manually hooked to world: ", this.hookedWorldName));
	}
}
