package com.valletra.app

import android.content.SharedPreferences
import org.json.JSONArray
import java.net.URL

class DigestItem(val type: String, val id: String, val source: String, val title: String)

class NotificationDigest(val items: List<DigestItem>)

class NotificationPrefs(private val prefs: SharedPreferences) {
    fun readNotifiedIds(): Set<String> = prefs.getStringSet("notified_ids", emptySet())!!

    fun appendNotifiedIds(ids: List<String>) = prefs.edit().putStringSet("notified_ids", readNotifiedIds() + ids).apply()
}

class ContentRepository(private val baseUrl: String, val prefs: NotificationPrefs) {
    fun getNotificationDigest(limit: Int): NotificationDigest {
        val array = JSONArray(URL("$baseUrl/items?_sort=date&_order=desc&_limit=$limit").readText())
        return NotificationDigest((0 until array.length()).map {
            array.getJSONObject(it).run { DigestItem(getString("type"), getString("id"), getString("source"), getString("title")) }
        })
    }
}
