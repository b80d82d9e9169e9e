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
    private val segundos: AtomicReference<Int?>,
    private val s: AtomicReference<Int?>,
    private val millisInFuture: Long,
    private val countDownInterval: Long,
    millisInFutureTotal: Long,
    countDownIntervalTotal: Long
) : CountDownTimer(millisInFutureTotal, countDownIntervalTotal) {
    var f: Int = 0

    override fun onTick(millisUntilFinished: Long) {
        segundos.set(segundos.get()!! - 1)
        s.set(s.get()!! + 1)

        // The loading bar runs to 120 ticks; the shown percentage is scaled to 100
        if (Math.round(s.get()!! / 1.2f) > 100) {
            activity.findViewById<TextView>(R.id.tvporcentaje).text = "100%"
        } else {
            f = Math.round(s.get()!! / 1.2f)
            activity.findViewById<TextView>(R.id.tvporcentaje).text = "$f%"
        }
        activity.findViewById<SeekBar>(R.id.barraLoading).progress = activity.findViewById<SeekBar>(R.id.barraLoading).progress + 1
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
