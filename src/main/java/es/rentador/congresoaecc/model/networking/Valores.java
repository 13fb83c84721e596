/*
 * Static lists with no initialiser here, so each stays null until some other code assigns it.
 */
package es.rentador.congresoaecc.model.networking;

import java.util.List;

public class Valores {
    // SECTORES
    public static List<String> LISTA_VALORES_SECTOR_IDIOMA;
    public static List<String> LISTA_VALORES_SECTOR_ESP;

    // ÁREAS DE INTERÉS
    public static List<String> LISTA_VALORES_AREAS_INTERES_IDIOMA;
    public static List<String> LISTA_VALORES_AREAS_INTERES_ESP;

}
