/*
 * Runs the app from the command line. It installs every target app so that each share and install
 * path resolves, launches MainActivity and sends log output to stdout. Each call listed in the
 * calls system property is then sent in order, and its answer and the resulting report are
 * printed.
 */
package com.zenvora.drawingchainer

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** The README's start command: sends each call of -Dcalls=method:argument;... and prints what the app did. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GrantRecorder::class])
class StartApp {
    @Test
    fun start() {
        Phone.install(Phone.INSTALLER, Intent.ACTION_VIEW, "application/vnd.android.package-archive")
        listOf(Phone.DOUYIN, Phone.KWAI).forEach { Phone.install(it) }
        listOf(Phone.QQ, Phone.WECHAT).forEach { Phone.install(it, type = "video/*") }
        val activity = Phone.launch().get()
        ShadowLog.stream = System.out
        // If the property is empty or blank, no calls are sent.
        for (call in System.getProperty("calls", "").split(';').filter { it.isNotBlank() }) {
            // With limit 2 only the first colon splits, so "logTest:a:b" sends logTest with "a:b",
            // and "foo" with no colon sends a null argument.
            val parts = call.split(':', limit = 2)
            println("== ${parts[0]}(${parts.getOrNull(1)}): " + Phone.call(activity, parts[0], parts.getOrNull(1)))
            Phone.report(activity).forEach(::println)
        }
    }
}
