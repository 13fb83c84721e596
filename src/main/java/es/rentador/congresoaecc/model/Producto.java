/*
 * Holds one product as a Tabla row, with its exhibitor's IdExpositor, a sector code, brand, texts
 * with En versions and three flags; Expositor can hold a list of these in Productos.
 */
package es.rentador.congresoaecc.model;

import java.util.Date;

public class Producto extends Tabla {
    public int IdProducto;
    public int IdExpositor;
    public String CodigoSector;
    public String Marca;
    public String Descripcion;
    public String DescripcionEn;
    public String TextoWeb;
    public String TextoWebEn;
    public boolean TieneLogo;
    public boolean EsNuevo;
    public boolean EsEcologico;
    public Date Modificado;
}
