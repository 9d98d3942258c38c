/*
 * Runs RemoteCallStarter from target/classes as a child JVM whose working directory is a temporary
 * install folder. PATH is put in front with stubs.dir/bin, so commands the starter runs resolve
 * there first. The first test copies the jars built by the startup and runshellautoup modules and
 * links the RemoteCall5.0.app launcher, then checks the combined output. The second test leaves
 * out runshellautoup.jar and only checks that the starter ends in time.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RemoteCallStarterTest {
	@TempDir
	Path install;

	@Test
	void runsTheApplicationStubWhichRunsTheUpdaterChain() throws Exception {
		for (String jar : new String[] { "startup.jar", "http_common_sy.jar", "commons-logging-1.1.1.jar", "commons-codec-1.3.jar" }) {
			Files.copy(Paths.get("../startup/target", jar), install.resolve(jar));
		}
		Files.copy(Paths.get("../runshellautoup/target/runshellautoup.jar"), install.resolve("runshellautoup.jar"));
		// The starter runs the application through this link in its working directory, which
		// points at the launcher under stubs.dir.
		Files.createSymbolicLink(install.resolve("RemoteCall5.0.app"),
				Paths.get(System.getProperty("stubs.dir"), "launchers/RemoteCall5.0.app"));
		Process p = start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes());
		// The merged output must show the RunSellAutoUp line with the -d32 flag, and then the
		// updater echoing its working directory.
		assertTrue(out.contains("RunSellAutoUp : java -d32"), out);
		assertTrue(out.contains("RemoteCall \n" + install + "\n"), out);
	}

	private Process start() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", new File("target/classes").getAbsolutePath(), "RemoteCallStarter")
				.directory(install.toFile()).redirectErrorStream(true);
		// Prepending stubs.dir/bin means a plain "java" started by the child resolves to the one
		// in that folder before any on the system PATH.
		pb.environment().put("PATH", System.getProperty("stubs.dir") + "/bin:" + System.getenv("PATH"));
		return pb.start();
	}

	@Test
	void endsWhenTheApplicationStubFailsWithoutOutput() throws Exception {
		// no runshellautoup.jar here: the stub's java writes only to stderr and exits
		Files.createSymbolicLink(install.resolve("RemoteCall5.0.app"),
				Paths.get(System.getProperty("stubs.dir"), "launchers/RemoteCall5.0.app"));
		Process p = start();
		try {
			assertTrue(p.waitFor(30, TimeUnit.SECONDS), "still waiting for a first line");
		} finally {
			// The process is killed even when the wait assertion fails, so a starter stuck reading
			// never outlives the test.
			p.destroyForcibly();
		}
	}
}
