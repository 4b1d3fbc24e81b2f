/*
 * Starts the plug-in in a temporary directory and checks what enabling leaves: the config.yml it
 * writes, repairs or upgrades, the world it hooks and whether its command answers. A test's own
 * config must be written before start(), since start() loads and enables the plug-in, which reads
 * the file then. A restart is a second Host over the same directory, so only what the first saved
 * to config.yml carries over.
 */
package net.selrifen.BBTE;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enabling, hooking a world, config.yml's checks and upgrades, and a restart.
 */
class EnableTest {
	/**
	 * JUnit gives each test its own empty directory, so no test sees another's config.yml.
	 */
	@TempDir
	File directory;

	@Test
	void enableWritesTheBundledConfigHooksTheEndAndRegistersTheCommand() throws Exception {
		Host host = new Host(directory).start();

		assertEquals(Host.bundledConfig(), host.config());
		assertTrue(host.out.contains("[INFO] [BBTE] Hooked to world 'world_the_end."), host.out.toString());
		assertTrue(host.run("resetend status").contains("There is no reset currently scheduled."));
	}

	@Test
	void withoutAnEndWorldThePluginDisablesItself() throws Exception {
		Host host = new Host(directory);
		// This succeeds because no player is in the End, leaving only the NORMAL world to search.
		host.server.unloadWorld(host.end(), false);

		host.start();

		assertTrue(host.out.contains("[WARNING] [BBTE] Could not find a world to hook. The plugin will be disabled."), host.out.toString());
		assertFalse(host.plugin.isEnabled());
		// The server dispatches only to enabled plug-ins, so the command is unknown.
		assertTrue(host.run("re status").contains("Unknown command: re"));
	}

	@Test
	void aScheduledResetSurvivesARestart() throws Exception {
		Host first = new Host(directory).start();
		first.run("re schedule 100 2");
		first.tick(40);
		first.server.shutdown();
		// re schedule 100 2 sets 100 s (2000 ticks) and 2 dragons; 40 ticks later 1960 remain,
		// which shutdown has saved.
		assertTrue(first.config().contains("remainingTicks: 1960\n  pendingRebuild: true\n  pendingDragons: 2"), first.config());

		Host second = new Host(directory).start();

		String status = second.run("re status");
		// The 1960 saved ticks are 98 s, printed as 00h:01m:38s.
		assertTrue(status.contains("2 dragon(s) will spawn.\n* The end is scheduled for reset in 00h:01m:38s *"), status);
		// Runs the 1960 remaining ticks plus 11 more, within which the reset with the 2 saved
		// dragons must start.
		assertTrue(second.tick(98 * 20 + 11).contains("Starting reset with 2 dragon(s)."));
	}

	@Test
	void outOfRangeSettingsAreRevertedAndSaved() throws Exception {
		Host host = new Host(directory);
		host.writeConfig(Host.bundledConfig().replace("interval: 1200", "interval: -5").replace("dragonAmount: 1", "dragonAmount: 0")
				.replace("remainingTicks: 0", "remainingTicks: -1").replace("pendingDragons: 1", "pendingDragons: 0")
				.replace("saveRate: 300", "saveRate: 0"));

		host.start();

		// Equality with the bundled file means each out-of-range value went back to its default
		// and was saved.
		assertEquals(Host.bundledConfig(), host.config());
	}

	@Test
	void configsOf120And121AreUpgradedTo122() throws Exception {
		String old = "bringbacktheend:\n  version: %s\n  autoReset: true\n  interval: 1200\n  dragonAmount: %s\n  tpPlayersAfterTimeout: false\n"
				+ "  logDebug: false\n  remainingTicks: 0\n  pendingRebuild: false\n  pendingDragons: 1\n  saveRate: 300\n";
		// Each pair is a version and a dragonAmount; the last gives a 1.21 config with
		// dragonAmount 0, which must still end at 1.
		for (String[] config : new String[][] { { "120", "1" }, { "121", "1" }, { "121", "0" } }) {
			Host host = new Host(directory);
			host.writeConfig(String.format(old, config[0], config[1]));

			host.start();

			assertTrue(host.config().contains("version: 122") && host.config().contains("dragonAmount: 1"), host.config());
			assertTrue(host.config().contains("autohookworld: true") && host.config().contains("worldName: ''"), host.config());
			// Disables the plug-in before the next round overwrites config.yml in the same
			// directory.
			host.server.shutdown();
		}
	}

	@Test
	void manualHookingWithoutAWorldNameFallsBackToAutomaticHooking() throws Exception {
		Host host = new Host(directory);
		host.writeConfig(Host.bundledConfig().replace("autohookworld: true", "autohookworld: false"));

		host.start();

		String printed = String.join("\n", host.out);
		assertTrue(printed.contains("no world name was provided. Defaulting to searching for a world."), printed);
		assertTrue(printed.contains("Hooked to world 'world_the_end."), printed);
		// The fallback holds for this run only; the saved setting stays false.
		assertTrue(host.config().contains("autohookworld: false"), host.config());
	}

	@Test
	void aManuallyNamedWorldIsWaitedForAndHookedWhenItLoads() throws Exception {
		Host host = new Host(directory);
		host.writeConfig(Host.bundledConfig().replace("autohookworld: true", "autohookworld: false").replace("worldName: ''", "worldName: myend"));

		host.start();
		assertTrue(host.plugin.isEnabled());
		// Before myend exists only the usage is printed, which Command.execute does when the
		// executor returns false.
		assertTrue(host.run("re status").contains("/re [help|"));
		assertFalse(host.run("load other THE_END").contains("Hooked"));
		String loaded = host.run("load myend THE_END");
		assertTrue(loaded.contains("Hooked to world 'myend.") && loaded.contains("BBTE has been loaded."), loaded);

		World myend = host.server.getWorld("myend");
		host.end().spawnEntity(myend.getSpawnLocation(), EntityType.ENDER_DRAGON);
		myend.spawnEntity(myend.getSpawnLocation(), EntityType.ENDER_DRAGON);
		host.run("re now");
		host.tick(1);
		// Both myend dragons sat in chunk 0,0 with its spawn location, so 1 means that chunk was
		// regenerated; world_the_end keeps its 2 because it is not the hooked world.
		assertEquals(1, host.dragons(myend));
		assertEquals(2, host.dragons(host.end()));
	}
}
