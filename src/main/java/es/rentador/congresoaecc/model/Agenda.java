/*
 * Holds one Agenda row as a Tabla, with four Date bounds and an integer Intervalo.
 */
package es.rentador.congresoaecc.model;

import java.util.Date;

public class Agenda extends Tabla {
    public int IdAgenda;
    public Date AgendaActivacion;
    public Date AgendaDesactivacion;
    public Date AgendaDesde;
    public Date AgendaHasta;
    public int Intervalo;
}
