/*
 * Participante with four extra public fields; every Participante field is inherited unchanged.
 */
package es.rentador.congresoaecc.model.networking;

import java.util.Date;

public class ParticipanteConversacion extends Participante {
    public int UltimoEstado;
    public Date UltimaFecha;
    public int NumeroMensajes;
    public boolean UltimoEnviasTu;
}
