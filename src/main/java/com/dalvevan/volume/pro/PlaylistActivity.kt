/*
 * Shows the stored playlists in a one-column list and lets the user create, rename or delete them
 * through two overlay panels: one confirms a delete, the other takes a name. onCreate reads the
 * song paths passed in the intent, wires every button, then starts FillList, which reads playlist
 * names from the database on a background thread and attaches an adapter once done. The companion
 * objects of compartir, delete and write hold static values that outlive this activity instance;
 * this activity stores the overlay views and nuevo there and reads the selected name and position
 * back. The "addsong" preference switches to a mode where saving a new name also stores one song
 * and returns to ListaCancionesActivity.
 */
package com.dalvevan.volume.pro

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.dalvevan.volume.pro.Adapters.AdapterAddSongPlaylist
import com.dalvevan.volume.pro.Adapters.AdapterPlaylist
import com.dalvevan.volume.pro.Database.Sqlite
import com.dalvevan.volume.pro.Pojos.Playlist
import com.dalvevan.volume.pro.utils.StaticValues
import com.revsdk.pub.ActivityRevSDK
import com.revsdk.pub.RevSDK

class PlaylistActivity : ActivityRevSDK() {
    /**
     * Song paths received in the intent; stays empty when none are passed, and is handed back as a
     * String array by onBackPressed.
     */
    private var rutas = ArrayList<String>()
    private var playlists: ArrayList<Playlist>? = null
    /**
     * Names shown in the list; this same list instance is given to the adapter, so adding or
     * removing here and then calling notifyDataSetChanged updates the screen.
     */
    private var nombres: ArrayList<String>? = null
    /**
     * Reused by every handler and by FillList; being lateinit, reading it before the first
     * assignment throws.
     */
    lateinit var cursor: Cursor
    internal lateinit var pDialog: ProgressDialog
    /**
     * Replaced by a new instance on each action, opened with abrir before queries and closed with
     * cerrar afterwards.
     */
    lateinit var sqlite:Sqlite
    lateinit var prefe: SharedPreferences


    /**
     * Keeps a second copy of the received paths in a companion object, so it stays reachable after
     * this instance is gone.
     */
    class compartir {
        companion object {
            var rutascompartir:ArrayList<String>?=null
        }
    }

    /**
     * nombrePlaylist and posicion are read by the delete confirmation, and posicion is also used as
     * the index into nombres when renaming.
     */
    class delete {
        companion object {
            var nombrePlaylist: String? = null
            var posicion = 0
            var emergente: LinearLayout? = null
        }
    }

    /**
     * nuevo decides what okwrite does: true creates a playlist, false renames write.nombrePlaylist.
     */
    class write {
        companion object {
            var nombrePlaylist: String? = null
            var emergente: LinearLayout? = null
            var nuevo = false
            var editText: EditText? = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_playlist)
        setBanner(R.id.hueco_banner)
        prefe = PreferenceManager.getDefaultSharedPreferences(this)
        // Tries the ArrayList extra first and falls back to a String array extra when it is empty
        // or the read throws. For example, a String array stored under "rutas" makes
        // getStringArrayListExtra return null, so !! throws and the catch reads the array. If both
        // fail, rutas stays empty.
        if(intent.extras!=null){
            try{
                rutas = intent.getStringArrayListExtra("rutas")!!
                compartir.rutascompartir=intent.getStringArrayListExtra("rutas")
                if(rutas.size<=0){
                    rutas = arrayListOf(*intent.getStringArrayExtra("rutas")!!)
                    compartir.rutascompartir=arrayListOf(*intent.getStringArrayExtra("rutas")!!)
                }
            }catch (e:Exception){
                try{
                    rutas = arrayListOf(*intent.getStringArrayExtra("rutas")!!)
                    compartir.rutascompartir=arrayListOf(*intent.getStringArrayExtra("rutas")!!)
                }catch (e:Exception){
                }
            }
        }
        // The overlays and the name field go into the companions so code outside this class can
        // reach them.
        delete.emergente=findViewById(R.id.emergenteDelete)
        write.emergente=findViewById(R.id.emergenteWrite)
        write.editText=findViewById(R.id.etnombreplaylist)
        playlists = ArrayList()
        nombres = ArrayList()
        findViewById<ImageView>(R.id.backplaylist).setOnClickListener{
            onBackPressed()
        }

        // Opens the name panel with a cleared field and marks the next save as a creation.
        findViewById<ImageView>(R.id.bt_newplaylist).setOnClickListener{
            findViewById<EditText>(R.id.etnombreplaylist).setText("")
            findViewById<LinearLayout>(R.id.emergenteWrite).visibility=View.VISIBLE
            write.nuevo=true
        }
        // Confirming a delete removes delete.nombrePlaylist from both the song-list table and the
        // name table, drops the entry at delete.posicion from nombres and refreshes the list. The
        // database is closed and the panel hidden either way.
        findViewById<ImageView>(R.id.bt_yes).setOnClickListener{
            sqlite = Sqlite(this@PlaylistActivity)
            sqlite.abrir()
            cursor = sqlite.obtenerNombrePlaylist(delete.nombrePlaylist.toString())
            if (cursor != null) {
                sqlite.eliminarListaPlayList(delete.nombrePlaylist.toString())
                sqlite.eliminarPlayList(delete.nombrePlaylist.toString())
                nombres?.removeAt(delete.posicion)
                val adapter = findViewById<RecyclerView>(R.id.rv_playlist).adapter
                adapter?.notifyDataSetChanged()
            }
            cursor.close()
            sqlite.cerrar()
            findViewById<LinearLayout>(R.id.emergenteDelete).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.bt_no).setOnClickListener {
            findViewById<LinearLayout>(R.id.emergenteDelete).visibility=View.GONE
        }

        // Hides the keyboard and clears focus before hiding the panel, so the keyboard does not
        // stay open over the list.
        findViewById<ImageView>(R.id.cancelwrite).setOnClickListener{
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etnombreplaylist).windowToken, 0)
            findViewById<EditText>(R.id.etnombreplaylist).clearFocus()
            findViewById<LinearLayout>(R.id.emergenteWrite).visibility=View.GONE

        }
        // Saving has three paths: addsong mode, a new playlist, or a rename. Each goes ahead only
        // when the query for the typed name returns no rows. Typing "Rock" when "Rock" already
        // exists gives count 1, so the duplicate toast is shown and nothing is written.
        findViewById<ImageView>(R.id.okwrite).setOnClickListener {
            if (!findViewById<EditText>(R.id.etnombreplaylist).text.equals("") && findViewById<EditText>(R.id.etnombreplaylist).text.length > 0) {
                sqlite = Sqlite(this@PlaylistActivity)
                sqlite.abrir()
                try {
                    cursor = sqlite.obtenerNombrePlaylist(findViewById<EditText>(R.id.etnombreplaylist).text.toString())
                    if (cursor != null) {
                        // In addsong mode it creates the playlist, stores the song path and name
                        // taken from the rutaCancion and nombreCancion preferences, then restarts
                        // ListaCancionesActivity.
                        if (prefe.getBoolean("addsong", false)) {
                            if (cursor.count <= 0) {
                                sqlite.insertarnombrePlaylist(findViewById<EditText>(R.id.etnombreplaylist).text.toString())
                                sqlite.insertarlista(findViewById<EditText>(R.id.etnombreplaylist).text.toString(), prefe.getString("rutaCancion", "").toString(), prefe.getString("nombreCancion", "").toString())
                                sqlite.cerrar()
                                findViewById<LinearLayout>(R.id.emergenteWrite).visibility= View.GONE
                                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etnombreplaylist).windowToken, 0)
                                findViewById<EditText>(R.id.etnombreplaylist).clearFocus()
                                Toast.makeText(this@PlaylistActivity, "Playlist created and song added", Toast.LENGTH_SHORT).show()
                                val intent = Intent(this@PlaylistActivity, ListaCancionesActivity::class.java)
                                // These flags clear the task, so ListaCancionesActivity starts as
                                // the only activity and this one finishes.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(intent)
                                finish()
                            } else {
                                Toast.makeText(this@PlaylistActivity, "There is already a playlist with that name", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            if (write.nuevo) {
                                if (cursor.count <= 0) {
                                    sqlite.insertarnombrePlaylist(findViewById<EditText>(R.id.etnombreplaylist).text.toString())
                                    sqlite.cerrar()
                                    // Appending to nombres is what makes the new name appear when
                                    // the refresh at the end of this handler runs.
                                    nombres?.add(findViewById<EditText>(R.id.etnombreplaylist).text.toString())
                                    Toast.makeText(this@PlaylistActivity, "Playlist created", Toast.LENGTH_SHORT).show()
                                    findViewById<LinearLayout>(R.id.emergenteWrite).visibility= View.GONE
                                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etnombreplaylist).windowToken, 0)
                                    findViewById<EditText>(R.id.etnombreplaylist).clearFocus()
                                } else {
                                    Toast.makeText(this@PlaylistActivity, "There is already a playlist with that name", Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                if (cursor.count <= 0) {
                                    // Renames the entry in the name table and in the song-list
                                    // rows, so the playlist's songs stay attached to it under the
                                    // new name.
                                    sqlite.actualizarNombrePlaylist(write.nombrePlaylist.toString(), findViewById<EditText>(R.id.etnombreplaylist).text.toString())
                                    sqlite.actualizarNombreLista(write.nombrePlaylist.toString(), findViewById<EditText>(R.id.etnombreplaylist).text.toString())
                                    sqlite.cerrar()
                                    nombres?.set(delete.posicion, findViewById<EditText>(R.id.etnombreplaylist).text.toString())
                                    Toast.makeText(this@PlaylistActivity, "Playlist updated", Toast.LENGTH_SHORT).show()
                                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etnombreplaylist).windowToken, 0)
                                    findViewById<EditText>(R.id.etnombreplaylist).clearFocus()
                                    findViewById<LinearLayout>(R.id.emergenteWrite).visibility= View.GONE
                                } else {
                                    Toast.makeText(this@PlaylistActivity, "There is already a playlist with that name", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                    cursor.close()
                } catch (e: Exception) {
                    // Any exception while querying or writing closes the panel and shows a failure
                    // toast instead of crashing.
                    findViewById<LinearLayout>(R.id.emergenteWrite).visibility= View.GONE
                    Toast.makeText(this@PlaylistActivity, "Could not be added to the playlist", Toast.LENGTH_SHORT).show()
                } finally {
                    sqlite.cerrar()
                }
            } else {
                Toast.makeText(this@PlaylistActivity, "The name can not be empty", Toast.LENGTH_SHORT).show()
            }
            // Runs on every tap, including after the empty-name toast; before FillList attaches an
            // adapter it is null and this call is skipped.
            val adapter = findViewById<RecyclerView>(R.id.rv_playlist).adapter
            adapter?.notifyDataSetChanged()
        }
        // Tapping the dimmed overlay background dismisses it; the write panel also hides the
        // keyboard through the stored field.
        findViewById<LinearLayout>(R.id.emergenteDelete).setOnClickListener{
            it.visibility=View.GONE
        }
        findViewById<LinearLayout>(R.id.emergenteWrite).setOnClickListener {
            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(write.editText?.windowToken, 0)
            write.editText?.clearFocus()
            it.visibility= View.GONE
        }

        // Started after the listeners are wired; the list has no adapter until onPostExecute runs.
        FillList().execute()
        // Returning true for IME_ACTION_DONE consumes the action, so the default Done handling is
        // skipped. Any other action hides the keyboard, clears focus and returns false.
        findViewById<EditText>(R.id.etnombreplaylist).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                true
            } else {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.etnombreplaylist).windowToken, 0)
                findViewById<EditText>(R.id.etnombreplaylist).clearFocus()
                false
            }
        }
    }

    /**
     * Back closes the topmost overlay first, checking delete before write, and leaves the screen
     * only when neither is visible.
     */
    override fun onBackPressed() {
        if (findViewById<LinearLayout>(R.id.emergenteDelete).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.emergenteDelete).visibility = View.GONE
        } else if (findViewById<LinearLayout>(R.id.emergenteWrite).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.emergenteWrite).visibility = View.GONE
        } else {
            // In addsong mode the flag is cleared with commit, which writes synchronously before
            // navigating to ListaCancionesActivity. Otherwise StaticValues.ADD_COUNTER is reset
            // and SpeakersActivity is opened. Both pass the paths as a String array under "rutas",
            // the form the fallback in onCreate reads.
            if (prefe.getBoolean("addsong", false)) {
                prefe.edit().putBoolean("addsong", false).commit()
                val bundle = Bundle()
                bundle.putStringArray("rutas", rutas.toTypedArray())
                RevSDK.onBackActivity(this, ListaCancionesActivity::class.java, bundle)
            }else {
                StaticValues.ADD_COUNTER = 0
                val bundle = Bundle()
                bundle.putStringArray("rutas", rutas.toTypedArray())
                RevSDK.onBackActivity(this, SpeakersActivity::class.java, bundle)
            }
        }
    }

    /**
     * Loads playlist names off the main thread and builds the list once they are ready.
     */
    inner class FillList : AsyncTask<Void, Void, Void>() {

        /**
         * The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
         * dismisses it.
         */
        override fun onPreExecute() {
            pDialog = ProgressDialog(this@PlaylistActivity)
            pDialog.isIndeterminate = true
            pDialog.setMessage("Loading...")
            pDialog.setCancelable(false)
            pDialog.show()
            super.onPreExecute()
        }

        /**
         * Runs on a worker thread: it reads all playlist rows, converts them with
         * imprimirNombrePlaylist and appends each nombre to nombres. An empty table leaves nombres
         * empty.
         */
        override fun doInBackground(vararg params: Void?): Void? {

            sqlite = Sqlite(this@PlaylistActivity)
            sqlite.abrir()
            cursor = sqlite.obtenerListaPlaylist()
            if (cursor != null) {
                if (cursor.count > 0) {
                    playlists = sqlite.imprimirNombrePlaylist(cursor)
                    if (playlists != null) {
                        if (playlists!!.size > 0) {
                            var i = 0
                            while (i < playlists!!.size) {
                                nombres?.add(playlists!![i].nombre)
                                i++
                            }
                        }
                    }

                }
            }
            cursor.close()
            sqlite.cerrar()
           return null
        }

        /**
         * Runs on the main thread after loading and picks the adapter by the addsong preference,
         * passing both the shared nombres list and this activity.
         */
        override fun onPostExecute(result: Void?) {
            findViewById<RecyclerView>(R.id.rv_playlist).layoutManager = GridLayoutManager(this@PlaylistActivity, 1, GridLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rv_playlist).setHasFixedSize(true)
            if (prefe.getBoolean("addsong", false)) {
                val adapter = AdapterAddSongPlaylist (nombres, this@PlaylistActivity)
                findViewById<RecyclerView>(R.id.rv_playlist).adapter = adapter
            } else {
                val adapter = AdapterPlaylist (nombres, this@PlaylistActivity)
                findViewById<RecyclerView>(R.id.rv_playlist).adapter = adapter
            }

            // Tries dismiss, then cancel, then hide, moving on each time the previous call throws,
            // so closing the dialog never crashes the activity.
            try{pDialog.dismiss()}catch (err:Exception){try{pDialog.cancel()}catch (err:Exception){try{pDialog.hide()}catch (err:Exception){}}}
            super.onPostExecute(result)
        }
    }
}
