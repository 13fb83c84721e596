/*
 * Holds one document title and its URL as a Tabla row.
 */
package es.rentador.congresoaecc.model;

public class Doc extends Tabla {
    public int IdDoc;
    public String Titulo;
    public String URL;
}
