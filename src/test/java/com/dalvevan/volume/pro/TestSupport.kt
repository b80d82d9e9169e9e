package com.dalvevan.volume.pro

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dalvevan.volume.pro.Database.Sqlite
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/** Serves MediaStore audio rows to the song list, standing in for the device's media store. */
class MediaRows : ContentProvider() {
    companion object {
        /** Rows by volume ("internal", "external"): id, path, title, then is_music. */
        val rows = HashMap<String, MutableList<Array<Any?>>>()
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(projection)
        for (r in rows[uri.pathSegments[0]].orEmpty()) {
            cursor.addRow(arrayOf(r[0], r[1], r[2], "artist", "album", "2020", 0, 0, 0, r[3], uri.toString()))
        }
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    /** Removes the rows whose path is args[0] and tells the loaders, as the device's store does. */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        val removed = rows[uri.pathSegments[0]]!!.removeAll { it[1] == args!![0] }
        context!!.contentResolver.notifyChange(uri, null)
        return if (removed) 1 else 0
    }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** Runs background tasks inline, then everything the main thread has due. */
fun runTasksInline() = ShadowPausedAsyncTask.overrideExecutor { it.run() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lays the list out and returns the row at pos. */
fun row(list: RecyclerView, pos: Int): View {
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 480, 3000)
    return list.findViewHolderForAdapterPosition(pos)!!.itemView
}

/** The sorted paths of a playlist's songs in the app's database. */
fun songsOf(playlist: String): List<String> {
    val db = Sqlite(RuntimeEnvironment.getApplication())
    db.abrir()
    val cursor = db.obtenerPlaylist(playlist)
    val paths = db.imprimirPlayList(cursor).map { it.ruta }.sorted()
    cursor.close()
    db.cerrar()
    return paths
}

fun startedClass(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className
