/*
 * Builds the ongoing notification shown while the app runs in the background. On API 26 and above
 * it first makes sure a notification channel exists, once per process, using the package name as
 * the channel ID. It then builds the same icon, title, text and timestamp on every API level. Both
 * the manager and the channel flag are static, so they are shared by every caller.
 */
package app.location.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import app.map.LauncherIds;

public class NotificationHelper {
   /**
    * Looked up from the first Context passed in and reused by every later call.
    */
   private static   NotificationManager notificationManager;
    /**
     * Set only after createNotificationChannel returns; if that call throws, the next call tries
     * again.
     */
    private static boolean channelCreated;

    @SuppressLint("NewApi")
    public static Notification buildNotification(Context context){
        Notification.Builder builder = null;
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= 26) {
            // 如果 API level 是大于等于 Build.VERSION_CODES.O
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // 定义渠道ID
            String channelId = context.getPackageName();
            // 申明渠道名称(用户可见，要精简)
            CharSequence name = "BackgroundLocation";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Skips channel setup on repeat calls, so the lights, colour and badge settings apply
            // only from the first call in a process.
            if (!channelCreated) {
                NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
                // 设置通知出现时的闪光灯（如果 android 设备支持的话）
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.BLUE);
                // 为应用程序创建一个渠道
                mChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(mChannel);
                channelCreated = true;
            }
            // The builder must use the same channelId that was registered above, or it would post
            // to a channel that does not exist.
            builder = new Notification.Builder(context, channelId);
        } else {
            // Below API 26 channels do not exist, so the plain constructor is used.
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(LauncherIds.ic_launcher)
                .setContentTitle("示例科技")
                .setContentText("正在后台运行")
                .setWhen(System.currentTimeMillis());
        // build() exists from API 16; older devices fall back to getNotification().
        if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }
}
