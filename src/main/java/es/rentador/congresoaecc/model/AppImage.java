/*
 * Holds one image string keyed by IdAppImage as a Tabla row.
 */
package es.rentador.congresoaecc.model;

public class AppImage extends Tabla {
    public int IdAppImage;
    public String Imagen;
}
