/*
 * Drives SpeakersActivity under Robolectric with three paths passed in the "rutas" extra, checking
 * the track list, the playing track, the play/pause icon, the seek bar and the way out of the
 * screen. setUp makes background tasks run at once and gives every media source a duration of
 * 125000 ms, which is the 2:05 shown and the length each end-of-track wait must exceed. open()
 * builds and idles the activity, and playing() checks the index, title, player state and
 * pause-button icon together, so each track change is checked the same way. The
 * "fromlistacanciones" preference picks whether a track chosen by button waits or starts.
 */
package com.dalvevan.volume.pro

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.util.concurrent.TimeUnit

/** Job 8: the player, over three tracks of 2:05 each. */
@RunWith(RobolectricTestRunner::class)
class SpeakersActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val paths = arrayListOf("/m/a.mp3", "/m/b.mp3", "/m/c.mp3")

    @Before
    fun setUp() {
        // Must come before any activity is built, so the loading task started on launch has
        // already run when open() idles; waitsForTheListHoweverLongItTakes swaps this executor for
        // one that holds the task.
        runTasksInline()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(125000, 0) }
        // Only the first path has a title, so the other two rows fall back to "b" and "c", as the
        // first test asserts.
        ShadowMediaMetadataRetriever.addMetadata(paths[0], MediaMetadataRetriever.METADATA_KEY_TITLE, "Alpha")
    }

    /**
     * setup() takes the activity through create, start and resume, and idle() then runs what was
     * posted to the main looper, such as the player's prepared event; without it mp may not be
     * playing yet.
     */
    private fun open(): SpeakersActivity {
        val intent = Intent(app, SpeakersActivity::class.java).putStringArrayListExtra("rutas", paths)
        val activity = Robolectric.buildActivity(SpeakersActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun click(activity: SpeakersActivity, id: Int) = activity.findViewById<View>(id).performClick()

    private fun text(activity: SpeakersActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun image(activity: SpeakersActivity, id: Int) =
        shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    private fun playing(activity: SpeakersActivity, pos: Int, title: String, on: Boolean) {
        assertEquals(pos, activity.posLista)
        assertEquals(title, text(activity, R.id.tvCancion))
        // Throws if the activity has no player, so this also asserts that one exists.
        assertEquals(on, activity.mp!!.isPlaying)
        assertEquals(if (on) R.mipmap.pause else R.mipmap.play, image(activity, R.id.pause))
    }

    /** The player's own prepared event reaches the listeners through the looper. */
    @Test
    fun playsTheFirstTrackAndShowsItOncePrepared() {
        val activity = open()
        assertEquals(listOf("Alpha", "b", "c"), activity.listado_canciones.map { it.nombre })
        playing(activity, 0, "Alpha", true)
        assertEquals("02:05", text(activity, R.id.tvtiempo))
        // Advancing the clock one second lets the periodic seek bar update run; its progress must
        // be at least 900 ms and no later than the player's own position.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        val bar = activity.findViewById<SeekBar>(R.id.barra)
        assertEquals(125000, bar.max)
        assertTrue(bar.progress in 900..activity.mp!!.currentPosition)
    }

    @Test
    fun fromTheSongListAPressedTrackWaitsAndAnEndedOneGoesOn() {
        val activity = open()
        // With the preference unset, "previous" from index 0 wraps to 2 and the track loads
        // paused.
        click(activity, R.id.anterior)
        idle()
        playing(activity, 2, "c", false)
        val paused = activity.mp!!
        click(activity, R.id.siguiente)
        idle()
        playing(activity, 0, "Alpha", false)
        // The paused player was released when "next" replaced it, and "next" from index 2 wraps to
        // 0.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).state)
        click(activity, R.id.pause)
        // Play starts track 0; 125100 ms passes its 125000 ms end, so completion moves on to index
        // 1, which plays by itself.
        ShadowLooper.idleMainLooper(125100, TimeUnit.MILLISECONDS)
        playing(activity, 1, "b", true)
    }

    /** Loading that outlasts onResume's one-second wait, or no paths at all, keeps the screen. */
    @Test
    fun waitsForTheListHoweverLongItTakes() {
        val held = ArrayList<Runnable>()
        // Queues the loading task instead of running it, so the list stays unloaded through
        // onResume's wait.
        ShadowPausedAsyncTask.overrideExecutor { held.add(it) }
        val intent = Intent(app, SpeakersActivity::class.java).putStringArrayListExtra("rutas", paths)
        val loading = Robolectric.buildActivity(SpeakersActivity::class.java, intent).setup().get()
        // Built with no extras at all, so it has no paths.
        val empty = Robolectric.buildActivity(SpeakersActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        for (activity in listOf(loading, empty)) {
            assertFalse(activity.isFinishing)
            assertNull(activity.mp)
        }
        // single() also asserts that exactly one task was queued, from the activity with paths;
        // running it late still starts playback.
        held.single().run()
        idle()
        playing(loading, 0, "Alpha", true)
    }

    @Test
    fun fromAPlaylistEveryTrackStartsByItself() {
        // commit() writes at once, so the activity reads false when it starts and every chosen
        // track plays.
        prefs.edit().putBoolean("fromlistacanciones", false).commit()
        val activity = open()
        playing(activity, 0, "Alpha", true)
        click(activity, R.id.anterior)
        idle()
        playing(activity, 2, "c", true)
        click(activity, R.id.siguiente)
        idle()
        playing(activity, 0, "Alpha", true)
        ShadowLooper.idleMainLooper(125100, TimeUnit.MILLISECONDS)
        playing(activity, 1, "b", true)
    }

    @Test
    fun pauseRandomAndSeekToggleTheirControls() {
        val activity = open()
        click(activity, R.id.pause)
        assertFalse(activity.mp!!.isPlaying)
        assertEquals(R.mipmap.play, image(activity, R.id.pause))
        click(activity, R.id.pause)
        assertTrue(activity.mp!!.isPlaying)
        assertEquals(R.mipmap.pause, image(activity, R.id.pause))

        click(activity, R.id.playrandom)
        assertTrue(activity.randActivado)
        assertEquals(R.mipmap.play_in_order, image(activity, R.id.playrandom))
        click(activity, R.id.playrandom)
        assertFalse(activity.randActivado)
        assertEquals(R.mipmap.play_random_bt, image(activity, R.id.playrandom))

        val bar = activity.findViewById<SeekBar>(R.id.barra)
        // Calls the listener as a user drag to 60000 ms; the range leaves room for playback moving
        // on a little after the seek.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 60000, true)
        idle()
        assertTrue(activity.mp!!.currentPosition in 60000..61000)
    }

    @Test
    fun leavingStopsPlaybackAndHandsThePathsOn() {
        // Each button gets a fresh activity; leaving must release the player, pass the same paths
        // on and finish.
        for ((id, target) in listOf(R.id.allsongs to ListaCancionesActivity::class.java, R.id.playlists to PlaylistActivity::class.java)) {
            val activity = open()
            click(activity, id)
            assertNull(activity.mp)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(target.name, intent.component!!.className)
            assertEquals(paths, intent.getStringArrayListExtra("rutas"))
            assertTrue(activity.isFinishing)
        }
        val activity = open()
        // Pausing first shows that back also releases a paused player before going to
        // MenuActivity.
        click(activity, R.id.pause)
        activity.onBackPressed()
        assertNull(activity.mp)
        assertEquals(MenuActivity::class.java.name, startedClass(activity))
    }
}
