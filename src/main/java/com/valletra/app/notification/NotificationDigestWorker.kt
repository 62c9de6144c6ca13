/*
 * Posts one notification for digest items the user has not yet been alerted about. doWork first
 * calls DailyNotificationScheduler.schedule, then returns early on Android 13+ without
 * notification permission. It then fetches the digest from the repository and drops items whose
 * "type-id" key is already stored in prefs. Keys of the posted items are saved back to prefs only
 * after notify, so that stored set carries state between runs and stops repeat alerts.
 */
package com.valletra.app.notification

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.valletra.app.MainActivity
import com.valletra.app.R
import com.valletra.app.getAppContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationDigestWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Called before any early return, so the retry and permission exits below still reach
        // schedule.
        DailyNotificationScheduler.schedule(applicationContext)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            // Missing permission returns success so the work does not retry, and no keys are
            // saved, so these items stay pending for a later run.
            if (!granted) return@withContext Result.success()
        }

        val repository = applicationContext.getAppContainer().repository
        // Any exception from the fetch becomes null, and the elvis then returns retry so
        // WorkManager runs the work again.
        val digest = runCatching { repository.getNotificationDigest(6) }.getOrNull()
            ?: return@withContext Result.retry()

        if (digest.items.isEmpty()) {
            return@withContext Result.success()
        }

        val prefs = repository.prefs
        val already = prefs.readNotifiedIds()
        val pending = digest.items.filter { item ->
            val key = "${item.type}-${item.id}"
            !already.contains(key)
        }

        if (pending.isEmpty()) {
            return@withContext Result.success()
        }

        // The first remaining item in digest order becomes the headline.
        val newestItem = pending.first()
        val openIntent = Intent(applicationContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Fixed request code 1001 and notification id 2001 mean each run replaces the earlier
        // intent and notification instead of adding another.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            applicationContext,
            1001,
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // A single item shows its source and title; two or more show the count and the first
        // title.
        val summary = if (pending.size == 1) {
            "${newestItem.source} · ${newestItem.title}"
        } else {
            "本次有 ${pending.size} 条新内容，头条：${newestItem.title}"
        }

        val notification = NotificationCompat.Builder(applicationContext, "cos52_digest")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("吾爱cos 最新更新")
            .setContentText(summary)
            .setStyle(NotificationCompat.BigTextStyle().bigText(summary))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        NotificationManagerCompat.from(applicationContext).notify(2001, notification)
        // Keys are saved only after notify, so a failure before this line makes the same items
        // show again next run rather than being dropped.
        prefs.appendNotifiedIds(pending.map { item -> "${item.type}-${item.id}" })
        Result.success()
    }
}
