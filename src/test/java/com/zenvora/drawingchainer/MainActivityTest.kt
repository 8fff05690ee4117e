/*
 * Robolectric tests for MainActivity's method-channel calls: each one is sent through Phone as the
 * Dart side would send it, and the test then checks the queued activity starts, service starts and
 * stops, notifications, logs and URI grants that follow. Phone.install registers the target apps,
 * so one test can check both the missing-app and installed-app paths. GrantRecorder replaces
 * ContextImpl so that grants are recorded, and both Phone.launch and the list itself are shared
 * state.
 */
package com.zenvora.drawingchainer

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import app.analytics.config.channel.ChannelConfig
import com.kwai.auth.KwaiAuthAPI
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GrantRecorder::class])
class MainActivityTest {
    private val video = "content://com.zenvora.drawingchainer.fileprovider/root/tmp/v.mp4"
    /**
     * Built on first use. JUnit makes a new test-class instance for each test, so every test gets
     * a fresh activity, and Phone.launch also empties GrantRecorder.grants.
     */
    private val controller by lazy { Phone.launch() }
    /**
     * A getter rather than a stored value, so each use reads the controller's current activity.
     */
    private val activity get() = controller.get()

    /**
     * This pops the activity's queue of started intents, so each call consumes one entry and
     * returns null once the queue is empty.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    /**
     * Robolectric only records a started service without running it, so the service is built by
     * hand from the recorded intent and run through create and one start command with flags 0 and
     * startId 1.
     */
    private fun startService(): DrChService {
        assertEquals("success null", Phone.call(activity, "startForegroundService", null))
        val intent = shadowOf(activity.application).nextStartedService
        assertEquals(DrChService::class.java.name, intent.component!!.className)
        return Robolectric.buildService(DrChService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun launchSetsUpTheSdksAndTheChannel() {
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        // Both the channel read from the manifest and the one passed to UMConfigure are expected
        // to be "official".
        assertEquals("official", ChannelConfig.getChannel())
        assertEquals("official", UMConfigure.sChannel)
        assertEquals(activity.application, KwaiAuthAPI.application)
    }

    @Test
    fun installApkStartsTheInstallerOnlyWhenOneResolves() {
        Phone.call(activity, "installApkService", "/tmp/a.apk")
        // No activity yet handles ACTION_VIEW for the APK MIME type, so nothing may be started.
        assertNull(started())
        Phone.install(Phone.INSTALLER, Intent.ACTION_VIEW, "application/vnd.android.package-archive")
        Phone.call(activity, "installApkService", "/tmp/a.apk")
        val intent = started()
        assertEquals(Uri.parse(video.replace("v.mp4", "a.apk")), intent.data)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun startForegroundServiceShowsTheOngoingNotification() {
        val service = shadowOf(startService())
        assertEquals(110, service.lastForegroundNotificationId)
        val notification = service.lastForegroundNotification
        assertEquals("main_ongoing", notification.channelId)
        assertEquals("DrawingChainer", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun stopForegroundServiceAndDestroyStopTheServiceAndItsNotification() {
        val service = startService()
        Phone.call(activity, "stopForegroundService", null)
        assertEquals(DrChService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        // onDestroy is called directly because stopService is only recorded and does not run the
        // service's teardown.
        service.onDestroy()
        assertEquals(0, activity.getSystemService(NotificationManager::class.java)!!.activeNotifications.size)
        // Destroying the activity must queue another stop request for the service.
        controller.pause().stop().destroy()
        assertNotNull(shadowOf(activity.application).nextStoppedService)
    }

    @Test
    fun shareVideo2DouYinHandsTheUriToDouYinWhenInstalled() {
        Phone.call(activity, "shareVideo2DouYin", "/tmp/v.mp4")
        assertNull(started())
        // The read grant (0x1 is FLAG_GRANT_READ_URI_PERMISSION) is expected even though the app
        // is missing, so the grant has to happen before the share is tried.
        assertEquals(listOf("granted com.ss.android.ugc.aweme $video flags=0x1"), GrantRecorder.grants)
        // The default ACTION_SEND filter without a data type matches the share intent, which
        // carries no type.
        Phone.install(Phone.DOUYIN)
        Phone.call(activity, "shareVideo2DouYin", "/tmp/v.mp4")
        val intent = started()
        assertEquals(Phone.DOUYIN.packageName, intent.`package`)
        assertEquals(listOf(video), intent.getStringArrayListExtra("video_paths"))
        assertEquals(listOf("DrawingChainer"), intent.getStringArrayListExtra("hashtags"))
        assertEquals("YOUR_DOUYIN_CLIENT_KEY", intent.getStringExtra("client_key"))
    }

    @Test
    fun shareVideo2KuaiShouHandsTheUriToKuaishouOrOpensTheMarket() {
        Phone.call(activity, "shareVideo2KuaiShou", "/tmp/v.mp4")
        // With no Kuaishou package installed, the market page for com.smile.gifmaker is opened
        // instead.
        assertEquals(Uri.parse("market://details?id=com.smile.gifmaker"), started().data)
        Phone.install(Phone.KWAI)
        Phone.call(activity, "shareVideo2KuaiShou", "/tmp/v.mp4")
        val intent = started()
        assertEquals(Phone.KWAI.packageName, intent.`package`)
        // Exact equality means NEW_TASK is the only flag: there is no CLEAR_TASK and no grant flag
        // on this intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        assertEquals(listOf(video), intent.getStringArrayListExtra("media_assets"))
        assertEquals("DrawingChainer", intent.getStringExtra("tag"))
        // Each of the two calls grants once, whether the app was missing or present.
        assertEquals(List(2) { "granted com.smile.gifmaker $video flags=0x1" }, GrantRecorder.grants)
    }

    @Test
    fun shareVideo2QQAndWeChatSendTheUriToTheirComponentsThroughAChooser() {
        // Neither app is installed here; the chooser starts anyway and carries the real send
        // intent in EXTRA_INTENT.
        for ((method, component) in listOf("shareVideo2QQ" to Phone.QQ, "shareVideo2WeChatFriends" to Phone.WECHAT)) {
            Phone.call(activity, method, "/tmp/v.mp4")
            val send = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals(component, send.component)
            assertEquals("video/*", send.type)
            assertEquals(Uri.parse(video), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
            assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }
    }

    @Test
    fun logTestLogsTheArgument() {
        assertEquals("success null", Phone.call(activity, "logTest", "hello"))
        // last() picks the newest entry, so logs written during launch do not interfere.
        assertEquals("Log Message From Dart: hello", ShadowLog.getLogsForTag("DrawingChainer").last().msg)
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        // The activity must answer notImplemented itself, which differs from "no reply".
        assertEquals("notImplemented", Phone.call(activity, "foo", "bar"))
    }
}
