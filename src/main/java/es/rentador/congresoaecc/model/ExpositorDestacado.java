/*
 * Pairs an IdExpositorDestacado with an IdSector as a Tabla row.
 */
package es.rentador.congresoaecc.model;

public class ExpositorDestacado extends Tabla {
    public int IdExpositorDestacado;
    public int IdSector;
}
