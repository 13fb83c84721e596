/*
 * Links one IdEvento to one IdContacto as a Tabla row, with a Tipo and an Orden.
 */
package es.rentador.congresoaecc.model;

public class EventosContacto extends Tabla {
    public int IdEventosContacto;
    public int IdEvento;
    public int IdContacto;
    public int IdTipo;
    public String Tipo;
    public int Orden;
}
