/*
 * Drives VolumeBosterActivity against a shadow AudioManager whose music stream peaks at 15 while
 * the slider stops at 11, checking the slider, the stream volumes, the level animation, the
 * booster popups and the two test samples. open() idles 200 ms so delayed startup work has run,
 * boost() opens the popup, confirms it and waits out the whole loading, and key() feeds a key-down
 * straight to onKeyDown. Results are read back from the music stream, the "volume" preference,
 * view visibility and the resource id each ImageView's drawable came from. A boost takes the
 * stream to 15, and anything that drops it, whether a drag, the booster button or a volume key,
 * leaves the stream at 11 or below.
 */
package com.dalvevan.volume.pro

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

/** Job 4: the volume booster, with a stream maximum of 15 (slider ceiling 11). */
@RunWith(RobolectricTestRunner::class)
class VolumeBosterActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val am get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun setUp() {
        // Set before any activity is built, since the activity reads the maximum when it starts.
        shadowOf(am).setStreamMaxVolume(15)
        // Gives every sample a 1000 ms length, so the five-second stop in the sample test comes
        // from the activity, not from the sample ending.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    private fun open(): VolumeBosterActivity {
        val activity = Robolectric.buildActivity(VolumeBosterActivity::class.java).setup().get()
        idle(200)
        return activity
    }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun music() = am.getStreamVolume(AudioManager.STREAM_MUSIC)

    private fun image(activity: VolumeBosterActivity, id: Int) =
        shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    private fun shown(activity: VolumeBosterActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * 12100 ms covers the roughly 12 s loading, which reads 50% at 6000 ms, plus 100 ms of slack.
     */
    private fun boost(activity: VolumeBosterActivity) {
        activity.findViewById<ImageView>(R.id.bt_booster).performClick()
        activity.findViewById<ImageView>(R.id.bt_boost).performClick()
        idle(12100)
    }

    /**
     * Returns onKeyDown's result so the tests can assert that a key was handled.
     */
    private fun key(activity: VolumeBosterActivity, code: Int) = activity.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

    @Test
    fun firstStartThenBoostTakesTheMusicStreamToItsMaximum() {
        val activity = open()
        // On a first start the level is 6 on the slider and on the music stream, shown with the
        // 50% band.
        assertEquals(6, activity.progreso_nivel)
        assertEquals(6, music())
        assertEquals(6, activity.sb_volume.progress)
        assertEquals(R.drawable.anim_barra_50, image(activity, R.id.img_animacion))

        activity.findViewById<ImageView>(R.id.bt_booster).performClick()
        assertTrue(shown(activity, R.id.emergente))
        activity.findViewById<ImageView>(R.id.bt_boost).performClick()
        assertTrue(shown(activity, R.id.loadingEmergente))
        // Halfway through the loading, 6000 ms in, the popup reads 50%.
        idle(6000)
        assertEquals("50%", activity.findViewById<TextView>(R.id.tvporcentaje).text.toString())
        idle(6100)

        // The platform timer may drop its last 100 ms tick, as it does on a device.
        assertTrue(activity.findViewById<TextView>(R.id.tvporcentaje).text.toString().removeSuffix("%").toInt() >= 99)
        // With a tick every 100 ms, 12000 ms gives 120 ticks; 119 is also accepted in case the
        // last tick is dropped.
        assertTrue(activity.findViewById<SeekBar>(R.id.barraLoading).progress >= 119)
        assertEquals(15, music())
        assertTrue(prefs.getBoolean("volume", false))
        assertEquals(R.mipmap.bt_booster_activado, image(activity, R.id.bt_booster))
        assertTrue(shown(activity, R.id.boosterCompleted))
        assertFalse(shown(activity, R.id.loadingEmergente))
    }

    @Test
    fun startKeepsTheVolumeOrRestoresTheBoost() {
        // Not a first start, so the stream's own volume of 9 becomes the level.
        prefs.edit().putBoolean("primera_vez", false).commit()
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
        assertEquals(9, open().progreso_nivel)

        // With a boost saved, a start raises even a stream at 3 to 15 and shows the boost visuals.
        prefs.edit().putBoolean("volume", true).commit()
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        val boosted = open()
        assertEquals(15, music())
        assertEquals(R.mipmap.bt_booster_activado, image(boosted, R.id.bt_booster))
        assertEquals(R.drawable.anim_barra_extra_mov, image(boosted, R.id.img_animacion))
    }

    @Test
    fun draggingTheSliderSetsEveryStreamAndDropsABoost() {
        val activity = open()
        val bar = activity.sb_volume
        // The slider is laid out 60 by 1100 so touch y maps to a level; the asserted levels fit
        // (1100 − y) / 1100 × 11, for example y 800 gives 300 / 1100 × 11 = 3.
        bar.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 60, 1100)
        // A down and an up at the same point and time count as a tap on the slider at y.
        fun drag(y: Float) {
            val t = SystemClock.uptimeMillis()
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30f, y, 0))
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 30f, y, 0))
        }

        drag(800f)
        assertEquals(3, bar.progress)
        assertEquals(3, activity.progreso_nivel)
        // A drag sets all five streams to the same level, not only music.
        for (stream in listOf(AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_RING,
                AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_SYSTEM)) {
            assertEquals(3, am.getStreamVolume(stream))
        }
        assertEquals(R.drawable.anim_barra_20, image(activity, R.id.img_animacion))

        // After level 0 the band shown before it animates again, by drag or by key.
        drag(1100f)
        assertEquals(R.mipmap.display_off, image(activity, R.id.img_animacion))
        drag(900f)
        assertEquals(2, activity.progreso_nivel)
        assertEquals(R.drawable.anim_barra_20, image(activity, R.id.img_animacion))
        assertTrue((activity.findViewById<ImageView>(R.id.img_animacion).drawable as AnimationDrawable).isRunning)
        // Keys move the level: 2 + 4 = 6, then 6 − 6 = 0 shows display_off, and five more presses
        // reach 5 with the 50% band running.
        repeat(4) { key(activity, KeyEvent.KEYCODE_VOLUME_UP) }
        repeat(6) { key(activity, KeyEvent.KEYCODE_VOLUME_DOWN) }
        assertEquals(R.mipmap.display_off, image(activity, R.id.img_animacion))
        repeat(5) { key(activity, KeyEvent.KEYCODE_VOLUME_UP) }
        assertEquals(5, music())
        assertEquals(R.drawable.anim_barra_50, image(activity, R.id.img_animacion))
        assertTrue((activity.findViewById<ImageView>(R.id.img_animacion).drawable as AnimationDrawable).isRunning)

        boost(activity)
        // y 0 is the top, level 11; dragging during a boost clears the "volume" preference and
        // sets the music stream back to 11.
        drag(0f)
        idle(400)
        assertFalse(prefs.getBoolean("volume", true))
        assertEquals(11, activity.progreso_nivel)
        assertEquals(11, music())
        assertEquals(R.mipmap.bt_booster_desactivado, image(activity, R.id.bt_booster))
    }

    @Test
    fun boosterPopupCancelsAndAnActiveBoostTurnsOff() {
        val activity = open()
        activity.findViewById<ImageView>(R.id.bt_booster).performClick()
        // Cancel only closes the popup; the preference stays false.
        activity.findViewById<ImageView>(R.id.bt_cancel).performClick()
        assertFalse(shown(activity, R.id.emergente))
        assertFalse(prefs.getBoolean("volume", false))

        boost(activity)
        // With a boost on, the booster button turns it off at once, with no popup, and brings
        // stream and slider down to 11, shown with the 90% band.
        activity.findViewById<ImageView>(R.id.bt_booster).performClick()
        idle(400)
        assertFalse(prefs.getBoolean("volume", true))
        assertFalse(shown(activity, R.id.emergente))
        assertEquals(11, music())
        assertEquals(11, activity.sb_volume.progress)
        assertEquals(R.mipmap.bt_booster_desactivado, image(activity, R.id.bt_booster))
        assertEquals(R.drawable.anim_barra_90, image(activity, R.id.img_animacion))
    }

    @Test
    fun testSamplesPlayAtTheirLevelAndStopAfterFiveSeconds() {
        val activity = open()
        // The "before" sample plays at the slider's ceiling of 11, the "after" sample at the
        // stream maximum of 15.
        activity.findViewById<ImageView>(R.id.sonidoanterior).performClick()
        assertEquals(11, music())
        assertTrue(activity.player!!.isPlaying)
        assertEquals(R.mipmap.sound_before_act, image(activity, R.id.sonidoanterior))

        activity.findViewById<ImageView>(R.id.sonidoactual).performClick()
        assertEquals(15, music())
        assertEquals(R.mipmap.sound_after_act, image(activity, R.id.sonidoactual))
        // Past five seconds the player is released and both sample buttons show their locked
        // icons.
        idle(5100)
        assertNull(activity.player)
        assertEquals(R.mipmap.sound_after_bloq, image(activity, R.id.sonidoactual))
        assertEquals(R.mipmap.sound_before_bloq, image(activity, R.id.sonidoanterior))
    }

    @Test
    fun volumeKeysClimbPastTheSliderAndDropBackToIt() {
        val activity = open()
        // Set above the slider's ceiling so the keys can be checked past it.
        activity.progreso_nivel = 14
        assertTrue(key(activity, KeyEvent.KEYCODE_VOLUME_UP))
        assertEquals(15, music())
        // At 15, a further press leaves the stream at its maximum.
        key(activity, KeyEvent.KEYCODE_VOLUME_UP)
        assertEquals(15, music())
        // From 15, a single press drops straight to 11, the slider's ceiling, not to 14; the next
        // press gives 10, and the slider follows.
        assertTrue(key(activity, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertEquals(11, music())
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN)
        assertEquals(10, music())
        assertEquals(10, activity.sb_volume.progress)
        // Keys other than volume and back are reported as handled too.
        assertTrue(key(activity, KeyEvent.KEYCODE_A))
    }

    @Test
    fun backClosesThePopupsBeforeLeaving() {
        val activity = open()
        boost(activity)
        // With the completed popup shown, back only closes it; the boost and a player stay.
        key(activity, KeyEvent.KEYCODE_BACK)
        assertFalse(shown(activity, R.id.boosterCompleted))
        assertNotNull(activity.player)
        assertEquals(15, music())

        // Cleared so the check below can tell whether a boost cut short by back still saved
        // itself.
        prefs.edit().putBoolean("volume", false).commit()
        activity.findViewById<ImageView>(R.id.bt_booster).performClick()
        activity.findViewById<ImageView>(R.id.bt_boost).performClick()
        idle(3000)
        // Back 3000 ms into the loading closes it, and even after the loading's full time has
        // passed, no boost is saved and the activity stays open.
        key(activity, KeyEvent.KEYCODE_BACK)
        idle(12000)
        assertFalse(shown(activity, R.id.loadingEmergente))
        assertFalse(prefs.getBoolean("volume", false))
        assertFalse(activity.isFinishing)

        // With no popup left, back opens MenuActivity and finishes.
        key(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(MenuActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)

        val other = open()
        // The on-screen back button leads to MenuActivity as well.
        other.findViewById<ImageView>(R.id.backvolume).performClick()
        assertEquals(MenuActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)
    }
}
