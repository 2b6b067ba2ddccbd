package com.syvara.vsdaemon.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ShellUtils {

    /**
     * Runs the command through su when su can be started, else through sh, feeding it on standard
     * input. What the command prints is passed on to System.out.
     *
     * @return true when the command exits with 0
     */
    public static boolean execAutoRoot(String command) {
        Process process;
        try {
            process = start("su");
        } catch (IOException e) {
            try {
                process = start("sh");
            } catch (IOException e1) {
                LogUtils.appLog2File("execAutoRoot: " + command, e1);
                return false;
            }
        }
        try {
            OutputStream os = process.getOutputStream();
            os.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            os.close();
            System.out.print(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            LogUtils.appLog2File("execAutoRoot: " + command, e);
            return false;
        }
    }

    private static Process start(String shell) throws IOException {
        return new ProcessBuilder(shell).redirectErrorStream(true).start();
    }
}
