/*
 * Holds one agenda entry with an IdEvent or IdExpositor and its FechaHora; DatabaseHelperTest
 * checks its table on its own.
 */
package es.rentador.congresoaecc.model;

import java.util.Date;

public class MiAgenda extends Tabla {
    public int IdEvent;
    public int IdExpositor;
    public Date FechaHora;
}
