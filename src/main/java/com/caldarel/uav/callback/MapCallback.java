/*
 * One no-argument method per panel; callers get no result back.
 */
package com.caldarel.uav.callback;

/**
 * The status bar's panel buttons: each toggles its panel over the map.
 */
public interface MapCallback {
    void toggleSetting();

    void toggleTask();

    void toggleVideo();

    void toggleLog();

    void togglePlan();

    void toggleConnection();
}
