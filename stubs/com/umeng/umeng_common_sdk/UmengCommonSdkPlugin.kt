// Stand-in for the Flutter plugin of Umeng's Dart package, which keeps the context it is given.
package com.umeng.umeng_common_sdk

import android.content.Context

object UmengCommonSdkPlugin {
    private var context: Context? = null

    fun setContext(context: Context) {
        this.context = context
    }
}
