/*
 * Sets up the process at start: keeps the Application for context lookups and initializes Paper
 * storage and the ad library.
 */
package com.lorsara

import android.app.Application
import android.content.Context
import com.lorsara.utils.Ads
import io.paperdb.Paper

class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        Paper.init(this)
        Ads.initLibrary(this)
    }

    companion object {
        private lateinit var instance: MyApp

        fun getContext(): Context = instance
    }
}
