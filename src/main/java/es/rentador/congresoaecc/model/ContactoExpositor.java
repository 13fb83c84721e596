/*
 * Holds only a key and a modification date as a Tabla row.
 */
package es.rentador.congresoaecc.model;

import java.util.Date;

public class ContactoExpositor extends Tabla {
    public int IdContactoExpositor;
    public Date FechaModificacion;
}
