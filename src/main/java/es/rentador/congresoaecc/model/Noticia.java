package es.rentador.congresoaecc.model;

import java.util.Date;

public class Noticia extends Tabla {
    public int IdNoticia;
    public Date Modificada;
}
