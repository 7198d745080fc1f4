package com.quaderia.sdk.internal.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Environment checks: whether the app ships Google Play services, and whether the device is
 * rooted.
 */
public final class EnvironmentChecks {

    /**
     * Places where a su binary or the Superuser app is found on rooted devices.
     */
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su"
    };

    private EnvironmentChecks() {
    }

    /**
     * True when the app is built with Google Play services 4.0.30 or newer. The advertising id
     * client first shipped in that release, so its presence stands for the version.
     */
    public static boolean isPlayServicesIntegrated() {
        try {
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }

    /**
     * True when a su binary or the Superuser app exists at one of the usual paths.
     */
    public static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs shell commands for the root checks.
     */
    public static final class ExecShell {

        /**
         * The commands that can be run, each with its argument list.
         */
        public enum ShellCommand {
            /** Asks the shell where su is; any output means a su binary is on the path. */
            check_su_binary(new String[] { "/system/xbin/which", "su" });

            final String[] command;

            ShellCommand(String[] command) {
                this.command = command;
            }
        }

        /**
         * Runs the command and returns the lines it printed, or null when it could not be run or
         * printed nothing.
         */
        public static List executeCommand(ShellCommand command) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(command.command);
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                List lines = new ArrayList();
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.add(line);
                    }
                } finally {
                    in.close();
                }
                return lines.isEmpty() ? null : lines;
            } catch (IOException e) {
                return null;
            } catch (SecurityException e) {
                return null;
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }
}
