// Stand-in for the Kwai open SDK: a request goes to the Kuaishou app as an intent.
package com.kwai.opensdk.sdk.openapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig
import com.kwai.opensdk.sdk.model.postshare.SingleVideoEdit
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil
import java.util.UUID

class KwaiOpenAPI(private val context: Context) {
    val openAPISessionId = UUID.randomUUID().toString()
    private var config = OpenSdkConfig.Builder().build()

    fun setOpenSdkConfig(config: OpenSdkConfig) {
        this.config = config
    }

    /** Starts the app picked for the request, or its market page; false when nothing is started. */
    fun sendReq(req: SingleVideoEdit.Req, activity: Activity): Boolean {
        val packageName = KwaiPlatformUtil.getPackageNameByReq(context, req)
        val intent = if (KwaiPlatformUtil.isInstalled(context, packageName)) {
            Intent(Intent.ACTION_SEND).setPackage(packageName)
                .putExtra("session_id", req.sessionId)
                .putExtra("transaction", req.transaction)
                .putStringArrayListExtra("media_assets", req.mediaInfo.mMultiMediaAssets)
                .putExtra("tag", req.mediaInfo.mTag)
        } else if (config.goToMarketAppNotInstall) {
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        } else {
            return false
        }
        if (config.newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (config.clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        return true
    }
}
