/*
 * Holds one static TaskRunner. initPlayer must run first; playStream then passes a callback, URL
 * and port to it.
 */
package com.caldarel.uav.rtk;

import android.content.Context;

import com.caldarel.uav.ui.video.view.TaskRunner;

public class VideoHelper {

  static TaskRunner player;

  public static void playStream(TaskRunner.Callback callback, String url,
      int port) {
    // player is null until initPlayer runs, so calling this earlier throws NullPointerException.
    // The last three arguments are always 0, 0 and null.
    player.execute(callback, url, port, 0, 0, null);
  }

  public static boolean initPlayer(Context context) {
    player = new TaskRunner(context);
    return true;
  }

}
