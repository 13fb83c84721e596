/*
 * Expositor plus four flags; AgendaTest reads it with select * from expositor.
 */
package es.rentador.congresoaecc.model;

public class ExpositorExtendido extends Expositor {
    public boolean EsFavorito;
    public boolean EsVisitado;
    public boolean EsDestacado;
    public boolean TieneDestacados;
}
