/*
 * Applies each slider change to six audio streams at once, unless a booster animation is running.
 * The same raw value goes to every stream and to progreso_nivel. If the "volume" flag is set, the
 * change also starts the falling bar animation and hands off to ProgressDelayRunnable after 300
 * ms. Otherwise it only refreshes the level display.
 */
package com.dalvevan.volume.pro

import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.Handler
import android.preference.PreferenceManager
import android.widget.ImageView
import android.widget.SeekBar

class BoosterSliderListener(internal val activity: VolumeBosterActivity) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progresValue: Int, fromUser: Boolean) {
        // While esta_animando_booster is true, every change is dropped, the user's included. The
        // booster branch sets it to true, so later changes are ignored until other code clears it.
        if (!activity.esta_animando_booster) {
            activity.am_alarma.setStreamVolume(AudioManager.STREAM_ALARM, progresValue, 0)
            activity.am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, progresValue, 0)
            activity.am_notificacion.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progresValue, 0)
            activity.am_timbre.setStreamVolume(AudioManager.STREAM_RING, progresValue, 0)
            activity.am_sistema.setStreamVolume(AudioManager.STREAM_SYSTEM, progresValue, 0)
            activity.am_teclas.setStreamVolume(AudioManager.STREAM_DTMF, progresValue, 0)
            activity.progreso_nivel = progresValue

            if (PreferenceManager.getDefaultSharedPreferences(activity.applicationContext).getBoolean("volume", false)) {
                activity.esta_animando_booster = true
                activity.findViewById<ImageView>(R.id.img_animacion).setImageResource(R.drawable.anim_barra_baja_extra)
                activity.animBarra = activity.findViewById<ImageView>(R.id.img_animacion).drawable as AnimationDrawable
                activity.animBarra.start()
                Handler().postDelayed(ProgressDelayRunnable(this), 300)
            } else {
                activity.establece_nivel_display()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
