/*
 * Holds one text as a Tabla row, tagged with Idioma, Codigo and Grupo and placed by Orden.
 */
package es.rentador.congresoaecc.model;

public class AppString extends Tabla {
    public int IdAppString;
    public String Idioma;
    public String Codigo;
    public String Grupo;
    public int Orden;
    public String Texto;
    public String Descripcion;
}
