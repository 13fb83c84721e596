package es.rentador.congresoaecc.model;

/**
 * Base of every stored entity: a table named as the class, with its public scalar fields as columns.
 */
public class Tabla {
    public int _id;
}
