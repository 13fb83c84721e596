/*
 * Holds one event as a Tabla row, its texts paired with En versions, and Valoracion, Comentarios
 * and Cuestionario each with a flag plus start and end dates; DatabaseHelperTest reads FechaInicio
 * from JSON as GMT and a null Nombre as an empty string.
 */
package es.rentador.congresoaecc.model;

import java.util.Date;

public class Evento extends Tabla {
    public int IdEvent;
    public int FkParent;
    public boolean Eliminado;
    public int Orden;
    public String Nombre;
    public String NombreEn;
    public String Descripcion;
    public String DescripcionEn;
    public String Tipo;
    public String Ubicacion;
    public String PatrocinadoPor;
    public String TipoAcceso;
    public String UrlLogotipo;
    public String Url1;
    public Date FechaInicio;
    public Date FechaFin;
    public boolean TieneValoracion;
    public Date ValoracionInicio;
    public Date ValoracionFin;
    public double ValoracionMedia;
    public boolean TieneComentarios;
    public Date ComentariosInicio;
    public Date ComentariosFin;
    public boolean TieneCuestionario;
    public Date CuestionarioInicio;
    public Date CuestionarioFin;
    public Date Modificado;
}
