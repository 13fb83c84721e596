/*
 * Data holder of public fields with no behaviour; ParticipanteConversacion and
 * ParticipanteExtendido extend it, so a field added here appears in both.
 */
package es.rentador.congresoaecc.model.networking;

import es.rentador.congresoaecc.model.Tabla;

public class Participante extends Tabla {
    public int IdParticipante;
    public int IdTipo;
    public int IdCuenta;
    public String Nombre;
    public String Empresa;
    public String Cargo;
    public String Intereses;
    public String Grupos;
    public String AreasInteres;
    public boolean TieneFoto;
    public boolean TieneLogo;
    public int IdPerfil;
}
