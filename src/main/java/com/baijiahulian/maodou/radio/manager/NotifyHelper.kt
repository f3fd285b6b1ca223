/*
 * Builds the Android notifications for radio playback: a notification channel on Oreo and later,
 * ongoing notifications that show custom small and expanded RemoteViews, and a plain
 * title-and-text notification. One instance is reached through the companion's SingletonHolder and
 * keeps the application context. Both ongoing builders open a screen chosen by
 * AuthManager.instance.appType, through a TaskStackBuilder PendingIntent. On Oreo and later the
 * channel id passed to a channel-based builder should already have been created with
 * createChannel, because Android does not show a notification posted to a missing channel.
 */
package com.baijiahulian.maodou.radio.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.ui.RadioTransferActivity
import com.baijiahulian.maodou.ui.RadioTransferPoemActivity
import com.baijiahulian.maodou.utils.SingletonHolder

class NotifyHelper private constructor(context: Context) {

    companion object {

        /**
         * The private constructor is handed to SingletonHolder, so callers get the instance from
         * it and cannot construct the class directly.
         */
        val builder: SingletonHolder<NotifyHelper, Context> =
            SingletonHolder(::NotifyHelper)
    }

    /**
     * Only the application context is kept, so the long-lived helper does not hold an Activity;
     * the builders use it in place of their context argument.
     */
    private val mContext = context.applicationContext

    /*
   创建 通知栏 channel 可多个
    */
    fun createChannel(
        channel_id: String,
        channel_name: CharSequence?,
        description: String?,
        notificationManager: NotificationManager?
    ) {
        // NotificationChannel exists only from API 26, so on older systems this method does
        // nothing; a null manager also means no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //importance:该通知的重要性
            val notificationChannel =
                NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = description
            // If a channel with this id already exists, Android keeps its importance and only
            // updates the name and description.
            notificationManager?.createNotificationChannel(notificationChannel)
        }
    }

    /*
    创建R.O 通知
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createForeNotification(
        title: String,
        channel_id: String,
        smallRemoteViews: RemoteViews,
        bigRemoteViews: RemoteViews,
        context: Context
    ): Notification {
        // An appType of 2 opens the poem screen, and any other value opens the general radio
        // screen.
        val intent = Intent(context, if (AuthManager.instance.appType == 2) {
            RadioTransferPoemActivity::class.java
        } else {
            RadioTransferActivity::class.java
        })
        // Building the intent through a task stack gives the opened screen a proper back stack
        // when it is launched from the notification.
        val stackBuilder = TaskStackBuilder.create(context).apply {
            addNextIntent(intent)
        }
        // FLAG_IMMUTABLE is required when targeting API 31 and above; with request code 0 and
        // FLAG_UPDATE_CURRENT, a later call with an equal intent reuses this PendingIntent and
        // replaces its extras.
        val intent1 = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // setDefaults(0) turns off sound, vibration and lights, and setOnlyAlertOnce stops a
        // re-posted update from alerting again.
        val builder = NotificationCompat.Builder(mContext, channel_id)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setChannelId(channel_id)
            .setAutoCancel(false)//点击后是否取消通知
            .setOngoing(true)//常驻 通知
            .setDefaults(0)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setContentIntent(intent1)//点击意图
            .setCustomContentView(smallRemoteViews)
            .setCustomBigContentView(bigRemoteViews)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        return builder.build()
    }

    /**
     * 大于等于 android Oreo 系统创建轻量通知
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createSimpleNotificationForOverO(
        title: String,
        channel_id: String,
        context: Context
    ): Notification {
       // There is no content intent and it is not ongoing, so tapping does nothing and the user
       // can dismiss it.
       return NotificationCompat.Builder(context, channel_id)
            .setContentTitle(title)
            .setContentText("诗词电台:$title")
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.mipmap.ic_launcher)
            .build()
    }

    /*
 创建R.O 通知
  */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun createMediaStyleNotification(
        title: String,
        smallRemoteViews: RemoteViews,
        remoteViews: RemoteViews,
        context: Context
    ): Notification {
        val intent = Intent(context,  if (AuthManager.instance.appType == 2) {
            RadioTransferPoemActivity::class.java
        } else {
            RadioTransferActivity::class.java
        })
        // ACTION_MAIN with CATEGORY_LAUNCHER is added only in this builder, not in
        // createForeNotification.
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val stackBuilder = TaskStackBuilder.create(context).apply {
            addNextIntent(intent)
        }
        val intent1 = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // No channel id is given here, unlike createForeNotification.
        val builder = NotificationCompat.Builder(mContext)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setAutoCancel(false)//点击后是否取消通知
            .setOngoing(true)//常驻 通知
            .setDefaults(0)
            .setOnlyAlertOnce(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setCustomContentView(smallRemoteViews)
            .setCustomBigContentView(remoteViews) //点击拉伸展开 添加
            .setContentIntent(intent1)//点击意图
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        return builder.build()
    }

    /*
    创建通知栏自定义布局
     */
    fun createRemoteView(context: Context, layoutId: Int): RemoteViews {
        // The layout is resolved by this app's package name, because the notification system
        // inflates RemoteViews outside the app.
        return RemoteViews(context.packageName, layoutId)

    }
}
