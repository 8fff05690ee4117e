// Stand-in for the Kwai open SDK's choice of the Kuaishou app that a request goes to.
package com.kwai.opensdk.sdk.utils

import android.content.Context
import com.kwai.opensdk.sdk.model.postshare.SingleVideoEdit

object KwaiPlatformUtil {
    private val packages = mapOf("kwai_app" to "com.smile.gifmaker", "nebula_app" to "com.kuaishou.nebula")

    /** The first of the request's platforms whose app is installed, else the first one. */
    fun getPackageNameByReq(context: Context, req: SingleVideoEdit.Req): String {
        val names = req.platformArray.mapNotNull { packages[it] }
        return names.firstOrNull { isInstalled(context, it) } ?: names.first()
    }

    fun isInstalled(context: Context, packageName: String) =
        context.packageManager.getInstalledPackages(0).any { it.packageName == packageName }
}
