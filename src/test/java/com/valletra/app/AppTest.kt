/*
 * Drives the launch flow and the digest worker under Robolectric against a local HTTP server on
 * port 3000. Its /items reply is set per run, and the tests check the permission request, the
 * unique scheduled work, the posted notification text and the worker results.
 */
package com.valletra.app

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.NotificationManager
import androidx.work.*
import androidx.work.ListenableWorker.Result
import androidx.work.testing.*
import com.sun.net.httpserver.HttpServer
import com.valletra.app.notification.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * The test WorkManager must be initialized before the activity or the worker uses WorkManager.
     */
    private val app = RuntimeEnvironment.getApplication().also { WorkManagerTestInitHelper.initializeTestWorkManager(it) }
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private var body = ""
    private val server = HttpServer.create(InetSocketAddress(3000), 0).apply {
        // A length of 0 sends the reply chunked, so any body size works. The query string is
        // ignored.
        createContext("/items") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(body.toByteArray()) } }
        start()
    }

    @After fun stopServer() = server.stop(0)

    private fun runWorker(vararg items: String): Result {
        // Each argument becomes an item whose type is its first character and whose id is its
        // second, e.g. "p2" gives type p, id 2, title p2.
        body = items.joinToString(",", "[", "]") { """{"type":"${it[0]}","id":${it[1]},"source":"源","title":"$it"}""" }
        return TestListenableWorkerBuilder<NotificationDigestWorker>(app).build().startWork().get()
    }

    private fun posted() = notifications.allNotifications.map { shadowOf(it).contentText }

    @Test
    fun launchAsksForNotificationsAndSchedulesDigest() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        assertEquals(POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("daily_digest").get().size)
    }

    @Test
    fun postsDigestOfNewItemsOnce() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        runWorker("p2", "p1")
        assertEquals(listOf("本次有 2 条新内容，头条：p2"), posted())
        val tap = shadowOf(notifications.allNotifications[0].contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        runWorker("v1", "p2", "p1")
        // Only v1's text is present, so p2 and p1 were not notified a second time.
        assertEquals(listOf("源 · v1"), posted())
    }

    @Test
    fun postsNothingWithoutPermissionOrNewItemsAndRetriesOnError() {
        // The worker reports success even without the permission.
        assertEquals(Result.success(), runWorker("p1"))
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        runWorker()
        assertEquals(listOf<String>(), posted())
        // Removing the context makes the fetch fail, and the worker is expected to answer with
        // retry.
        server.removeContext("/items")
        assertEquals(Result.retry(), runWorker("p1"))
    }
}
