/*
 * Holds one row read from the playlist database, either a full song entry of a playlist or just a
 * playlist name, depending on which constructor built it.
 */
package com.dalvevan.volume.pro.Pojos;

public class Playlist {
    String nombrePlaylist;
    String ruta;
    String nombreCancion;

    public Playlist() {
    }

    public Playlist(String nombrePlaylist, String ruta, String nombreCancion) {
        this.nombrePlaylist = nombrePlaylist;
        this.ruta = ruta;
        this.nombreCancion = nombreCancion;
    }


    /**
     * Name-only form for tablaplaylist rows; ruta and nombreCancion stay null, so callers must
     * check them before use.
     */
    public Playlist(String nombrePlaylist) {
        this.nombrePlaylist = nombrePlaylist;
    }

    /**
     * Returns the playlist name, not the song name, which comes from getNombreCancion.
     */
    public String getNombre() {
        return nombrePlaylist;
    }

    public void setNombre(String nombrePlaylist) {
        this.nombrePlaylist = nombrePlaylist;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public String getNombreCancion() {
        return nombreCancion;
    }

    public void setNombreCancion(String nombreCancion) {
        this.nombreCancion = nombreCancion;
    }
}
