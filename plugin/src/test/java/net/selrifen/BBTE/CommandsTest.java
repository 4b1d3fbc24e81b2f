package net.selrifen.BBTE;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
	@TempDir
	File directory;

	@Test
	void versionNamesBothAuthorsAndTheVersion() throws Exception {
		String printed = new Host(directory).start().run("resetend version");

		assertTrue(printed.contains("Author: sample-dev\ndev@mail.example\nWebsite: https://mail.example/bbte\nVersion: 1.22"), printed);
	}
}
