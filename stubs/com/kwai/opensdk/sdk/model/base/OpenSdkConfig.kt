// Stand-in for the Kwai open SDK's settings of how a request is handed to the Kuaishou app.
package com.kwai.opensdk.sdk.model.base

class OpenSdkConfig(val goToMarketAppNotInstall: Boolean, val newTask: Boolean, val clearTask: Boolean) {
    class Builder {
        private var goToMarket = false
        private var newTask = false
        private var clearTask = false

        fun setGoToMargetAppNotInstall(value: Boolean) = apply { goToMarket = value }

        // This stand-in reads no app versions and shows no loading view.
        fun setGoToMargetAppVersionNotSupport(value: Boolean) = this
        fun setShowDefaultLoading(value: Boolean) = this

        fun setSetNewTaskFlag(value: Boolean) = apply { newTask = value }

        fun setSetClearTaskFlag(value: Boolean) = apply { clearTask = value }

        fun build() = OpenSdkConfig(goToMarket, newTask, clearTask)
    }
}
