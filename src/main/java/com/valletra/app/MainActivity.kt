/*
 * On launch, asks for the notification permission and schedules the daily digest work without
 * waiting for the answer.
 */
package com.valletra.app

import android.Manifest
import android.app.Activity
import android.os.Bundle
import com.valletra.app.notification.DailyNotificationScheduler

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        DailyNotificationScheduler.schedule(this)
    }
}
