/*
 * Holds one appointment as a Tabla row; AgendaTest stores Estado 0 for a new request and 2 once
 * accepted.
 */
package es.rentador.congresoaecc.model;

import java.util.Date;

public class Cita extends Tabla {
    public int IdCita;
    public int IdCuentaDestino;
    public Date Inicio;
    public int Estado;
    public String Notas;
}
