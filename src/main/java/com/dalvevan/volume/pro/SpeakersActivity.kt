/*
 * Plays a list of audio file paths passed in the launching intent, one track at a time through a
 * single MediaPlayer. onCreate reads the "rutas" extra and starts FillRutas. FillRutas reads each
 * path's title and duration on a background thread into listado_canciones, then back on the main
 * thread loads the first track, starts seek-bar polling and starts playback. Track changes go
 * through stopMusic, an index update, and then cargarCancion or the inline loading in
 * anteriorCancion; each creates a new player and attaches prepared and completion listeners. The
 * fields mp, posLista, play and randActivado are shared by all of these, and posLista must be a
 * valid index into listado_canciones whenever a player is created.
 */
package com.dalvevan.volume.pro

import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.dalvevan.volume.pro.Pojos.Cancion
import com.revsdk.pub.ActivityRevSDK
import com.revsdk.pub.RevSDK

import java.util.Arrays
import java.util.Random

class SpeakersActivity : ActivityRevSDK() {

    /**
     * Paths received from the intent; cargarLista builds one entry of listado_canciones per
     * element, in the same order.
     */
    internal var rutas = ArrayList<String>()
    /**
     * Filled on the FillRutas background thread and read by the loaders only from onPostExecute
     * onward, once the list is complete.
     */
    internal var listado_canciones = ArrayList<Cancion>()
    /**
     * The current player: null before the first load and after stopMusic releases it, so every use
     * checks for null or uses a safe call.
     */
    internal var mp: MediaPlayer? = null
    /**
     * Index of the loaded track in listado_canciones; siguienteCancion and anteriorCancion wrap it
     * around at both ends.
     */
    internal var posLista: Int = 0
    /**
     * One retriever is reused for every path, so cargarLista replaces its data source once per
     * song, and releases it once the list is built.
     */
    internal var metaRetriever: MediaMetadataRetriever = MediaMetadataRetriever()
    /**
     * When true, loading picks a random index instead of using posLista.
     */
    internal var randActivado: Boolean = false
    /**
     * Whether mp has been started; playPause branches on it, and the pause button image is
     * switched to match it.
     */
    internal var play: Boolean = false
    /**
     * Created on the main thread during construction, so the progress task it posts runs on the UI
     * thread.
     */
    internal var mHandler = Handler()
    internal lateinit var barra: SeekBar
    internal var avanzar: Boolean = true
    internal lateinit var fuenteNombre: Typeface
    internal lateinit var fuenteDuracion: Typeface
    internal lateinit var prefe: SharedPreferences
    /**
     * Assigned in FillRutas.onPreExecute; being lateinit, it throws if touched before that.
     */
    internal lateinit var pDialog: ProgressDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_speakers)

        setBanner(R.id.hueco_banner)

        fuenteDuracion = Typeface.createFromAsset(assets, "fuente_duracion_pista.ttf")
        fuenteNombre = Typeface.createFromAsset(assets, "fuente_para_pantalla.ttf")

        prefe = PreferenceManager.getDefaultSharedPreferences(this)
        posLista = 0

        findViewById<TextView>(R.id.tvCancion).typeface = fuenteNombre
        // Text sizes are then set in raw pixels from the screen width: on a 1080 px wide screen
        // the title gets 1080/20 = 54 px and the time gets 1080/30 = 36 px.
        findViewById<TextView>(R.id.tvtiempo).typeface = fuenteDuracion

        findViewById<TextView>(R.id.tvCancion).setTextSize(TypedValue.COMPLEX_UNIT_PX, (resources.displayMetrics.widthPixels / 20).toFloat())
        findViewById<TextView>(R.id.tvtiempo).setTextSize(TypedValue.COMPLEX_UNIT_PX, (resources.displayMetrics.widthPixels / 30).toFloat())


        // The paths may arrive as an ArrayList<String> or as a String[] under the same "rutas"
        // key. The list form is tried first; the array form is used when the list is empty or
        // reading it throws.
        if (intent.extras != null) {
            //Get routes from bundle intent
            try {
                rutas = intent.getStringArrayListExtra("rutas")
                if (rutas.size > 0) {
                    FillRutas().execute()
                } else {
                    rutas = ArrayList(Arrays.asList(*intent.getStringArrayExtra("rutas")))
                    if (rutas.size > 0) {
                        FillRutas().execute()
                    }
                }
            } catch (e: Exception) {
                try {
                    rutas = ArrayList(Arrays.asList(*intent.getStringArrayExtra("rutas")))
                    if (rutas.size > 0) {
                        FillRutas().execute()
                    }
                } catch (e2: Exception) {
                }

            }

        }

        findViewById<ImageView>(R.id.backspeakers).setOnClickListener { onBackPressed() }

        //Buttons configurations
        findViewById<ImageView>(R.id.anterior).setOnClickListener {
            // Each control ignores presses until paths have been received, so an empty playlist is
            // never stepped through.
            if (intent.extras != null) {
                if (rutas.size > 0) {
                    avanzar = false
                    anteriorCancion()
                }
            }
        }
        findViewById<ImageView>(R.id.siguiente).setOnClickListener {
            if (intent.extras != null) {
                if (rutas.size > 0) {
                    avanzar = true
                    siguienteCancion()
                }
            }
        }
        findViewById<ImageView>(R.id.pause).setOnClickListener {
            if (intent.extras != null) {
                if (rutas.size > 0) {
                    playPause()
                }
            }
        }
        findViewById<ImageView>(R.id.playrandom).setOnClickListener {
            if (intent.extras != null) {
                if (rutas.size > 0) {
                    // Toggling affects only how later loads choose a track; the track that is
                    // already loaded keeps playing.
                    if (randActivado) {
                        randActivado = false
                        findViewById<ImageView>(R.id.playrandom).setImageResource(R.mipmap.play_random_bt)
                    } else {
                        randActivado = true
                        findViewById<ImageView>(R.id.playrandom).setImageResource(R.mipmap.play_in_order)
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.allsongs).setOnClickListener {
            // Playback is stopped before leaving so it does not continue behind the next screen;
            // the current paths are passed on under the same "rutas" key, and this activity
            // finishes.
            stopMusic()
            val i: Intent = Intent(this, ListaCancionesActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            i.putStringArrayListExtra("rutas", rutas)
            startActivity(i)
            finish()
        }
        findViewById<ImageView>(R.id.playlists).setOnClickListener {
            stopMusic()
            val i: Intent = Intent(this, PlaylistActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            i.putStringArrayListExtra("rutas", rutas)
            startActivity(i)
            finish()
        }
        barra = findViewById<SeekBar>(R.id.barra)


        // Only drags by the user seek. Progress set by updateTimeTask arrives with fromUser false
        // and is ignored, so polling does not trigger seeks.
        barra.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    mp?.seekTo(progress)
                }
            }
        })

    }

    /**
     * Starts or pauses mp depending on play and swaps the button image; when mp is null nothing
     * changes and play stays false.
     */
    internal fun playPause() {
        if (!play) {
            if (mp != null) {
                mp!!.start()
                play = true
                findViewById<ImageView>(R.id.pause).setImageResource(R.mipmap.pause)
            }
        } else if (mp != null) {
            mp!!.pause()
            play = false
            findViewById<ImageView>(R.id.pause).setImageResource(R.mipmap.play)
        }
    }


    /**
     * Moves to the next index, wrapping from the last entry to 0 (with 3 songs, 2 becomes 3 and is
     * reset to 0), then lets cargarCancion create the player. It leaves the new player unstarted,
     * with play false and the play image shown.
     */
    private fun siguienteCancion() {

        play = false
        findViewById<ImageView>(R.id.pause).setImageResource(R.mipmap.play)

        //Release the MediaPlayer object
        stopMusic()

        posLista++

        if (posLista == listado_canciones.size) {
            posLista = 0
        }

        //Load the song at posLista, or a random one
        cargarCancion()

    }

    /**
     * Mirrors siguienteCancion backwards: index 0 wraps to size - 1 (with 3 songs, 0 becomes 2),
     * and the player is created inline rather than through cargarCancion.
     */
    private fun anteriorCancion() {

        play = false
        findViewById<ImageView>(R.id.pause).setImageResource(R.mipmap.play)

        //Release the MediaPlayer object
        stopMusic()

        posLista--

        if (posLista == -1) {
            posLista = listado_canciones.size - 1
        }

        if (randActivado) {

            //Randomize song
            var num: Int = Random().nextInt(listado_canciones.size)


            try {
                if (num == listado_canciones.size) {
                    num = 0
                }
                mp = MediaPlayer.create(this, Uri.parse(listado_canciones[num].ruta))
            } catch (e: Exception) {
                try {
                    num = listado_canciones.size - 1
                    mp = MediaPlayer.create(this, Uri.parse(listado_canciones[num].ruta))
                } catch (e2: Exception) {
                    startActivity(Intent(this, MenuActivity::class.java))
                    finish()
                }

            }

            // posLista follows the random pick, so the prepared listener shows that song's name
            // and the next press moves relative to it.
            posLista = num

        } else {
            try {
                if (posLista == -1) posLista = listado_canciones.size - 1
                mp = MediaPlayer.create(this, Uri.parse(listado_canciones[posLista].ruta))
            } catch (e: Exception) {
                try {
                    posLista = 0
                    mp = MediaPlayer.create(this, Uri.parse(listado_canciones[posLista].ruta))
                } catch (e2: Exception) {
                    startActivity(Intent(this, MenuActivity::class.java))
                    finish()
                }

            }

        }

        //Set up the MediaPlayer listeners
        if (mp != null) {
            mp!!.isLooping = false
            mp!!.setOnPreparedListener(SpeakersAnteriorCancionListener(mp!!, this))

            // A track loaded here chains into anteriorCancion on completion and starts it, so
            // playback keeps stepping backwards.
            mp!!.setOnCompletionListener {
                anteriorCancion()
                playPause()
            }
        }

    }

    /**
     * Creates mp for posLista, or for a random index when randActivado is set. MediaPlayer.create
     * returns null when creation fails, in which case the listeners are skipped. With an empty
     * list both attempts throw, and the activity moves to MenuActivity.
     */
    private fun cargarCancion() {

        if (randActivado) {

            //Randomize song
            var num: Int = Random().nextInt(listado_canciones.size)


            try {
                if (num == listado_canciones.size) {
                    num = 0
                }
                mp = MediaPlayer.create(this, Uri.parse(listado_canciones[num].ruta))
            } catch (e: Exception) {
                try {
                    num = listado_canciones.size - 1
                    mp = MediaPlayer.create(this, Uri.parse(listado_canciones[num].ruta))
                } catch (e2: Exception) {
                    startActivity(Intent(this, MenuActivity::class.java))
                    finish()
                }

            }

            posLista = num

        } else {
            try {
                // An index equal to size is reset to 0; if creation throws, the last entry is
                // tried next.
                if (posLista == listado_canciones.size) posLista = 0
                mp = MediaPlayer.create(this, Uri.parse(listado_canciones[posLista].ruta))
            } catch (e: Exception) {
                try {
                    posLista = listado_canciones.size - 1
                    mp = MediaPlayer.create(this, Uri.parse(listado_canciones[posLista].ruta))
                } catch (e2: Exception) {
                    startActivity(Intent(this, MenuActivity::class.java))
                    finish()
                }

            }

        }

        //Set up the MediaPlayer listeners
        if (mp != null) {
            mp!!.isLooping = false
            mp!!.setOnPreparedListener(SpeakersCargarCancionListener(mp!!, this))

            mp!!.setOnCompletionListener {
                // Completion of a track loaded here chains into siguienteCancion and starts it.
                siguienteCancion()
                playPause()
            }
        }

    }

    /**
     * Runs on the FillRutas background thread. For each path it sets the retriever source, records
     * the path, takes the title metadata or derives a name from the file name, and records the
     * duration.
     */
    private fun cargarLista() {

        for (i in rutas.indices) {

            var cancion: Cancion = Cancion()

            try {
                metaRetriever.setDataSource(rutas[i])
                cancion.ruta = rutas[i]

                var nombre: String? = metaRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_TITLE)
                val length: Int = rutas[i].length
                var temp: String = ""
                var limit: Int = 0
                // Example: for "/music/a.song.mp3" (length 17), the first scan stops at '/' after
                // 11 characters, so limit = 17 - 11 + 1 = 7. The second scan stops at the last '.'
                // after 4 characters, giving substring(7, 13) = "a.song". With no '/', limit stays
                // 0; with no '.', nombre stays null.
                if (nombre == null || nombre.contains("null")) {
                    // Without a title, use the file name between the last '/' and the last '.'
                    for (c in rutas[i].reversed()) {
                        temp += c
                        if (c == '/') {
                            limit = length - temp.length + 1
                            break
                        }
                    }
                    temp = ""
                    for (c in rutas[i].reversed()) {
                        temp += c
                        if (c == '.') {
                            nombre = rutas[i].substring(limit, length - temp.length)
                            break
                        }
                    }
                    // A path that contains the text "null" gets "Unknown Name" whatever the scans
                    // found.
                    if (rutas[i] == null || rutas[i].contains("null")) {
                        nombre = "Unknown Name"
                    }

                }
                cancion.nombre = nombre
            } catch (e: Exception) {
                cancion.ruta = rutas[i]
                cancion.nombre = "Unknown Name"
            }

            try {
                // Stored as the raw metadata string, which the platform gives in milliseconds; an
                // exception stores "Unknown Duration" instead.
                cancion.duracion = (metaRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION))
            } catch (exception: Exception) {
                cancion.duracion = "Unknown Duration"
            }

            listado_canciones.add(cancion)
        }
        metaRetriever.release()

    }

    /**
     * Polls every 100 ms while mp is non-null, copying position and duration into the seek bar. It
     * stops rescheduling itself when mp is null or a call throws, for example on a released
     * player.
     */
    private val updateTimeTask = object : Runnable {

        override fun run() {
            try {
                if (mp != null) {
                    barra.progress = mp!!.currentPosition
                    barra.max = mp!!.duration
                    mHandler.postDelayed(this, 100)
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Starts the polling chain with a first run after 100 ms.
     */
    private fun updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100)
    }

    /**
     * One second after resuming, loads a track and starts polling only if no player exists yet
     * and every received path is in listado_canciones; when FillRutas has already created mp, or
     * is still filling the list, nothing happens.
     */
    override fun onResume() {
        super.onResume()
        //Load a song after a one second delay if none is loaded
        Handler().postDelayed({
            if (mp == null && rutas.size > 0 && listado_canciones.size == rutas.size) {
                cargarCancion()
                updateProgressBar()
            }
        }, 1000)
    }


    override fun onDestroy() {
        super.onDestroy()
        //Release the MediaPlayer object
        stopMusic()
    }

    /**
     * Stops the player if it plays, then releases it whether it played, was paused or was never
     * started, and clears mp.
     */
    fun stopMusic() {
        if (mp != null) {
            if (mp!!.isPlaying) mp!!.stop()
            mp!!.release()
            mp = null
            play = false
            findViewById<ImageView>(R.id.pause).setImageResource(R.mipmap.play)
        }
    }

    /**
     * Stops playback, then passes navigation to RevSDK.onBackActivity with MenuActivity as the
     * target.
     */
    override fun onBackPressed() {
        stopMusic()
        RevSDK.onBackActivity(this, MenuActivity::class.java, null)
    }

    /**
     * onPreExecute shows a non-cancelable dialog on the main thread, doInBackground fills
     * listado_canciones, and onPostExecute loads and starts the first track on the main thread.
     * This order matters because cargarCancion indexes the finished list.
     */
    inner class FillRutas : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void): Void? {
            cargarLista()
            return null
        }

        override fun onPreExecute() {
            pDialog = ProgressDialog(this@SpeakersActivity)
            pDialog.isIndeterminate = true
            pDialog.setMessage("Loading...")
            pDialog.setCancelable(false)
            pDialog.show()
            super.onPreExecute()
        }

        override fun onPostExecute(aVoid: Void?) {
            //Load the first song
            cargarCancion()
            updateProgressBar()

            // play is still false here, so playPause starts the freshly created player.
            playPause()
            // Dismissing can throw if the window is gone; cancel and then hide are tried in turn,
            // and any remaining error is ignored.
            try {
                pDialog.dismiss()
            } catch (e: Exception) {
                try {
                    pDialog.cancel()
                } catch (e2: Exception) {
                    try {
                        pDialog.hide()
                    } catch (e3: Exception) {
                    }
                }
            }
            super.onPostExecute(aVoid)
        }
    }

}
