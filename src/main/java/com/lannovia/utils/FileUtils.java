package com.lannovia.utils;

import android.content.Context;

import com.lannovia.core.util.ShellHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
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
		return asRoot("mkdir ", new File(parentPath, name));
	}

	public static boolean createFileAsRoot(String parentPath, String name) {
		return asRoot("touch ", new File(parentPath, name));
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
			try (BufferedReader in = ShellHelper.execShell("id")) {
				String line;
				while ((line = in.readLine()) != null) {
					Matcher m = Pattern.compile("(\\d+)\\(([^)]+)\\)").matcher(line);
					while (m.find()) {
						if (seen.add(m.group(1) + ":" + m.group(2))) {
							owners.add(new d.b_2(m.group(1), m.group(2)));
						}
					}
				}
			} catch (IOException e) {
				// no output
			}
		}
		return owners;
	}

	private static boolean asRoot(String command, File target) {
		try {
			ShellHelper.execAsRoot(command + ShellHelper.quote(target.getAbsolutePath())).close();
		} catch (IOException e) {
			// the check below tells
		}
		return target.exists();
	}
}
