/*
 * Holds one sector's Codigo with Es, En and Ca descriptions.
 */
package es.rentador.congresoaecc.model;

public class Sector extends Tabla {
    public int IdSector;
    public String Codigo;
    public String DescripcionEs;
    public String DescripcionEn;
    public String DescripcionCa;
}
