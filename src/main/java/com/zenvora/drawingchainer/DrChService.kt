/*
 * Keeps an ongoing, low-importance notification posted while MainActivity asks for it, by running
 * as a foreground service. MainActivity starts it with startService or startForegroundService.
 * onStartCommand then registers the notification channel on API 26 and above and builds a
 * notification that reopens MainActivity when tapped. It then promotes the service with
 * startForeground, and onDestroy takes that notification away again.
 */
package com.zenvora.drawingchainer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.annotation.RequiresApi

class DrChService : Service() {
    @RequiresApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(channelId: String?, channelName: String): String {
        val chan = NotificationChannel(
            channelId, channelName,
            NotificationManager.IMPORTANCE_LOW
        )
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(chan)
        return channelId.toString()
    }

    override fun onBind(intent: Intent?): IBinder? {
        TODO("Not yet implemented")
    }

    override fun onDestroy() {
        // Passing true also removes the ongoing notification posted in onStartCommand.
        stopForeground(true)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)
        val notification: Notification
        val notficationTitle = getString(R.string.app_name)
        // Stays empty below API 26, where the builder without a channel id is used instead.
        var channelId = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel("main_ongoing", notficationTitle)
        }
        notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(this, channelId) //获取一个Notification构造器
                .setContentTitle(notficationTitle) //设置通知的标题
                .setContentText("正在运行……") //设置通知的内容
                .setSmallIcon(R.drawable.ic_notification) //设置通知小ICON
                .setContentIntent(pendingIntent) //设置通知点击后的Intent
                .build() //创建通知
        } else {
            Notification.Builder(this) //获取一个Notification构造器
                .setContentTitle(notficationTitle) //设置通知的标题
                .setContentText("正在运行……") //设置通知的内容
                .setSmallIcon(R.drawable.ic_notification) //设置通知小ICON
                .setContentIntent(pendingIntent) //设置通知点击后的Intent
                .build() //创建通知
        }
        // On API 26 and above this must follow startForegroundService promptly, or the system
        // reports an error. Reusing id 110 means repeated starts update one notification.
        startForeground(110, notification)
        // The default Service result, so onStartCommand adds no start-mode choice of its own.
        return super.onStartCommand(intent, flags, startId)
    }

}
