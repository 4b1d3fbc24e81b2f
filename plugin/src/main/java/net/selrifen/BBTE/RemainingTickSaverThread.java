package net.selrifen.BBTE;

/* A thread that counts down the remaining ticks and saves them periodically. */
public class RemainingTickSaverThread implements Runnable {

    private BBTEPlugin plugin;
    private long remainingTicks;
    private long currentTicks;
    private long tickRate;
    private long saveRate;

    public void setSaveRate(long saveRate) {
        this.saveRate = saveRate;
    }

    /**
     * @param plugin the BBTE plugin
     *
     * @param tickRate The thread's tick rate.
     *
     * @param saveRate How often, in seconds, the remaining tick count is saved.
     */
    RemainingTickSaverThread(BBTEPlugin plugin, long tickRate, long saveRate) {
        this.plugin = plugin;
        this.tickRate = tickRate;
        this.saveRate = saveRate;
        currentTicks = 0;
    }

    public void resetThread() {
        currentTicks = 0;
    }

    /**
     * Computes the remaining time and saves it.
     *
     */
    @Override
    public void run() {

        // The stored count is read and written on every run, so each run counts down tickRate
        // ticks. For example, 1200 remaining with tickRate 20 leaves 1180.
        remainingTicks = plugin.getConfiguration().getRemainingTicks() - tickRate;
        currentTicks += tickRate;

        plugin.getConfiguration().setRemainingTicks(remainingTicks);

        // At zero or below, counting stops and the timer thread is disabled.
        if (remainingTicks <= 0) {
            remainingTicks = 0;
            plugin.getConfiguration().setRemainingTicks(remainingTicks);

            plugin.logDebug("Done monitoring the tick count.");
            currentTicks = 0;
            plugin.disableTimerThread();
            return;
        }

        // With saveRate 60 and tickRate 20, this saves whenever currentTicks is a multiple of
        // 1200, so every 60 runs. saveRate must not be 0.
        if (currentTicks % (saveRate * 20) == 0) { // Save every saveRate seconds (20 ticks per second)

            plugin.getConfiguration().saveTickCount();
            plugin.logInfo("Saved the remaning tick count to disk.");
            plugin.logDebug("Current tick count: " + Long.toString(currentTicks));
            plugin.logDebug("Remaining tick count: " + Long.toString(remainingTicks));
        }
    }
}
