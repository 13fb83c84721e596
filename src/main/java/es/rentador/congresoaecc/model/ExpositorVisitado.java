/*
 * Holds only an IdExpositor, besides Tabla's _id, as a row.
 */
package es.rentador.congresoaecc.model;

public class ExpositorVisitado extends Tabla {
    public int IdExpositor;
}
