/*
 * Static install flags and ids that outlive any one dialog; ApkInstaller.resetState clears both
 * flags.
 */
package com.galneza.config;

public class AppConfig {
    // Set by the tip dialog's buttons.
    public static boolean installConfirmed = false;
    public static boolean installDeclined = false;

    // The game's ids, set by the game; the tip dialog's login button reuses them.
    public static int appId;
    public static String agent;
}
