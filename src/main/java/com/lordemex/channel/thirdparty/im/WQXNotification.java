/*
 * A lazily created singleton posts two kinds of system notifications on the "msg" channel, which
 * is created first on API 26 and above. showDef posts a text notification for an NMsg only when
 * isnotify is 1. Its tap target comes from AutoAdapter using the message's ac value. showWeb posts
 * a custom-layout notification with an empty tap intent under fixed id 0. The manager, view and
 * intent fields are overwritten by every call, so they hold only the latest notification's
 * objects.
 */
package com.lordemex.channel.thirdparty.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.concurrent.atomic.AtomicInteger;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.mall.AutoAdapter;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Messages;
import com.lordemex.channel.bean.entity.NMsg;

public class WQXNotification {

    private static WQXNotification sInstance;

    /**
     * Synchronized so that simultaneous first calls still create a single instance.
     */
    public static synchronized WQXNotification getInstance() {
        if (sInstance == null) {
            sInstance = new WQXNotification();
        }
        return sInstance;
    }

    private RemoteViews contentView;
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    private Intent updateIntent;
    /**
     * Seeded with the current time in seconds; starting from seed N, successive showDef calls get
     * N+1, N+2 and so on.
     */
    private static final AtomicInteger sNotifyId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    public void showDef(NMsg message) {
        // Any other isnotify value posts nothing.
        if (message.isnotify == 1) {
            notificationManager =
                    (NotificationManager) App.getsInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // API 26+ posts only to a channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This is called on every post; re-creating an existing channel id keeps the
                // importance the channel already has.
                notificationManager.createNotificationChannel(new NotificationChannel("msg", "消息", NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(App.getsInstance(), "msg").setSmallIcon(R.mipmap.ic_logo).setContentTitle("示例应用").setContentText(message.title);
            mBuilder.setTicker("新消息");
            //跳转事件
            Intent resultIntent = AutoAdapter.getActionIntent(App.getsInstance(), message.ac);
            // each notification's own request code (its notify id), so an earlier one keeps its page
            int notifyId = sNotifyId.incrementAndGet();
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(App.getAppContext(), notifyId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(resultPendingIntent);
            Notification notification = mBuilder.build();
            // Assigning replaces any flags the builder set, leaving only auto-cancel, so a tap
            // dismisses the notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The same notifyId serves as the PendingIntent request code, so each notification
            // keeps its own distinct intent.
            notificationManager.notify(notifyId, notification);//展示通知
        }
    }


    public void showWeb(Messages message) {
        try {
            int icon = R.mipmap.ic_logo;
            CharSequence tickerText = "示例应用";
            long when = System.currentTimeMillis();
            notificationManager = (NotificationManager) App.getsInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("msg", "消息", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The builder only supplies a channel-bound base notification. Icon, ticker, time and
            // view are then set directly on the object.
            Notification notification = new NotificationCompat.Builder(App.getsInstance(), "msg").setSmallIcon(icon).build();
            notification.icon = icon;
            notification.tickerText = tickerText;
            notification.when = when;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            contentView = new RemoteViews(App.getsInstance().getPackageName(), R.layout.item_notification_layout);
            notification.contentView = contentView;
            updateIntent = new Intent();
            // Request code 0 with an empty Intent, so every showWeb notification shares this one
            // PendingIntent.
            pendingIntent = PendingIntent.getActivity(App.getsInstance(), 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);
            notification.contentIntent = pendingIntent;
            // The fixed id 0 means each showWeb call replaces the previous one. showDef ids come
            // from the counter, so they do not collide with it.
            notificationManager.notify(0, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
