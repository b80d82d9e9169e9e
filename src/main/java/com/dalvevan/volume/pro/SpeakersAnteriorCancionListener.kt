/*
 * When the player finishes preparing, this fills SpeakersActivity with the current track's data.
 * It sets the seek bar's maximum to the duration in milliseconds, shows the title of
 * listado_canciones at posLista, writes the length label and resets the progress. It then calls
 * playPause, unless "fromlistacanciones" is true (also the default) or the track already plays.
 */
package com.dalvevan.volume.pro

import android.media.MediaPlayer
import android.widget.TextView

class SpeakersAnteriorCancionListener(private val mediaPlayer : MediaPlayer,private val activity:SpeakersActivity) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        activity.barra.max = mp.duration
        activity.findViewById<TextView>(R.id.tvCancion).setText(activity.listado_canciones[activity.posLista].nombre)
        val duration = mediaPlayer.getDuration() / 1000
        var tiempo: String
        // For example, 245000 ms gives 245 s: minutos is 4 and becomes "04:", segundos is 5 and
        // becomes "05", so the label reads "04:05".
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
