/*
 * Handles the prepared event for a song loaded on SpeakersActivity. It shows the current title
 * from listado_canciones at posLista and writes the length label. It sets the seek bar's maximum
 * to the duration in milliseconds and moves it back to zero. Playback starts through playPause
 * only when "fromlistacanciones" is false and the track is not already playing.
 */
package com.dalvevan.volume.pro

import android.media.MediaPlayer
import android.widget.TextView

class SpeakersCargarCancionListener(private val mediaPlayer : MediaPlayer,private val activity:SpeakersActivity) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        activity.barra.max = mp.duration
        activity.findViewById<TextView>(R.id.tvCancion).setText(activity.listado_canciones[activity.posLista].nombre)
        // The seek bar uses the callback's player, while the label reads the constructor's player.
        val duration = mediaPlayer.getDuration() / 1000
        var tiempo: String
        // For example, a 65 s track gives minutos 1 and segundos 5, so the label is "01:05".
        val minutos = duration/60
        if(minutos.toString().length<2){
            tiempo = "0"+minutos+":"
        }else{
            tiempo = minutos.toString().substring(0,2)+":"
        }

        val segundos = duration%60
        if(segundos.toString().length<2){
            tiempo += "0"+segundos
        }else{
            tiempo += segundos.toString().substring(0,2)
        }
        activity.findViewById<TextView>(R.id.tvtiempo).setText(tiempo)
        //resetear la cancion al cargarla
        activity.barra.progress = 0

        if(activity.prefe?.getBoolean("fromlistacanciones",true)!!){
        }else if(!activity.play){
            activity.playPause()
        }

    }
}
