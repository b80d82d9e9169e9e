/*
 * Robolectric tests for the song list screen. It is fed by MediaRows, registered under the media
 * authority, and by files written in the app's Music folder. They check which rows become songs
 * and under which names, how play, delete and both add-to-playlist paths behave, how rows are laid
 * out and what back does. Playlist contents are read back through songsOf.
 */
package com.dalvevan.volume.pro

import android.media.MediaMetadataRetriever
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvevan.volume.pro.Adapters.AdapterAddOneSong
import com.dalvevan.volume.pro.Database.Sqlite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Job 5: the song list, over MediaStore rows that MediaRows serves. */
@RunWith(RobolectricTestRunner::class)
class ListaCancionesActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Default shared preferences carry the flags and the pending song from one tested screen to
     * the next.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var tone: File
    private lateinit var blue: File
    private lateinit var same: File

    @Before
    fun setUp() {
        runTasksInline()
        // MediaRows answers queries sent to the media authority, so the screen's MediaStore
        // lookups read the rows set below.
        Robolectric.setupContentProvider(MediaRows::class.java, "media")
        val dir = File(app.filesDir, "Music").apply { mkdirs() }
        // Only these four files exist; Click's path under /system and Ring.ogg are never written.
        tone = File(dir, "Tone.ogg").apply { writeText("t") }
        blue = File(dir, "Blue Song.mp3").apply { writeText("b") }
        same = File(dir, "a.mp3").apply { writeText("a") }
        val twin = File(dir, "b.mp3").apply { writeText("b") }
        // Per the first test: Click and Ring are left out, Tone lists under its metadata title,
        // Blue lists as Blue Song (its file name without extension, not the row's title), and
        // b.mp3 drops out because its title repeats a.mp3's.
        MediaRows.rows["internal"] = mutableListOf(
            arrayOf(1, "/system/media/audio/ui/Click.ogg", "Click", 1),
            arrayOf(2, tone.path, "Tone", 1),
            arrayOf(3, File(dir, "Ring.ogg").path, "Ring", 0))
        MediaRows.rows["external"] = mutableListOf(
            arrayOf(4, blue.path, "Blue", 1),
            arrayOf(5, same.path, "A", 1),
            arrayOf(6, twin.path, "B", 1))
        // Titles come from the shadow metadata retriever, keyed by path; twin shares same's title,
        // which is what keeps it out of the list.
        ShadowMediaMetadataRetriever.addMetadata(tone.path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Internal tone")
        ShadowMediaMetadataRetriever.addMetadata(same.path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Same")
        ShadowMediaMetadataRetriever.addMetadata(twin.path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Same")
    }

    private fun open(): ListaCancionesActivity {
        val activity = Robolectric.buildActivity(ListaCancionesActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun list(activity: ListaCancionesActivity) = activity.findViewById<RecyclerView>(R.id.canciones)

    private fun tap(activity: ListaCancionesActivity, pos: Int, id: Int) =
        row(list(activity), pos).findViewById<View>(id).performClick()

    private fun click(activity: ListaCancionesActivity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun shown(activity: ListaCancionesActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun listsTheMusicAndPlaysFromASong() {
        val activity = open()
        assertEquals(listOf("Internal tone", "Blue Song", "Same"), activity.listaCanciones.map { it.nombre })
        assertEquals(listOf(tone.path, blue.path, same.path), activity.listaCanciones.map { it.ruta })
        assertFalse(activity.pDialog.isShowing)

        tap(activity, 1, R.id.play)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SpeakersActivity::class.java.name, intent.component!!.className)
        // Playing from Blue Song sends the list starting at the tapped song and wrapping round:
        // blue, same, then tone.
        assertEquals(listOf(blue.path, same.path, tone.path), intent.getStringArrayListExtra("rutas"))
        assertTrue(prefs.getBoolean("fromlistacanciones", false))
    }

    @Test
    fun deleteAsksThenRemovesTheFileItsPlaylistRowsAndTheRow() {
        val db = Sqlite(app)
        db.abrir()
        // Blue Song sits in two playlists and tone in one, so deleting blue must clear it from A
        // and B but leave tone in A.
        db.insertarlista("A", blue.path, "Blue Song")
        db.insertarlista("B", blue.path, "Blue Song")
        db.insertarlista("A", tone.path, "Internal tone")
        db.cerrar()
        val activity = open()

        tap(activity, 1, R.id.delete)
        assertTrue(shown(activity, R.id.emergenteDelete))
        // Answering no hides the prompt and leaves the file and the list as they were.
        click(activity, R.id.bt_no)
        assertFalse(shown(activity, R.id.emergenteDelete))
        assertTrue(blue.exists())
        assertEquals(3, activity.listaCanciones.size)

        tap(activity, 1, R.id.delete)
        click(activity, R.id.bt_yes)
        idle()
        assertFalse(blue.exists())
        // Yes deletes the file, removes its rows from both playlists and drops it from the list
        // and the adapter.
        assertEquals(listOf(tone.path), songsOf("A"))
        assertEquals(emptyList<String>(), songsOf("B"))
        assertEquals(listOf(tone.path, same.path), activity.listaCanciones.map { it.ruta })
        assertEquals(2, list(activity).adapter!!.itemCount)

        // A file this app may not delete (here a folder that is not empty) stays listed.
        same.delete()
        // With blue gone, row 1 is same again; the failed delete must show the toast and keep the
        // prompt open.
        File(same, "in").apply { parentFile!!.mkdirs(); writeText("x") }
        tap(activity, 1, R.id.delete)
        click(activity, R.id.bt_yes)
        assertEquals("An error has been ocurred", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(activity, R.id.emergenteDelete))
        assertEquals(listOf(tone.path, same.path), activity.listaCanciones.map { it.ruta })
        assertEquals(listOf(tone.path, same.path), open().listaCanciones.map { it.ruta })
    }

    @Test
    fun newPlaylistTakesTheSongOnlyUnderAFreeName() {
        val activity = open()
        tap(activity, 0, R.id.addplaylist)
        assertTrue(shown(activity, R.id.emergenteAdd))
        click(activity, R.id.newplaylist)
        assertTrue(shown(activity, R.id.emergenteWrite))

        click(activity, R.id.okwrite)
        assertEquals("The name can not be empty", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.etnombre).setText("Road")
        click(activity, R.id.okwrite)
        assertEquals(listOf(tone.path), songsOf("Road"))
        assertFalse(shown(activity, R.id.emergenteWrite))

        tap(activity, 1, R.id.addplaylist)
        click(activity, R.id.newplaylist)
        // The field still holds Road from before, so the second song is refused as a duplicate
        // name and Road keeps only tone.
        click(activity, R.id.okwrite)
        assertEquals("There is already a playlist with that name", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(tone.path), songsOf("Road"))
    }

    @Test
    fun existingPlaylistOpensThePlaylistsInAddMode() {
        val activity = open()
        tap(activity, 2, R.id.addplaylist)
        click(activity, R.id.existplaylist)
        // Choosing an existing playlist stores the song as pending under addsong, rutaCancion and
        // nombreCancion, the keys PlaylistActivityTest sets for its add mode.
        assertEquals(PlaylistActivity::class.java.name, startedClass(activity))
        assertTrue(prefs.getBoolean("addsong", false))
        assertEquals(same.path, prefs.getString("rutaCancion", null))
        assertEquals("Same", prefs.getString("nombreCancion", null))
    }

    @Test
    fun openedFromAPlaylistAddsOneSongOnce() {
        // With addsonfromplaylist set, the screen uses AdapterAddOneSong and adds to the playlist
        // named by abrirPlaylist; Road never gets a name row, yet its song row is stored.
        prefs.edit().putBoolean("addsonfromplaylist", true).putString("abrirPlaylist", "Road").commit()
        val activity = open()
        assertTrue(list(activity).adapter is AdapterAddOneSong)

        tap(activity, 1, R.id.addSong)
        assertEquals(listOf(blue.path), songsOf("Road"))
        assertEquals(PlaylistOpenActivity::class.java.name, startedClass(activity))

        // The flag is still set, so a second screen is in add mode too and refuses the same song
        // again.
        val again = open()
        tap(again, 1, R.id.addSong)
        assertEquals("This song is already on this playlist", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(blue.path), songsOf("Road"))
    }

    @Test
    fun songAndPlaylistRowsShowTheirNamesBesideTheirButtons() {
        val db = Sqlite(app)
        db.abrir()
        db.insertarnombrePlaylist("Road")
        db.insertarlista("Road", blue.path, "Blue Song")
        db.cerrar()
        // Set before the playlist screen is built, so that screen opens Road and has a row to
        // measure.
        prefs.edit().putString("abrirPlaylist", "Road").commit()
        val lists = listOf(list(open()) to R.id.tvcancion,
            Robolectric.buildActivity(PlaylistActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rv_playlist) to R.id.tvplaylist,
            Robolectric.buildActivity(PlaylistOpenActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rv_playlistopen) to R.id.tvcancion)
        idle()
        for ((list, id) in lists) {
            val name = list.getChildAt(0).findViewById<TextView>(id)
            // In the song list and in both playlist screens, each name must be non-empty, wide
            // enough for its whole text and at least a third of the list's width.
            assertTrue(name.text.isNotEmpty() && name.width >= name.paint.measureText(name.text.toString()))
            assertTrue(name.width * 3 >= list.width)
        }
    }

    @Test
    fun backClosesTheOverlayThenLeaves() {
        val activity = open()
        tap(activity, 0, R.id.addplaylist)
        // The first back only closes the emergenteAdd overlay and starts nothing; the second
        // leaves for MenuActivity.
        activity.onBackPressed()
        assertFalse(shown(activity, R.id.emergenteAdd))
        assertEquals(null, startedClass(activity))
        activity.onBackPressed()
        assertEquals(MenuActivity::class.java.name, startedClass(activity))

        prefs.edit().putBoolean("addsonfromplaylist", true).commit()
        val fromPlaylist = open()
        fromPlaylist.onBackPressed()
        assertEquals(PlaylistOpenActivity::class.java.name, startedClass(fromPlaylist))
        // The default passed is true, so this holds only if back wrote addsonfromplaylist as
        // false.
        assertFalse(prefs.getBoolean("addsonfromplaylist", true))
    }
}
