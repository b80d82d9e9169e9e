/*
 * Lists the device's music files and lets the user delete a song or add it to a new or existing
 * playlist. Two MediaStore cursor loaders, one internal and one external, fill lista_interna and
 * lista_externa in onLoadFinished. Once both have reported, FillList runs precarga and
 * cargarCanciones on a background thread to turn the paths into Cancion items with titles and
 * durations, then binds them to the RecyclerView. Three overlay panels (add, delete and write) are
 * shown or hidden by visibility, and their companion fields hold the song each one acts on.
 * Playlist changes go through Sqlite, and shared preferences carry flags between this screen and
 * the playlist screens.
 */
package com.dalvevan.volume.pro

import android.app.Activity
import android.app.LoaderManager
import android.app.ProgressDialog
import android.content.CursorLoader
import android.content.Intent
import android.content.Loader
import android.content.SharedPreferences
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.dalvevan.volume.pro.Adapters.AdapterAddOneSong
import com.dalvevan.volume.pro.Adapters.AdapterCanciones
import com.dalvevan.volume.pro.Database.Sqlite
import com.dalvevan.volume.pro.Pojos.Cancion
import com.dalvevan.volume.pro.Pojos.CancionCursor
import com.revsdk.pub.ActivityRevSDK
import com.revsdk.pub.RevSDK

import java.io.File
import java.io.IOException

class ListaCancionesActivity : ActivityRevSDK(), LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Song items shown by the adapter. cargarCanciones rebuilds this list, and the delete
	 * confirmation removes from it by index, so its order must match the adapter's.
	 */
	internal var listaCanciones = ArrayList<Cancion>()
	/**
	 * Paths gathered by precarga, internal ones first and then external ones, each in loader sort
	 * order.
	 */
	internal var lista_rutas = ArrayList<String>()
	/**
	 * Paths received in the launching intent, passed on unchanged to PlaylistActivity and
	 * PlaylistOpenActivity.
	 */
	internal var rutas = ArrayList<String>()
	internal var metaRetriever = MediaMetadataRetriever()

	/**
	 * Rows from the two loaders that passed the music filter. onLoadFinished only appends to these
	 * lists and never clears them.
	 */
	internal var lista_interna = ArrayList<CancionCursor>()
	internal var lista_externa = ArrayList<CancionCursor>()

	private var mInternalCursor: Cursor? = null
	private var mExternalCursor: Cursor? = null

	/**
	 * Each flag turns true when its loader delivers. FillList starts only when both are true, so
	 * the song list is never built from one volume alone, and a later delivery is ignored.
	 */
	var cargadoInternal = false
	var cargadoExternal = false

	/**
	 * Loader ids. onCreateLoader and onLoadFinished compare against these to tell the two queries
	 * apart.
	 */
	private val EXTERNAL_CURSOR_ID = 1
	private var INTERNAL_CURSOR_ID = 0

	/**
	 * onLoadFinished reads these columns by position 0 to 10, so adding or reordering entries must
	 * be matched there. The last entry is the content URI wrapped in double quotes rather than a
	 * column name, and it is read back as val_directorio.
	 */
	private val INTERNAL_COLUMNS = arrayOf(
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.YEAR,
		MediaStore.Audio.Media.IS_ALARM,
		MediaStore.Audio.Media.IS_NOTIFICATION,
		MediaStore.Audio.Media.IS_RINGTONE,
		MediaStore.Audio.Media.IS_MUSIC,
		"\"${MediaStore.Audio.Media.INTERNAL_CONTENT_URI}\"")

	/**
	 * Same layout as INTERNAL_COLUMNS, except for the quoted URI in the last entry.
	 */
	private val EXTERNAL_COLUMNS = arrayOf(
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM,
		MediaStore.Audio.Media.YEAR,
		MediaStore.Audio.Media.IS_ALARM,
		MediaStore.Audio.Media.IS_NOTIFICATION,
		MediaStore.Audio.Media.IS_RINGTONE,
		MediaStore.Audio.Media.IS_MUSIC,
		"\"${MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}\"")

	/**
	 * Assigned only inside the okwrite listener, so reading these two before that throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var sqlite: Sqlite
	lateinit var cursor: Cursor
	lateinit var pDialog: ProgressDialog
	lateinit var prefe: SharedPreferences

	/**
	 * Holds the add panel view plus the path and name of the song being added, which the
	 * existplaylist and okwrite listeners read. As companion members, these values are shared by
	 * every instance of the activity.
	 */
	class add {
		companion object {
			var emergente: LinearLayout? = null
			var nombreCancion: String? = null
			var ruta: String? = null
		}
	}

	/**
	 * State for the delete panel. bt_yes deletes the file at ruta and removes list item posicion,
	 * so both must hold the intended song before the panel is confirmed.
	 */
	class delete {
		companion object {
			var emergente: LinearLayout? = null
			var ruta: String? = null
			var posicion = 0
		}
	}

	/**
	 * Only the write panel view is kept here.
	 */
	class write {
		companion object {
			var emergente: LinearLayout? = null
		}
	}

	/**
	 * Sets up a full-screen layout, reads the incoming paths, wires every button and panel, shows
	 * the loading dialog and starts both loaders. The list itself appears later, when FillList
	 * finishes.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		window.setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN
		)
		setContentView(R.layout.activity_lista_canciones)
		setBanner(R.id.hueco_banner)
		// The paths may arrive as an ArrayList or as a String array extra. If the list is empty,
		// or reading it throws, the code tries the array form instead. If that fails too, rutas
		// stays the empty list it started as.
		if (intent.extras != null) {
			try {
				rutas = intent.getStringArrayListExtra("rutas")
				if (rutas.size <= 0) {
					rutas = intent.getStringArrayExtra("rutas").toCollection(ArrayList())
				}
			} catch (e: Exception) {
				try {
					rutas = intent.getStringArrayExtra("rutas").toCollection(ArrayList())
				} catch (e2: Exception) {

				}
			}

		}

		// Preferences are needed right away to reset addsong to false, so it is true only after
		// existplaylist sets it. FillList and onBackPressed also read them.
		prefe = PreferenceManager.getDefaultSharedPreferences(this@ListaCancionesActivity)

		delete.emergente = findViewById<LinearLayout>(R.id.emergenteDelete)
		add.emergente = findViewById<LinearLayout>(R.id.emergenteAdd)
        write.emergente=findViewById<LinearLayout>(R.id.emergenteWrite)

		prefe.edit().putBoolean("addsong", false).commit()

		findViewById<View>(R.id.backcanciones).setOnClickListener {
			this@ListaCancionesActivity.onBackPressed()
		}

		findViewById<View>(R.id.bt_no).setOnClickListener {
			val emergente = findViewById<LinearLayout>(R.id.emergenteDelete)
			emergente.visibility = View.GONE
		}

		// Deletes the file at delete.ruta, its media store row, its database row and the list item
		// at delete.posicion, then refreshes the adapter. A null ruta, a file that cannot be
		// deleted, a bad index or a missing adapter throws into the catch, which only shows a toast
		// and leaves the panel open.
		findViewById<View>(R.id.bt_yes).setOnClickListener {
			try {

				val fichero = File(delete.ruta!!)
				if (!fichero.delete()) throw IOException("Could not delete " + delete.ruta)
				fichero.deleteOnExit()
				contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + " = ?", arrayOf(delete.ruta))

				val sqlite = Sqlite(this@ListaCancionesActivity)
				sqlite.abrir()
				sqlite.eliminarCancionTelefono(delete.ruta)
				sqlite.cerrar()

				// If the database step above throws, this removal is skipped and the list still
				// shows the song.
				listaCanciones.removeAt(delete.posicion)
				findViewById<RecyclerView>(R.id.canciones).adapter!!.notifyDataSetChanged()

				val emergente = findViewById<LinearLayout>(R.id.emergenteDelete)
				emergente.visibility = View.GONE

			} catch (e: Exception) {
				e.printStackTrace()
				Toast.makeText(this@ListaCancionesActivity, "An error has been ocurred", Toast.LENGTH_SHORT).show()
			}
		}

		// Replaces the add panel with the write panel, where the user types a new playlist name.
		findViewById<View>(R.id.newplaylist).setOnClickListener {

			val emergente = findViewById<LinearLayout>(R.id.emergenteAdd)
			emergente.visibility = View.GONE

            val write = findViewById<LinearLayout>(R.id.emergenteWrite)
            write.visibility = View.VISIBLE

		}

		// Stores the pending song in preferences with addsong set to true. It then starts
		// PlaylistActivity on a cleared task, passing rutas along, and finishes this activity.
		findViewById<View>(R.id.existplaylist).setOnClickListener {
			prefe.edit().putBoolean("addsong", true).commit()
			prefe.edit().putString("rutaCancion", add.ruta).commit()
			prefe.edit().putString("nombreCancion", add.nombreCancion).commit()

			val intent = Intent(this@ListaCancionesActivity, PlaylistActivity::class.java)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
			intent.putStringArrayListExtra("rutas", rutas)
			startActivity(intent)
			finish()
		}

		findViewById<View>(R.id.cancelwrite).setOnClickListener {
			val imm = this@ListaCancionesActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
			imm.hideSoftInputFromWindow(this@ListaCancionesActivity.findViewById<View>(R.id.etnombre).windowToken, 0)
			this@ListaCancionesActivity.findViewById<View>(R.id.etnombre).clearFocus()

			val layoutWrite = findViewById<LinearLayout>(R.id.emergenteWrite)
			layoutWrite.visibility = View.GONE
		}

		// Creates a playlist named after the etnombre text and puts add.ruta and add.nombreCancion
		// in it. An empty name is refused before the database is opened. A name that Sqlite
		// already holds gets a toast and nothing is inserted.
		findViewById<View>(R.id.okwrite).setOnClickListener {
			if ((!this@ListaCancionesActivity.findViewById<EditText>(R.id.etnombre).text.toString().equals(""))
				&& (this@ListaCancionesActivity.findViewById<EditText>(R.id.etnombre).text.toString().length > 0)) {
				sqlite = Sqlite(this@ListaCancionesActivity)
				sqlite.abrir()
				// If any database call throws, the catch closes the database and shows a toast.
				try {
					cursor = sqlite.obtenerNombrePlaylist(this@ListaCancionesActivity.findViewById<EditText>(R.id.etnombre).text.toString())

					if (cursor != null) {
						if (cursor.count <= 0) {
							sqlite.insertarnombrePlaylist(this@ListaCancionesActivity.findViewById<EditText>(R.id.etnombre).text.toString())
							sqlite.insertarlista(this@ListaCancionesActivity.findViewById<EditText>(R.id.etnombre).text.toString(), add.ruta, add.nombreCancion)

							val imm = this@ListaCancionesActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
							imm.hideSoftInputFromWindow(this@ListaCancionesActivity.findViewById<View>(R.id.etnombre).windowToken, 0)
							this@ListaCancionesActivity.findViewById<View>(R.id.etnombre).clearFocus()

							val layoutWrite = findViewById<LinearLayout>(R.id.emergenteWrite)
							layoutWrite.visibility = View.GONE

							Toast.makeText(this@ListaCancionesActivity, "Playlist created and song added", Toast.LENGTH_SHORT).show()
						} else {
							Toast.makeText(this@ListaCancionesActivity, "There is already a playlist with that name", Toast.LENGTH_SHORT).show()

						}
					}
					cursor.close()
					sqlite.cerrar()
				} catch (e: Exception) {
					sqlite.cerrar()
					Toast.makeText(this@ListaCancionesActivity, "Could not be added to the playlist", Toast.LENGTH_SHORT).show()
				}

			} else {
				Toast.makeText(this@ListaCancionesActivity, "The name can not be empty", Toast.LENGTH_SHORT).show()
			}
		}

		// The popups consume clicks so they don't reach the views underneath
		findViewById<LinearLayout>(R.id.emergenteDelete).setOnClickListener(ListaCancionesEmergenteDeleteListener)
		findViewById<LinearLayout>(R.id.emergenteAdd).setOnClickListener(ListaCancionesEmergenteAddListener)
		findViewById<LinearLayout>(R.id.emergenteWrite).setOnClickListener(ListaCancionesEmergenteWriteListener)

		// The dialog cannot be cancelled, so the user waits until FillList or ocultarDialog
		// dismisses it.
		pDialog = ProgressDialog(this@ListaCancionesActivity)
		pDialog.isIndeterminate = true
		pDialog.setMessage("Loading...")
		pDialog.setCancelable(false)
		pDialog.show()

		mExternalCursor = null
		mInternalCursor = null

		// Both loaders start with null args, so onCreateLoader always takes its unfiltered branch
		// here.
		loaderManager.initLoader(INTERNAL_CURSOR_ID, null, this)
		loaderManager.initLoader(EXTERNAL_CURSOR_ID, null, this)

		// For IME_ACTION_DONE the event is reported as handled and the keyboard is left alone. Any
		// other action hides the keyboard and clears focus but reports the event as unhandled.
		findViewById<EditText>(R.id.etnombre).setOnEditorActionListener { v, actionId, event ->
			var handled = false
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				handled = true

			}else{

				val imm = this@ListaCancionesActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
				imm.hideSoftInputFromWindow(this@ListaCancionesActivity.findViewById<View>(R.id.etnombre).windowToken, 0)
				this@ListaCancionesActivity.findViewById<View>(R.id.etnombre).clearFocus()
			}
			handled
		}

	}

	/**
	 * Runs on FillList's background thread and joins internal paths, then external ones, into
	 * lista_rutas. If there are none, it only dismisses the dialog, and listaCanciones keeps its
	 * current contents for onPostExecute.
	 */
	private fun precarga() {

		lista_rutas = ArrayList()
		if (lista_interna.size > 0) {
			for (i in lista_interna.indices) {
				lista_rutas.add(lista_interna[i].get_data())
			}
		}

		if (lista_externa.size > 0) {
			for (i in lista_externa.indices) {
				lista_rutas.add(lista_externa[i].get_data())
			}
		}

		if (lista_rutas.size > 0) {
			cargarCanciones()
		} else {
			ocultarDialog()
		}

	}

	/**
	 * Builds one Cancion per path in lista_rutas, reading title and duration with a fresh
	 * MediaMetadataRetriever. Songs keep path order. A song whose name equals one already in the
	 * list is dropped, so two files with the same title show only once.
	 */
	private fun cargarCanciones() {

		listaCanciones = ArrayList()
		metaRetriever.release()
		metaRetriever = MediaMetadataRetriever()

		Log.e("lista", "tamaño lista reproduccion --> " + lista_rutas.size)

		val files = ArrayList<File>()

		if (lista_rutas.size > 0) {

			for (h in lista_rutas.indices) {
				files.add(File(lista_rutas[h]))
			}

			for (i in files.indices) {

				val cancion = Cancion()
				var resultado: String? = ""
				var exist = false

				try {
					metaRetriever.setDataSource(files[i].getPath())
					cancion.ruta = files[i].getPath()

					resultado = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
					// Without a usable title, take the file name without folder and extension
					if (resultado == null || resultado.contains("null")) {
						// Example: for /sdcard/Music/song.mp3, which has length 22, walking the
						// reversed path up to the first slash gives rev of length 9. So index = 22
						// - 9 + 1 = 14, the first letter after the last slash. With no slash in
						// the path, index stays 0.
						var index = 0
						val str = files[i].getPath().reversed().toString()
						var rev = ""
						for (character in str) {
							rev += character
							if (character == '/') {
								index = files[i].getPath().length - rev.length + 1
								break
							}
						}

						// The second walk stops at the last dot. For the example, rev1 has length
						// 4, so substring(14, 18) gives song. With no dot in the path, resultado
						// keeps the value extracted from the metadata.
						val str1 = files[i].getPath().reversed().toString()
						var rev1 = ""
						for (character in str1) {
							rev1 += character
							if (character == '.') {
								resultado = files[i].getPath().substring(index, files[i].getPath().length - rev1.length)
								break
							}
						}
						if (files[i].getPath() == null || files[i].getPath().contains("null")) {
							resultado = "Unknown Name"
						}
					}

					cancion.nombre = resultado

				} catch (e: Exception) {
					cancion.ruta = files[i].getPath()
					cancion.nombre = "Unknown Name"
				} finally {
					// Runs even when setDataSource failed. Any exception here leaves duracion
					// unset.
					try {
						resultado = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
						cancion.duracion = resultado
					} catch (e: Exception) {

					}

				}

				// The duplicate check compares names only, against every song added so far, so its
				// cost grows with the square of the song count.
				if (listaCanciones.size > 0) {
					for (cancion1 in listaCanciones) {
						if (cancion1.nombre == cancion.nombre) {
							exist = true
							break
						}
					}
				}
				if (!exist) {
					listaCanciones.add(cancion)
				}
			}
		}
	}

	/**
	 * Moves precarga off the main thread, then binds listaCanciones in onPostExecute on the main
	 * thread. onLoadFinished starts it once both loaders have delivered.
	 */
	inner class FillList : AsyncTask<Void, Void, Void>() {
		override fun doInBackground(vararg params: Void?): Void? {
			precarga()
			return null
		}

		protected override fun onPostExecute(aVoid: Void?) {
			if (listaCanciones != null) {
				// The addsonfromplaylist preference chooses the adapter: AdapterAddOneSong when it
				// is set, AdapterCanciones otherwise. Both get the same one-column vertical grid.
				if (prefe.getBoolean("addsonfromplaylist", false)) {
					findViewById<RecyclerView>(R.id.canciones).layoutManager = GridLayoutManager(this@ListaCancionesActivity, 1, GridLayoutManager.VERTICAL, false)
					findViewById<RecyclerView>(R.id.canciones).setHasFixedSize(true)
					findViewById<RecyclerView>(R.id.canciones).adapter = AdapterAddOneSong(listaCanciones, this@ListaCancionesActivity)
				} else {
					findViewById<RecyclerView>(R.id.canciones).layoutManager = GridLayoutManager(this@ListaCancionesActivity, 1, GridLayoutManager.VERTICAL, false)
					findViewById<RecyclerView>(R.id.canciones).setHasFixedSize(true)
					findViewById<RecyclerView>(R.id.canciones).adapter = AdapterCanciones(listaCanciones, this@ListaCancionesActivity)
				}
			}

			// Each fallback runs only if the call before it threw.
			try {
				pDialog.dismiss()
			} catch (e: Exception) {
				try {
					pDialog.cancel()
				} catch (e1: Exception) {
					try {
						pDialog.hide()
					} catch (e2: Exception) {

					}

				}

			}

			super.onPostExecute(aVoid)
		}
	}

	/**
	 * Dismisses the loading dialog if it is showing, and falls back to cancel if dismiss throws.
	 * precarga calls it when there are no paths, and onDestroy calls it during teardown.
	 */
	fun ocultarDialog() {
		if (pDialog != null) {
			if (pDialog.isShowing) {
				try {
					pDialog.dismiss()
				} catch (e: Exception) {
					pDialog.cancel()
				}

			}
		}
	}

	/**
	 * Builds the MediaStore query for loader id 0 (internal) or 1 (external), and returns null for
	 * any other id. The base selection binds % to _DATA LIKE ?, which keeps every row with a
	 * non-null path. With a non-empty filter in args, the same %filter% value is bound to TITLE,
	 * ARTIST and ALBUM, so a filter of rock matches a row if any of the three contains rock. The
	 * argument order must match the placeholders: % first, then the three filter values. Results
	 * sort by TITLE_KEY.
	 */
	override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor>? {
		val selectionArgs = ArrayList<String>()
		var uri: Uri? = null
		var columns: Array<String>? = null
		if (id == INTERNAL_CURSOR_ID) {
			uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI
			columns = INTERNAL_COLUMNS
		} else if (id == EXTERNAL_CURSOR_ID) {
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
			columns = EXTERNAL_COLUMNS
		} else {
			return null
		}

		selectionArgs.add("%")

		val filter = args?.getString("filter")
		var where: String? = null


		if (filter != null && filter.length > 0) {
			val filterParam = "%$filter%"
			where = "(" + "(_DATA LIKE ?)" + " AND " +
				"((TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?)))"

			selectionArgs.add(filterParam)
			selectionArgs.add(filterParam)
			selectionArgs.add(filterParam)
		} else {
			where = "(_DATA LIKE ?)"
		}



		return CursorLoader(this, uri, columns, where, selectionArgs.toTypedArray(), MediaStore.Audio.Media.TITLE_KEY)
	}

	/**
	 * Copies the delivered rows into lista_interna or lista_externa, keeping only rows whose
	 * IS_MUSIC is 1 and whose path lacks /system/media, then sets the matching loaded flag. A
	 * second delivery for the same id is ignored, so the rows are read and FillList is started
	 * once; the delete confirmation keeps the list current after that.
	 */
	override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
		val id = loader.id
		val rows: Cursor
		if (id == INTERNAL_CURSOR_ID && !cargadoInternal) {
			mInternalCursor = data
			rows = data
			rows.moveToFirst()
			var index = 0
			while (!rows.isAfterLast) {
				index++
				val val_id = rows.getString(0)
				val val_data = rows.getString(1)
				val val_title = rows.getString(2)
				val val_artist = rows.getString(3)
				val val_album = rows.getString(4)
				val val_year = rows.getString(5)
				val val_is_alarm = rows.getInt(6)
				val val_is_notification = rows.getInt(7)
				val val_is_ringtone = rows.getInt(8)
				val val_is_music = rows.getInt(9)
				val val_directorio = rows.getString(10)


				if (val_is_music == 1) {
					if (!val_data.contains("/system/media")) {
						lista_interna.add(
							CancionCursor(
								val_id,
								val_data,
								val_title,
								val_artist,
								val_album,
								val_year,
								val_is_alarm,
								val_is_notification,
								val_is_ringtone,
								val_is_music,
								val_directorio))
						Log.e(
							"Cursor",
							"Registro {" + index + "} --> " + val_id + ", " + val_data + ", " + val_title + ", " + val_artist + ", " + val_album + ", " + val_year + ", " + val_is_alarm.toString() + ", " + val_is_notification.toString() + ", " + val_is_ringtone.toString() + ", " + val_is_music.toString() + ", " + val_directorio)
					}
				}
				rows.moveToNext()
			}
			cargadoInternal = true
		} else if (id == EXTERNAL_CURSOR_ID && !cargadoExternal) {
			mExternalCursor = data
			rows = data
			rows.moveToFirst()
			var index = 0
			while (!rows.isAfterLast) {
				index++
				val val_id = rows.getString(0)
				val val_data = rows.getString(1)
				val val_title = rows.getString(2)
				val val_artist = rows.getString(3)
				val val_album = rows.getString(4)
				val val_year = rows.getString(5)
				val val_is_alarm = rows.getInt(6)
				val val_is_notification = rows.getInt(7)
				val val_is_ringtone = rows.getInt(8)
				val val_is_music = rows.getInt(9)
				val val_directorio = rows.getString(10)

				if (val_is_music == 1) {
					if (!val_data.contains("/system/media")) {
						lista_externa.add(
							CancionCursor(
								val_id,
								val_data,
								val_title,
								val_artist,
								val_album,
								val_year,
								val_is_alarm,
								val_is_notification,
								val_is_ringtone,
								val_is_music,
								val_directorio))
						Log.e(
							"Cursor",
							"Registro {" + index + "} --> " + val_id + ", " + val_data + ", " + val_title + ", " + val_artist + ", " + val_album + ", " + val_year + ", " + val_is_alarm.toString() + ", " + val_is_notification.toString() + ", " + val_is_ringtone.toString() + ", " + val_is_music.toString() + ", " + val_directorio)
					}
				}
				rows.moveToNext()
			}
			cargadoExternal = true
		} else {
			return
		}
		if (cargadoExternal && cargadoInternal) {
			FillList().execute()
		}
	}

	override fun onLoaderReset(loader: Loader<Cursor>) {
		// Called when a previously created loader is being reset.
	}

	/**
	 * Dismisses the dialog before teardown so it is not left showing as the activity goes away.
	 */
	override fun onDestroy() {
		ocultarDialog()

		super.onDestroy()
	}

	/**
	 * Each back press closes one visible panel, checking delete, then add, then write. With no
	 * panel open, it navigates away.
	 */
	override fun onBackPressed() {

		val emergente = findViewById<LinearLayout>(R.id.emergenteDelete)
		if (emergente.visibility == View.VISIBLE) {
			emergente.visibility = View.GONE
		} else {
			val emergenteAdd = findViewById<LinearLayout>(R.id.emergenteAdd)
			if (emergenteAdd.visibility == View.VISIBLE) {
				emergenteAdd.visibility = View.GONE
			} else {
				val layoutWrite = findViewById<LinearLayout>(R.id.emergenteWrite)
				if (layoutWrite.visibility == View.VISIBLE) {
					layoutWrite.visibility = View.GONE
				} else {
					// If addsonfromplaylist is set, it is cleared and navigation returns to
					// PlaylistOpenActivity with rutas as a String array. Otherwise navigation goes
					// to MenuActivity with no bundle.
					if (prefe.getBoolean("addsonfromplaylist", false)) {
						prefe.edit().putBoolean("addsonfromplaylist", false).commit()
						val bundle = Bundle()
						bundle.putStringArray("rutas", rutas.toTypedArray())
						RevSDK.onBackActivity(this@ListaCancionesActivity, PlaylistOpenActivity::class.java, bundle)
					} else {
						RevSDK.onBackActivity(this@ListaCancionesActivity, MenuActivity::class.java, null)
					}
				}
			}
		}
	}


}
