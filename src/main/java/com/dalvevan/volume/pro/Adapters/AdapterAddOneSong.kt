/*
 * Shows a list of songs and lets the user add one of them to the playlist currently open. Each row
 * shows the song's nombre in a screen-width-scaled text size. Tapping a row's add icon opens the
 * Sqlite database and asks it for that playlist and song path. A non-empty result means the song
 * is already there. Otherwise the song is inserted, the "addsong" preference flag is cleared,
 * PlaylistOpenActivity is started and the hosting activity is finished.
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
import com.dalvevan.volume.pro.PlaylistOpenActivity
import com.dalvevan.volume.pro.Pojos.Cancion
import com.dalvevan.volume.pro.R

import java.util.ArrayList

class AdapterAddOneSong(internal var listaNombres: ArrayList<Cancion>?, internal var ctx: Context) : RecyclerView.Adapter<AdapterAddOneSong.FilesViewHolder>() {

    lateinit var fuente: Typeface

    internal var prefe: SharedPreferences? = null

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
         * Converts dpsh from density-independent pixels to whole pixels with the device's display
         * metrics and stores it as the view's layout height. For example, 48 dp at a density of
         * 2.0 gives 96 px.
         */
        private fun redimensiona_linear(fr: View, dpsh: Int) {
            val params = fr.layoutParams
            params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpsh.toFloat(), itemView.context.getResources().getDisplayMetrics()).toInt()
            fr.layoutParams = params
        }

        fun esTablet(context: Context): Boolean {
            // Kotlin's infix and binds tighter than >=, so only the size-class bits are compared;
            // this is true for the large and xlarge classes.
            return context.getResources().getConfiguration().screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilesViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.addplaylist, parent, false)
        return FilesViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // Unlike onBindViewHolder, this does not check listaNombres for null; the list must be set
        // before the RecyclerView asks for its size.
        return listaNombres!!.size
    }

    override fun onBindViewHolder(holder: FilesViewHolder, position: Int) {

        // The preferences are fetched on every bind and kept in prefe, because the click handler
        // below reads them later.
        prefe = PreferenceManager.getDefaultSharedPreferences(ctx)

        if (listaNombres != null) {
            fuente = Typeface.createFromAsset(ctx.assets, "fuente_para_pantalla.ttf")
            holder.tvnombreplaylist.setText(listaNombres!!.get(position).nombre)
            // The size is in raw pixels: widthPixels / 20 with integer division, so a
            // 1080-pixel-wide screen gives 54 px text.
            holder.tvnombreplaylist.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ctx.getResources().getDisplayMetrics().widthPixels / 20).toFloat())

            // The listener captures the position seen at bind time, so the song it adds is the one
            // at that index when the row was bound.
            holder.addSong.setOnClickListener {

                val db= Sqlite(ctx)
                db.abrir()

                try {


                    // The playlist name comes from the "abrirPlaylist" preference, with an empty
                    // string when it is absent, and the song is matched by its ruta path.
                    val c = db.obtenerCancion(prefe!!.getString("abrirPlaylist", ""),listaNombres!!.get(position).ruta.toString())

                    if (c != null) {
                        // Any returned row counts as a duplicate, so nothing is inserted.
                        if (c.getCount() > 0) {

                            Toast.makeText(ctx,"This song is already on this playlist",Toast.LENGTH_SHORT).show()

                        } else {

                            db.insertarlista(prefe!!.getString("abrirPlaylist", ""), listaNombres!!.get(position).ruta.toString(), listaNombres!!.get(position).nombre.toString())
                            db.cerrar()

                            // commit() writes synchronously, so the cleared "addsong" flag is
                            // saved before the screen changes.
                            prefe!!.edit().putBoolean("addsong",false).commit()

                            Toast.makeText(ctx, "Song added", Toast.LENGTH_SHORT).show()

                            // After a successful insert the user goes to the playlist screen; ctx
                            // is cast to Activity to finish the current screen, so it must be an
                            // Activity.
                            val intent =Intent(ctx, PlaylistOpenActivity::class.java)
                            ctx.startActivity(intent)
                            (ctx as Activity).finish()

                        }
                    }
                    c.close()
                    db.cerrar()

                } catch (e: Exception) {
                    // A failure in the query or the insert closes the database and shows a toast
                    // rather than letting the exception escape the click.
                    db.cerrar()
                    Toast.makeText(ctx, "Could not be added to the playlist", Toast.LENGTH_SHORT).show()
                }


            }

        }
    }

}
