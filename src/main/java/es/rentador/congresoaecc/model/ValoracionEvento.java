/*
 * Holds one integer Valor for the event with that IdEvent.
 */
package es.rentador.congresoaecc.model;

public class ValoracionEvento extends Tabla {
    public int IdEvent;
    public int Valor;
}
