// Stand-in for the DouYin open SDK: a share request goes to the DouYin app as an intent.
package com.bytedance.sdk.open.douyin

import android.app.Activity
import android.content.Intent
import com.bytedance.sdk.open.aweme.share.Share

class DouYinOpenConfig(val clientKey: String)

object DouYinOpenApiFactory {
    private lateinit var config: DouYinOpenConfig

    fun init(config: DouYinOpenConfig) {
        this.config = config
    }

    fun create(activity: Activity) = DouYinOpenApi(activity, config.clientKey)
}

class DouYinOpenApi(private val activity: Activity, private val clientKey: String) {
    /** Starts the DouYin app with the request; false when it is missing. */
    fun share(request: Share.Request): Boolean {
        val intent = Intent(Intent.ACTION_SEND).setPackage("com.ss.android.ugc.aweme")
            .putExtra("client_key", clientKey)
            .putStringArrayListExtra("video_paths", request.mMediaContent?.mMediaObject?.mVideoPaths)
            .putStringArrayListExtra("hashtags", request.mHashTagList)
        if (activity.packageManager.resolveActivity(intent, 0) == null) return false
        activity.startActivity(intent)
        return true
    }
}
