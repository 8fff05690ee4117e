/*
 * Simulates the device around the app under Robolectric. It registers other apps' activities in
 * the shadow package manager, launches MainActivity, and sends method-channel calls the way the
 * Dart side does. It also turns the queued starts, stops and URI grants into readable lines. Two
 * pieces of state are shared: the service controller kept between report calls, and
 * GrantRecorder's static grant list, which launch and report empty.
 */
package com.zenvora.drawingchainer

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

/** The phone around the app under Robolectric: the Dart side, the apps it hands on to, the system. */
object Phone {
    /**
     * Each component stands for an app and activity that the share and install paths can resolve
     * once it has been installed.
     */
    val INSTALLER = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
    val DOUYIN = ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.ShareActivity")
    val KWAI = ComponentName("com.smile.gifmaker", "com.smile.gifmaker.ShareActivity")
    val QQ = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
    val WECHAT = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")
    /**
     * Holds the service that is running between report calls, and is null when none is running.
     */
    private var service: ServiceController<DrChService>? = null

    fun install(app: ComponentName, action: String = Intent.ACTION_SEND, type: String? = null) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.addActivityIfNotPresent(app)
        // Implicit startActivity resolution only matches filters in CATEGORY_DEFAULT, so every
        // filter gets it. A type, such as the APK MIME type for INSTALLER, is added as a data
        // type.
        pm.addIntentFilterForActivity(app, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            type?.let { addDataType(it) }
        })
    }

    /**
     * Grants made during setup, or left over from earlier tests, are dropped.
     */
    fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also { GrantRecorder.grants.clear() }

    /** Sends a call as the Dart side does and returns what the app answered. */
    fun call(activity: MainActivity, method: String, argument: Any?): String {
        // Stays as is if the handler never answers, even after the looper has been drained.
        var answer = "no reply"
        activity.flutterEngine.dartExecutor.binaryMessenger
            .send("com.zenvora.drawingchainer/myPlugin", MethodCall(method, argument), object : MethodChannel.Result {
                override fun success(result: Any?) { answer = "success $result" }
                override fun notImplemented() { answer = "notImplemented" }
            })
        // Runs the work posted to the main looper, so replies that are posted rather than given
        // right away are still captured.
        shadowOf(Looper.getMainLooper()).idle()
        return answer
    }

    /** Runs started services and stops stopped ones, as Android would, and tells what the app did. */
    fun report(activity: Activity): List<String> {
        val app = shadowOf(activity.application)
        val done = ArrayList<String>()
        // generateSequence stops at the first null, so this drains the whole queue.
        generateSequence { app.nextStartedActivity }.forEach { done += "started activity " + describe(it) }
        generateSequence { app.nextStartedService }.forEach {
            // An existing controller is reused, so a second start sends one more start command to
            // the same instance, as Android does for a running service.
            service = (service ?: Robolectric.buildService(DrChService::class.java, it).create()).startCommand(0, 1)
            val shadow = shadowOf(service!!.get())
            val n = shadow.lastForegroundNotification
            done += "started service ${describe(it)}, foreground ${shadow.lastForegroundNotificationId}: " +
                "channel ${n.channelId}, title ${n.extras.get("android.title")}, " +
                "tap ${describe(shadowOf(n.contentIntent).savedIntent)}"
        }
        generateSequence { app.nextStoppedService }.forEach {
            // Runs onDestroy. Clearing the field makes the next start create a new instance.
            service?.destroy()
            service = null
            done += "stopped service ${describe(it)}, notifications left: " +
                activity.getSystemService(NotificationManager::class.java)!!.activeNotifications.size
        }
        done += GrantRecorder.grants
        // Cleared after each copy, so each report lists only the grants made since the last one.
        GrantRecorder.grants.clear()
        return done
    }

    private fun describe(i: Intent): String = "{${i.action} ${i.component?.flattenToShortString() ?: i.`package`}" +
        " data=${i.data} type=${i.type} flags=0x${Integer.toHexString(i.flags)}" +
        (i.extras?.keySet()?.joinToString(", ", " extras={", "}") {
            "$it=" + i.extras!!.get(it).let { v -> if (v is Intent) describe(v) else v }
        } ?: "") + "}"
}

/** Records what the app grants by Context.grantUriPermission, which Robolectric drops. */
@Implements(className = "android.app.ContextImpl")
class GrantRecorder : ShadowContextImpl() {
    /**
     * Replaces ContextImpl's method, so the grant is recorded instead of reaching the framework.
     */
    @Implementation
    protected fun grantUriPermission(toPackage: String, uri: Uri, modeFlags: Int) {
        grants += "granted $toPackage $uri flags=0x${Integer.toHexString(modeFlags)}"
    }

    companion object {
        /**
         * A static list, shared by every context and every test in the JVM, so its users have to
         * clear it.
         */
        val grants = ArrayList<String>()
    }
}
