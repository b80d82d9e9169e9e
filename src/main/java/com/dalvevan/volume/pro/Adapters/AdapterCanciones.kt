/*
 * Shows a list of songs as rows in a RecyclerView, using one adapter and its view holder. Each row
 * has a title and three icons. Play starts SpeakersActivity with every path, starting at the
 * tapped song. Delete and add-to-playlist put values into the static `delete` and `add` members of
 * ListaCancionesActivity, then make that member's `emergente` view visible. A default-preferences
 * flag is set before playback starts.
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

import com.dalvevan.volume.pro.ListaCancionesActivity
import com.dalvevan.volume.pro.Pojos.Cancion
import com.dalvevan.volume.pro.R
import com.dalvevan.volume.pro.SpeakersActivity

/**
 * `ctx` must be an Activity, because the play handler casts it to one so that it can finish it.
 */
class AdapterCanciones(internal var listaCanciones: ArrayList<Cancion>?, internal var ctx: Context) : RecyclerView.Adapter<AdapterCanciones.FilesViewHolder>() {
    lateinit var fuente: Typeface
    internal var prefe: SharedPreferences? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.canciones, parent, false)
        return FilesViewHolder(view)
    }

    override fun onBindViewHolder(holder: FilesViewHolder, position: Int) {
        // The default preferences are looked up again on every bind, so `prefe` is never null by
        // the time a tap handler runs.
        prefe = PreferenceManager.getDefaultSharedPreferences(ctx)
        if (listaCanciones != null) {
            fuente = Typeface.createFromAsset(ctx.assets, "fuente_para_pantalla.ttf")
            holder.tvcancion.text = listaCanciones!![position].nombre.toString()
            // The text size is a twentieth of the screen width in raw pixels; for example, a
            // screen 1080 px wide gives 54 px.
            holder.tvcancion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ctx.resources.displayMetrics.widthPixels/20).toFloat())


            // The listeners close over the bind-time `position`, so when tapped they read whatever
            // item is at that index.
            holder.playCancion.setOnClickListener(  object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    if (prefe != null) {
                        // This flag is written synchronously, so it is stored before the next
                        // activity starts.
                        prefe?.edit()?.putBoolean("fromlistacanciones", true)?.commit()
                    }

                    // Paths in play order, starting at the tapped song and wrapping around
                    var rutas = ArrayList<String>()
                    var b = position
                    // This is a rotation of the whole list; for example, with 4 songs and a tap on
                    // index 2, the order is 2, 3, 0, 1.
                    for(i in 0..listaCanciones!!.size - 1){
                        rutas.add( listaCanciones!![b].ruta)

                        if (b == listaCanciones!!.size - 1)
                            b = 0
                        else
                            b++
                    }

                    // The list is empty only when `listaCanciones` has no items.
                    if(rutas.size==0)
                        Toast.makeText(ctx, "A problem has been ocurred", Toast.LENGTH_SHORT).show()
                    else {
                        // This activity receives the rotated paths under the key "rutas", and the
                        // current activity is then finished.
                        val intent = Intent(ctx, SpeakersActivity::class.java)
                        intent.putStringArrayListExtra("rutas", rutas)
                        ctx.startActivity(intent)
                        (ctx as Activity).finish()
                    }

                }
            }  )

            holder.delete.setOnClickListener ( object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // The delete popup gets the row's path and index.
                    ListaCancionesActivity.delete.emergente!!.visibility = View.VISIBLE
                    ListaCancionesActivity.delete.ruta = listaCanciones!![position].ruta
                    ListaCancionesActivity.delete.posicion = position
                }
            } )

            holder.addplaylist.setOnClickListener (object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    // The add popup gets the path and display name of the song to add.
                    ListaCancionesActivity.add.emergente!!.visibility = View.VISIBLE
                    ListaCancionesActivity.add.ruta = listaCanciones!![position].ruta

                    ListaCancionesActivity.add.nombreCancion = listaCanciones!![position].nombre
                }
            })

        }


    }

    override fun getItemCount(): Int {
        // The list must not be null here, or the `!!` throws.
        return listaCanciones!!.size
    }


    /**
     * This holder looks up its four child views once, when it is created.
     */
    class FilesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvcancion: TextView
        var playCancion: ImageView
        var delete: ImageView
        var addplaylist: ImageView

        init {
            tvcancion = itemView.findViewById<TextView>(R.id.tvcancion)
            playCancion = itemView.findViewById<ImageView>(R.id.play)
            delete = itemView.findViewById<ImageView>(R.id.delete)
            addplaylist = itemView.findViewById<ImageView>(R.id.addplaylist)

        }

        private fun redimensiona_linear(fr: View, dpsh: Int) {
            val params = fr.layoutParams
            // This converts dp to pixels; for example, 48 dp at density 2.0 gives 96 px.
            val h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpsh.toFloat(), itemView.context.resources.displayMetrics).toInt()
            params.height = h
            fr.layoutParams = params
        }
        /**
         * This is true for large and xlarge screen layouts.
         */
        fun esTablet(context: Context): Boolean {
            // The mask is applied before the comparison because in Kotlin the infix "and" binds
            // tighter than ">=".
            return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }
    }


}
