package com.lannovia.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creating and deleting files and folders, in-process or as root, and the list of system owners.
 */
public class FileUtils {

	public static boolean createFolder(String parentPath, String name) {
		return new File(parentPath, name).mkdir();
	}

	public static boolean createFile(String parentPath, String name) {
		try {
			return new File(parentPath, name).createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean createFolderAsRoot(String parentPath, String name) {
		return runAsRoot("mkdir " + quote(new File(parentPath, name).getAbsolutePath()));
	}

	public static boolean createFileAsRoot(String parentPath, String name) {
		return runAsRoot("touch " + quote(new File(parentPath, name).getAbsolutePath()));
	}

	/** Deletes a file, or a folder with all it holds. A missing path is left alone. */
	public static boolean deletePath(String absPath) {
		return delete(new File(absPath));
	}

	private static boolean delete(File f) {
		if (!f.exists()) {
			return true;
		}
		File[] children = f.isDirectory() ? f.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return f.delete();
	}

	/**
	 * The users and groups of the system (id and name), from /etc/passwd and /etc/group, or from
	 * the output of `id` where those files are missing (as on Android).
	 */
	public static ArrayList<d.b_2> listOwners(Context context) {
		ArrayList<d.b_2> owners = new ArrayList<d.b_2>();
		HashSet<String> seen = new HashSet<String>();
		for (String table : new String[]{"/etc/passwd", "/etc/group"}) {
			try (BufferedReader in = new BufferedReader(new FileReader(table))) {
				String line;
				while ((line = in.readLine()) != null) {
					String[] fields = line.split(":");
					if (fields.length > 2 && seen.add(fields[2] + ":" + fields[0])) {
						owners.add(new d.b_2(fields[2], fields[0]));
					}
				}
			} catch (IOException e) {
				// no such table here
			}
		}
		if (owners.isEmpty()) {
			try {
				Process p = new ProcessBuilder("sh", "-c", "id").redirectErrorStream(true).start();
				BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				Matcher m;
				while ((line = in.readLine()) != null) {
					m = Pattern.compile("(\\d+)\\(([^)]+)\\)").matcher(line);
					while (m.find()) {
						if (seen.add(m.group(1) + ":" + m.group(2))) {
							owners.add(new d.b_2(m.group(1), m.group(2)));
						}
					}
				}
				p.waitFor();
			} catch (Exception e) {
				// no shell
			}
		}
		return owners;
	}

	private static String quote(String path) {
		return "'" + path.replace("'", "'\\''") + "'";
	}

	private static boolean runAsRoot(String command) {
		try {
			Process p = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
			while (p.getInputStream().read() != -1) {
				// drain the output so the command can finish
			}
			return p.waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
