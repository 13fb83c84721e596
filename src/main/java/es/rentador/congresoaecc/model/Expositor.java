/*
 * Holds one exhibitor as a Tabla row: name, descriptions, address, stand, contact and social
 * links, sector and flags, where Actividades and Productos are lists rather than scalar columns;
 * DatabaseHelperTest reads a null Stand or NombreComercial back as an empty string.
 */
package es.rentador.congresoaecc.model;

import java.util.Date;
import java.util.List;

public class Expositor extends Tabla {
    public int IdExpositor;
    public int Tipo;
    public String NombreComercial;
    public String Descripcion;
    public String DescripcionEn;
    public String Direccion;
    public String CodigoPostal;
    public String Poblacion;
    public String Provincia;
    public String Pais;
    public String Pabellon;
    public String Stand;
    public String Web;
    public String Email;
    public String Telefono;
    public String Linkedin;
    public String Twitter;
    public String Facebook;
    public String Sector;
    public boolean TieneLogo;
    public boolean TieneAgenda;
    public Date FechaModificacion;
    public List<Actividad> Actividades;
    public List<Producto> Productos;
}
