/*
 * Robolectric tests for the playlist list and a single playlist's screen, each starting from the
 * same seeded SQLite data. Helpers open screens, read row names, tap row buttons by playlist name
 * and submit the name form. Another helper reads back every stored playlist with its paths. The
 * tests cover listing, creating, renaming and deleting playlists, playing them, the pending-song
 * add mode and navigation.
 */
package com.dalvevan.volume.pro

import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvevan.volume.pro.Database.Sqlite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 6 and 7: the playlists and the playlist screen, on the app's SQLite database. */
@RunWith(RobolectricTestRunner::class)
class PlaylistActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        runTasksInline()
        val db = Sqlite(app)
        db.abrir()
        // Seed: Rock holds a, b and c, Jazz only a, and Empty nothing; a sits in two playlists, so
        // removals can be checked for leaking into Jazz.
        for (name in listOf("Rock", "Jazz", "Empty")) db.insertarnombrePlaylist(name)
        db.insertarlista("Rock", "/m/a.mp3", "A")
        db.insertarlista("Rock", "/m/b.mp3", "B")
        db.insertarlista("Rock", "/m/c.mp3", "C")
        db.insertarlista("Jazz", "/m/a.mp3", "A")
        db.cerrar()
    }

    private fun playlists(): PlaylistActivity {
        val activity = Robolectric.buildActivity(PlaylistActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun opened(name: String): PlaylistOpenActivity {
        // Written before the screen is built, so it opens the named playlist.
        prefs.edit().putString("abrirPlaylist", name).commit()
        val activity = Robolectric.buildActivity(PlaylistOpenActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun names(activity: PlaylistActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_playlist)
        return (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.tvplaylist).text.toString() }
    }

    private fun tap(activity: PlaylistActivity, name: String, id: Int) {
        // indexOf gives -1 for an unknown name, so tap only works for names that are shown.
        val pos = names(activity).indexOf(name)
        row(activity.findViewById(R.id.rv_playlist), pos).findViewById<View>(id).performClick()
    }

    private fun write(activity: PlaylistActivity, name: String) {
        activity.findViewById<EditText>(R.id.etnombreplaylist).setText(name)
        activity.findViewById<View>(R.id.okwrite).performClick()
    }

    /**
     * Returns every stored playlist name mapped to its song paths, read from the database rather
     * than from the screen.
     */
    private fun stored(): Map<String, List<String>> {
        val db = Sqlite(app)
        db.abrir()
        val names = db.obtenerListaPlaylist()
        val stored = db.imprimirNombrePlaylist(names).map { it.nombre }
        names.close()
        db.cerrar()
        return stored.associateWith { songsOf(it) }
    }

    @Test
    fun listsCreatesAndPlaysPlaylists() {
        val activity = playlists()
        assertEquals(listOf("Rock", "Jazz", "Empty"), names(activity))

        activity.findViewById<View>(R.id.bt_newplaylist).performClick()
        write(activity, "Pop")
        // A new name is stored with no songs and appended at the end of the list.
        assertEquals(emptyList<String>(), stored()["Pop"])
        assertEquals(listOf("Rock", "Jazz", "Empty", "Pop"), names(activity))

        prefs.edit().putBoolean("fromlistacanciones", true).commit()
        tap(activity, "Rock", R.id.play)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SpeakersActivity::class.java.name, intent.component!!.className)
        // Sorted because only the set of paths is checked here, not their order.
        assertEquals(listOf("/m/a.mp3", "/m/b.mp3", "/m/c.mp3"), intent.getStringArrayListExtra("rutas")!!.sorted())
        // The default is true, so this passes only if playing wrote fromlistacanciones as false.
        assertFalse(prefs.getBoolean("fromlistacanciones", true))
    }

    @Test
    fun namesMustBeGivenAndFree() {
        val activity = playlists()
        activity.findViewById<View>(R.id.bt_newplaylist).performClick()
        write(activity, "")
        assertEquals("The name can not be empty", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.bt_newplaylist).performClick()
        write(activity, "Jazz")
        assertEquals("There is already a playlist with that name", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("Rock", "Jazz", "Empty"), stored().keys)
        // There is no second bt_newplaylist click: after the duplicate error the form still takes
        // input, and Lake is saved.
        write(activity, "Lake")
        assertEquals(setOf("Rock", "Jazz", "Empty", "Lake"), stored().keys)
        assertEquals(listOf("Rock", "Jazz", "Empty", "Lake"), names(activity))
    }

    @Test
    fun renameReachesBothTablesAndTheScreen() {
        val activity = playlists()
        tap(activity, "Jazz", R.id.editNombre)
        // editNombre fills the field with the current name.
        assertEquals("Jazz", activity.findViewById<EditText>(R.id.etnombreplaylist).text.toString())
        write(activity, "Rock")
        assertEquals("There is already a playlist with that name", ShadowToast.getTextOfLatestToast())
        write(activity, "Blues")
        // Blues keeps Jazz's place and its song, and Rock is untouched after the refused rename.
        assertEquals(listOf("Rock", "Blues", "Empty"), names(activity))
        assertEquals(mapOf("Rock" to listOf("/m/a.mp3", "/m/b.mp3", "/m/c.mp3"), "Blues" to listOf("/m/a.mp3"),
            "Empty" to emptyList<String>()), stored())
    }

    @Test
    fun deleteTakesThePlaylistAndItsSongs() {
        val activity = playlists()
        tap(activity, "Rock", R.id.delete)
        activity.findViewById<View>(R.id.bt_no).performClick()
        assertEquals(3, stored().size)
        tap(activity, "Rock", R.id.delete)
        activity.findViewById<View>(R.id.bt_yes).performClick()
        // Only Rock and its song rows go; Jazz keeps a.mp3 though Rock held it too.
        assertEquals(mapOf("Jazz" to listOf("/m/a.mp3"), "Empty" to emptyList<String>()), stored())
        assertEquals(listOf("Jazz", "Empty"), names(activity))
    }

    @Test
    fun aNameOpensItsScreenAndAnEmptyPlaylistPlaysNothing() {
        val activity = playlists()
        tap(activity, "Empty", R.id.play)
        // Play on a playlist with no songs starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
        tap(activity, "Jazz", R.id.tvplaylist)
        assertEquals(PlaylistOpenActivity::class.java.name, startedClass(activity))
        assertEquals("Jazz", prefs.getString("abrirPlaylist", null))
    }

    @Test
    fun addModeAddsThePendingSongOnce() {
        prefs.edit().putBoolean("addsong", true).putString("rutaCancion", "/m/z.mp3").putString("nombreCancion", "Z").commit()
        val activity = playlists()
        tap(activity, "Jazz", R.id.addSong)
        // The pending song is appended after Jazz's a.mp3, and the screen returns to the song
        // list.
        assertEquals(listOf("/m/a.mp3", "/m/z.mp3"), stored()["Jazz"])
        assertEquals(ListaCancionesActivity::class.java.name, startedClass(activity))

        // Only addsong is set again; the pending path and name are still stored from before.
        prefs.edit().putBoolean("addsong", true).commit()
        val again = playlists()
        tap(again, "Jazz", R.id.addSong)
        // Adding the same pending song to Jazz twice is refused; a new playlist, Fresh, takes it
        // instead.
        assertEquals("This song is already on this playlist", ShadowToast.getTextOfLatestToast())
        again.findViewById<View>(R.id.bt_newplaylist).performClick()
        write(again, "Fresh")
        assertEquals(listOf("/m/z.mp3"), stored()["Fresh"])
        assertEquals(ListaCancionesActivity::class.java.name, startedClass(again))
    }

    @Test
    fun playlistScreenShowsPlaysAndRemovesItsSongs() {
        val activity = opened("Rock")
        assertEquals("Rock", activity.findViewById<TextView>(R.id.tvtituloopen).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.rv_playlistopen)
        val songs = (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.tvcancion).text.toString() }
        // Songs show newest first: C, B, A from insertion order A, B, C.
        assertEquals(listOf("C", "B", "A"), songs)

        row(list, 1).findViewById<View>(R.id.play).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SpeakersActivity::class.java.name, intent.component!!.className)
        // Row 1 is B; the paths start there and wrap round the displayed order, so c comes last.
        assertEquals(listOf("/m/b.mp3", "/m/a.mp3", "/m/c.mp3"), intent.getStringArrayListExtra("rutas"))

        row(list, 2).findViewById<View>(R.id.delete).performClick()
        activity.findViewById<View>(R.id.bt_yes).performClick()
        // Deleting row 2, which is A, takes it out of Rock only; Jazz still has a.mp3.
        assertEquals(listOf("/m/b.mp3", "/m/c.mp3"), stored()["Rock"])
        assertEquals(listOf("/m/a.mp3"), stored()["Jazz"])
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun playlistScreenLeadsToTheSongListThePlaylistsAndBack() {
        val activity = opened("Rock")
        val list = activity.findViewById<RecyclerView>(R.id.rv_playlistopen)
        row(list, 0).findViewById<View>(R.id.addplaylist).performClick()
        assertEquals(PlaylistActivity::class.java.name, startedClass(activity))
        // The row's addplaylist button hands C to PlaylistActivity as the pending song, under the
        // same keys its add mode reads.
        assertTrue(prefs.getBoolean("addsong", false))
        assertEquals("/m/c.mp3", prefs.getString("rutaCancion", null))
        assertEquals("C", prefs.getString("nombreCancion", null))

        val other = opened("Rock")
        other.findViewById<View>(R.id.bt_addsong).performClick()
        assertEquals(ListaCancionesActivity::class.java.name, startedClass(other))
        // bt_addsong opens the song list in add-one mode through addsonfromplaylist.
        assertTrue(prefs.getBoolean("addsonfromplaylist", false))

        val back = opened("Rock")
        back.onBackPressed()
        // Back from a playlist returns to the playlist list.
        assertEquals(PlaylistActivity::class.java.name, startedClass(back))
    }
}
