/*
 * Holds one drawing element: a Tipo code, the points (x1, y1) and (x2, y2), a font size and a
 * text.
 */
package es.rentador.congresoaecc.model;

public class ElementoDibujo extends Tabla {
    public int IdElementoDibujo;
    public int Tipo;
    public double x1;
    public double y1;
    public double x2;
    public double y2;
    public double TamanyoFuente;
    public String Texto;
}
