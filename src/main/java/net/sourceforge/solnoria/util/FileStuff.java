package net.sourceforge.solnoria.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Operations on files and directories.
 */
public final class FileStuff {

	private FileStuff() {
	}

	/**
	 * Creates a new subdirectory with a unique name.
	 */
	public static File createTempDir(File parent) throws IOException {
		// The new directory's name begins with "export"; nothing here deletes it later.
		return Files.createTempDirectory(parent.toPath(), "export").toFile();
	}

	public static File combinePaths(String first, String second) {
		return new File(first, second);
	}

	public static File combinePaths(File first, String second) {
		return new File(first, second);
	}

	/**
	 * Copies the files of sourceDir whose names end with one of the suffixes into targetDir.
	 */
	public static void copyFilesWithSuffixes(File sourceDir, File targetDir, String... suffixes) throws IOException {
		File[] files = sourceDir.listFiles();
		// listFiles returns null when sourceDir is not a directory or cannot be read.
		if (files == null) {
			throw new IOException("Not a readable directory: " + sourceDir);
		}
		for (File f : files) {
			// Subdirectories are skipped, not copied.
			if (!f.isFile()) {
				continue;
			}
			for (String suffix : suffixes) {
				if (f.getName().endsWith(suffix)) {
					Files.copy(f.toPath(), new File(targetDir, f.getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
					// Stopping at the first matching suffix copies each file only once. With no
					// suffixes given, nothing is copied.
					break;
				}
			}
		}
	}

	/**
	 * Copies sourceDir with all its content into targetDir, as targetDir/name-of-sourceDir.
	 */
	public static void copyDirectoryToDirectory(File sourceDir, File targetDir) throws IOException {
		File copy = new File(targetDir, sourceDir.getName());
		File[] files = sourceDir.listFiles();
		if (files == null) {
			throw new IOException("Not a readable directory: " + sourceDir);
		}
		// An existing directory is reused, so a second copy merges into it and overwrites files
		// with the same names.
		if (!copy.isDirectory() && !copy.mkdir()) {
			throw new IOException("Could not create directory: " + copy);
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Each subdirectory ends up as copy/its-name.
				copyDirectoryToDirectory(f, copy);
			} else {
				Files.copy(f.toPath(), new File(copy, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
