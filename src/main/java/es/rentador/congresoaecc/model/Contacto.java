/*
 * Holds one contact as a Tabla row with Notas and NotasEn, address, web and social links and a
 * TieneFoto flag; ContactoExtendido adds a Tipo string to it.
 */
package es.rentador.congresoaecc.model;

import java.util.Date;

public class Contacto extends Tabla {
    public int IdContacto;
    public int IdTipo;
    public String NombreCompleto;
    public String Empresa2;
    public String Cargo;
    public String Notas;
    public String NotasEn;
    public String Direccion;
    public String Web;
    public String Twitter;
    public String LinkedIn;
    public boolean TieneFoto;
    public Date FechaModificacion;
}
