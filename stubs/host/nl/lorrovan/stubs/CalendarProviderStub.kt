/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * lacks: it holds events in memory, takes new ones on the events address and answers the instance
 * search that CalendarContract.Instances.query makes (events in a time range whose title matches).
 */
package nl.lorrovan.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract

class CalendarProviderStub : ContentProvider() {

    private class Event(val id: Long, val title: String, val begin: Long, val end: Long)

    private val events = mutableListOf<Event>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Takes any values, while Android's provider rejects events lacking calendar, start or
        // time zone.
        val event = Event(events.size + 1L, values?.getAsString(CalendarContract.Events.TITLE) ?: "",
            values?.getAsLong(CalendarContract.Events.DTSTART) ?: 0, values?.getAsLong(CalendarContract.Events.DTEND) ?: 0)
        events += event
        return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.id)
    }

    /** instances/search/<begin>/<end>/<title>: the events that overlap the range and whose title holds the text. */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val columns = projection ?: arrayOf(CalendarContract.Instances._ID, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.EVENT_ID)
        val cursor = MatrixCursor(columns)
        val path = uri.pathSegments
        if (path.size < 5 || path[0] != "instances" || path[1] != "search") return cursor
        val begin = path[2].toLong()
        val end = path[3].toLong()
        for (event in events.filter { it.begin < end && it.end > begin && it.title.contains(path[4], ignoreCase = true) }) {
            cursor.addRow(columns.map {
                when (it) {
                    CalendarContract.Instances.BEGIN -> event.begin
                    CalendarContract.Instances.END -> event.end
                    else -> event.id
                }
            })
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    /**
     * Delete and update change nothing, unlike Android's provider.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
