package com.telrinex.scannertoolkit.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Deletes everything inside the directory, recursively. A missing directory is no error.
	 * 
	 * @param directory the directory to empty
	 * @param deleteDirectory whether the directory itself is deleted too
	 * @throws IOException when a file or directory could not be deleted
	 */
	public static void deleteDirectoryAndContentsRecursive(final File directory, final boolean deleteDirectory) throws IOException {
		final File[] files = directory.listFiles();
		if (null != files) {
			for (final File file : files) {
				if (file.isDirectory()) {
					deleteDirectoryAndContentsRecursive(file, true);
				} else if (!file.delete()) {
					throw new IOException("Could not delete " + file.getAbsolutePath());
				}
			}
		}
		if (deleteDirectory && directory.exists() && !directory.delete()) {
			throw new IOException("Could not delete " + directory.getAbsolutePath());
		}
	}
}
