package com.dalvevan.volume.pro.Pojos;

/**
 * One song of the device or of a player list: its file path, shown name and duration text.
 */
public class Cancion {
    String ruta;
    String nombre;
    String duracion;

    public Cancion() {
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDuracion() {
        return duracion;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }
}
