package de.cm.osm2po.misc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Utils {

	public static final Charset UTF8 = StandardCharsets.UTF_8;

	/**
	 * Creates a new empty temp file. The caller deletes it.
	 *
	 * @param workDir If <code>null</code>, the system's temp directory is used.
	 */
	public static File createTmpFile(File workDir) {
		try {
			// The name is var, then a random part, then .tmp. An IOException is rethrown
			// unchecked.
			return File.createTempFile("var", ".tmp", workDir);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The memory in use, for log lines. */
	public static String MB() {
		Runtime rt = Runtime.getRuntime();
		// Integer division truncates, so 1.9 MB in use prints as 1 MB.
		return (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024) + " MB";
	}
}
