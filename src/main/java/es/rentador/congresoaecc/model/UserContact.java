/*
 * Holds one contact's ids, name, QR, RentadorCode and AndroidVersion strings as a Tabla row.
 */
package es.rentador.congresoaecc.model;

public class UserContact extends Tabla {
    public int ContactId;
    public int IdTipo;
    public String Nombre;
    public String QR;
    public String RentadorCode;
    public String AndroidVersion;
}
