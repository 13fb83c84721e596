/*
 * Data holder with a single IdContacto field and no behaviour of its own.
 */
package es.rentador.congresoaecc.model.networking;

import es.rentador.congresoaecc.model.Tabla;

public class ConversacionEliminada extends Tabla {
    public int IdContacto;
}
