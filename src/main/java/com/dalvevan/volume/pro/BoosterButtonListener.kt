/*
 * Handles taps on the booster button according to the "volume" flag in the default shared
 * preferences. When the flag is set, a tap clears it, lowers the music stream to three quarters of
 * its maximum, and copies that level into progreso_nivel and sb_volume. It then plays the falling
 * bar animation and schedules BoosterResetRunnable. When the flag is clear, a tap only reveals the
 * emergente layout. Every piece of state it changes lives on the passed VolumeBosterActivity.
 */
package com.dalvevan.volume.pro

import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

class BoosterButtonListener(internal val activity: VolumeBosterActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        if (PreferenceManager.getDefaultSharedPreferences(activity.applicationContext).getBoolean("volume", false)) {
            PreferenceManager.getDefaultSharedPreferences(activity.applicationContext).edit().putBoolean("volume", false).commit()
            activity.findViewById<ImageView>(R.id.bt_booster).setImageResource(R.mipmap.bt_booster_desactivado)

            // Worked number: a maximum of 15 gives 11.25, which toInt truncates to 11.
            activity.progreso_nivel = (activity.am_multimedia.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.75).toInt()
            activity.am_multimedia.setStreamVolume(AudioManager.STREAM_MUSIC, activity.progreso_nivel, 0)
            activity.sb_volume.setProgressAndThumb(activity.progreso_nivel)

            activity.findViewById<ImageView>(R.id.img_animacion).setImageResource(R.drawable.anim_barra_baja_extra)
            activity.animBarra = activity.findViewById<ImageView>(R.id.img_animacion).drawable as AnimationDrawable
            activity.animBarra.start()
            Handler().postDelayed(BoosterResetRunnable(this), 300)
        } else if (!PreferenceManager.getDefaultSharedPreferences(activity.applicationContext).getBoolean("volume", false)) {
            val layout = activity.findViewById<LinearLayout>(R.id.emergente)
            layout.visibility = View.VISIBLE
        }
    }
}
