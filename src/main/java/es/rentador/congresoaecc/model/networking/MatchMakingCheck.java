/*
 * Data holder of public fields; LoginActivity creates an empty one and hands it to a
 * DatabaseHelper.CitaFetchTask download.
 */
package es.rentador.congresoaecc.model.networking;

import es.rentador.congresoaecc.model.Tabla;

import java.util.Date;

public class MatchMakingCheck extends Tabla {
    public int IdMatchmakingCheck;
    public int IdContacto;
    public int IdContactoCita;
    public int IdCita;
    public String CodigoManual;
    public String Notas;
    public String Codigo;
    public Date Fecha;
}
