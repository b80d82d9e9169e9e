/*
 * Drives the booster loading screen from a CountDownTimer and turns the booster on when the timer
 * ends. Each tick shifts one count between two counters shared with the creator, updates the
 * percentage text and advances the loading bar. onFinish sets the "volume" flag and raises the
 * music stream to its maximum. It then plays the rising animation and swaps the overlays so
 * boosterCompleted shows.
 */
package com.dalvevan.volume.pro

import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import java.util.concurrent.atomic.AtomicReference

class BoosterCountDownTimer(
    internal val activity: VolumeBosterActivity,
    private val ticksRestantes: AtomicReference<Int>,
    private val ticks: AtomicReference<Int>,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    var porcentaje: Int = 0

    override fun onTick(millisUntilFinished: Long) {
        // Each tick moves one count from ticksRestantes to ticks, so the caller, which holds the
        // same references, sees the progress without any callback.
        ticksRestantes.set(ticksRestantes.get() - 1)
        ticks.set(ticks.get() + 1)

        // The loading bar runs to 120 ticks; the shown percentage is scaled to 100
        if (Math.round(ticks.get() / 1.2f) > 100) {
            // Example: at 121 ticks, 121 / 1.2 rounds to 101, so the text is pinned at 100% and
            // porcentaje keeps its last value; at 60 ticks it shows 50%.
            activity.findViewById<TextView>(R.id.tvporcentaje).text = "100%"
        } else {
            porcentaje = Math.round(ticks.get() / 1.2f)
            activity.findViewById<TextView>(R.id.tvporcentaje).text = "$porcentaje%"
        }
        activity.findViewById<SeekBar>(R.id.barraLoading).progress = activity.findViewById<SeekBar>(R.id.barraLoading).progress + 1
        // The bar counts raw ticks on the same 120 scale, so it is full just as the text reaches
        // 100%.
        activity.findViewById<SeekBar>(R.id.barraLoading).max = 120

    }

    override fun onFinish() {
        PreferenceManager.getDefaultSharedPreferences(activity.applicationContext).edit().putBoolean("volume", true).commit()
        activity.findViewById<ImageView>(R.id.bt_booster).setImageResource(R.mipmap.bt_booster_activado)
        activity.progreso_nivel = activity.am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        activity.am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, activity.progreso_nivel, 0)
        activity.sb_volume.setProgressAndThumb(activity.progreso_nivel)

        activity.findViewById<ImageView>(R.id.img_animacion).setImageResource(R.drawable.anim_barra_sube_extra)
        activity.animBarra = activity.findViewById<ImageView>(R.id.img_animacion).drawable as AnimationDrawable
        activity.animBarra.start()
        Handler().postDelayed(BoosterFinishRunnable(this), 30)

        activity.ocultarEmergentes()
        val layout = activity.findViewById<LinearLayout>(R.id.boosterCompleted)

        layout.visibility = View.VISIBLE

        activity.DetenerReproduccion()
    }
}
