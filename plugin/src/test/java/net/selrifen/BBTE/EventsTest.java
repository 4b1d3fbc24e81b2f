/*
 * Drives the plug-in through player and dragon events, typed as console lines or fired directly,
 * and reads the console and player messages to see what each starts. It covers the countdown begun
 * by the last dragon's death, the monitor that holds a finished countdown while players stay in
 * the End, and the refusals and teleports that keep players out during a reset.
 */
package net.selrifen.BBTE;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the host's events start: dragon deaths, players leaving and reaching the End.
 */
class EventsTest {
	@TempDir
	File directory;

	@Test
	void theLastDragonsDeathStartsTheCountdown() throws Exception {
		Host host = new Host(directory);
		// interval 2 gives a 2 s countdown, saved as 2 × 20 = 40 remainingTicks; dragonAmount 2
		// becomes pendingDragons 2.
		host.writeConfig(Host.bundledConfig().replace("interval: 1200", "interval: 2").replace("dragonAmount: 1", "dragonAmount: 2"));
		host.start();
		host.run("join alex world_the_end");

		String died = host.run("kill world_the_end");
		assertTrue(died.contains("[to alex] * The end is scheduled for reset in 00h:00m:02s *"), died);
		assertTrue(host.config().contains("remainingTicks: 40\n  pendingRebuild: true\n  pendingDragons: 2"), host.config());
		// After 40 ticks the countdown is over, but alex is still in the End, so a warning comes
		// instead of the reset.
		assertTrue(host.tick(40).contains("[to alex] * This world will reset as soon as all players leave. *"));

		host.run("quit alex");
		// With the End empty, the reset starts within 11 ticks and leaves the 2 configured
		// dragons.
		assertTrue(host.tick(11).contains("Starting reset with 2 dragon(s)."));
		assertEquals(2, host.dragons(host.end()));
	}

	@Test
	void aDeathStartsNothingWhileAnotherDragonLivesInAnotherWorldOrWhileACountdownWaits() throws Exception {
		Host host = new Host(directory).start();
		// Block 8, 70, 8 lies in chunk 0,0 beside the generated dragon, so two dragons live.
		host.dragonInChunk(0, 0);

		assertTrue(host.run("kill world_the_end").contains("There are more dragons in this world. Will wait for the rest to die."));
		assertTrue(host.run("re status").contains("There is no reset currently scheduled."));
		host.run("load other THE_END");
		// A death in an End world that is not hooked is not reported.
		assertFalse(host.run("kill other").contains("A dragon has been killed."));

		assertTrue(host.run("kill world_the_end").contains("All dragons in the world are dead."));
		host.tick(20);
		host.dragonInChunk(0, 0);
		assertFalse(host.run("kill world_the_end").contains("A dragon has been killed."));
		// The default 1200 s is 20 min; 20 ticks later 19:59 remains, so the kill during the
		// countdown did not restart it.
		assertTrue(host.run("re status").contains("00h:19m:59s"));
	}

	@Test
	void theLeaveMonitorRepeatsItsWarningOnceAMinuteAndArrivalsAreWarned() throws Exception {
		Host host = new Host(directory).start();
		host.run("join alex world_the_end", "re schedule 1");
		String warning = "[to alex] * This world will reset as soon as all players leave. *";

		assertEquals(1, Host.count(host.tick(20), warning));
		// The countdown of 1 s ends within the first 20 ticks; the next 1200 ticks, one minute,
		// bring exactly one more warning.
		assertEquals(1, Host.count(host.tick(1200), warning));

		String arrived = host.run("join bob world_the_end", "join carl world", "tp carl world_the_end");
		assertTrue(arrived.contains("[to bob] This world has a pending reset.\n[to bob] * The end will reset in as soon as all players leave *"), arrived);
		assertTrue(arrived.contains("[to carl] This world has a pending reset."), arrived);
	}

	@Test
	void theLeaveMonitorTeleportsPlayersToSpawnWhenConfigured() throws Exception {
		Host host = new Host(directory);
		host.writeConfig(Host.bundledConfig().replace("tpPlayersAfterTimeout: false", "tpPlayersAfterTimeout: true"));
		host.start();
		host.run("join alex world_the_end", "re schedule 1");

		// 20 ticks end the countdown; the 2 further ticks must cover the teleport and the reset.
		String reset = host.tick(22);

		assertTrue(reset.contains("[to alex] * You've been teleported to spawn because the end is resetting. *") && reset.contains("Reset succesful."), reset);
		assertEquals("world", host.server.getPlayer("alex").getWorld().getName());
	}

	@Test
	void playersAreTurnedAwayFromTheEndWhileAResetRuns() throws Exception {
		Host host = new Host(directory).start();
		host.run("join alex world", "join bob world", "join dave world");
		StringBuilder during = new StringBuilder();
		// The action runs while the reset broadcast is printed, so each entry below meets a reset
		// in progress.
		host.when("* The End is being reset. *", () -> {
			during.append(host.run("tp alex world_the_end", "portal bob world_the_end", "join carl world_the_end"));
			// dave's teleport and erin's join bypass the console lines; what they cause appears in
			// the reset's printed output, not in during.
			host.server.getPlayer("dave").teleport(host.end().getSpawnLocation());
			Player erin = new Player(host.server, "erin", host.end(), false);
			host.server.addPlayer(erin);
			host.server.getPluginManager().callEvent(new PlayerJoinEvent(erin));
		});

		host.run("re now");
		// One tick runs the reset that re now set off, and during is filled inside it.
		String printed = host.tick(1);

		assertTrue(during.toString().contains("[to alex] The End is resetting. Teleporting to spawn...\nalex did not get to world_the_end (in world)"), during.toString());
		assertTrue(during.toString().contains("bob did not get to world_the_end (in world)"), during.toString());
		assertTrue(during.toString().contains("carl could not log in: You are currently in The End, but it's being reset."), during.toString());
		assertTrue(printed.contains("[to dave] The End is resetting. Teleporting to spawn..."), printed);
		assertEquals("world", host.server.getPlayer("dave").getWorld().getName());
		assertTrue(printed.contains("erin was kicked: You are currently in The End, but it's being reset."), printed);
	}
}
