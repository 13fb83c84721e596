/*
 * Holds only an IdMeteo key as a Tabla row.
 */
package es.rentador.congresoaecc.model;

public class Meteo extends Tabla {
    public int IdMeteo;
}
