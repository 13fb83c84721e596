/*
 * Holds one activity as a Tabla row, its title and description each with an En version; Expositor
 * keeps a list of these in Actividades.
 */
package es.rentador.congresoaecc.model;

import java.util.Date;

public class Actividad extends Tabla {
    public int IdActividad;
    public int IdExpositor;
    public String Titulo;
    public String TituloEn;
    public String Descripcion;
    public String DescripcionEn;
    public String Horario;
    public boolean TieneImagen1;
    public Date Modificada;
}
