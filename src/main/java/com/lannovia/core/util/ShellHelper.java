/*
 * Starts a shell process with the command as its -c argument and closes its stdin. It then
 * collects stdout line by line on the calling thread while a helper thread throws away stderr, and
 * waits for both the process and the helper before wrapping the collected text in a new reader.
 * The caller therefore blocks until the command ends and gets a copy of the output, not a live
 * stream.
 */
package com.lannovia.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

/**
 * Runs one command line through a shell and hands back what it printed. execShell uses "sh -c",
 * execAsRoot "su -c". The command has finished when the reader is returned; a shell that cannot
 * be started gives an empty reader, never null.
 */
public class ShellHelper {

    public static BufferedReader execShell(String cmd) {
        return run("sh", cmd);
    }

    public static BufferedReader execAsRoot(String cmd) {
        return run("su", cmd);
    }

    /** The text in single quotes, for use as one shell word. */
    public static String quote(String text) {
        // Each embedded single quote becomes '\'' (close, escaped quote, reopen), e.g. it's
        // becomes 'it'\''s'.
        return "'" + text.replace("'", "'\\''") + "'";
    }

    private static BufferedReader run(String shell, String cmd) {
        StringBuilder output = new StringBuilder();
        try {
            final Process process = new ProcessBuilder(shell, "-c", cmd).start();
            // Closing stdin gives the command end-of-input at once instead of leaving it waiting
            // on a read.
            process.getOutputStream().close();
            // stderr is read on its own thread so a chatty command cannot block on a full pipe
            Thread errorReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    drain(process.getErrorStream());
                }
            });
            errorReader.start();
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = stdout.readLine()) != null) {
                // Every line, including the last, gets a trailing newline whatever ending it had.
                output.append(line).append('\n');
            }
            stdout.close();
            process.waitFor();
            // Joined so that no stderr reader outlives the call.
            errorReader.join();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the output read so far is still returned.
            Thread.currentThread().interrupt();
        }
        return new BufferedReader(new StringReader(output.toString()));
    }

    private static void drain(InputStream in) {
        byte[] buffer = new byte[1024];
        try {
            while (in.read(buffer) != -1) {
                // discarded
            }
            in.close();
        } catch (IOException ignore) {
        }
    }
}
