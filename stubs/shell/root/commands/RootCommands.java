// Stand-in for the RootCommands library's delete helper: removes a path through a root shell.
package shell.root.commands;

import java.util.concurrent.TimeUnit;

public class RootCommands {

    /**
     * Runs "su -c rm -rf <path>"; the path arrives already quoted for the shell. The flag is not
     * used by this stand-in (its caller passes false). Returns true when rm exits with 0.
     */
    public static boolean deleteAsRoot(String quotedPath, boolean flag) {
        try {
            Process process = new ProcessBuilder("su", "-c", "rm -rf " + quotedPath)
                    .redirectErrorStream(true).start();
            process.getOutputStream().close();
            byte[] buffer = new byte[4096];
            while (process.getInputStream().read(buffer) != -1) {
                // drain the output so the command cannot block on a full pipe
            }
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroy();
                return false;
            }
            return process.exitValue() == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
