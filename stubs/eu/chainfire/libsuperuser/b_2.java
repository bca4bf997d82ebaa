// Stand-in for libsuperuser's Shell: b_2.a_2 is Shell.SU, and a_2.a() tells whether a root shell
// can really be had, by running "su -c id" and looking for uid=0 in its output.
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class b_2 {

    /** Runs a command and returns its output lines, or null when it cannot be run or fails. */
    static List<String> run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            List<String> lines = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroy();
                return null;
            }
            return process.exitValue() == 0 ? lines : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static class a_2 {

        /** Whether su gives a root shell on this device. */
        public static boolean a() {
            List<String> output = run("su", "-c", "id");
            if (output == null) {
                return false;
            }
            for (String line : output) {
                if (line.contains("uid=0")) {
                    return true;
                }
            }
            return false;
        }
    }
}
