/*
 * Wraps SQLiteHelper to insert, delete, rename and query playlist data in the lista and
 * tablaplaylist tables. abrir must run before any other method, because db stays null until then,
 * and cerrar closes the connection. The obtener methods return cursors that the imprimir methods
 * turn into Playlist lists. A playlist lives in both tables at once, so renaming or removing one
 * completely takes one call per table.
 */
package com.dalvevan.volume.pro.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalvevan.volume.pro.Pojos.Playlist;

import java.util.ArrayList;

public class Sqlite {

    /**
     * Null until abrir runs; after cerrar it still references the closed database, so abrir must
     * be called again before further use.
     */
    SQLiteDatabase db;
    SQLiteHelper sqliteHelper;

    public Sqlite(Context context) {
        sqliteHelper=new SQLiteHelper(context);
    }

    public void abrir(){
        Log.i("SQLite", "Se abre conexion a la base de datos " + sqliteHelper.getDatabaseName());
        // Writes below rely on this handle; getReadableDatabase returns a writable database unless
        // it can only be opened read-only.
        db=sqliteHelper.getReadableDatabase();

    }

    public void cerrar(){
        Log.i("SQLite", "Se cierra conexion a la base de datos " + sqliteHelper.getDatabaseName());
        sqliteHelper.close();
    }


    public long insertarlista(String nameplaylist, String rutacancion, String namecancion){

        ContentValues nuevoRegistro = new ContentValues();

        nuevoRegistro.put(sqliteHelper.nameplaylist, nameplaylist);
        nuevoRegistro.put(sqliteHelper.rutacancion, rutacancion);
        nuevoRegistro.put(sqliteHelper.namecancion, namecancion);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return db.insert(sqliteHelper.lista, null, nuevoRegistro);
    }

    public long insertarnombrePlaylist(String nameplaylist){

        ContentValues nuevoRegistro = new ContentValues();

        nuevoRegistro.put(sqliteHelper.nameplaylist, nameplaylist);
        return db.insert(sqliteHelper.tablaplaylist, null, nuevoRegistro);
    }

    public int eliminarCancionTelefono(String rutacancion){
        // A null argument goes through String.valueOf(Object) and becomes the text "null", so it
        // matches rows holding that text rather than SQL NULL rows. This removes the path from
        // every playlist at once.
        return db.delete(sqliteHelper.lista, sqliteHelper.rutacancion+" = ?", new String[]{String.valueOf(rutacancion)});
    }


    public int eliminarCancionPlayList(String nameplaylist, String rutacancion){
        return db.delete(sqliteHelper.lista, sqliteHelper.nameplaylist+" = ? and "+ sqliteHelper.rutacancion+" = ?",
                new String[]{String.valueOf(nameplaylist), String.valueOf(rutacancion)});
    }


    /**
     * Clears only the song rows of a playlist; eliminarPlayList must also be called to remove its
     * name from tablaplaylist.
     */
    public int eliminarListaPlayList(String nameplaylist){
        return db.delete(sqliteHelper.lista, sqliteHelper.nameplaylist+" = ?", new String[]{String.valueOf(nameplaylist)});
    }

    public int eliminarPlayList(String nameplaylist){
        return db.delete(sqliteHelper.tablaplaylist, sqliteHelper.nameplaylist+" = ?", new String[]{String.valueOf(nameplaylist)});
    }



    public int eliminartodo(){
        // A null where clause deletes every row of lista and returns that count; tablaplaylist is
        // left untouched.
        return db.delete(sqliteHelper.lista, null, null);
    }

    public Cursor obtenerDatos() {
        return db.query(sqliteHelper.lista,
                new String[]{sqliteHelper.id, sqliteHelper.nameplaylist,sqliteHelper.rutacancion,sqliteHelper.namecancion
                },null,null,null,null, sqliteHelper.namecancion+" DESC" );
    }

    public Cursor obtenerCancion(String nameplaylist, String rutacancion) {
        return db.query(sqliteHelper.lista,
                new String[]{sqliteHelper.id, sqliteHelper.nameplaylist,sqliteHelper.rutacancion,sqliteHelper.namecancion
                }," "+sqliteHelper.rutacancion+"=? and "+sqliteHelper.nameplaylist+"=? ",
                new String[]{String.valueOf(rutacancion), String.valueOf(nameplaylist)},null,null, sqliteHelper.namecancion+" DESC" );
    }

    public Cursor obtenerPlaylist(String nameplaylist) {
        return db.query(sqliteHelper.lista,
                new String[]{sqliteHelper.id, sqliteHelper.nameplaylist,sqliteHelper.rutacancion,sqliteHelper.namecancion
                }," "+sqliteHelper.nameplaylist+"=? ",
                new String[]{String.valueOf(nameplaylist)},null,null, sqliteHelper.namecancion+" DESC" );
    }


    public Cursor obtenerNombrePlaylist(String nameplaylist) {
        return db.query(sqliteHelper.tablaplaylist,
                new String[]{sqliteHelper.id, sqliteHelper.nameplaylist
                }," "+sqliteHelper.nameplaylist+"=? ",
                new String[]{String.valueOf(nameplaylist)},null,null, sqliteHelper.nameplaylist+" DESC" );
    }


    public Cursor obtenerListaPlaylist() {
        return db.query(sqliteHelper.tablaplaylist,
                new String[]{sqliteHelper.id, sqliteHelper.nameplaylist
                },null,null,null,null, sqliteHelper.nameplaylist+" DESC" );
    }


    /**
     * Expects the column order of obtenerDatos, obtenerCancion or obtenerPlaylist: indexes 1 to 3
     * skip id and read nameplaylist, rutacancion and namecancion. An empty cursor fails
     * moveToFirst and yields an empty list. The cursor is not closed here.
     */
    public ArrayList<Playlist> imprimirPlayList(Cursor cursor) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {

                playlists.add(new Playlist(cursor.getString(1),cursor.getString(2),cursor.getString(3)));

            } while (cursor.moveToNext());
        }
        return playlists;
    }



    /**
     * Reads only column 1, so each Playlist keeps null ruta and nombreCancion; it pairs with
     * cursors from obtenerNombrePlaylist or obtenerListaPlaylist.
     */
    public ArrayList<Playlist> imprimirNombrePlaylist(Cursor cursor) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                playlists.add(new Playlist(cursor.getString(1)));

            } while (cursor.moveToNext());
        }
        return playlists;
    }



    public int actualizarNombrePlaylist(String nombre,String nombreNuevo){
        ContentValues modificar = new ContentValues();
        modificar.put(sqliteHelper.nameplaylist, nombreNuevo);
        // Returns the number of renamed rows; actualizarNombreLista must be run with the same
        // names, or song rows keep pointing at the old name.
        return db.update(sqliteHelper.tablaplaylist, modificar, sqliteHelper.nameplaylist+" = ? ", new String[]{String.valueOf(nombre)});
    }

    public int actualizarNombreLista(String nombre,String nombreNuevo){
        ContentValues modificar = new ContentValues();
        modificar.put(sqliteHelper.nameplaylist, nombreNuevo);
        return db.update(sqliteHelper.lista, modificar, sqliteHelper.nameplaylist+" = ? ", new String[]{String.valueOf(nombre)});
    }

}
