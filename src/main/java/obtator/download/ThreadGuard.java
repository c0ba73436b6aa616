/*
 * FileFilter for File.listFiles that selects stale copies of a jar in a directory, leaving out the
 * current one.
 */
package obtator.download;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the older local versions of a jar: files named {@code <prefix>_<version>.<datDirName>}
 * other than the fresh one.
 */
class ThreadGuard implements FileFilter {

	private final String datDirName;
	private final String jarNamePrefix;
	private final File freshJar;

	ThreadGuard(String datDirName, String jarNamePrefix, File freshJar) {
		this.datDirName = datDirName;
		this.jarNamePrefix = jarNamePrefix;
		this.freshJar = freshJar;
	}

	@Override
	public boolean accept(File file) {
		String name = file.getName();
		// isFile drops directories and equals drops the fresh jar; with prefix app and datDirName
		// jar, app_2.jar passes but app.jar and app_2.jar.bak do not.
		return file.isFile() && !file.equals(freshJar)
				&& name.startsWith(jarNamePrefix + "_")
				&& name.endsWith("." + datDirName);
	}
}
