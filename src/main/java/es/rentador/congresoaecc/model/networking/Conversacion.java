/*
 * Data holder for one conversation row: public fields with no behaviour, using java.util.Date for
 * its two timestamps.
 */
package es.rentador.congresoaecc.model.networking;

import es.rentador.congresoaecc.model.Tabla;

import java.util.Date;

public class Conversacion extends Tabla {
    public int IdConversacion;
    public int IdContacto;
    public String Mensaje;
    public Date Creada;
    public Date FechaLeida;
    public int Estado;
    public boolean EnviasTu;
}
