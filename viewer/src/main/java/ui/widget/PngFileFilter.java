/*
 * Accepts only names ending in the upper-case suffix .PNG; the check is case sensitive, so a.png
 * is rejected.
 */
package ui.widget;

import java.io.File;
import java.io.FilenameFilter;

final class PngFileFilter implements FilenameFilter {

	/**
	 * コンストラクタ
	 */
	PngFileFilter() {
	}

	/* (非 Javadoc)
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	public final boolean accept(File dir, String name) {
		return name.endsWith(".PNG");
	}
}
