/*
 * Extends Contacto with one Tipo string beside the numeric IdTipo it inherits.
 */
package es.rentador.congresoaecc.model;

public class ContactoExtendido extends Contacto {
    public String Tipo;
}
