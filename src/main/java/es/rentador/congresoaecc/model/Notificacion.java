/*
 * Holds one notification's title, text and modification date as a Tabla row.
 */
package es.rentador.congresoaecc.model;

import java.util.Date;

public class Notificacion extends Tabla {
    public int IdNotificacion;
    public Date FechaModificacion;
    public String Titulo;
    public String Texto;
}
