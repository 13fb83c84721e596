/*
 * Holds an App settings row as a Tabla: one URL string per section, such as URLConferencias or
 * URLAgenda, plus a sponsor image and link, a sector notification flag and IdAgendaOficial.
 */
package es.rentador.congresoaecc.model;

public class App extends Tabla {
    public int IdApp;
    public boolean NotificacionPorSector;
    public int IdAgendaOficial;
    public String ImagenPatrocinador;
    public String LinkPatrocinador;
    public String URLInicio;
    public String URLFicha;
    public String URLFichaEn;
    public String URLConferencias;
    public String URLPonentes;
    public String URLPatrocinadores;
    public String URLAgenda;
    public String URLExpositores;
    public String URLProductos;
    public String URLActividades;
    public String URLNoticias;
    public String URLPlano;
    public String URLRedesSociales;
    public String URLComite;
    public String URLMensajes;
    public String URLDocumentos;
    public String URLVotacion;
}
