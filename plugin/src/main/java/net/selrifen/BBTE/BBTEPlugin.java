/*
 * Main plugin class that picks one world to reset (the first End world, or a world named in the
 * configuration) and drives timed resets of it through Bukkit scheduled tasks. On enable the
 * configuration is loaded before the world is looked up, and commands and the tick saver are only
 * created once a world is hooked. scheduleDelayedRebuild writes the pending reset to the
 * configuration and starts a leave-check task and a remaining-tick saver task. rebuildDone or
 * cancelAllRebuilds cancel every task of this plugin and clear the pending state. onDisable stores
 * the remaining ticks so applyConfiguration can resume the same reset on the next enable.
 */
package net.selrifen.BBTE;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class BBTEPlugin extends JavaPlugin {

   /**
    * Period of the remaining-tick saver task, in ticks; 20 ticks is one second at the server's
    * nominal rate, the same factor the code uses everywhere to convert ticks to seconds.
    */
   private static long TIMER_TICK_RATE = 20;
   /**
    * Period of the leave-check task, in ticks: twice a second at the nominal rate.
    */
   private static long LEAVE_TICK_RATE = 10;

   private Logger log;
   private Server server;
   private PluginManager pm;
   private BukkitScheduler scheduler;
   private Commands commands; // reference to command handling logic
   private WorldAccessEventMonitor worldAccessEventMonitor;
   private DragonEventMonitor dragonEventMonitor;
   private WorldLeaveCheckTread worldLeaveCheckTread;
   private RebuildThread rebuildThread;
   private Configuration configuration;
   private RemainingTickSaverThread remainingTickSaverThread;
   private WorldListener worldListener;

   private boolean waitingForEmptyWorld; // Important: This means there is a pending
                                         // reset. => Reset with remaning time 0 or reg
                                         // reset.
   private boolean rebuildScheduled;
   /**
    * Kept so that applyConfiguration, which can run more than once, neither registers the dragon
    * listener twice nor unregisters it when it was never registered.
    */
   private boolean registeredDragonEventMonitor;
   private boolean waitingOnEnvironment; // The manually configured world is not loaded yet.

   /**
    * Set only by findWorldToHook (or the setter); null until a world matches.
    */
   private World hookedWorld;

   /**
    * Task id from the scheduler; only meaningful while worldLeaveCheckTreadActive is true, which
    * stopMonitoringLeaves checks before cancelling.
    */
   private int worldLeaveCheckTreadID;
   private boolean worldLeaveCheckTreadActive;
   /**
    * Same pairing as above: timerThreadID is only cancelled by disableTimerThread while
    * timerThreadActive is true.
    */
   private int timerThreadID;
   private boolean timerThreadActive;

   /**
    * Only read and written through the accessors below; nothing in this class sets it.
    */
   private boolean resetRunning;

   public void setResetRunning(boolean resetRunning) {
      this.resetRunning = resetRunning;
   }

   public boolean isResetRunning() {
      return this.resetRunning;
   }

   public boolean isRebuildScheduled() {
      return rebuildScheduled;
   }

   public void setRebuildScheduled(boolean rebuildScheduled) {
      this.rebuildScheduled = rebuildScheduled;
   }

   public Configuration getConfiguration() {
      return configuration;
   }

   public boolean isWaitingForEmptyWorld() {
      return waitingForEmptyWorld;
   }

   public void setWaitingForEmptyWorld(boolean waitingForLeave) {
      this.waitingForEmptyWorld = waitingForLeave;
   }

   public World getHookedWorld() {
      return hookedWorld;
   }

   public void setHookedWorld(World hookedWorld) {
      this.hookedWorld = hookedWorld;
   }

   /**
    * The hooked world as the server has it loaded now, or null once it is no longer loaded.
    */
   public World getHookedWorldAsWorld() {
      return hookedWorld == null ? null : server.getWorld(hookedWorld.getName());
   }

   public boolean isWaitingOnEnvironment() {
      return waitingOnEnvironment;
   }

   /**
    * Writes the bundled defaults only when config.yml is absent, so an existing file is never
    * overwritten.
    */
   public void verifyIfConfigExists() {
      File presetFile = new File(this.getDataFolder(), "config.yml");

      if (!presetFile.exists()) {
         this.logInfo("The configuration file was not found. Will load the defauls.");
         this.saveDefaultConfig();
      }
   }

   // OnEnable Start
   @Override
   public void onEnable() {
      // These references are used by almost every other method, so they are assigned first.
      log = this.getLogger();
      server = this.getServer();
      pm = server.getPluginManager();
      scheduler = this.getServer().getScheduler();
      registeredDragonEventMonitor = false;
      PluginDescriptionFile pluginDescription = this.getDescription();

      logInfo("Loading and configuring BBTE version " + pluginDescription.getVersion() + "...");

      waitingForEmptyWorld = false;
      configuration = new Configuration(this);

      // The monitors and the rebuild task are built before the configuration is read; they only
      // receive this plugin and read settings later through it.
      worldAccessEventMonitor = new WorldAccessEventMonitor(this);
      worldLeaveCheckTread = new WorldLeaveCheckTread(this, LEAVE_TICK_RATE);
      dragonEventMonitor = new DragonEventMonitor(this);
      rebuildThread = new RebuildThread(this);

      // register events to monitor world access (for rebuild thread)
      pm.registerEvents(worldAccessEventMonitor, this);

      verifyIfConfigExists();
      // Loaded before hooking, since the configuration says which world to hook.
      configuration.loadConfig();

      logInfo("Looking for an End environment...");
      findWorldToHook();
      // A manually configured world that is not loaded yet is waited for. Without an End world
      // the plugin disables itself before the commands and saver thread exist.
      if (hookedWorld == null && !configuration.isAutoHookWorld()) {
         logWarning("World '" + configuration.getHookedWorldName() + "' is not loaded. Waiting for it to load.");
         waitingOnEnvironment = true;
         worldListener = new WorldListener(this);
         pm.registerEvents(worldListener, this);
         // Leaves commands, the saver thread and applyConfiguration unset; retryToLoadWorld
         // finishes enabling once the world appears.
         return;
      }
      if (hookedWorld == null) {
         logWarning(ChatColor.RED + "Could not find a world to hook. The plugin will be disabled.");
         pm.disablePlugin(this);
         return;
      }
      finishEnabling();
   }

   /**
    * Called by the WorldListener when the manually configured world loads.
    */
   public void retryToLoadWorld() {
      // If the world still does not match, the listener stays registered and the next world load
      // tries again.
      findWorldToHook();
      if (hookedWorld != null) {
         waitingOnEnvironment = false;
         // Unregistered first so that a later world load cannot run finishEnabling a second time.
         HandlerList.unregisterAll(worldListener);
         finishEnabling();
      }
   }

   private void finishEnabling() {
      logInfo("Hooked to world '" + hookedWorld.getName() + '.');

      // Must exist before applyConfiguration, because a pending reset found there goes through
      // scheduleDelayedRebuild, which resets and schedules this saver.
      remainingTickSaverThread = new RemainingTickSaverThread(this, TIMER_TICK_RATE, configuration.getSaveRate());

      applyConfiguration();

      // attach command handling logic to /resetend
      this.commands = new Commands(this);
      this.getCommand("resetend").setExecutor(commands);

      logInfo("BBTE has been loaded.");
   }

   /**
    * Brings the listener registration and any stored pending reset in line with the current
    * auto-reset setting; it is public so it can run again after the settings change.
    */
   public void applyConfiguration() {
      int pendingDragons;
      long remainingTicks;

      if (configuration.isAutoReset()) {
         if (!registeredDragonEventMonitor) {
            logDebug("Registered Dragon Event Monitor");
            pm.registerEvents(dragonEventMonitor, this);
            registeredDragonEventMonitor = true;
         }

         pendingDragons = configuration.getPendingDragons();
         remainingTicks = configuration.getRemainingTicks();

         if (configuration.isPendingRebuild()) {
            // Stored ticks are shown as whole seconds, e.g. 1219 ticks prints as 60 seconds.
            logInfo("Found a pending reset for " + pendingDragons + " dragon(s) in " + (remainingTicks / 20) + " second(s).");
            if (waitingForEmptyWorld || rebuildScheduled) {
               logInfo("Cancelling current reset to match the pending reset found on file.");
               // Clears the running leave monitor and timer so the reset from file does not run
               // alongside a second one.
               cancelAllRebuilds();
            }
            // The delay is passed in seconds, so leftover ticks are dropped; a stored value below
            // 20 ticks becomes a zero delay that waits only for an empty world.
            scheduleDelayedRebuild((remainingTicks / 20), pendingDragons);
            // Reads the remaining ticks from the configuration, which scheduleDelayedRebuild has
            // just rewritten for any non-zero delay.
            sendRemainingTimeToPlayers(false); // false => get Remaining Ticks from previous rebuild.
         }
      } else {
         logWarning("BBTE is not configured to auto reset. Manual resets will still be available");

         if (configuration.isPendingRebuild()) { // If an auto rebuild was pending, cancel it and let the user know
                                                 // it was cancelled (in case he changed the config.)
            cancelAllRebuilds();
            logWarning("There was a pending reset, but the auto reset was disabled afterwards.");
            logWarning("The reset has been CANCELED.");
         }

         if (registeredDragonEventMonitor) {
            logDebug("Unregistered Dragon Event Monitor");
            HandlerList.unregisterAll(dragonEventMonitor);
            registeredDragonEventMonitor = false;
         }
      }
   }

   // OnDisable Start
   @Override
   public void onDisable() {
      // Cancelled first so the saver task cannot overwrite the tick count while it is being stored
      // below.
      scheduler.cancelTasks(this);
      if (rebuildScheduled) { // If a reset is scheduled.
         logInfo("There is a reset scheduled. Time remaning: " + (configuration.getRemainingTicks() / 20) + " second(s). Dragons to spawn: "
               + configuration.getPendingDragons());
         // Together with the pending flag and dragon count saved by scheduleDelayedRebuild, this
         // is what applyConfiguration reads back on the next enable.
         configuration.saveTickCount();
         logInfo("Pending reset information stored.");
      }
      log.info("The plugin BringBackTheEnd has been unloaded.");
   }

   public void logWarning(String message) {
      log.log(Level.WARNING, message);
   }

   public void logInfo(String message) {
      log.info(message);
   }

   public void logDebug(String message) {
      // Needs the configuration to be set; onEnable creates it before the first debug log.
      if (configuration.isLogDebug()) {
         log.info("[Debug] " + message);
      }
   }

   /**
    * The overloads below fill in the console as sender and the configured dragon amount.
    */
   public void regenerateTheEnd() {
      regenerateTheEnd(server.getConsoleSender());
   }

   public void regenerateTheEnd(int dragonAmount) {
      regenerateTheEnd(server.getConsoleSender(), dragonAmount);

   }

   public void regenerateTheEnd(CommandSender sender) {
      regenerateTheEnd(sender, configuration.getDragonAmount());
   }

   public void regenerateTheEnd(CommandSender sender, int dragonAmount) {
      // A single RebuildThread object is reused for every call, so the amount and sender set here
      // are the values it reads when the scheduled task runs.
      rebuildThread.setDragonAmount(dragonAmount);
      rebuildThread.setSender(sender);
      // Runs on the main server thread on the next tick.
      scheduler.scheduleSyncDelayedTask(this, rebuildThread); // 0 ticks of delay
   }

   public void waitForInterval() {
      waitForInterval(configuration.getInterval());
   }

   /**
    * The delay here is in seconds, with the configured dragon amount.
    */
   public void waitForInterval(long delay) {
      scheduleDelayedRebuild(delay, configuration.getDragonAmount());
   }

   /**
    * Delay is in seconds and is converted to ticks by multiplying by 20. For example, a delay of
    * 30 means the leave check first runs after 600 ticks. A delay of zero or below persists
    * nothing and starts no timer, so the reset only waits for the world to empty.
    */
   public void scheduleDelayedRebuild(long delay, int dragonAmount) {
      if (delay < 0) {
         delay = 0;
      }

      waitingForEmptyWorld = true;
      startMonitoringLeaves((delay * 20));
      if (delay != 0) {
         configuration.setRemainingTicks(delay * 20);
         configuration.saveTickCount();
         configuration.setPendingRebuild(true); // config also has to record these.
         configuration.setPendingDragons(dragonAmount);
         configuration.savePendingInfo();

         remainingTickSaverThread.resetThread();
         long saveRate = configuration.getSaveRate();
         // Both values are in seconds. With a save rate of 60 and a delay of 10, the rate becomes
         // 10 / 4 = 2.
         if (configuration.getSaveRate() > delay) { // if save rate in config will not do the trick for the delay.
            saveRate = delay / 4; // setting new rate to one fourth of delay to get a decent save rate for even a super
                                  // short reset.
            if (saveRate == 0) { // very short delay will end up with saves every second or two.
               if (delay <= 2) {
                  saveRate = 1; // delay of up to two sec => save rate of 1
               } else {
                  saveRate = 2; // longer delay => save rate of 2
               }
            }
            remainingTickSaverThread.setSaveRate(saveRate);
            logWarning("Delay is lower than the tick save rate. Adjusting save rate for this reset to " + saveRate + " sec(s)");
         }

         // First run after one period and then once per period, so the saver counts down in steps
         // of TIMER_TICK_RATE ticks.
         timerThreadID = scheduler.scheduleSyncRepeatingTask(this, remainingTickSaverThread, TIMER_TICK_RATE, TIMER_TICK_RATE);
         timerThreadActive = true;
         logDebug("Scheduled Timer Thread with id: " + timerThreadID);
         logDebug("Saved that a reset that is pending to happen in " + Long.toString(delay) + " second(s) with " + Integer.toString(dragonAmount)
               + " dragon(s).");

      }
      // Set for a zero delay as well, since a leave monitor is still running then.
      rebuildScheduled = true;
   }

   /**
    * Unlike scheduleDelayedRebuild, this delay is in ticks and is the wait before the first leave
    * check.
    */
   public void startMonitoringLeaves(long delay) {
      if (delay < 0) {
         delay = 0;
      }
      // Resets the shared check object's state before it is scheduled again.
      worldLeaveCheckTread.resetThread();
      worldLeaveCheckTreadID = scheduler.scheduleSyncRepeatingTask(this, worldLeaveCheckTread, delay, LEAVE_TICK_RATE);
      worldLeaveCheckTreadActive = true;
      logDebug("Started monitoring leaves. Task id = " + Integer.toString(worldLeaveCheckTreadID));
   }

   public void stopMonitoringLeaves() {
      if (worldLeaveCheckTreadActive) {
         scheduler.cancelTask(worldLeaveCheckTreadID);
         logDebug("Stopped monitoring leaves. Task id = " + Integer.toString(worldLeaveCheckTreadID));
         worldLeaveCheckTreadActive = false;
      } else {
         logDebug("No monitor task to cancel!");
      }
   }

   /**
    * Besides cancelling the task, this zeroes the stored remaining ticks and restores the
    * configured save rate, which undoes any rate shortened by scheduleDelayedRebuild.
    */
   public void disableTimerThread() {
      if (timerThreadActive) {
         scheduler.cancelTask(timerThreadID);
         configuration.setRemainingTicks(0);
         configuration.saveTickCount();
         remainingTickSaverThread.setSaveRate(configuration.getSaveRate());
         logDebug("Stopped timer thread. Task id = " + Integer.toString(timerThreadID));
         timerThreadActive = false;
      } else {
         logDebug("No timer task to cancel!");
      }
   }

   /**
    * Clears both the in-memory flags and the stored pending info and ticks, so the next enable
    * does not resume a reset that has already happened.
    */
   public void rebuildDone() {
      logDebug("Cleaning up after rebuild.");
      scheduler.cancelTasks(this); // cancel ALL leaveMonitor and timerthread Regardless of how many instances.
      waitingForEmptyWorld = false;
      rebuildScheduled = false;
      configuration.setPendingRebuild(false);
      configuration.savePendingInfo();
      configuration.setRemainingTicks(0);
      configuration.saveTickCount();
   }

   /**
    * The two stop calls run first because disableTimerThread also zeroes the stored ticks and
    * restores the save rate, which the blanket cancel below does not do.
    */
   public void cancelAllRebuilds() {
      logDebug("Canceling rebuilds...");

      stopMonitoringLeaves();
      disableTimerThread();

      // This also removes a rebuild task that regenerateTheEnd has queued but that has not run
      // yet.
      scheduler.cancelTasks(this); // cancel ALL tasks to make sure we cancel any scheduled run thats waiting for an empty
                                   // world.
      waitingForEmptyWorld = false;
      rebuildScheduled = false;
      configuration.setPendingRebuild(false);
      configuration.savePendingInfo();
      logInfo("Rebuild has been canceled.");
   }

   /**
    * When nothing matches, hookedWorld keeps its previous value (null on first enable), which is
    * how the callers detect failure.
    */
   public void findWorldToHook() {
      for (World currentWorld : getServer().getWorlds()) {
         // The first End world in the server's world list wins; later ones are ignored. With
         // automatic hooking off, the world of the configured name is hooked instead.
         if (configuration.isAutoHookWorld() ? currentWorld.getEnvironment() == World.Environment.THE_END
               : currentWorld.getName().equals(configuration.getHookedWorldName())) {
            hookedWorld = currentWorld;
            return;
         }
      }
   }

   /**
    * 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second, formatted "1 days, 01h:01m:01s". 59
    * seconds gives "00h:00m:59s", because zero days are omitted. Hours stay below 24 after the day
    * split, so two digits suffice.
    */
   public String secondsToDHMS(long seconds) {
      long days = seconds / 86400;
      seconds = seconds % 86400;
      long hours = seconds / 3600;
      seconds = seconds % 3600;
      long minutes = seconds / 60;
      seconds = seconds % 60;

      String DD = Long.toString(days);
      String HH = (hours < 10 ? "0" : "") + hours;
      String MM = (minutes < 10 ? "0" : "") + minutes;
      String SS = (seconds < 10 ? "0" : "") + seconds;
      return (days != 0 ? DD + " days, " : "") + HH + "h:" + MM + "m:" + SS + "s";
   }

   public void sendRemainingTimeToSender(boolean useConfigValue, CommandSender sender) {
      long seconds = 0;
      // true shows the full configured interval (seconds); false shows the ticks still stored for
      // a running reset, converted to seconds.
      if (useConfigValue) {
         seconds = configuration.getInterval(); // uses the configured interval in seconds.
      } else {
         seconds = (configuration.getRemainingTicks() / 20); // uses correct amt of ticks left until reset.
      }

      if (seconds < 0) {
         seconds = 0;
      }
      // With zero seconds and no pending reset the sender receives no message at all.
      if (seconds == 0) {
         if (configuration.isPendingRebuild()) {
            if (configuration.isKickPlayersAfterTimeout()) {
               sender.sendMessage(ChatColor.YELLOW + "* The end will reset NOW *");
            } else {
               sender.sendMessage(ChatColor.YELLOW + "* The end will reset in as soon as all players leave *");
            }
         }
      } else {
         sender.sendMessage(ChatColor.YELLOW + "* The end is scheduled for reset in " + secondsToDHMS(seconds) + " *");
         if (configuration.isKickPlayersAfterTimeout()) {
            sender.sendMessage(ChatColor.YELLOW + "* Players in the end will be teleported to spawn");
            sender.sendMessage(ChatColor.YELLOW + "  when the timer runs out! *");
         } else {
            sender.sendMessage(ChatColor.YELLOW + "* The reset will happen as soon as there are no players");
            sender.sendMessage(ChatColor.YELLOW + "  left in the end. *");
         }
      }
   }

   public void sendRemainingTimeToPlayer(boolean useConfigValue, Player player) {
      long seconds = 0;
      if (useConfigValue) {
         seconds = configuration.getInterval(); // uses the configured interval in seconds.
      } else {
         seconds = (configuration.getRemainingTicks() / 20); // uses correct amt of ticks left until reset.
      }
      if (seconds < 0) {
         seconds = 0;
      }
      // Unlike the sender variant, a player gets a message at zero seconds even when no reset is
      // pending.
      if (seconds == 0) {
         if (configuration.isKickPlayersAfterTimeout()) {
            player.sendMessage(ChatColor.YELLOW + "* The end will reset NOW *");
         } else {
            player.sendMessage(ChatColor.YELLOW + "* The end will reset in as soon as all players leave *");
         }
      } else {
         player.sendMessage(ChatColor.YELLOW + "* The end is scheduled for reset in " + secondsToDHMS(seconds) + " *");
         if (configuration.isKickPlayersAfterTimeout()) {
            player.sendMessage(ChatColor.YELLOW + "* Players in the end will be teleported to spawn");
            player.sendMessage(ChatColor.YELLOW + "  when the timer runs out! *");
         } else {
            player.sendMessage(ChatColor.YELLOW + "* The reset will happen as soon as there are no players");
            player.sendMessage(ChatColor.YELLOW + "  left in the end. *");
         }
      }
   }

   public void sendRemainingTimeToPlayers(boolean useConfigValue) {
      // Uses the stored world object, not a fresh lookup by name, and copies the player list to an
      // array before looping over it.
      Player[] endPlayers = this.getHookedWorld().getPlayers().toArray(new Player[0]);

      for (Player currentPlayer : endPlayers) {
         sendRemainingTimeToPlayer(useConfigValue, currentPlayer);
      }
   }

   public void tpAndSendKickMessageToPlayers() {
      Player[] endPlayers = getHookedWorld().getPlayers().toArray(new Player[0]);
      for (Player currentPlayer : endPlayers) {
         // Sends each player to the spawn of the first world in the server's world list.
         boolean result = currentPlayer.teleport(server.getWorlds().get(0).getSpawnLocation());
         // teleport returns false when the move did not happen, so that player stays in the End
         // and is told to leave by hand.
         if (result == false) {
            logWarning("Could not teleport " + currentPlayer.getName()
                  + " to spawn. The reset will happen when the remaining players leave manually.");
            currentPlayer.sendMessage(ChatColor.YELLOW + "* You couldn't be teleported to spawn. The reset will happen");
            currentPlayer.sendMessage(ChatColor.YELLOW + "  as soon as you leave the end. Don't leave anything behind. *");
         } else {
            // An empty line separates the notice from earlier chat.
            currentPlayer.sendMessage("");
            currentPlayer.sendMessage(ChatColor.YELLOW + "* You've been teleported to spawn because the end is resetting. *");
         }
      }
   }
}
