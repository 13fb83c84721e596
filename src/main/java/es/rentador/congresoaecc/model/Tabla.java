/*
 * Every model class here extends Tabla, so each one inherits the int _id field on top of its own
 * fields.
 */
package es.rentador.congresoaecc.model;

import java.io.Serializable;

/**
 * Base of every stored entity: a table named as the class, with its public scalar fields as columns.
 * Serializable, so that a screen keeps the entity it shows in its saved state.
 */
public class Tabla implements Serializable {
    public int _id;
}
