/*
 * Data holder with one IdParticipante field and no behaviour of its own.
 */
package es.rentador.congresoaecc.model.networking;

import es.rentador.congresoaecc.model.Tabla;

public class ParticipanteFavorito extends Tabla {
    public int IdParticipante;
}
