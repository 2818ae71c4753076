/*
 * Holds two fixed integer constants, ic_launcher and ic_launcher_round, and nothing else.
 */
package app.map;

public final class LauncherIds {
    public static final int ic_launcher = 2131623939;
    public static final int ic_launcher_round = 2131623940;
}
