/*
 * Holds only an IdExpositor, besides Tabla's _id, as a row.
 */
package es.rentador.congresoaecc.model;

public class ExpositorFavorito extends Tabla {
    public int IdExpositor;
}
