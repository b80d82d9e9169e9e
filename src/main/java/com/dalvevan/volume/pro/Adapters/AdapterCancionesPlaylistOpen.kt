/*
 * Shows one playlist's songs as RecyclerView rows, each with a name and play, delete and
 * add-to-playlist buttons. Play queues every song's path, starting at the tapped row, and hands
 * the queue to SpeakersActivity. Delete shows a popup held in PlaylistOpenActivity.delete and
 * leaves that row's path, playlist name and position there for it to act on. Add stores the song
 * in the default SharedPreferences and opens PlaylistActivity. Play and add both cast ctx to
 * Activity and finish it, so ctx must be the hosting Activity.
 */
package com.dalvevan.volume.pro.Adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Typeface
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.dalvevan.volume.pro.PlaylistActivity
import com.dalvevan.volume.pro.PlaylistOpenActivity
import com.dalvevan.volume.pro.Pojos.Playlist
import com.dalvevan.volume.pro.R
import com.dalvevan.volume.pro.SpeakersActivity

import java.util.ArrayList

class AdapterCancionesPlaylistOpen(internal var listaCanciones: ArrayList<Playlist>?, internal var ctx: Context) : RecyclerView.Adapter<AdapterCancionesPlaylistOpen.FilesViewHolder>() {
    internal var prefe: SharedPreferences? = null
    lateinit var fuente: Typeface

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilesViewHolder {
        return FilesViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.canciones, parent, false))
    }

    override fun onBindViewHolder(holder: FilesViewHolder, position: Int) {
        // The listeners set below read prefe, so it is always loaded before any of them can run.
        prefe = PreferenceManager.getDefaultSharedPreferences(ctx)
        if (listaCanciones != null) {
            fuente = Typeface.createFromAsset(ctx.assets, "fuente_para_pantalla.ttf")
            holder.tvcancion.text = listaCanciones!![position].nombreCancion

            // Text size is in raw pixels and scales with screen width. For example, 1080 / 20
            // gives 54 px; integer division drops any remainder.
            holder.tvcancion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ctx.resources.displayMetrics.widthPixels / 20).toFloat())
            holder.playCancion.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (prefe != null) {
                        // Playback clears the fromlistacanciones flag before the queue is built.
                        prefe!!.edit()?.putBoolean("fromlistacanciones", false)?.commit()
                    }
                    // Queue every song, starting at the tapped one and wrapping around
                    val rutas = ArrayList<String>()
                    var j = position
                    // Example: with 4 songs and position 2, j visits 2, 3, 0, 1, so each song is
                    // added exactly once.
                    for (i in 0..listaCanciones!!.size - 1) {
                        rutas.add(listaCanciones!![j].ruta)
                        if (j == listaCanciones!!.size - 1) {
                            j = 0
                        } else {
                            j++
                        }
                    }
                    // The queue can only be empty when the list itself is empty.
                    if (rutas.size == 0) {
                        Toast.makeText(ctx, "A problem has been ocurred", Toast.LENGTH_SHORT).show()
                    } else {
                        val intent = Intent(ctx, SpeakersActivity::class.java)
                        intent.putStringArrayListExtra("rutas", rutas)
                        // The queue travels under the "rutas" extra. The current activity is
                        // finished after the new one starts, and the cast throws if ctx is not an
                        // Activity.
                        ctx.startActivity(intent)
                        (ctx as Activity).finish()
                    }
                }
            })

            holder.delete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // emergente must already be set or the !! throws. The popup acts on the fields
                    // filled in below.
                    PlaylistOpenActivity.delete.emergente!!.visibility = View.VISIBLE

                    PlaylistOpenActivity.delete.rutaCancion = listaCanciones!![position].ruta
                    PlaylistOpenActivity.delete.nombrePlaylist = listaCanciones!![position].nombre
                    // This is the index the row was bound with, which may not match the list if it
                    // has changed since.
                    PlaylistOpenActivity.delete.posicion = position

                }
            })

            holder.addplaylist.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // The flag tells PlaylistActivity it was opened to add this row's song, and
                    // commit writes it before that activity starts.
                    prefe!!.edit()?.putBoolean("addsong", true)?.putString("rutaCancion", listaCanciones!![position].ruta)
                        ?.putString("nombreCancion", listaCanciones!![position].nombreCancion)?.commit()

                    val i = Intent(ctx, PlaylistActivity::class.java)
                    ctx.startActivity(i)
                    (ctx as Activity).finish()
                }
            })
        }
    }


    /**
     * The count is read directly from the list, so the number of rows follows whatever
     * listaCanciones holds.
     */
    override fun getItemCount(): Int {
        return listaCanciones!!.size
    }

    class FilesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvcancion = itemView.findViewById<TextView>(R.id.tvcancion)
        var playCancion = itemView.findViewById<ImageView>(R.id.play)
        var delete = itemView.findViewById<ImageView>(R.id.delete)
        var addplaylist = itemView.findViewById<ImageView>(R.id.addplaylist)

        private fun redimensiona_linear(fr: View, dpsh: Int) {
            val tamano = fr.layoutParams
            // Converts dp to pixels with the screen density. For example, 50 dp at density 2.0
            // gives 100 px.
            tamano.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpsh.toFloat(), itemView.context.resources.displayMetrics).toInt()
            fr.layoutParams = tamano

        }

        fun esTablet(context: Context): Boolean {
            // Screen size constants rise from small to xlarge, so both large and xlarge layouts
            // count as true.
            return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }
    }
}
