/*
 * Creates the digest notification channel when the process starts, and lazily builds one shared
 * container that holds the repository and is reachable from any Context.
 */
package com.valletra.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

class ValletraApplication : Application() {
    /**
     * Built on first access, once per application instance.
     */
    val container by lazy { AppContainer(this) }

    override fun onCreate() {
        super.onCreate()
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel("cos52_digest", "每日更新", NotificationManager.IMPORTANCE_DEFAULT)
        )
    }
}

class AppContainer(context: Context) {
    val repository = ContentRepository("http://127.0.0.1:3000", NotificationPrefs(context.getSharedPreferences("notifications", Context.MODE_PRIVATE)))
}

/**
 * The cast throws unless the application class is ValletraApplication.
 */
fun Context.getAppContainer(): AppContainer = (applicationContext as ValletraApplication).container
