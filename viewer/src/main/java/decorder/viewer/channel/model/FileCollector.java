package decorder.viewer.channel.model;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.util.ArrayList;

/** Gathers the files of a send: single files and the files under folders, with their total size. */
public final class FileCollector {
	private final ArrayList<File> files = new ArrayList<File>();
	private long totalSize;

	/** Adds the files in dir whose names match the glob pattern, and those of its sub-folders if recursive. */
	public void addDirectory(File dir, String pattern, boolean recursive) {
		PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
		File[] entries = dir.listFiles();
		if (entries == null) {
			return;
		}
		for (File entry : entries) {
			if (entry.isDirectory()) {
				if (recursive) {
					addDirectory(entry, pattern, true);
				}
			} else if (matcher.matches(entry.toPath().getFileName())) {
				add(entry);
			}
		}
	}

	public void addFile(String path) {
		add(new File(path));
	}

	private void add(File file) {
		files.add(file);
		totalSize += file.length();
	}

	public ArrayList<File> getFiles() {
		return files;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getFileCount() {
		return files.size();
	}
}
