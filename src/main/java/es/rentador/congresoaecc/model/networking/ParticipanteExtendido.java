/*
 * Participante with one added flag, EsFavorito; all other fields are inherited.
 */
package es.rentador.congresoaecc.model.networking;

public class ParticipanteExtendido extends Participante {
    public boolean EsFavorito;
}
