// Stand-in for RootTools: a(path, mode) remounts the file system that holds path with the given
// mode ("rw" or "ro") through "su -c mount -o remount,<mode> <mount point>", and fails for a path
// that does not exist, as mount does; c() tells whether busybox can be run. Both run the real
// commands and report their outcome.
package d.a.a;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.TimeUnit;

public class a_2 {

    /** Remounts the mount point that holds path; true when mount exits with 0. */
    public static boolean a(String path, String mode) {
        String mountPoint = mountPointOf(path);
        if (mountPoint == null) {
            return false;
        }
        String command = "mount -o remount," + mode + " " + quote(mountPoint);
        return exitCode("su", "-c", command) == 0;
    }

    /** Whether the busybox binary can be run. */
    public static boolean c() {
        return exitCode("busybox") == 0;
    }

    /** The longest mount point in /proc/mounts that contains path; null where path does not exist. */
    private static String mountPointOf(String path) {
        String target = new File(path).getAbsolutePath();
        String best = null;
        if (!new File(target).exists()) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] fields = line.split(" ");
                    if (fields.length < 2) {
                        continue;
                    }
                    String point = fields[1].replace("\\040", " ");
                    boolean contains = target.equals(point) || point.equals("/")
                            || target.startsWith(point + "/");
                    if (contains && (best == null || point.length() > best.length())) {
                        best = point;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return null;
        }
        return best;
    }

    private static String quote(String text) {
        return "'" + text.replace("'", "'\\''") + "'";
    }

    private static int exitCode(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            byte[] buffer = new byte[4096];
            while (process.getInputStream().read(buffer) != -1) {
                // drain the output so the command cannot block on a full pipe
            }
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroy();
                return -1;
            }
            return process.exitValue();
        } catch (Exception e) {
            return -1;
        }
    }
}
