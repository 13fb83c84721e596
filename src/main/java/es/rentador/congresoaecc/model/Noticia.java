/*
 * Holds one news item as a Tabla row: title, date, text, an image flag and its Modificada date.
 */
package es.rentador.congresoaecc.model;

import java.util.Date;

public class Noticia extends Tabla {
    public int IdNoticia;
    public String Titulo;
    public Date Fecha;
    public String Texto;
    public boolean TieneImagen;
    public Date Modificada;
}
