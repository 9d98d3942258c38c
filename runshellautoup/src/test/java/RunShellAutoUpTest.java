import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RunShellAutoUpTest {
	@TempDir
	Path install;

	@Test
	void startsTheUpdaterFromTheJarsInTheWorkingDirectory() throws Exception {
		for (String jar : new String[] { "startup.jar", "http_common_sy.jar", "commons-logging-1.1.1.jar", "commons-codec-1.3.jar" }) {
			Files.copy(Paths.get("../startup/target", jar), install.resolve(jar));
		}
		Process p = start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes());
		// the updater's first line is its working directory, echoed by RunShellAutoUp
		assertTrue(out.contains("RemoteCall \n" + install + "\n"), out);
	}

	private Process start() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", new File("target/classes").getAbsolutePath(), "RunShellAutoUp")
				.directory(install.toFile()).redirectErrorStream(true);
		// the stand-in java drops the Mac-only flags
		pb.environment().put("PATH", System.getProperty("stubs.dir") + "/bin:" + System.getenv("PATH"));
		return pb.start();
	}

	@Test
	void endsWhenTheUpdaterFailsWithoutOutput() throws Exception {
		// no jars here: the updater's JVM finds no RemoteCall class, writes only to stderr and exits
		Process p = start();
		try {
			assertTrue(p.waitFor(30, TimeUnit.SECONDS), "still waiting for a first line");
		} finally {
			p.destroyForcibly();
		}
	}
}
