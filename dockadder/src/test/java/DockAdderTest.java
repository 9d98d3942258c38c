import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DockAdderTest {
	@TempDir
	Path tmp;

	/** Runs DockAdder with user.home pointing at a home whose Dock list holds the given text. */
	private Path runWithDockList(String dockList) throws Exception {
		Path home = tmp.resolve("home");
		Path work = tmp.resolve("work");
		Files.createDirectories(home.resolve("Library/Preferences"));
		Files.createDirectories(work);
		Files.writeString(home.resolve("Library/Preferences/com.apple.dock.plist"), dockList);
		Files.createSymbolicLink(work.resolve("DockAdder.app"),
				Paths.get(System.getProperty("stubs.dir"), "launchers/DockAdder.app"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + home, "-cp", new File("target/classes").getAbsolutePath(), "DockAdder")
				.directory(work.toFile()).inheritIO().start();
		assertEquals(0, p.waitFor());
		return work.resolve("dockadd.log");
	}

	private static boolean appears(Path file) throws InterruptedException {
		for (int i = 0; i < 50 && !Files.exists(file); i++) {
			Thread.sleep(100);
		}
		return Files.exists(file);
	}

	@Test
	void runsTheAddScriptWhenTheDockDoesNotNameTheApp() throws Exception {
		assertTrue(appears(runWithDockList("<plist><string>Other.app</string></plist>")));
	}

	@Test
	void runsNothingWhenTheDockNamesTheApp() throws Exception {
		Path log = runWithDockList("<plist><string>/Applications/RemoteCall5.0.app</string></plist>");
		Thread.sleep(1000);
		assertFalse(Files.exists(log));
	}
}
