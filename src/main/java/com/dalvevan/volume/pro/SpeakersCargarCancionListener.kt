/*
 * Handles the prepared event for a song loaded on SpeakersActivity. It shows the current title
 * from listado_canciones at posLista and writes the length label. It sets the seek bar's maximum
 * to the duration in milliseconds and moves it back to zero. Playback starts through playPause
 * only when "fromlistacanciones" is false and the track is not already playing.
 */
package com.dalvevan.volume.pro

import android.media.MediaPlayer
import android.widget.TextView
import com.dalvevan.volume.pro.Pojos.Cancion

class SpeakersCargarCancionListener(private val mediaPlayer : MediaPlayer,private val activity:SpeakersActivity) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayerr : MediaPlayer) {
        activity.barra.max = mediaPlayerr.duration
        activity.findViewById<TextView>(R.id.tvCancion).setText((activity.listado_canciones[activity.posLista] as Cancion).nombre)
        // The seek bar uses the callback's player, while the label reads the constructor's player.
        val duration = mediaPlayer.getDuration() / 1000
        var horaprint: String
        // For example, a 65 s track gives hora 1 and min 5, so the label is "01:05".
        val hora = duration/60
        if(hora.toString().length<2){
            horaprint = "0"+hora+":"
        }else{
            horaprint = hora.toString().substring(0,2)+":"
        }

        val min = duration%60
        if(min.toString().length<2){
            horaprint += "0"+min
        }else{
            horaprint += min.toString().substring(0,2)
        }
        activity.findViewById<TextView>(R.id.tvtiempo).setText(horaprint)
        //resetear la cancion al cargarla
        activity.barra.progress = 0

        if(activity.prefe?.getBoolean("fromlistacanciones",true)!!){
        }else if(!activity.play){
            activity.playPause()
        }

    }
}
