// Stand-in for the Kwai SDK's entry point, which keeps the application it is initialised with.
package com.kwai.auth

import android.app.Application

object KwaiAuthAPI {
    lateinit var application: Application
        private set

    fun init(application: Application) {
        this.application = application
    }
}
