/*
 * Launches a shell process, feeds it one command followed by exit, and returns the live process
 * together with readers on its output and error and a stream on its input. All reading and cleanup
 * is left to the caller.
 */
package com.melsavio.utils.app;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellUtils {

    /**
     * Starts a shell ("su" when isRoot, else "sh"), writes the command to it and returns at once,
     * while the command still runs, so output can be read as it comes (even from a command that
     * never ends, such as logcat). The caller reads the readers and must close the streams and
     * destroy the process. If the shell cannot be started, all fields are null.
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        CommandResult result = new CommandResult();
        try {
            // Only the shell is executed; the command text goes through standard input, so shell
            // syntax such as pipes works inside it.
            result.process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            result.successReader = new BufferedReader(new InputStreamReader(result.process.getInputStream()));
            result.errorReader = new BufferedReader(new InputStreamReader(result.process.getErrorStream()));
            result.mOutputStream = new DataOutputStream(result.process.getOutputStream());
            // The shell exits after the command ends, which closes the output readers.
            result.mOutputStream.write((command + "\nexit\n").getBytes());
            result.mOutputStream.flush();
        } catch (IOException e) {
            // On failure the partly started shell is destroyed and a fresh result with all fields
            // null is returned, so callers test process for null.
            if (result.process != null) {
                result.process.destroy();
            }
            result = new CommandResult();
        }
        return result;
    }

    /**
     * Handles of a running command.
     */
    public static class CommandResult {
        public Process process;
        /** the command's standard output */
        public BufferedReader successReader;
        /** the command's standard error */
        public BufferedReader errorReader;
        /** the shell's standard input */
        public DataOutputStream mOutputStream;
    }
}
