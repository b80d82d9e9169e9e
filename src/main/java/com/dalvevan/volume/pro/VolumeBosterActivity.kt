/*
 * Drives a volume screen for the media stream: a vertical slider, an animated level display, a
 * timed "boost" dialog flow and a looping test sample. The slider tops out at 75% of the stream
 * maximum, so levels above that come only from the boost flow, the volume-up key or the second
 * test button. The "volume" preference marks the boosted state, and establece_nivel_display clears
 * it once the level drops below 75%. Slider moves, key presses and the delayed startup task all
 * write progreso_nivel, push it to the stream and then redraw the display. The sample starts in
 * reproduce_sonido and stops in DetenerReproduccion, often through r posted on h five seconds
 * later.
 */
package com.dalvevan.volume.pro

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import com.dalvevan.volume.pro.utils.VerticalSeekBar
import com.revsdk.pub.ActivityRevSDK
import com.revsdk.pub.RevSDK

import java.util.concurrent.atomic.AtomicReference

/**
 * Activity holding all screen state in fields; every callback runs on the main thread, so the
 * fields are shared without locking.
 */
class VolumeBosterActivity : ActivityRevSDK() {

    internal var mHandler: Handler = Handler()
    /**
     * Runs r; probarSonido and the back key remove pending posts of r before posting again.
     */
    internal var h: Handler = Handler()
    /**
     * Stops the sample and returns both test buttons to their locked images; built in onCreate
     * before any post of it.
     */
    internal lateinit var r: Runnable
    /**
     * Assigned only inside timer, so it exists only after bt_boost was pressed; the back key
     * cancels it only while the loading dialog is visible, which requires that press.
     */
    internal lateinit var cdt: CountDownTimer
    internal lateinit var am_multimedia: AudioManager  // Administrador de Audio Multimedia
    internal lateinit var am_alarma: AudioManager  // Administrador de Audio de Alarma
    internal lateinit var am_notificacion: AudioManager  // Administrador de Audio de Notificacion
    internal lateinit var am_timbre: AudioManager  // Administrador de Audio de Timbre
    internal lateinit var am_sistema: AudioManager // Administrador de Audio de Sistema
    internal lateinit var am_teclas: AudioManager  // Administrador de Audio de Teclas
    internal lateinit var sb_volume: VerticalSeekBar
    /**
     * Thumb image for sb_volume, decoded and rescaled once in onCreate.
     */
    internal lateinit var manejador_volumen: Bitmap
    /**
     * Current media level, from 0 to the stream maximum; it can exceed sb_volume.max, which is
     * only 75% of that maximum.
     */
    internal var progreso_nivel: Int = 0  // Nivel de Sonido a Establecer
    /**
     * These four flags record which animation img_animacion holds, so establece_nivel_display sets
     * a drawable only when the band changes and does not restart a running animation on every
     * call.
     */
    internal var esta_animando_20: Boolean = false
    internal var esta_animando_50: Boolean = false
    internal var esta_animando_90: Boolean = false
    internal var esta_animando_booster: Boolean = false
    internal var esta_animando_extra_mov: Boolean = false
    internal lateinit var spool: SoundPool
    internal lateinit var animBarra : AnimationDrawable
    internal lateinit var animLoading : AnimationDrawable

    /**
     * Null while no sample is playing; each reproduce_sonido call replaces it.
     */
    internal var player: MediaPlayer? = null
    /**
     * True between reproduce_sonido and DetenerReproduccion.
     */
    internal var reproduciendo = false

    internal var widthpantalla = 0
    internal var heightpantalla = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_volume_boster)
        setBanner(R.id.hueco_banner)
        val wm = windowManager
        val display = wm.defaultDisplay

        widthpantalla = display.width
        heightpantalla = display.height

        manejador_volumen = BitmapFactory.decodeResource(resources, R.mipmap.manejador_volumen)

        // createScaledBitmap takes width then height, so on a 1080x1920 screen the thumb becomes
        // 160 wide (1920/12) and 180 high (1080/6).
        manejador_volumen = Bitmap.createScaledBitmap(
                manejador_volumen,
                (heightpantalla.toFloat() / 12).toInt(),
                (widthpantalla.toFloat() / 6).toInt(),
                false
        )
        esta_animando_booster = false
        esta_animando_20 = false
        esta_animando_50 = false
        esta_animando_90 = false
        esta_animando_extra_mov = false


        am_alarma = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am_multimedia = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am_notificacion = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am_timbre = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am_sistema = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am_teclas = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        sb_volume = findViewById(R.id.sb_volume)


        // Slider ceiling is 75% of the stream maximum, truncated: a maximum of 15 gives 11.
        sb_volume.max = (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75).toInt()
        // ProgressBar clamps progress to max, so a current volume of 14 shows as 11.
        sb_volume.progress = am_multimedia.getStreamVolume(AudioManager.STREAM_MUSIC)
        sb_volume.thumb = BitmapDrawable(resources, manejador_volumen)
        // Integer division gives 1 on a 1920-high screen and 0 on any screen under 1500.
        sb_volume.setThumbOffset(heightpantalla / 1500)

        spool = SoundPool(1, AudioManager.STREAM_MUSIC, 0)

        findViewById<ImageView>(R.id.animarloading).setImageResource(R.drawable.loading)
        // The cast needs R.drawable.loading to be an animation list; any other drawable type
        // throws here.
        animLoading = findViewById<ImageView>(R.id.animarloading).drawable as AnimationDrawable
        animLoading.start()

        r = Runnable {
            DetenerReproduccion()
            findViewById<ImageView>(R.id.sonidoactual).setImageResource(R.mipmap.sound_after_bloq)
            findViewById<ImageView>(R.id.sonidoanterior).setImageResource(R.mipmap.sound_before_bloq)
        }

        // Picks the starting level 200 ms after onCreate. When boosted it uses the stream maximum;
        // on the first run it uses 75% of 60% of the maximum (15 gives 6.75, truncated to 6);
        // otherwise it keeps the current volume.
        Handler().postDelayed({
            if (PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("volume",
                            false)) {
                findViewById<ImageView>(R.id.bt_booster).setImageResource(R.mipmap.bt_booster_activado)

                progreso_nivel = am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progreso_nivel, 0)
                sb_volume.setProgressAndThumb(progreso_nivel)

                // Clearing every flag forces establece_nivel_display to reassign the extra
                // animation, even if it was already set.
                esta_animando_20 = false
                esta_animando_50 = false
                esta_animando_90 = false
                esta_animando_extra_mov = false
                establece_nivel_display()
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("primera_vez",
                                true)) {
                    // commit writes synchronously, so primera_vez is already false for any later
                    // startup.
                    PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putBoolean(
                            "primera_vez", false).commit()

                    progreso_nivel = (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                            * 0.75 * 0.60).toInt()
                } else {
                    progreso_nivel = am_multimedia.getStreamVolume(AudioManager.STREAM_MUSIC)
                }
                am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progreso_nivel, 0)
                sb_volume.setProgressAndThumb(progreso_nivel)
                establece_nivel_display()
            }
        }, 200)

        sb_volume.setOnSeekBarChangeListener(BoosterSliderListener(this))

        findViewById<ImageView>(R.id.bt_booster).setOnClickListener(BoosterButtonListener(this))

        findViewById<ImageView>(R.id.bt_cancel).setOnClickListener {
            ocultarEmergentes()
        }

        // Starts the boost flow: a 12 s countdown ticking every 100 ms fills barraLoading, and
        // onFinish applies the maximum volume.
        findViewById<ImageView>(R.id.bt_boost).setOnClickListener {
            ocultarEmergentes()
            findViewById<LinearLayout>(R.id.loadingEmergente).visibility = View.VISIBLE
            timer(12000, 100)
            DetenerReproduccion()
        }

        // Los emergentes consumen los toques para que no lleguen a la vista de abajo
        findViewById<LinearLayout>(R.id.emergente).setOnClickListener(BoosterEmergenteListener)
        findViewById<LinearLayout>(R.id.loadingEmergente).setOnClickListener(BoosterLoadingEmergenteListener)
        findViewById<LinearLayout>(R.id.boosterCompleted).setOnClickListener(BoosterCompletedListener)

        // Clears the task stack so the menu becomes the only activity.
        findViewById<ImageView>(R.id.backvolume).setOnClickListener {
            DetenerReproduccion()
            val intent = Intent(this, MenuActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

        findViewById<ImageView>(R.id.sonidoanterior).setOnClickListener {

            // Plays at the 75% level without changing progreso_nivel, the slider or the display.
            probarSonido((am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75).toInt())
            findViewById<ImageView>(R.id.sonidoanterior).setImageResource(R.mipmap.sound_before_act)
            findViewById<ImageView>(R.id.sonidoactual).setImageResource(R.mipmap.sound_before_bloq)
        }
        findViewById<ImageView>(R.id.sonidoactual).setOnClickListener {
            // Sets the stream to its maximum through probarSonido; the slider and the display are
            // left as they were.
            progreso_nivel = am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            probarSonido(progreso_nivel)
            findViewById<ImageView>(R.id.sonidoanterior).setImageResource(R.mipmap.sound_before_bloq)
            findViewById<ImageView>(R.id.sonidoactual).setImageResource(R.mipmap.sound_after_act)
        }

        findViewById<SeekBar>(R.id.barraLoading).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            // Touching the loading bar resets it to 0 of 120, but the timer keeps its own
            // counters, so its next tick restores the progress.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                findViewById<SeekBar>(R.id.barraLoading).progress = 0
                findViewById<SeekBar>(R.id.barraLoading).max = 120
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Runs the loading countdown; each call starts a fresh timer with 120 ticks to go and none
     * done.
     */
    private fun timer(total: Long, intervalo: Long) {
        this.cdt = BoosterCountDownTimer(this, AtomicReference(120), AtomicReference(0), total, intervalo)
        cdt.start()
    }

    /**
     * Hides the three overlay dialogs; these are the only views toggled between VISIBLE and GONE
     * here.
     */
    fun ocultarEmergentes() {
        findViewById<LinearLayout>(R.id.emergente).visibility = View.GONE
        findViewById<LinearLayout>(R.id.loadingEmergente).visibility = View.GONE
        findViewById<LinearLayout>(R.id.boosterCompleted).visibility = View.GONE
    }

    fun probarSonido(volumen: Int) {

        // Removing the pending r first keeps an earlier stop from cutting the new sample short;
        // the new five-second window starts after playback begins.
        h.removeCallbacks(r)
        DetenerReproduccion()
        // Writes the stream directly, leaving progreso_nivel unchanged.
        am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, volumen, 0)
        reproduce_sonido()
        h.postDelayed(r, 5000)
    }

    /**
     * Chooses the display animation. Unboosted with a maximum of 15: level 0 shows display_off,
     * 1–3 (at most 3.0) anim_barra_20, 4–6 (at most 6.0) anim_barra_50, and 7 and above
     * anim_barra_90. When boosted, it shows anim_barra_extra_mov at any level.
     */
    fun establece_nivel_display() {

        if (!PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean("volume", false)) {
            if (progreso_nivel == 0) {
                findViewById<ImageView>(R.id.img_animacion).setImageResource(R.mipmap.display_off)
                esta_animando_20 = false
                esta_animando_50 = false
                esta_animando_90 = false
            } else if (progreso_nivel > 0 && progreso_nivel <= (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.20)) {
                if (!esta_animando_20) {
                    esta_animando_20 = true
                    esta_animando_50 = false
                    esta_animando_90 = false
                    esta_animando_extra_mov = false

                    findViewById<ImageView>(R.id.img_animacion).setImageResource(R.drawable.anim_barra_20)
                }
            } else if (progreso_nivel > (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.20) && progreso_nivel <= (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.40)) {
                if (!esta_animando_50) {
                    esta_animando_20 = false
                    esta_animando_50 = true
                    esta_animando_90 = false
                    esta_animando_extra_mov = false

                    findViewById<ImageView>(R.id.img_animacion).setImageResource(R.drawable.anim_barra_50)
                }
            } else {
                if (!esta_animando_90) {
                    esta_animando_20 = false
                    esta_animando_50 = false
                    esta_animando_90 = true
                    esta_animando_extra_mov = false

                    findViewById<ImageView>(R.id.img_animacion).setImageResource(R.drawable.anim_barra_90)
                }
            }
        } else {
            if (!esta_animando_extra_mov) {

                esta_animando_20 = false
                esta_animando_50 = false
                esta_animando_90 = false
                esta_animando_extra_mov = true
                findViewById<ImageView>(R.id.img_animacion).setImageResource(R.drawable.anim_barra_extra_mov)
            }
        }
        // Starts whatever animation list the view now holds; a non-animation drawable makes the
        // cast throw, and that exception is swallowed.
        if (progreso_nivel != 0) {
            try {
                animBarra = findViewById<ImageView>(R.id.img_animacion).drawable as AnimationDrawable
                animBarra.start()
            } catch (e: ClassCastException) {
            } catch (e: Exception) {
            }
        }
        // Leaves boost mode when the level falls under 75% while the flag is set. With a maximum
        // of 15, a level of 11 (below 11.25) clears the flag, pins the level at 11 and plays
        // anim_barra_baja_extra. A redraw follows 30 ms later; the flag is then false, so this
        // block is not entered again.
        if (progreso_nivel < am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75 && PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(
                        "volume", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("volume", false).commit()
            findViewById<ImageView>(R.id.bt_booster).setImageResource(R.mipmap.bt_booster_desactivado)
            progreso_nivel = (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75).toInt()

            am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progreso_nivel, 0)
            sb_volume.setProgressAndThumb(progreso_nivel)

            findViewById<ImageView>(R.id.img_animacion).setImageResource(R.drawable.anim_barra_baja_extra)
            animBarra = findViewById<ImageView>(R.id.img_animacion).drawable as AnimationDrawable
            animBarra.start()

            // Resetting the flags before redrawing ensures the band animation replaces
            // anim_barra_baja_extra, which none of the flags track.
            Handler().postDelayed({
                esta_animando_20 = false
                esta_animando_50 = false
                esta_animando_90 = false
                esta_animando_extra_mov = false
                establece_nivel_display()
            }, 30)
        }
    }

    /**
     * Starts the sample and loops it: on completion the finished player is released and a new one
     * is created. MediaPlayer.create returns null on failure, which skips playback.
     */
    private fun reproduce_sonido() {
        reproduciendo = true
        player = null
        try {
            player = MediaPlayer.create(this, R.raw.outside)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (player != null) {
            player!!.start()
            player!!.setOnCompletionListener { mp ->
                mp.release()
                reproduce_sonido()
            }
        }
    }

    /**
     * Releasing the player ends the loop, because a released player no longer reports completion.
     */
    fun DetenerReproduccion() {
        if (player != null) {
            player!!.release()
            player = null
        }
        reproduciendo = false
    }

    /**
     * Handles hardware keys. Both volume keys first call the system adjust, which gives the
     * vibrate feedback, then overwrite the stream with progreso_nivel so the level follows this
     * screen's own rules, and report the key as handled so the window does not adjust it again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        when (keyCode) {
            // Boton aumentar volumen
            KeyEvent.KEYCODE_VOLUME_UP -> {

                // Volume up climbs to the full stream maximum, past the slider's 75% ceiling,
                // without touching the "volume" flag.
                if (progreso_nivel < am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                    progreso_nivel += 1
                }

                am_multimedia.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_VIBRATE)
                am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progreso_nivel, 0)
                sb_volume.setProgressAndThumb(progreso_nivel)
                establece_nivel_display()
                return true
            }
            // Boton disminuir volumen
            KeyEvent.KEYCODE_VOLUME_DOWN -> {

                // Volume down steps by one only at or below the 75% level; anything above it snaps
                // straight to that level. With a maximum of 15, 15 becomes 11 and 11 becomes 10.
                if (progreso_nivel > 0 && progreso_nivel <= (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75).toInt()) {
                    progreso_nivel -= 1
                }

                if (progreso_nivel > (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75).toInt()) {
                    progreso_nivel = (am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75).toInt()
                }

                am_multimedia.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_VIBRATE)
                am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progreso_nivel, 0)
                sb_volume.setProgressAndThumb(progreso_nivel)
                establece_nivel_display()

                return true
            }
            // Back has three cases. With the completed dialog showing, it hides it, keeps the
            // maximum level and restarts the sample. With the loading dialog showing, it cancels
            // the countdown, so no boost is applied. Otherwise it stops the sample and returns to
            // the menu; any exception is swallowed.
            KeyEvent.KEYCODE_BACK -> {
                try {

                    //Si el emergente booster completado es visible.
                    if (findViewById<LinearLayout>(R.id.boosterCompleted).visibility == View.VISIBLE) {
                        ocultarEmergentes()

                        progreso_nivel = am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progreso_nivel, 0)
                        h.removeCallbacks(r)
                        DetenerReproduccion()
                        reproduce_sonido()
                    } else if (findViewById<LinearLayout>(R.id.loadingEmergente).visibility == View.VISIBLE) {
                        ocultarEmergentes()
                        cdt.cancel()
                        reproduce_sonido()
                    } else {
                        DetenerReproduccion()
                        RevSDK.onBackActivity(this, MenuActivity::class.java, null)
                    }
                } catch (e: Exception) {
                }
            }
            else -> {
                // Every other key is reported as handled.
                return true
            }
        }

        return false
    }

    override fun onPause() {
        super.onPause()
        // Stopping here ends the sample loop whenever the screen leaves the foreground.
        DetenerReproduccion()
    }

    override fun onResume() {
        super.onResume()
        // The sample loops again each time the screen returns to the foreground, until r or
        // another stop ends it.
        reproduce_sonido()
    }

    override fun onDestroy() {
        super.onDestroy()
        spool.release()
    }
}
