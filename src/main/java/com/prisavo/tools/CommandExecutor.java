package com.prisavo.tools;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.apache.commons.io.IOUtils;

/**
 * Runs shell commands and waits for them to end.
 */
public class CommandExecutor {
	private static final String TAG = "CommandExecutor";

	/**
	 * chmod -R mode on the whole tree under file, in one command; returns when it has ended.
	 */
	public static void changeFilesModeQuicklyForAndroid(File file, String mode) {
		chmod("chmod", "-R", mode, file.getAbsolutePath());
	}

	/**
	 * chmod of this one file; returns when it has ended.
	 */
	public static void changeFilesMode(File file, String mode) {
		chmod("chmod", mode, file.getAbsolutePath());
	}

	/**
	 * Runs the command (split at white space), waits for it to end and returns what it printed
	 * on its standard output.
	 */
	public static InputStream getCommandConsoleWithBlock(String command) throws IOException {
		return new ByteArrayInputStream(run(false, command.trim().split("\\s+")));
	}

	private static void chmod(String... command) {
		try {
			// chmod prints only on errors.
			byte[] out = run(true, command);
			if (out.length > 0) Log.w(TAG, new String(out));
		} catch (IOException e) {
			Log.e(TAG, "chmod failed", e);
		}
	}

	private static byte[] run(boolean withErrors, String... command) throws IOException {
		Process process = new ProcessBuilder(command).redirectErrorStream(withErrors).start();
		try {
			byte[] out = IOUtils.toByteArray(process.getInputStream());
			process.waitFor();
			return out;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("interrupted while waiting for " + command[0]);
		} finally {
			process.destroy();
		}
	}
}
