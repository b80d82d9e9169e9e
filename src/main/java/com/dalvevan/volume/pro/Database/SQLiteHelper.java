/*
 * Defines and creates the on-device SQLite database named "playlist" with two tables: lista holds
 * one row per song entry of a playlist, and tablaplaylist holds the playlist names. The framework
 * calls onCreate the first time the file is opened and onUpgrade only when the version constant is
 * raised above the stored one. The public name fields let the Sqlite wrapper build its queries
 * from the same identifiers used in the CREATE statements.
 */
package com.dalvevan.volume.pro.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on
     * devices that already hold an older database file.
     */
    private static final int version=1;
    private static final String playlist="playlist";
    /**
     * These public names must stay identical to the literals inside sql and sql2, because Sqlite
     * builds every query and ContentValues key from them.
     */
    public final String lista="lista";
    public final String tablaplaylist="tablaplaylist";
    public final String rutacancion="rutacancion";
    public final String id="id";
    public final String namecancion="namecancion";
    public final String nameplaylist="nameplaylist";

    /**
     * Rows in lista are tied to tablaplaylist only by the matching nameplaylist text; there is no
     * foreign key and no UNIQUE constraint, so duplicate entries are accepted.
     */
    private  String sql="CREATE TABLE IF NOT EXISTS lista ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
            "nameplaylist TEXT, rutacancion TEXT, namecancion TEXT )";

    private  String sql2="CREATE TABLE IF NOT EXISTS tablaplaylist ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
            "nameplaylist TEXT )";

    public SQLiteHelper(Context context) {
        super(context, playlist, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sql);
        db.execSQL(sql2);
        Log.i("SQLite", "Se crea la base de datos playlist version "+version );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("SQLite", "Control de versiones: Old Version="+oldVersion+" New Version= "+newVersion );
        if (newVersion>oldVersion){
            db.execSQL("DROP TABLE IF EXISTS configuracion");
            // IF NOT EXISTS makes this a no-op when lista already exists, so its rows survive the
            // upgrade.
            db.execSQL(sql);
            Log.i("SQLite", "Se actualiza versión de la base de datos, New version= "+newVersion);

        }
    }
}
