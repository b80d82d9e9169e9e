/*
 * Lists playlist names in a RecyclerView and wires four controls on each row. Tapping the name
 * saves it under "abrirPlaylist" in the default shared preferences and opens PlaylistOpenActivity.
 * The play icon reads that playlist's rows from Sqlite and hands their paths to SpeakersActivity.
 * The delete and edit icons only fill fields on PlaylistActivity's delete and write objects and
 * show their overlays. Both navigation paths cast ctx to Activity and finish it, so ctx must be an
 * Activity.
 */
package com.dalvevan.volume.pro.Adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.Cursor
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
import com.dalvevan.volume.pro.PlaylistActivity.compartir
import com.dalvevan.volume.pro.PlaylistActivity.delete
import com.dalvevan.volume.pro.PlaylistActivity.write
import com.dalvevan.volume.pro.PlaylistOpenActivity
import com.dalvevan.volume.pro.Pojos.Playlist
import com.dalvevan.volume.pro.R
import com.dalvevan.volume.pro.SpeakersActivity

/**
 * When listaNombres is null, binding leaves rows untouched, but getItemCount dereferences it with
 * !!, so the list must be set before the adapter is attached.
 */
class AdapterPlaylist(internal var listaNombres: ArrayList<String>?, internal var ctx: Context) : RecyclerView.Adapter<AdapterPlaylist.FilesViewHolder>() {
    lateinit var fuente: Typeface

    /**
     * These lateinit fields belong to the adapter, not to a row, so every row's click handler
     * overwrites the same values.
     */
    lateinit var prefe: SharedPreferences
    lateinit var rutas: ArrayList<String>
    lateinit var cursor: Cursor
    lateinit var filas: ArrayList<Playlist>
    lateinit var sqlite: Sqlite

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilesViewHolder {

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.playlist, parent, false)
        return FilesViewHolder(itemView)
    }


    override fun onBindViewHolder(holder: FilesViewHolder, position: Int) {
        // Preferences are fetched again on every bind, so click handlers always use the current
        // instance.
        prefe = PreferenceManager.getDefaultSharedPreferences(ctx)
        if (listaNombres != null) {
            fuente = Typeface.createFromAsset(ctx.getAssets(), "fuente_para_pantalla.ttf")

            holder.tvplaylist.text = listaNombres!![position]
            // Text size scales with screen width in raw pixels using integer division, e.g. 1080
            // px wide gives 1080 / 20 = 54 px.
            holder.tvplaylist.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ctx.getResources().getDisplayMetrics().widthPixels / 20).toFloat())


            // Each listener captures the position it was bound with, so it indexes listaNombres as
            // the list was at bind time.
            holder.tvplaylist.setOnClickListener {
                val e = prefe.edit()
                e.putString("abrirPlaylist", listaNombres!![position]).commit()
                val intent = Intent(ctx, PlaylistOpenActivity::class.java)
                // The extra carries compartir.rutascompartir; the playlist to open is identified
                // only by the "abrirPlaylist" preference written above.
                intent.putStringArrayListExtra("rutas", compartir.rutascompartir)
                ctx.startActivity(intent)
                (ctx as Activity).finish()

            }

            holder.playPlaylist.setOnClickListener(View.OnClickListener {
                // Clears the "fromlistacanciones" flag before playback starts from a playlist.
                prefe?.edit()?.putBoolean("fromlistacanciones", false)?.commit()
                sqlite = Sqlite(ctx)
                sqlite.abrir()
                cursor = sqlite.obtenerPlaylist(listaNombres!![position])
                // If the query returns no rows, the tap does nothing and shows no message.
                if (cursor != null && cursor.count > 0) {
                    filas = sqlite.imprimirPlayList(cursor)

                    if (filas.size > 0) {
                        rutas = ArrayList()
                        for (fila in filas) {
                            rutas.add(fila.ruta)
                        }
                        if (rutas.size == 0) {
                            Toast.makeText(ctx, "Playlist is empty", Toast.LENGTH_SHORT).show()
                        } else {
                            val intent = Intent(ctx, SpeakersActivity::class.java)
                            intent.putStringArrayListExtra("rutas", rutas)
                            ctx.startActivity(intent)
                            (ctx as Activity).finish()
                        }
                    } else {
                        Toast.makeText(ctx, "Playlist is empty", Toast.LENGTH_SHORT).show()
                    }

                }

            })

            holder.delete.setOnClickListener {

                // This only fills shared state and shows the delete dialog. The actual removal is
                // done elsewhere using nombrePlaylist and posicion.
                delete.emergente!!.visibility = View.VISIBLE
                // The delete dialog reads the playlist's name and position from these shared
                // fields.
                delete.nombrePlaylist = listaNombres!![position]
                delete.posicion = position

            }
            holder.editplaylist.setOnClickListener {
                write.emergente!!.visibility = View.VISIBLE
                write.nombrePlaylist = listaNombres!![position]
                // Stores the position on delete, not on write.
                delete.posicion = position
                // Fills the dialog's text box with the current name, so the user edits the
                // existing name.
                write.editText!!.setText(listaNombres!![position])
                // nuevo = false marks the dialog as renaming the existing playlist named in
                // nombrePlaylist, not creating a new one.
                write.nuevo = false
            }
        }

    }


    override fun getItemCount(): Int {
        return listaNombres!!.size
    }


    /**
     * Looks up the row's four views once, when the row is inflated, and keeps them for reuse.
     */
    class FilesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvplaylist: TextView
        var playPlaylist: ImageView
        var delete: ImageView
        var editplaylist: ImageView

        init {
            tvplaylist = itemView.findViewById<TextView>(R.id.tvplaylist)
            playPlaylist = itemView.findViewById<ImageView>(R.id.play)
            delete = itemView.findViewById<ImageView>(R.id.delete)
            editplaylist = itemView.findViewById<ImageView>(R.id.editNombre)
        }

        /**
         * Converts dpsh from dp to pixels for the current density, e.g. 48 dp at density 2.0 gives
         * 96 px, and uses that as the view's height.
         */
        private fun redimensiona_linear(fr: View, dpsh: Int) {
            val p = fr.layoutParams
            p.height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dpsh.toFloat(), itemView.context.resources.displayMetrics).toInt()
            fr.layoutParams = p
        }


        fun esTablet(context: Context): Boolean {
            // Kotlin's infix and binds tighter than >=, so only the size bits are compared; this
            // is true for large and xlarge screens.
            return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }
    }
}
