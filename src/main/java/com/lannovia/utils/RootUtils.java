/*
 * Runs chown, chgrp and chmod on a path, building the chmod mode from a symbolic string. It also
 * checks for a busybox binary and whether the system folder's file system is mounted read-write.
 * Every change goes through run(), which tries the command with the app's rights first and with su
 * only when that fails. Success is judged by the exit status echoed after the command.
 */
package com.lannovia.utils;

import android.os.Environment;

import com.lannovia.core.util.ShellHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Ownership, mode and mount helpers. A change is first tried with the app's own rights and, when
 * that fails, again through su.
 */
public class RootUtils {

    /**
     * perms9 is symbolic ("rwsr-x--T"): s/S on the owner or group execute place set the set-id
     * bits, t/T on the others place the sticky bit (lower case: executable as well).
     */
    public static boolean applyPermissions(String perms9, String path) {
        // Example "rwsr-x--T": the loop gives 0750 (s counts as execute, T does not), s at index 2
        // adds 04000 and T at index 8 adds 01000, so chmod gets 5750. perms9 needs at least nine
        // characters.
        int mode = 0;
        for (int i = 0; i < 9; i++) {
            char c = perms9.charAt(i);
            // Any character other than '-', 'S' or 'T' sets the bit. 0400 >> i runs from owner
            // read (i 0) down to others execute (i 8, value 1).
            if (c != '-' && c != 'S' && c != 'T') {
                mode |= 0400 >> i;
            }
        }
        if (Character.toLowerCase(perms9.charAt(2)) == 's') {
            mode |= 04000;
        }
        if (Character.toLowerCase(perms9.charAt(5)) == 's') {
            mode |= 02000;
        }
        if (Character.toLowerCase(perms9.charAt(8)) == 't') {
            mode |= 01000;
        }
        return run("chmod " + Integer.toOctalString(mode) + " " + ShellHelper.quote(path));
    }

    public static boolean changeOwner(String owner, String path) {
        return run("chown " + ShellHelper.quote(owner) + " " + ShellHelper.quote(path));
    }

    public static boolean changeGroup(String group, String path) {
        return run("chgrp " + ShellHelper.quote(group) + " " + ShellHelper.quote(path));
    }

    /**
     * True when an executable busybox is found on the PATH or in the usual su/system folders.
     */
    public static boolean isBusyboxAvailable() {
        String path = System.getenv("PATH");
        // PATH folders are searched before the fixed ones. A missing PATH leaves an empty first
        // entry.
        String dirs = (path == null ? "" : path) + ":/system/xbin:/system/bin:/sbin:/su/bin:/su/xbin";
        for (String dir : dirs.split(":")) {
            File busybox = new File(dir, "busybox");
            // Empty entries, from a missing PATH or doubled colons, are skipped.
            if (dir.length() > 0 && busybox.isFile() && busybox.canExecute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the file system holding the system folder is mounted read-write (/proc/mounts,
     * the mount point with the longest matching prefix).
     */
    public static boolean isMountAllowed() {
        String system = Environment.getRootDirectory().getAbsolutePath();
        String bestPoint = null;
        boolean writable = false;
        try {
            BufferedReader mounts = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = mounts.readLine()) != null) {
                String[] fields = line.split("\\s+");
                if (fields.length < 4) {
                    continue;
                }
                String point = fields[1];
                // The point must equal the folder or be a whole-component prefix: "/sys" does not
                // match "/system", while "/" matches everything.
                boolean under = system.equals(point) || system.startsWith(point.endsWith("/") ? point : point + "/");
                // Because of >=, a later line for the same point overrides an earlier one.
                if (under && (bestPoint == null || point.length() >= bestPoint.length())) {
                    bestPoint = point;
                    // Wrapping the options in commas matches rw only as a whole option. If no line
                    // matches, the result stays false.
                    writable = ("," + fields[3] + ",").contains(",rw,");
                }
            }
            mounts.close();
        } catch (IOException e) {
            return false;
        }
        return writable;
    }

    // Runs the command as the app, then as root if that failed; true when one run exits with 0.
    private static boolean run(String cmd) {
        // The echoed $? is the command's exit status and prints last. || runs the su attempt only
        // when the first run's last line is not "0".
        return succeeded(ShellHelper.execShell(cmd + "; echo $?"))
                || succeeded(ShellHelper.execAsRoot(cmd + "; echo $?"));
    }

    private static boolean succeeded(BufferedReader output) {
        String last = null;
        try {
            String line;
            while ((line = output.readLine()) != null) {
                last = line;
            }
        } catch (IOException ignore) {
        }
        // A read error keeps the last line read so far. Empty output leaves last null, which
        // counts as failure.
        return "0".equals(last);
    }
}
