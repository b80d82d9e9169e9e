/*
 * Lists playlist names so a song chosen elsewhere can be added to one of them. The song's path and
 * name are read from default SharedPreferences under "rutaCancion" and "nombreCancion". Tapping a
 * row's add icon asks the Sqlite database for that playlist and path. If nothing comes back, it
 * inserts the song and clears the "addsong" flag. It then opens ListaCancionesActivity and
 * finishes the hosting activity. A non-empty result only shows an "already on this playlist"
 * toast.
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

import com.dalvevan.volume.pro.Database.Sqlite
import com.dalvevan.volume.pro.ListaCancionesActivity
import com.dalvevan.volume.pro.R

import java.util.ArrayList

class AdapterAddSongPlaylist(internal var listaNombres: ArrayList<String>?, internal var ctx: Context) : RecyclerView.Adapter<AdapterAddSongPlaylist.FilesViewHolder>() {

    lateinit var fuente: Typeface

    /**
     * This is set at the start of every bind; the click handlers read it later, so it is always
     * initialized before any click.
     */
    lateinit var prefe : SharedPreferences

    class FilesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvnombreplaylist: TextView
        var tvNumeroCanciones: TextView
        var addSong: ImageView

        init {
            tvnombreplaylist = itemView.findViewById<TextView>(R.id.tvplaylist)
            tvNumeroCanciones = itemView.findViewById<TextView>(R.id.tvNumeroCanciones)
            addSong = itemView.findViewById<ImageView>(R.id.addSong)
        }

        /**
         * Turns dpsh from dp into pixels with the display density and applies it as the view's
         * height. At a density of 3.0, 40 dp becomes 120 px.
         */
        private fun redimensiona_linear(fr: View, dpsh: Int) {
            val params = fr.layoutParams
            params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpsh.toFloat(), itemView.context.getResources().getDisplayMetrics()).toInt()
            fr.layoutParams = params
        }

        fun esTablet(context: Context): Boolean {
            // The mask keeps only the screen-size bits, and infix and is evaluated before >=. A
            // large or xlarge layout returns true.
            return context.getResources().getConfiguration().screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilesViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.addplaylist, parent, false)
        return FilesViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // The list must be non-null by the time RecyclerView asks for its size.
        return listaNombres!!.size
    }

    override fun onBindViewHolder(holder: FilesViewHolder, position: Int) {

        prefe = PreferenceManager.getDefaultSharedPreferences(ctx)

        if (listaNombres != null) {
            fuente = Typeface.createFromAsset(ctx.assets, "fuente_para_pantalla.ttf")
            holder.tvnombreplaylist.setText(listaNombres!!.get(position))
            // The text size is the screen width divided by 20 in raw pixels. A 720-pixel-wide
            // screen gives 36 px.
            holder.tvnombreplaylist.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ctx.getResources().getDisplayMetrics().widthPixels / 20).toFloat())

            holder.addSong.setOnClickListener {

                val db=Sqlite(ctx)
                db.abrir()

                try {

                    // The row's text is the playlist name; the song is the path stored in
                    // "rutaCancion", or an empty string if it was never stored.
                    val c = db.obtenerCancion(listaNombres!!.get(position),prefe.getString("rutaCancion","").toString())

                    if (c != null) {
                        // Any row for this playlist and path means the song is already there, so
                        // nothing is inserted.
                        if (c.getCount() > 0) {

                            Toast.makeText(ctx,"This song is already on this playlist",Toast.LENGTH_SHORT).show()

                        } else {

                            // Inserts the playlist name together with the stored path and song
                            // name, then closes the database before leaving the screen.
                            db.insertarlista(listaNombres!!.get(position), prefe.getString("rutaCancion","").toString() ,prefe.getString("nombreCancion","").toString())
                            db.cerrar()

                            // commit() saves the cleared "addsong" flag synchronously, before the
                            // activity switch below.
                            prefe.edit().putBoolean("addsong",false).commit()

                            Toast.makeText(ctx, "Song added", Toast.LENGTH_SHORT).show()

                            // Goes to the song list and finishes this screen; the Activity cast
                            // requires ctx to be the hosting activity.
                            val intent =Intent(ctx, ListaCancionesActivity::class.java)
                            ctx.startActivity(intent)
                            (ctx as Activity).finish()

                        }
                    }
                    c.close()
                    db.cerrar()

                } catch (e: Exception) {
                    // Any exception while querying or inserting closes the database and shows a
                    // failure toast instead of reaching the caller.
                    db.cerrar()
                    Toast.makeText(ctx, "Could not be added to the playlist", Toast.LENGTH_SHORT).show()
                }


            }

        }
    }

}
