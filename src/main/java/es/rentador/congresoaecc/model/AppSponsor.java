/*
 * Holds one sponsor image and its link as a Tabla row.
 */
package es.rentador.congresoaecc.model;

public class AppSponsor extends Tabla {
    public int IdAppSponsor;
    public String Imagen;
    public String Link;
}
