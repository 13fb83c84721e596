/*
 * Profile record that ProfileLoginTask fills from the login JSON and saves by passing its IdPerfil
 * field; Roles holds |-separated values.
 */
package es.rentador.congresoaecc.model.networking;

import es.rentador.congresoaecc.model.Tabla;

public class Perfil extends Tabla {
    public int IdPerfil;
    public String Nombre;
    public String Empresa;
    public String Roles;
    public String QR;
    public String RentadorCode;
    public int IdUsuario;
    public String Sector;
    public String SubSector;
    public String DescripcionIntereses;
    public boolean TieneLogo;
    public boolean TieneFoto;
}
