/*
 * Enqueues the digest worker to run daily under a unique name. KEEP leaves an already scheduled
 * request untouched, so calling this on every launch never duplicates it.
 */
package com.valletra.app.notification

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object DailyNotificationScheduler {
    fun schedule(context: Context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "daily_digest", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<NotificationDigestWorker>(1, TimeUnit.DAYS).build()
        )
    }
}
