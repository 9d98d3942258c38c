package decorder.viewer.channel.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file header keeps name, modification time and sub-folder across write and read. */
class FileHeaderTest {

	@Test
	void headerCarriesNameTimeAndSubPath(@TempDir Path dir) throws Exception {
		File file = Files.write(dir.resolve("r\u00e9sum\u00e9 \u65e5\u672c.txt"), new byte[] { 1, 2, 3 }).toFile();
		file.setLastModified(1600000000123L);
		FileHeader sent = new FileHeader();
		sent.fillFromFile(file);
		sent.subPath = "docs/a b";

		byte[] wire = new byte[3 + sent.size()];
		sent.write(wire, 3);
		FileHeader got = new FileHeader();
		got.read(wire, 3);

		String name = new String(got.fileInfo.nameBytes, StandardCharsets.UTF_16LE);
		assertEquals(file.getName(), name.substring(0, name.indexOf('\0')));
		long fileTime = (long) got.fileInfo.timeHigh << 32 | got.fileInfo.timeLow & 0xffffffffL;
		assertEquals(1600000000123L, fileTime / 10000L - 11644473600000L);
		// the receiver cuts the sub-folder at its first NUL pair
		assertEquals("docs/a b", got.subPath.substring(0, got.subPath.indexOf("\0\0")));

		FileHeader single = new FileHeader();
		single.fillFromFile(file);
		single.write(wire, 3);
		got.read(wire, 3);
		assertEquals(0, got.subPath.indexOf("\0\0"));
	}
}
