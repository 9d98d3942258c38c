package ui.widget;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Starts the modal dialogs program (modal.jar in the install folder, the viewer's working
 * directory, where ChatLauncher also finds the chat program) with one argument, in that folder,
 * and hands each line the dialog prints to a listener. The favourites, system and process dialog
 * reads its lists from files in the same folder (writeFile).
 */
public final class ModalLauncher {

	/** A line the dialog printed (its answer, or a request of the favourites dialog). */
	public interface LineListener {
		void line(String line);
	}

	private Process process = null;

	/** The install folder: modal.jar is there, and the dialog runs there. */
	public static File installDir() {
		return new File(System.getProperty("user.dir"));
	}

	public boolean isRunning() {
		return process != null && process.isAlive();
	}

	/** Opens the dialog of arg ("modal=...@url=...@xPos=..@yPos=.."). */
	public void launch(String arg, final LineListener listener) {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "java", "-jar", new File(installDir(), "modal.jar").getPath(), arg);
		pb.directory(installDir()).redirectError(ProcessBuilder.Redirect.INHERIT);
		try {
			process = pb.start();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		Thread reader = new Thread(new Runnable() {
			public void run() {
				try {
					for (String line; (line = out.readLine()) != null;)
						listener.line(line);
				} catch (IOException e) {
					// the dialog ended
				}
			}
		}, "modal");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Writes a file of the dialog in the install folder. The dialog reads a file as soon as its
	 * name exists, so it is written under another name and then renamed.
	 */
	public static void writeFile(String name, byte[] data) {
		try {
			Path part = new File(installDir(), name + ".part").toPath();
			Files.write(part, data);
			Files.move(part, new File(installDir(), name).toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
