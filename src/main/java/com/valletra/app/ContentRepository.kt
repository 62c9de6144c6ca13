/*
 * Fetches the newest items from a JSON endpoint as a digest, and keeps in shared preferences the
 * set of item ids that have already been notified.
 */
package com.valletra.app

import android.content.SharedPreferences
import org.json.JSONArray
import java.net.URL

class DigestItem(val type: String, val id: String, val source: String, val title: String)

class NotificationDigest(val items: List<DigestItem>)

class NotificationPrefs(private val prefs: SharedPreferences) {
    private val key = "notified_ids"

    /**
     * Returns an empty set when nothing has been stored yet.
     */
    fun readNotifiedIds(): Set<String> = prefs.getStringSet(key, emptySet())!!

    /**
     * Merges the new ids into the stored set, so duplicates collapse. apply writes asynchronously.
     */
    fun appendNotifiedIds(ids: List<String>) = prefs.edit().putStringSet(key, readNotifiedIds() + ids).apply()
}

class ContentRepository(private val baseUrl: String, val prefs: NotificationPrefs) {
    fun getNotificationDigest(limit: Int): NotificationDigest {
        // Sorting by date descending puts the newest item at index 0, and limit caps how many come
        // back. The read blocks until the response arrives.
        val array = JSONArray(URL("$baseUrl/items?_sort=date&_order=desc&_limit=$limit").readText())
        return NotificationDigest((0 until array.length()).map {
            array.getJSONObject(it).run { DigestItem(getString("type"), getString("id"), getString("source"), getString("title")) }
        })
    }
}
