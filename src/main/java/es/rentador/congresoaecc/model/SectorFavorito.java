package es.rentador.congresoaecc.model;

/**
 * Holds only an IdSector, besides Tabla's _id, as a row.
 */
public class SectorFavorito extends Tabla {
    public int IdSector;
}
