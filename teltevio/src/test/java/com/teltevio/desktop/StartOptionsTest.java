/*
 * Launches the program with -h2server and -collectiondir, then checks that the named collection is
 * open and that its database answers a separate JDBC connection over TCP.
 */
package com.teltevio.desktop;

import com.teltevio.clientcore.AppComponents;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * MainApp.main with -collectiondir and -h2server. Needs a display (xvfb-run).
 */
class StartOptionsTest {

	@TempDir
	static Path _dir;

	@Test
	void givenCollectionOpensAndItsDatabaseIsServedOverTcp() throws Exception {
		// The collection's database is created and closed before launch, so the program opens an
		// existing one.
		String dir = TestSupport.newCollectionDir(_dir.resolve("given"));
		TestSupport.startConfig(_dir);

		TestSupport.launchProgram("-h2server", "-collectiondir", dir);
		assertEquals(dir, AppComponents.getCollectionManager().getCurrentCollectionDir());
		// The path dir + "/recipes" names the collection's database. COUNT(*) always returns one
		// row, so next() succeeds once the FOLDERS table is reachable over TCP.
		try (Connection con = DriverManager.getConnection("jdbc:h2:tcp://localhost/" + dir + "/recipes", "sa", "");
				ResultSet folders = con.createStatement().executeQuery("SELECT COUNT(*) FROM FOLDERS")) {
			assertTrue(folders.next());
		}
	}
}
