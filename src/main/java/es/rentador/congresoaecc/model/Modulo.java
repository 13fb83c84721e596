/*
 * Holds one named module's posx, posy, x, y and angulo doubles, plus lp, lx and ly as they stand.
 */
package es.rentador.congresoaecc.model;

public class Modulo extends Tabla {
    public int IdModulo;
    public String Nombre;
    public double posx;
    public double posy;
    public double x;
    public double y;
    public double angulo;
    public int lp;
    public double lx;
    public double ly;
}
