package com.lannovia.utils;

import android.system.Os;
import android.system.StructStat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

/**
 * Reads a file's mode without a shell.
 */
public class FilePermissionReader {

    /**
     * Returns {symbolic permissions like "rwxr-x---", octal mode like "750", owner, group}, or
     * null when the file's attributes cannot be read. The mode comes from the file system's POSIX
     * attributes, else from stat(2) (then with s/S/t/T for the special bits and numeric ids).
     */
    public static String[] readRawPermissions(File file) {
        try {
            PosixFileAttributes attrs = Files.readAttributes(file.toPath(), PosixFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS);
            Set<PosixFilePermission> set = attrs.permissions();
            PosixFilePermission[] order = {PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE,
                    PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE,
                    PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.OTHERS_READ,
                    PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE};
            int mode = 0;
            for (PosixFilePermission permission : order) {
                mode = (mode << 1) | (set.contains(permission) ? 1 : 0);
            }
            return new String[]{symbolic(mode), Integer.toOctalString(mode), attrs.owner().getName(),
                    attrs.group().getName()};
        } catch (NoSuchFileException e) {
            return null;
        } catch (Exception | LinkageError e) {
            // no POSIX view here: ask the kernel directly
        }
        try {
            StructStat stat = Os.lstat(file.getAbsolutePath());
            return new String[]{symbolic(stat.st_mode), Integer.toOctalString(stat.st_mode & 07777),
                    String.valueOf(stat.st_uid), String.valueOf(stat.st_gid)};
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    private static String symbolic(int mode) {
        char[] text = new char[9];
        for (int i = 0; i < 9; i++) {
            text[i] = (mode & (0400 >> i)) != 0 ? "rwx".charAt(i % 3) : '-';
        }
        if ((mode & 04000) != 0) {
            text[2] = text[2] == 'x' ? 's' : 'S';
        }
        if ((mode & 02000) != 0) {
            text[5] = text[5] == 'x' ? 's' : 'S';
        }
        if ((mode & 01000) != 0) {
            text[8] = text[8] == 'x' ? 't' : 'T';
        }
        return new String(text);
    }
}
