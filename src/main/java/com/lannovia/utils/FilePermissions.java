package com.lannovia.utils;

/**
 * The nine permission bits of a file, read from symbolic text such as "rwxr-x---" (a leading
 * type character as in "drwxr-x---" is skipped). s and t count as executable, S and T do not.
 */
public class FilePermissions {
    public boolean userRead, userWrite, userExec;
    public boolean groupRead, groupWrite, groupExec;
    public boolean otherRead, otherWrite, otherExec;

    public FilePermissions(String perms) {
        if (perms.length() == 10) {
            perms = perms.substring(1);
        }
        userRead = perms.charAt(0) == 'r';
        userWrite = perms.charAt(1) == 'w';
        userExec = isExec(perms.charAt(2));
        groupRead = perms.charAt(3) == 'r';
        groupWrite = perms.charAt(4) == 'w';
        groupExec = isExec(perms.charAt(5));
        otherRead = perms.charAt(6) == 'r';
        otherWrite = perms.charAt(7) == 'w';
        otherExec = isExec(perms.charAt(8));
    }

    private static boolean isExec(char c) {
        return c == 'x' || c == 's' || c == 't';
    }

    /**
     * Symbolic and octal form, e.g. "rwxr-x--- (750)"; "" for null.
     */
    public static String toDisplayString(FilePermissions p) {
        if (p == null) {
            return "";
        }
        boolean[] bits = {p.userRead, p.userWrite, p.userExec, p.groupRead, p.groupWrite, p.groupExec,
                p.otherRead, p.otherWrite, p.otherExec};
        StringBuilder text = new StringBuilder();
        int mode = 0;
        for (int i = 0; i < 9; i++) {
            text.append(bits[i] ? "rwx".charAt(i % 3) : '-');
            mode = (mode << 1) | (bits[i] ? 1 : 0);
        }
        return text + " (" + Integer.toOctalString(mode) + ")";
    }
}
