/*
 * Shows and updates one download notification for each FileInfo classId, and keeps each builder in
 * a map so that later progress updates reuse it. showNotification has to run first for a classId,
 * because updateNotification ignores any id with no stored builder. cancleNotification removes
 * both the posted notification and the stored builder, so the same id can later be shown again
 * from scratch. On Android O and newer, a channel is registered before every new notification is
 * built.
 */
package com.dalbelix.xiniucloud.common.utils.down.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.dalbelix.xiniucloud.MainActivity;
import com.dalbelix.xiniucloud.R;
import com.dalbelix.xiniucloud.common.utils.down.entities.FileInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义通知栏
 */

public class NotificationUtil {
    private NotificationManager mNotificationManager;
    /**
     * Maps classId to its builder. An entry here means a notification for that id has already been
     * posted.
     */
    private Map<Integer, Notification.Builder> mNotification;
    private Context mContext;

    public NotificationUtil(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new HashMap<Integer, Notification.Builder>();
    }

    public void showNotification(final FileInfo fileInfo) {

        // Guards against a repeated call for the same classId, which does nothing. This keeps the
        // ticker, timestamp and any progress already set from being reset.
        if (!mNotification.containsKey(fileInfo.classId)) {
            Notification.Builder builder = null;
            // 如果大于8.0创建渠道
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This runs once for each new classId, always with the same channel id, so every
                // download shares one channel.
                NotificationChannel channel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
                channel.canBypassDnd();//可否绕过，请勿打扰模式
                channel.enableLights(true);//闪光
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);// 设置是否应在锁定屏幕上显示此频道的通知
                channel.setLightColor(Color.argb(100, 100, 100, 100));
                channel.canShowBadge();
                channel.enableVibration(true);
                channel.getAudioAttributes();
                channel.getGroup();
                channel.setBypassDnd(true);//可否绕过，请勿打扰模式
                channel.setVibrationPattern(new long[]{100, 100, 200});//震动的模式
                channel.shouldShowLights();//是否会闪光
                mNotificationManager.createNotificationChannel(channel);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id must match the one registered above, because Android O and newer
                // drop notifications that have no valid channel.
                builder = new Notification.Builder(mContext).setChannelId("channel_id");
            } else {
                builder = new Notification.Builder(mContext);
            }

            // With auto-cancel, tapping the notification removes it, but its builder stays in the
            // map until cancleNotification is called.
            builder.setTicker(fileInfo.fileName + "开始下载")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentTitle(fileInfo.fileName)
                    .setContentText(fileInfo.fileName + "下载中...")
                    .setAutoCancel(true);

            Intent intent = new Intent(mContext, MainActivity.class);
            // Every download uses request code 0 with the same MainActivity intent, so all
            // notifications share one PendingIntent that opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

            builder.setContentIntent(pendingIntent);
            // classId is the notification id, so updateNotification and cancleNotification must
            // pass the same value to reach this notification.
            mNotificationManager.notify(fileInfo.classId, builder.build());//id用fileInfo.classId
            mNotification.put(fileInfo.classId, builder);
        }
    }

    /**
     * 取消通知栏
     */
    public void cancleNotification(int classId) {
        // The builder is removed too, so later updates for this id are ignored and
        // showNotification will build a new one.
        mNotificationManager.cancel(classId);
        mNotification.remove(classId);
    }

    /**
     * 更新进度
     */
    public void updateNotification(int classId, int progress) {
        // The builder is null if the id was never shown or was cancelled, and then the update is
        // skipped.
        Notification.Builder builder = mNotification.get(classId);
        if (builder != null) {
            // 更新进度
            builder.setProgress(100, progress, false);
            mNotificationManager.notify(classId, builder.build());
        }
    }
}
