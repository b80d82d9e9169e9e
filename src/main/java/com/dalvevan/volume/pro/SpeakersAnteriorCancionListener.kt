/*
 * When the player finishes preparing, this fills SpeakersActivity with the current track's data.
 * It sets the seek bar's maximum to the duration in milliseconds, shows the title of
 * listado_canciones at posLista, writes the length label and resets the progress. It then calls
 * playPause, unless "fromlistacanciones" is true (also the default) or the track already plays.
 */
package com.dalvevan.volume.pro

import android.media.MediaPlayer
import android.widget.TextView
import com.dalvevan.volume.pro.Pojos.Cancion

class SpeakersAnteriorCancionListener(private val mediaPlayer : MediaPlayer,private val activity:SpeakersActivity) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer : MediaPlayer) {
        activity.barra.max = mediaPlayer.duration
        activity.findViewById<TextView>(R.id.tvCancion).setText((activity.listado_canciones[activity.posLista] as Cancion).nombre)
        val duration = this@SpeakersAnteriorCancionListener.mediaPlayer.getDuration() / 1000
        var horaprint: String
        // For example, 245000 ms gives 245 s: hora is 4 and becomes "04:", min is 5 and becomes
        // "05", so the label reads "04:05".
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
