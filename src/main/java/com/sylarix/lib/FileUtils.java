package com.sylarix.lib;

import com.sylarix.engine.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Simple file manipulation helpers.
 */
public class FileUtils {

	/**
	 * Copy source file to destination
	 * @param src source file
	 * @param dst destination file or directory
	 * @return true if successful
	 */
	public static boolean copyFile(File src, File dst) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {

			if (dst.isDirectory()) {
				// A directory destination receives the copy under the source file's name.
				dst = new File(dst, src.getName());
			}
			if (!dst.exists()) {
				dst.delete();
				dst.createNewFile();
			}

			try {
				inChannel = new FileInputStream(src).getChannel();
				// FileOutputStream truncates an existing destination, so afterwards it holds only
				// the source bytes.
				outChannel = new FileOutputStream(dst).getChannel();
				outChannel.transferFrom(inChannel, 0, inChannel.size());
			} finally {
				// A failure while closing is reported as a copy failure
				if (inChannel != null) {
					inChannel.close();
				}
				if (outChannel != null) {
					outChannel.close();
				}
			}

		} catch (IOException ex) {
			Logger.logError("copyFile error: " + ex.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Tries to delete a file, logging any errors.
	 * @param fileToDelete file to be deleted
	 */
	public static void deleteFile(File fileToDelete) {
		if (fileToDelete == null) {
			return;
		}

		try {
			// File.delete mostly signals failure by returning false, so only thrown exceptions get
			// logged.
			fileToDelete.delete();
		} catch (Exception e) {
			Logger.logWarning("Cannot delete a file " + fileToDelete.getName() + ": " + e.getMessage());
		}
	}


	/**
	 * Recursively deletes the specified directory and its contents.
	 * @param directoryToDelete directory for deletion
	 */
	public static void deleteDirectory(File directoryToDelete) {
		if (directoryToDelete == null) {
			return;
		}

		if (!directoryToDelete.isDirectory()) {
			Logger.logWarning("deleteDirectory error: " + directoryToDelete.getAbsolutePath() + " is not a directory");
			return;
		}

		try {
			// listFiles returns null if the directory cannot be read; the resulting exception is
			// logged below.
			for (File file : directoryToDelete.listFiles()) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
			// Runs after the children are removed, because File.delete cannot remove a non-empty
			// directory.
			directoryToDelete.delete();
		} catch (Exception e) {
			Logger.logWarning("Cannot delete a directory " + directoryToDelete.getName() + ": " + e.getMessage());
		}
	}
}
