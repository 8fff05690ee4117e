package app.analytics.config.channel

import android.content.Context
import android.content.pm.PackageManager

/** The distribution channel of this build, from the manifest meta-data UMENG_CHANNEL. */
object ChannelConfig {
    private var channel: String? = null

    fun initialize(context: Context) {
        val info = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        channel = info.metaData?.getString("UMENG_CHANNEL")
    }

    fun getChannel(): String? = channel
}
