/*
 * Drives the /resetend subcommands through a Host built in a fresh temporary directory for each
 * test, feeding it command lines and reading back the printed text, the saved config and the
 * entities of the End world. Commands only schedule work, so the tests advance ticks with tick to
 * see a reset actually run. The test named for the now subcommand and the one for an unloaded
 * world show RebuildThread's results: dragons removed inside the 27 x 27 chunk area, extra dragons
 * spawned, and its error messages.
 */
package net.selrifen.BBTE;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The /resetend subcommands, run from the console and by players.
 */
class CommandsTest {
	@TempDir
	File directory;

	Host host;

	@BeforeEach
	void start() throws Exception {
		// Each test gets its own Host in its own directory, so a reset scheduled in one test does
		// not carry into another.
		host = new Host(directory).start();
	}

	@Test
	void helpListsOnlyTheCommandsTheSenderMayRun() {
		String console = host.run("re help");
		String player = host.run("join alex world", "as alex re ?");

		// The console sees eight help lines, while a player without permissions sees only the two
		// for help and version.
		assertEquals(8, Host.count(console, "/resetend "), console);
		assertTrue(player.contains("[to alex] /resetend help: Shows this message\n[to alex] /resetend version: Prints out the version information."), player);
		assertEquals(2, Host.count(player, "/resetend "), player);
	}

	@Test
	void versionNamesBothAuthorsAndTheVersion() {
		String printed = host.run("resetend version");

		assertTrue(printed.contains("Author: sample-dev\ndev@mail.example\nWebsite: https://mail.example/bbte\nVersion: 1.22"), printed);
	}

	@Test
	void nowRegeneratesTheEndOnTheNextTick() {
		// Two dragons sit on opposite corners of the chunk area that RebuildThread clears, from
		// -13 to 13, and a third at chunk 14, just outside it.
		host.dragonInChunk(-13, -13);
		host.dragonInChunk(13, 13);
		host.dragonInChunk(14, 0);

		host.run("re now 3");
		assertEquals(4, host.dragons(host.end()));
		// The reset runs on the next tick, not when the command is given, so one tick is advanced
		// before checking.
		String reset = host.tick(1);

		assertTrue(reset.contains("Spawned 3 dragons.") && reset.contains("* The End has been reset! You can access it again. *")
				&& reset.contains("Reset succesful."), reset);
		assertEquals(0, host.end().getChunkAt(-13, -13).getEntities().length + host.end().getChunkAt(13, 13).getEntities().length);
		// Chunk 14 lies outside the cleared area, so its dragon is still there after the reset.
		assertEquals(1, host.end().getChunkAt(14, 0).getEntities().length);
		// RebuildThread spawns the second and third dragons at chunk 0,0, at heights 90 and 95.
		assertEquals(3, host.end().getChunkAt(0, 0).getEntities().length);
	}

	@Test
	void scheduleCountsDownThenWaitsForAnEmptyEnd() throws Exception {
		host.run("join alex world_the_end");

		String scheduled = host.run("re schedule 2 3");
		assertTrue(scheduled.contains("A reset has been scheduled to happen in 00h:00m:02s\n3 dragon(s) will be spawned."), scheduled);
		// A delay of 2 seconds is stored as 40 remaining ticks, at 20 ticks a second.
		assertTrue(host.config().contains("remainingTicks: 40\n  pendingRebuild: true\n  pendingDragons: 3"), host.config());
		// Sixty ticks outlast the 40-tick countdown, but the player still in the End holds the
		// reset back.
		String waited = host.tick(60);
		assertTrue(waited.contains("[to alex] * This world will reset as soon as all players leave. *"), waited);
		assertFalse(waited.contains("Starting reset"), waited);

		host.run("quit alex");
		String reset = host.tick(11);
		assertTrue(reset.contains("Starting reset with 3 dragon(s)."), reset);
		assertEquals(3, host.dragons(host.end()));
		assertTrue(host.config().contains("remainingTicks: 0\n  pendingRebuild: false"), host.config());
	}

	@Test
	void cancelClearsTheScheduledReset() throws Exception {
		host.run("re schedule 2");

		assertTrue(host.run("re cancel").contains("The current scheduled reset has been canceled."));
		assertTrue(host.config().contains("remainingTicks: 0\n  pendingRebuild: false"), host.config());
		assertFalse(host.tick(100).contains("Starting reset"));
		assertTrue(host.run("re cancel").contains("There is no reset scheduled to cancel."));
	}

	@Test
	void reloadAppliesHandEditsAndAutoResetOffCancelsAndIgnoresDeaths() throws Exception {
		host.run("re schedule 60");
		// The file is edited by hand and then reloaded, so the new values only take effect through
		// reload.
		host.writeConfig(host.config().replace("autoReset: true", "autoReset: false").replace("dragonAmount: 1", "dragonAmount: 4"));

		String reloaded = host.run("re reload");

		assertTrue(reloaded.contains("Rebuild has been canceled."), reloaded);
		assertTrue(reloaded.contains("Configuration reloaded. Hooked to 'world_the_end'.\nAuto reset the end: false\nDragon amount to spawn: 4"), reloaded);
		assertTrue(host.run("re status").contains("There is no reset currently scheduled."));
		// With autoReset off, killing a dragon in the End no longer announces anything.
		assertFalse(host.run("kill world_the_end").contains("A dragon has been killed."));
	}

	@Test
	void statusShowsPendingDragonsAndTheTimeLeft() {
		assertTrue(host.run("re status").contains("1 dragon(s) will spawn.\nThere is no reset currently scheduled."));

		host.run("re schedule 90 2");
		// Twenty ticks are one second, so a 90-second delay then shows 1 minute 29 seconds left.
		host.tick(20);

		String status = host.run("re status");
		assertTrue(status.contains("2 dragon(s) will spawn.\n* The end is scheduled for reset in 00h:01m:29s *"), status);
	}

	@Test
	void showconfigPrintsEverySetting() {
		String shown = host.run("re showconfig");

		assertTrue(shown.contains("Auto reset the end: true\nDragon amount to spawn: 1\nSeconds between resets: 1200\n"
				+ "TP players to spawn when resetting: false\nIs a reset pending: false\nRemaining ticks until reset: 0\n"
				+ "Pending dragons to spawn: 1\nLog debug messages: false\nConfiguration file version: 122\n"
				+ "Remaning tick save rate: 300\nAuto find world to hook: true"), shown);
	}

	@Test
	void aSenderWithoutPermissionIsRefusedAndAnUnknownSubcommandGetsTheUsage() {
		host.run("join alex world");

		for (String subcommand : new String[] { "now", "schedule 5", "cancel", "reload", "status", "showconfig" }) {
			String refused = host.run("as alex re " + subcommand);
			// The refusal must be the first line printed, before the subcommand does anything.
			assertEquals("[to alex] You do not have sufficient permissions to use that command", refused.split("\n")[0], subcommand);
		}
		assertTrue(host.run("re bogus").contains("/re [help|version|now|schedule|cancel|reload|status|showconfig]"));
	}

	@Test
	void nowAndScheduleRefuseBadArguments() {
		for (String line : new String[] { "re now 0", "re now x", "re schedule 5 0", "re schedule 5 x" }) {
			assertTrue(host.run(line).contains("Invalid dragon amount. Value must be 1 or greater."), line);
		}
		assertTrue(host.run("re schedule").contains("Missing required <delay> argument."));
		for (String line : new String[] { "re schedule 0", "re schedule x" }) {
			assertTrue(host.run(line).contains("Invalid <delay> value. Value must be 1 or greater."), line);
		}

		assertTrue(host.run("re status").contains("There is no reset currently scheduled."));
		// None of the refused commands left a reset scheduled, so a tick starts nothing.
		assertFalse(host.tick(1).contains("Starting reset"));
	}

	@Test
	void resetsAreRefusedWhileOneIsScheduledOrRunning() {
		host.run("re schedule 60");
		assertTrue(host.run("re now").contains("There is a reset scheduled already."));
		assertTrue(host.run("re schedule 5").contains("There is a reset scheduled already."));
		host.run("re cancel");

		StringBuilder during = new StringBuilder();
		// These commands run while the reset broadcast is going out, when the running flag is set,
		// so all three are refused.
		host.when("* The End is being reset. *", () -> during.append(host.run("re now", "re schedule 5", "re cancel")));
		host.run("re now");
		host.tick(1);

		assertEquals(3, Host.count(during.toString(), "There is a reset currently running."), during.toString());
	}

	@Test
	void remainingTimeShowsDaysAndTheWaitForAnEmptyEnd() {
		// 90061 seconds is 86400 + 3600 + 60 + 1, which shows as 1 day, 01h:01m:01s.
		host.run("re schedule 90061");
		assertTrue(host.run("re status").contains("* The end is scheduled for reset in 1 days, 01h:01m:01s *"));
		host.run("re cancel");

		host.run("join alex world_the_end", "re schedule 1");
		host.tick(30);
		assertTrue(host.run("re status").contains("* The end will reset in as soon as all players leave *"));
	}

	@Test
	void aShortDelayShortensTheTickSaveRate() throws Exception {
		String scheduled = host.run("re schedule 8");
		assertTrue(scheduled.contains("Adjusting save rate for this reset to 2 sec(s)"), scheduled);

		host.tick(20);
		// A 2-second save rate is 40 ticks, so after 20 ticks the file still holds the starting
		// 160.
		assertTrue(host.config().contains("remainingTicks: 160"), host.config());
		host.tick(20);
		// After 40 ticks the file has been saved once, holding 160 - 40 = 120.
		assertTrue(host.config().contains("remainingTicks: 120"), host.config());
	}

	@Test
	void aResetOfAnUnloadedWorldIsRefused() {
		host.run("re now");
		// The End is unloaded after the command but before the tick, so RebuildThread finds no
		// world and sends its unloaded-world message.
		host.server.unloadWorld(host.end(), false);

		String printed = host.tick(1);
		assertTrue(printed.contains("The End was unlodaded from memory. Cannot process the world!"), printed);
	}
}
