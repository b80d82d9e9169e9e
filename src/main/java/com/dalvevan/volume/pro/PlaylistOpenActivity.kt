/*
 * Shows the songs of the playlist named by the "abrirPlaylist" preference in a full-screen list
 * and lets the user remove or add songs. The FillList AsyncTask reads the rows from Sqlite off the
 * UI thread and binds them to AdapterCancionesPlaylistOpen. The yes button deletes a row using the
 * values held in the delete companion, which must already describe that row when it is tapped. The
 * "rutas" list received in the intent is passed on to the song picker and back to
 * PlaylistActivity.
 */
package com.dalvevan.volume.pro

import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvevan.volume.pro.Adapters.AdapterCancionesPlaylistOpen
import com.dalvevan.volume.pro.Database.Sqlite
import com.dalvevan.volume.pro.Pojos.Playlist
import com.revsdk.pub.ActivityRevSDK
import com.revsdk.pub.RevSDK

class PlaylistOpenActivity : ActivityRevSDK() {
    lateinit var sqlite: Sqlite
    internal lateinit var pDialog: ProgressDialog
    /**
     * Raw rows returned by imprimirPlayList; replaced on every load.
     */
    var filas = ArrayList<Playlist>()
    lateinit var cursor: Cursor
    /**
     * The list instance handed to the adapter, so removing from it and notifying the adapter
     * updates the screen without a reload.
     */
    var nombres = ArrayList<Playlist>()
    lateinit var prefe : SharedPreferences
    var rutas = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_playlist_open)
        setBanner(R.id.hueco_banner)
        // "rutas" may come as an ArrayList extra or as a String[] extra, which is the form
        // onBackPressed sends. An empty or unreadable list falls through to the array form, and if
        // that also fails rutas stays empty.
        if(intent.extras!=null) {
            try {
                rutas = intent.getStringArrayListExtra("rutas")
                if (rutas.size <= 0) {
                    rutas = arrayListOf(*intent.getStringArrayExtra("rutas"))
                }
            } catch (e: Exception) {
                try {
                    rutas = arrayListOf(*intent.getStringArrayExtra("rutas"))
                } catch (n: Exception) {
                }
            }
        }
        prefe = PreferenceManager.getDefaultSharedPreferences(this)
        // Kept in the companion so the popup can be reached without a reference to this activity.
        delete.emergente = findViewById<LinearLayout>(R.id.emergenteDelete)
        // Reset on every open so the flag is true only after add song is tapped.
        prefe.edit().putBoolean("addsonfromplaylist",false).commit()

        //fuente aplicada
        val tf = Typeface.createFromAsset(assets, "fuente_para_pantalla.ttf")
        //escalado responsivo
        val newScreenWidth = resources.displayMetrics.widthPixels
        // The title size is one tenth of the screen width in pixels, so 1080 px gives 108 px text.
        findViewById<TextView>(R.id.tvtituloopen).setTextSize(
            TypedValue.COMPLEX_UNIT_PX, (newScreenWidth / 10).toFloat())

        // The title is the same playlist name that doInBackground uses for its query.
        findViewById<TextView>(R.id.tvtituloopen).setText(prefe.getString("abrirPlaylist","").toString())
        findViewById<TextView>(R.id.tvtituloopen).setTypeface(tf)

        //back
        findViewById<ImageView>(R.id.backplaylistopen).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.bt_addsong).setOnClickListener {
            prefe.edit().putBoolean("addsonfromplaylist",true).commit()
            val i = Intent(this@PlaylistOpenActivity, ListaCancionesActivity::class.java)
            // These flags clear the task, so this activity is replaced rather than stacked, and
            // rutas is carried forward.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            i.putStringArrayListExtra("rutas",rutas)
            startActivity(i)
            finish()
        }

        findViewById<ImageView>(R.id.bt_no).setOnClickListener {
            findViewById<LinearLayout>(R.id.emergenteDelete).visibility = View.GONE
        }

        // Deletes the song from the database first, then drops the same position from nombres so
        // the list stays in step with the stored playlist.
        findViewById< ImageView>(R.id.bt_yes).setOnClickListener {
            sqlite = Sqlite(this@PlaylistOpenActivity)
            sqlite.abrir()
            sqlite.eliminarCancionPlayList(delete.nombrePlaylist.toString(),delete.rutaCancion.toString())
            sqlite.cerrar()
            nombres.removeAt(delete.posicion)
            findViewById<RecyclerView>(R.id.rv_playlistopen).adapter?.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.emergenteDelete).visibility = View.GONE
        }

        // The load starts after all listeners are attached.
        FillList().execute()
    }

    /**
     * Instead of a plain finish, returns to PlaylistActivity with rutas as a String array.
     */
    override fun onBackPressed() {
        val bundle = Bundle()
        bundle.putStringArray("rutas",rutas.toTypedArray())
        RevSDK.onBackActivity(this,PlaylistActivity::class.java,bundle)
    }


    /**
     * Shared static state for the delete popup: the position in nombres, the playlist name, the
     * song path and the popup view itself.
     */
    class delete{
        companion object {
            var posicion = 0
            var nombrePlaylist:String? = null
            var rutaCancion:String? = null
            var emergente : LinearLayout? = null
        }
    }


    /**
     * onPreExecute shows a blocking dialog, doInBackground fills nombres, and onPostExecute binds
     * the list and closes the dialog.
     */
    inner class FillList : AsyncTask<Void, Void, Void>() {

        override fun onPreExecute() {
            pDialog = ProgressDialog(this@PlaylistOpenActivity)
            pDialog.isIndeterminate = true
            pDialog.setMessage("Loading...")
            pDialog.setCancelable(false)
            pDialog.show()
            super.onPreExecute()
        }

        override fun onPostExecute(aVoid: Void?) {
            //relleno de tabla
            if (nombres.size > 0) {
                // A grid with a span of one lays the rows out as a single vertical column.
                findViewById<RecyclerView>(R.id.rv_playlistopen).layoutManager = GridLayoutManager(
                    this@PlaylistOpenActivity,1,
                    GridLayoutManager.VERTICAL,
                    false
                )
                findViewById<RecyclerView>(R.id.rv_playlistopen).setHasFixedSize(true)
                val open = AdapterCancionesPlaylistOpen(nombres, this@PlaylistOpenActivity)
                findViewById<RecyclerView>(R.id.rv_playlistopen).adapter = open
            }
            // Each fallback is tried only if the previous way of closing the dialog throws. All
            // failures are ignored.
            try {
                pDialog.dismiss()
            } catch (e: Exception) {
                try {
                    pDialog.cancel()
                } catch (f1: Exception) {
                    try {
                        pDialog.hide()
                    } catch (f2: Exception) {

                    }

                }

            }

            super.onPostExecute(aVoid)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            //relleno playlists
            filas = ArrayList()
            nombres = ArrayList()
            sqlite = Sqlite(this@PlaylistOpenActivity)
            sqlite.abrir()
            // With no stored name the query uses an empty string.
            cursor = sqlite.obtenerPlaylist(prefe.getString("abrirPlaylist",""))
            if (cursor != null && cursor.count > 0) {
                filas = sqlite.imprimirPlayList(cursor)
                if (filas.size > 0) {
                    var i = 0
                    while (i < filas.size) {
                        val nombre = filas[i].nombre
                        val ruta = filas[i].ruta
                        val nombrecancion = filas[i].nombreCancion
                        // Copies only the name, path and song name of each row into a new
                        // Playlist.
                        nombres.add(Playlist(nombre, ruta, nombrecancion))
                        i++
                    }
                }
            }
            cursor.close()
            sqlite.cerrar()

            return null
        }
    }


}
