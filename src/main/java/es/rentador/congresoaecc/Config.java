/*
 * Holds the app's global, mutable configuration as static fields: feature flags that switch menu
 * sections and behaviours, server endpoint strings, floor-plan and image settings, and session
 * state such as email, password and login ids. cargaEntidades builds the list of download tasks
 * and stores it in DatabaseHelper.tasks. actualizaEntidadesConLogin later walks that same list to
 * fill in URLs for the login-dependent tasks and enable them, so it must run after cargaEntidades.
 * cargaOpcionesMenu rebuilds opcionesMenu from the flags and from URL fields of app, so app should
 * already hold the server settings when it runs. All state is static and shared by the whole
 * process, and nothing here synchronises access.
 */
package es.rentador.congresoaecc;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import es.rentador.congresoaecc.model.Actividad;
import es.rentador.congresoaecc.model.Agenda;
import es.rentador.congresoaecc.model.App;
import es.rentador.congresoaecc.model.AppImage;
import es.rentador.congresoaecc.model.AppSponsor;
import es.rentador.congresoaecc.model.AppString;
import es.rentador.congresoaecc.model.Cita;
import es.rentador.congresoaecc.model.Contacto;
import es.rentador.congresoaecc.model.ContactoExpositor;
import es.rentador.congresoaecc.model.Doc;
import es.rentador.congresoaecc.model.ElementoDibujo;
import es.rentador.congresoaecc.model.Evento;
import es.rentador.congresoaecc.model.EventosContacto;
import es.rentador.congresoaecc.model.Expositor;
import es.rentador.congresoaecc.model.ExpositorDestacado;
import es.rentador.congresoaecc.model.ExpositorFavorito;
import es.rentador.congresoaecc.model.ExpositorVisitado;
import es.rentador.congresoaecc.model.Meteo;
import es.rentador.congresoaecc.model.MiAgenda;
import es.rentador.congresoaecc.model.Modulo;
import es.rentador.congresoaecc.model.Noticia;
import es.rentador.congresoaecc.model.Notificacion;
import es.rentador.congresoaecc.model.Producto;
import es.rentador.congresoaecc.model.Sector;
import es.rentador.congresoaecc.model.SectorFavorito;
import es.rentador.congresoaecc.model.ValoracionEvento;
import es.rentador.congresoaecc.model.networking.Conversacion;
import es.rentador.congresoaecc.model.networking.ConversacionEliminada;
import es.rentador.congresoaecc.model.networking.MatchMakingCheck;
import es.rentador.congresoaecc.model.networking.Participante;
import es.rentador.congresoaecc.model.networking.ParticipanteFavorito;
import es.rentador.congresoaecc.model.networking.Perfil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import agenda.ui.MenuItem2;
import agenda.ui.FloorPlanFragment;
import agenda.ui.PlanoImagenFragment;
import agenda.ui.SocialNetworksFragment;
import agenda.ui.WebViewFragment;
import agenda.ui.ConferenciasFragment;
import agenda.ui.NetworkUtils;
import agenda.ui.DocsFragment;
import agenda.ui.FichaFragment;
import agenda.ui.InicioFragment;
import agenda.ui.SpeakerListFragment;
import agenda.ui.MiAgendaFragment;
import agenda.ui.MensajesFragment;
import agenda.ui.AccreditationFragment;
import agenda.ui.AgendaFragment;
import agenda.ui.ComoLlegarFragment;
import agenda.ui.SessionLogout;

import app.networking.ui.ConversacionesFragment;
import app.networking.ui.ParticipantesFragment;
import app.networking.ui.NewsFragment;
import app.networking.ui.ProfileFragment;

import data.DatabaseHelper;
import data.DatabaseHelper.CitaFetchTask;

/**
 * Static-only holder: it has no instance state, and every member is read and written as Config.X
 * from anywhere in the app.
 */
public class Config {



    /**
     * Compile-time constant, so code guarded by it is fixed at build time and cannot be switched
     * at run time.
     */
    public static final boolean MODO_TEST = false;


    /**
     * Mutable language code, starting as "es"; cargaOpcionesMenu does not read it and asks
     * NetworkUtils.getLanguage for the device language instead.
     */
    public static String idioma = "es";



    /**
     * Appended to every WS_ endpoint built below, as a path segment or as the clave query value,
     * so changing it changes every request URL in this class.
     */
    public static final String WS_CLAVE = "YOUR_CLIENT_KEY";
    public static final String WS_CLAVE_SUB = "_________";

    /**
     * Starts true on every process start because it is a static initialiser, not a persisted
     * value.
     */
    public static boolean primeraEjecucion = true;
    /**
     * Created eagerly so that reads such as app.URLInicio or app.URLPlano in cargaOpcionesMenu
     * have an object to read from even before the server settings replace it.
     */
    public static App app = new App();




    // Control sobre tabs
    public static List<Integer> TIPOS_AGENDA = new ArrayList<>(Arrays.asList(2));

    // Control de selección de tipo de agendas.
    public static List<Integer> TIPOS_AGENDA_USA_CLAVE_SUBEVENTO = new ArrayList<Integer>
            (Arrays.asList(-1));



    // Control sobre menú


    /**
     * PAra activar o ocultar el menu Inicio en el menu lateral.
     */
    public static boolean TIENE_INICIO = true;

    /**
     * PAra indicar si el enlace Inicio abre la web o el inicio interno de la app.
     */
    public static boolean ES_INICIO_WEB = false;

    /**
     * Página web de inicio (cuando está ES_INICIO_WEB a true).
     */
    public static String URL_HOME = "file:android_asset/pages/home/index.html";

    /**
     * Indica si en el drawer llevamos la sección "filtro por color de la APP".
     */
    public static boolean TIENE_FILTRO_COLOR_DRAWER = false;

    /**
     * Indica si tenemos la opción de Ficha.
     */
    public static boolean TIENE_FICHA = true;


    /**
     * Indica si tenemos la opción de mostrar los miembros comité organizador.
     */
    public static boolean TIENE_COMITE = false;

    /**
     * Indica si tenemos la opción de mostrar los patrocinadores.
     */
    public static boolean TIENE_PATROCINADORES = true;


    /**
     * Indica si tenemos sección para Expositores.
     */
    public static boolean TIENE_EXPOSITORES = true;

    /**
     * Indica si tenemos sección para Espacio de negocio.
     */
    public static boolean TIENE_ESPACIO_NEGOCIO = false;

    /**
     * Indica si tenemos sección para Actividades.
     */
    public static boolean TIENE_ACTIVIDADES = false;
    /**
     * Flag kept beside TIENE_ACTIVIDADES; cargaEntidades and cargaOpcionesMenu read only
     * TIENE_ACTIVIDADES.
     */
    public static boolean TIENE_ACTIVIDADES_EXPOSITOR = false;


    /**
     * Indica si tenemos sección para Noticias.
     */
    public static boolean TIENE_NOTICIAS = false;


    /**
     * Indica si tenemos sección para Confrencias.
     */
    public static boolean TIENE_CONFERENCIAS = true;

    /**
     * Indica si tenemos sección para Ponentes.
     */
    public static boolean TIENE_PONENTES = true;

    /**
     * Indica si tenemos sección de Novedades.
     */
    public static boolean TIENE_NOVEDADES = false;

    /**
     * Plain numeric setting with no flag attached; nothing in this class reads it.
     */
    public static int ID_PONENTES = 110;

    /**
     * Indica si tenemos sección para agenda de citas.
     */
    public static boolean TIENE_AGENDA = true;

    /**
     * Read only when TIENE_NETWORKING, TIENE_AGENDA are true and OCULTA_AGENDA is false; it then
     * picks AgendaFragment (true) or MiAgendaFragment (false) for the MiAgenda item.
     */
    public static boolean AGENDA_EXPOSITORES = true;

    /**
     * Not read in this class; other screens decide from it whether to skip an explanatory dialog.
     */
    public static boolean NO_MOSTRAR_DIALOGO_EXPLICACITAS = true;


    /**
     * Oculta la opción MiAgenda del menú.
     */
    public static boolean OCULTA_AGENDA = false;

    /**
     * Indica si tenemos sección para Plano.
     */
    public static boolean TIENE_PLANO = true;

    /**
     * Para ocultar el plano del menú.
     */
    public static boolean PLANO_OCULTO = false;


    /**
     * Indica si tenemos sección de Mensajes.
     */
    public static boolean TIENE_MENSAJES = true;


    /**
     * Gates the Productos menu item only; the Producto download task in cargaEntidades follows
     * TIENE_EXPOSITORES instead.
     */
    public static boolean TIENE_PRODUCTOS = false;

        /**
     * Indica si tenemos sección de Documentación.
     */
    public static boolean TIENE_DOCS = false;

        /**
     * Indica si tenemos sección de Redes sociales.
     */
    public static boolean TIENE_REDES = true;
    /**
     * Each social-network flag below is paired with a final URL constant; the disabled ones carry
     * an empty URL, so a flag should only be turned on together with a real address.
     */
    public static boolean TIENE_TWITTER = true;
    public static final String URL_TWITTER = "https://twitter.com/exampleevent";

    /**
     * Disabled together with an empty URL_FACEBOOK.
     */
    public static boolean TIENE_FACEBOOK = false;
    public static final String URL_FACEBOOK = "";

    /**
     * Flag is mutable while its URL is final, so the link itself can only change at build time.
     */
    public static  boolean TIENE_LINKEDIN = true;
    public static final String URL_LINKEDIN = "https://www.linkedin.com/company/example-association";

    public static  boolean TIENE_INSTAGRAM = true;
    public static final String URL_INSTAGRAM = "https://www.instagram.com/exampleevent/";

        /**
         * Disabled together with an empty URL_YOUTUBE.
         */
        public static boolean TIENE_YOUTUBE = false;
    public static final String URL_YOUTUBE = "";


    /**
     * Indica si tenemos sección de Configuración.
     */
    public static boolean TIENE_CONFIGURACION = true;


    /**
     * Indica si tenemos sección de Acreditación.
     */
    public static boolean TIENE_ACREDITACION = true;

    /**
     * Indica si tenemos la opción de cerrar sesión.
     */
    public static boolean TIENE_DESCONECTAR = false;


    /**
     * Para poder mostrar la opción Como llegar en el menú lateral.
     */
    public static boolean TIENE_COMO_LLEGAR_MENU = false;

    /**
     * Para poder mostrar la opción Como llegar que en esta ocasión se va a mostrar en el Inicio.
     */
    public static boolean TIENE_COMO_LLEGAR_INICIO = false;


    /**
     * Indica si en los accesos de Inicio damos acceso a sección de expositores.
     */
    public static boolean TIENE_EXPOSITORES_INICIO = true;
    /**
     * Indica si en los accesos de Inicio damos acceso a sección de conferencias.
     */
    public static boolean TIENE_CONFERENCIAS_INICIO = true;

    /**
     * Indica si en los accesos de Inicio damos acceso a sección de seguridad e higiente.
     */
    public static boolean TIENE_SEGURIDAD_E_HIGIENE_INICIO = true;


    /**
     * Switches an extra location filter on the conference list; not read in this class.
     */
    public static boolean TIENE_FILTRO_CONFERENCIAS_POR_UBICACION = false;


    /**
     * Indica si tenemos la opción de marcar las conferencias en curso de Inicio.
     */
    public static boolean TIENE_CONFERENCIAS_EN_CURSO = true;


    /**
     * Indica si tenemos la opción votar conferencia.
     */
    public static boolean TIENE_VOTACION_EN_INICIO  = false;

    /**
     * Both Inicio switches below are read by the home screen, not by this class.
     */
    public static boolean TIENE_AHORA_INICIO = false;
    public static boolean TIENE_COMENTARIOS_INICIO = false;


    /**
     * Indica si mostrar el módulo de información meteorológica para el evento, en el apartado de
     * Inicio.
     */
    public static boolean TIENE_METEO = false;


    /**
     * Indica si tenemos el login/acceso a través de password.
     */
    public static boolean TIENE_LOGIN_ACCESO = false;


    // CONTROL NETWORKING
    public static boolean TIENE_NETWORKING = true;
    /**
     * Read only inside the TIENE_NETWORKING block of cargaOpcionesMenu, so it has no effect when
     * networking is off.
     */
    public static boolean TIENE_PERFIL = true;

    /**
     * Participant-list filter switch, not read in this class.
     */
    public static boolean TIENE_FILTRO_PARTICIPANTES = false;

    /**
     * Numeric profile id for networking; zero is the starting value, and nothing here assigns it.
     */
    public static int ID_PERFIL_NETWORKING = 0;

    /**
     * Cuando participan varios roles.
     */
    public static boolean TIENE_NETWORKING_MULTIROLE = false;


    /**
     * Cuando el networking contacta con contactos de expositores.
     */
    public static boolean TIENE_CONTACTOS_EXPOSITOR_PARTICIPANTES = false;


    /**
     * Cuando el networking usa el check de citas.
     */
    public static boolean TIENE_NETWORKING_CHECK_CITAS = false;

    /**
     * Networking option for conversations linked to appointments; not read in this class.
     */
    public static boolean TIENE_CONVERSACIONES_CITAS = false;

    /**
     * Indica si el acceso es por user y password.
     */
    public static boolean TIENE_LOGIN_CON_PASSWORD = false;

    /**
     * Para indicar que el visitante, sólo puede acceder a citas con expositores.
     */
    public static boolean TIENE_CITA_SOLO_CON_EXPOSITOR = false;

    /**
     * Indica si solo se piden las citas aceptadas.
     */
    public static boolean TIENE_SOLO_CITAS_ACEPTADAS = true;


    /**
     * Switch for filtering participants by type; not read in this class.
     */
    public static boolean TIENE_FILTRO_PARTICIPANTES_TIPO = false;

    /**
     * Indica si se utilizan las opciones de llamda por video.
     */
    public static boolean TIENE_VIDEOLLAMADAS = false;


    // Fin control networking















    // Control de Opciones y ajustes.
    public static boolean ACTUALIZA_ON_RESUME = true;


    // Control de Plano imagen.

    public static boolean PLANO_IMAGEN = false;
    /**
     * Fallback image address for the image floor plan; cargaOpcionesMenu uses it only when
     * PLANO_IMAGEN is true, and a non-empty app.URLPlano takes precedence over it.
     */
    public static String URL_PLANO_IMAGEN = "";
    /**
     * Plan drawing tuning values: a width, a background-image switch and integer scale and font
     * factors, read by the plan screens rather than here.
     */
    public static int ANCHO_IMAGEN_PLANO_DESARROLLO = 1;
    public static boolean TIENE_IMAGEN_FONDO_PLANO = true;
    /**
     * Kept as int, so any scaling done with it uses whole-number steps unless the caller converts.
     */
    public static int FACTOR_ESCALA_PLANO = 3;
    /**
     * Integer font factor for plan labels, read by the plan screens.
     */
    public static int FACTOR_FUENTE_PLANO = 5;


    // Desfase horario respecto a GMT, en milisegundos.
    public static long GMT_OFFSET = 60 * 60 * 1000;




    // CONTROL DE ADECUACION


    /**
     * Indica si hay filtro de conferencias.
     */
    public static boolean TIENE_FILTRO_CONFERENCIAS = false;

    /**
     * EL nombre de campo por el que se obtiene la info para los selectores de conferencias.
     */
    public static String CAMPO_SELECTOR_CONFERENCIAS = "clasificacion1";
    /**
     * Comma-separated list of field names, giving clasificacion2 first and clasificacion1 second;
     * CAMPO_SELECTOR_CONFERENCIAS names a single field.
     */
    public static String GRUPO_SELECTOR_CONFERENCIAS = "clasificacion2,clasificacion1";

    /**
     * Si el parámetro está a true, eñ título de la conferencia incluye su tipo de conferencia.
     */
    public static boolean TITULO_CONFERENCIAS_TIPO = false;

    /**
     * Si el parámetro está a true, en el título de la ponencia se incluye el tipo de pase.
     */
    public static boolean TIENE_CONFERENCIA_TIPO_PASE = true;

    /**
     * Indica si se muestra el logo en las conferencias.
     */
    public static boolean MUESTRA_LOGO_CONFERENCIAS = true;


    /**
     * Para se puede realizar busquedas de expositores por sector.
     */
    public static boolean TIENE_FILTRO_SECTOR_EXPOSITORES = false;

    /**
     * Para se puede realizar filtrar la vista de los expositores por sector.
     */
    public static boolean TIENE_FILTRO_SECTOR_TEXTO = false;

    /**
     * Usamos sectores para categorizar productos.
     */
    public static boolean TIENE_FILTRO_SECTOR_PRODUCTO = false;
    /**
     * Product filter by type, paired with TIENE_FILTRO_SECTOR_PRODUCTO above; not read in this
     * class.
     */
    public static boolean TIENE_FILTRO_TIPO_PRODUCTO  = false;

    /**
     * Para se puede ver la posición en el PLANO de un expositor, que hay en el click del expositor.
     */
    public static boolean TIENE_BOTON_PLANO_EXPO = false;

    /**
     * Para que la visita al stand (de un expositor) se pueda compartir por redes sociales.
     */
    public static boolean TIENE_BOTON_COMPARTIR_EXPO = false;


    /**
     * Para que la ponenecia se pueda en el plano desde Conferencias.
     */
    public static boolean TIENE_BOTON_PLANO_CONFERENCIAS = false;


    /**
     * Indica si hay carrusel.
     */
    public static boolean TIENE_CARRUSEL = true;


    /**
     * Indica si en Inicio se carga la imagen grande.
     */
    public static boolean TIENE_IMAGEN_INICIO = true;

    /**
     * Indica si en Inicio se muestan los dias que faltan para alcanzar el inicio del evento.
     */
    public static boolean TIENE_DIAS_FALTAN = false;


    /**
     * Indica si se redirige a web para el formulario de inscripción (congreso/evento).
     */
    public static boolean TIENE_FORMULARIO_INSCRIPCION = false;

    /**
     * Expositor-detail switch for showing the pavilion, set off here while MOSTRAR_STAND is on.
     */
    public static boolean MOSTRAR_PABELLON = false;

    /**
     * Para indicar si en la ventana de Expositor aparecer el stand.
     */
    public static boolean MOSTRAR_STAND = true;

    /**
     * Para indicar si en la ventana de Expositor aparecer la dirección y CP.
     */
    public static boolean MOSTRAS_DATOS_DIRECCION_EXPOSITOR = true;


    /**
     * Para indicar si en la ventana de Expositor aparecer las redes sociales.
     */
    public static boolean MOSTRAS_DATOS_REDES_EXPOSITOR = true;





    /**
     * Para indicar si las actividades tienen un expositor oficial.
     */
    public static boolean ACTIVIDADES_OFICIAL = false;


    /**
     * Para indicar si las noticias tienen un expositor oficial.
     */
    public static boolean NOTICIAS_OFICIAL = false;




    /**
     * Si está a true, el drawer estará abierto, siempre que aun no haya selección de
     * una opción del menú.
     */
    public static boolean ABRIR_DRAWER_SIEMPRE = true;


    /**
     * Visitor login switch, separate from TIENE_LOGIN_ACCESO and TIENE_LOGIN_CON_PASSWORD; not
     * read in this class.
     */
    public static boolean TIENE_LOGIN_VISITANTE = false;





    /**
     * Usado por  si la app usa geofencing.
     */
    public static boolean TIENE_GEOFENCING = true;

    /**
     * Indica si ya se ha alcanzado el geofence.
     */
    public static boolean GEOFENCE_ALCANZADO = false;


    // Fin control adecuaciones.






    // Control de imagenes.
    public static int ID_ICONO_NO_IMAGE = R.drawable.ic_no_image_custom;
    /**
     * Kept as a String rather than a number, so it can be concatenated into text directly.
     */
    public static String SIZE_IMAGENES = "300";




    // Control de cada APP.
    public static String PACKAGE = "es.rentador.congresoaecc";


    /**
     * Request code for a scan result; it must stay distinct from other request codes used by the
     * same activity.
     */
    public static int SCAN_REQUEST_CODE = 1001;



    /**
     * Notification channel id. It is a String and only shares its digits with SCAN_REQUEST_CODE;
     * the two are unrelated.
     */
    public static final String CHANNEL_ID = "1001";

    /**
     * Key name under which a registration id is stored, not the id itself.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    // Control citas.
    public static String WS_CITA = "https://services-alt.example/ivent/DameCitas/YOUR_CLIENT_KEY";
    /**
     * Not final, unlike WS_CAMBIA_CITA, so WS_CITA and WS_PIDE_CITA can be repointed at run time.
     * The cita task URLs built below start from WS_CITA as it is at call time.
     */
    public static String WS_PIDE_CITA = "https://services-alt.example/ivent/PideCita/YOUR_CLIENT_KEY";
    /**
     * Final endpoint, fixed at build time, with the client key as its last path segment.
     */
    public static final String WS_CAMBIA_CITA = "https://services-alt.example/ivent/CambiaCita/YOUR_CLIENT_KEY";


    /**
     * Fixed account pages. URL_OLVIDO_PASSWORD is empty, so any code that opens it must check for
     * emptiness first.
     */
    public static final String URL_CHANGE_PASSWORD = "https://panel.example/2019/en/Account/ChangePassword";
    public static final String URL_OLVIDO_PASSWORD = "";
    public static final String URL_SOLICITA_BAJA = "https://panel.example/2019/en/myprofile/requestoptout";
    /**
     * Store listing built from the same value as PACKAGE; both must change together if the
     * application id changes.
     */
    public static String URL_DESCARGA_APP = "https://play.google.com/store/apps/details?id=es.rentador.congresoaecc";


    // Comprueba si la versión del App está actualizada, verificando contra dato en Server.
    public static boolean VERSION_OBLIGATORIA = true;

    // Indica la versión con la que se debe comparar.
    public static String VERSION_REQUERIDA = "";




    // Control de roles.
    public static boolean multiRole = false;
    /**
     * Role list held as one String; it stays empty until login code fills it, and multiRole starts
     * false.
     */
    public static String roles = "";

    /**
     * Uses the deprecated java.util.Date constructor, where the year counts from 1900 and the
     * month from zero, so any edit must follow that convention. It is interpreted in the device's
     * default time zone.
     */
    public static Date FECHA_EVENTO = new Date(122, 5, 8,  9, 30);
    /**
     * Same constructor convention as FECHA_EVENTO; this value should stay later than FECHA_EVENTO.
     */
    public static Date FECHA_EVENTO_FIN = new Date(122, 5, 10, 18, 30);
    /**
     * When true, date-dependent screens are meant to use simulated dates; nothing in this class
     * reads it.
     */
    public static boolean SIMULA_FECHAS = false;
    /**
     * Runtime flag, false until other code enables the agenda.
     */
    public static boolean agendaActiva = false;
    /**
     * Session credentials, empty until login. cargaEntidades and actualizaEntidadesConLogin test
     * them against "" to decide which tasks get a URL and are enabled, and they are URL-encoded,
     * except rentadorCode, when inserted into query strings.
     */
    public static String rentadorCode = "";
    /**
     * An empty email disables the Cita, Participante and Conversacion tasks in cargaEntidades.
     */
    public static String email = "";
    /**
     * A non-empty password switches actualizaEntidadesConLogin to the passext form of the citas
     * URL.
     */
    public static String password = "";
    /**
     * Logged-in contact id and type; zero means nothing has been assigned yet.
     */
    public static int ID_CONTACTO_LOGIN = 0;
    public static int ID_TIPO_CONTACTO_LOGIN = 0;
    /**
     * Display name of the logged-in contact, empty until login.
     */
    public static String NOMBRE_CONTACTO_LOGIN = "";
    /**
     * QR content for the logged-in contact, empty until assigned.
     */
    public static String QR_CONTACTO = "";
    /**
     * Registration URL kept at run time, empty until assigned.
     */
    public static String inscripcionURL = "";
    /**
     * Expositor id used by the agenda, zero until assigned.
     */
    public static int ID_EXPOSITOR_AGENDA = 0;


    /**
     * Fixed offsets for plan coordinates. At zero they leave positions unchanged.
     */
    public static final float AJUSTE_PLANO_X=0;
    public static final float AJUSTE_PLANO_Y=0;

    /**
     * Build-time database switches read by DatabaseHelper-side code, not here.
     */
    public static final boolean EXPORTA_BD = false;

    public static final boolean COPIA_BD = true;

    /**
     * Build-time sponsor-banner switch, not read in this class.
     */
    public static final boolean BANNERSPONSOR = true;


    /**
     * Holds only whitespace, so appending it to a query adds no condition.
     */
    public static final String WHERE_SECTOR = "  ";


    /**
     * Base for every endpoint below up to WS_SECTOR. Each one is WS_URL, then an operation path,
     * then WS_CLAVE, all computed once when the class is initialised.
     */
    public static final String WS_URL = "https://services-alt.example/ivent";
    /**
     * Ends in "/" so a code value can be appended as a further path segment.
     */
    public static final String WS_VALIDA_XERIACODE = WS_URL + "/ValidaRentadorCode/" + WS_CLAVE + "/";
    public static final String WS_AGENDA = WS_URL + "/DameDatosAgenda/" + WS_CLAVE;
    /**
     * Ends in "?ciudad=" so a city name can be appended. cargaEntidades builds the same string
     * inline and adds Uri.encode of R.string.ciudad.
     */
    public static final String WS_METEO = WS_URL + "/DameWeather/" + WS_CLAVE + "?ciudad=";
    public static final String WS_APP = WS_URL + "/DameAppSettings/" + WS_CLAVE;
    public static final String WS_APPIMAGE = WS_URL + "/DameAppImages/" + WS_CLAVE;
    public static final String WS_APPSPONSOR= WS_URL + "/DameAppSponsors/" + WS_CLAVE;
    public static final String WS_APPSTRING = WS_URL + "/DameAppStrings/" + WS_CLAVE;
    public static final String WS_EXPOSITOR= WS_URL + "/DameExpositores/" + WS_CLAVE;
    public static final String WS_EXPOSITORDESTACADO= WS_URL + "/DameExpositoresDestacados/" + WS_CLAVE;
    public static final String WS_EVENTO= WS_URL + "/DameEventosApp/" + WS_CLAVE;
    public static final String WS_CONTACTO= WS_URL + "/DameContactosApp/" + WS_CLAVE;
    public static final String WS_EVENTOSCONTACTO= WS_URL + "/DameEventosContactosApp/" + WS_CLAVE;
    public static final String WS_MODULO = WS_URL + "/DameModulos/" + WS_CLAVE;
    public static final String WS_DOC = WS_URL + "/DameDocsApp/" + WS_CLAVE;
    public static final String WS_ACTIVIDAD = WS_URL + "/DameActividades/" + WS_CLAVE;
    public static final String WS_NOTICIA = WS_URL + "/DameNoticias/" + WS_CLAVE;

    public static final String WS_PRODUCTO = WS_URL+ "/DameProductos/" + WS_CLAVE;
    /**
     * The *_LOGO and *_FOTO endpoints end in "/" so that an item id can follow the client key.
     */
    public static final String WS_PRODUCTO_LOGO = WS_URL + "/DameLogoProducto/" + WS_CLAVE + "/";

    public static final String WS_NOTIFICACION = WS_URL + "/DameNotificaciones/" + WS_CLAVE;
    /**
     * Upload endpoint. cargaEntidades and actualizaEntidadesConLogin build their own copies of
     * this path with email and passext parameters, instead of using this constant.
     */
    public static final String WS_CHECK_CITAS = WS_URL+ "/SubeMatchMakingCheck/" + WS_CLAVE;
    public static final String WS_DAME_CHECK_CITAS = WS_URL+ "/DameMatchMakingCheck/" + WS_CLAVE;

    public static final String WS_ELEMENTODIBUJO = WS_URL + "/DameElementosDibujo/" + WS_CLAVE;
    /**
     * The only endpoint here that carries a fixed query parameter after the key.
     */
    public static final String WS_SECTOR = WS_URL + "/DameSectores/" + WS_CLAVE+"?l=2";
    /**
     * Second base URL for networking calls. Here the key travels as the clave query parameter, so
     * extra parameters must be joined with "&", not "?".
     */
    public static final String WS_NETW_URL = "https://panel-alt.example/APIC";
    /**
     * Login endpoint. The other networking URLs built below in the methods add user and password
     * as query parameters.
     */
    public static final String WS_NETW_LOGIN = WS_NETW_URL + "/login?clave="+ WS_CLAVE;
    public static final String WS_NETW_PERFIL_FOTO = WS_NETW_URL + "/DameFotoUsuario?clave="+ WS_CLAVE;
    public static final String WS_NETW_PERFIL_LOGO = WS_NETW_URL + "/DameLogoUsuario?clave=" + WS_CLAVE;
    public static final String WS_NETW_PERFIL_SUBE_FOTO = WS_NETW_URL + "/SubeFotoUsuario?clave="+ WS_CLAVE;
    public static final String WS_NETW_PERFIL_SUBE_LOGO = WS_NETW_URL + "/SubeLogoUsuario?clave="+ WS_CLAVE;
    public static final String WS_NETW_PERFIL_ACTUALIZA_INTERESES = WS_NETW_URL + "/ActualizaInteresesPerfil?clave="+ WS_CLAVE;
    /**
     * Message-sending endpoint on the networking base; like its neighbours, the key goes in the
     * clave query parameter.
     */
    public static final String WS_NETW_ENVIA_MENSAJE = WS_NETW_URL + "/EnviaMensaje?clave="+ WS_CLAVE;

    public static final String WS_ACTIVIDAD_LOGO = WS_URL + "/DameLogoActividad/" + WS_CLAVE + "/";
    public static final String WS_NOTICIA_LOGO = WS_URL + "/DameLogoNoticia/" + WS_CLAVE + "/";

    /**
     * Expositor logo endpoint ending in "/", with the id appended by the caller.
     */
    public static final String WS_EXPOSITOR_LOGO = WS_URL + "/DameLogoExpositor/" + WS_CLAVE + "/";
    public static final String WS_CONTACTOEXPOSITOR = WS_URL + "/DameContactosExpositor/" + WS_CLAVE;

    public static final String WS_CONTACTO_FOTO = WS_URL + "/DameFotoContacto/" + WS_CLAVE + "/";
    /**
     * Comment and rating endpoints end in "/" for extra path segments.
     */
    public static final String WS_ENVIA_COMENTARIO = WS_URL + "/EnviaComentario/" + WS_CLAVE + "/";
    public static final String WS_ENVIA_VALORACION = WS_URL + "/EnviaValoracion/" + WS_CLAVE + "/";

    /**
     * Push registration endpoint on the main base, again ending in "/".
     */
    public static final String WS_CGM_REGISTRA_ID = WS_URL + "/PushRegistraid/" + WS_CLAVE + "/";

    /**
     * Has no initialiser, so it is null until other code assigns a list.
     */
    public static List<ImageView> NETWORKING_LOCKS;


    /**
     * Actualiza las URL de las entidades que dependen del login y las activa.
     */
    public static void actualizaEntidadesConLogin(Context context){
        // Takes the list stored by cargaEntidades, so that method must have run first. The loop
        // below changes those shared task objects in place rather than building a new list.
        List<CitaFetchTask> tasks = DatabaseHelper.tasks;

        String wsParticipante = "https://panel-alt.example/APIC/DameParticipantes/?clave=" + WS_CLAVE +
                "&user=" + Uri.encode(email) +"&password="+Uri.encode(password);
        String wsConversaciones = "https://panel-alt.example/APIC/DameConversaciones/?clave=" + WS_CLAVE +
                "&user=" + Uri.encode(email) +"&password="+Uri.encode(password);

        // Default citas URL uses the xeriacode form, where rentadorCode is inserted without
        // encoding and email is encoded.
        String URLCitas = Config.WS_CITA+"?xeriacode=" + rentadorCode + "&email=" + Uri.encode(email);
        // Built even when no MatchMakingCheck task exists; cargaEntidades only adds one when
        // TIENE_NETWORKING_CHECK_CITAS is true.
        String URLCheckCitas = "https://services-alt.example/ivent/SubeMatchMakingCheck/" + WS_CLAVE +"?email=" + Uri.encode(email) +"&passext="+Uri.encode(password);
        // With TIENE_SOLO_CITAS_ACEPTADAS true, both citas URL forms end in "&soloaceptadas=1",
        // otherwise in nothing.
        String tamponSoloAceptados = "";
        if (TIENE_SOLO_CITAS_ACEPTADAS)
            tamponSoloAceptados = "&soloaceptadas=1";
        // The suffix is appended here so the xeriacode form carries it, and is repeated inside the
        // replacement below.
        URLCitas += tamponSoloAceptados;

        // A non-empty password discards the xeriacode URL and uses the email plus passext form.
        // For example, password "p w" gives "...?email=...&passext=p%20w&soloaceptadas=1".
        if (!password.equals("")) {
            URLCitas = Config.WS_CITA + "?email=" + Uri.encode(email) + "&passext=" + Uri.encode(password) + tamponSoloAceptados;
        }

        // Each task is matched by its entity's class, so the order of the list does not matter
        // here. Every matching task gets its URL and is enabled, whatever its previous state.
        for (CitaFetchTask task : tasks){
            // isAssignableFrom is true when the entity's runtime class is Cita or a class Cita
            // extends, so a Cita entity matches.
            if (task.entity.getClass().isAssignableFrom(Cita.class)) {
                task.url = URLCitas;
                task.enabled = true;
            }
            // Same class test for Participante entities, which receive the credentialed
            // participant URL.
            if (task.entity.getClass().isAssignableFrom(Participante.class)) {
                task.url = wsParticipante;
                task.enabled = true;
            }
            // Conversacion entities receive the credentialed conversation URL built above.
            if (task.entity.getClass().isAssignableFrom(Conversacion.class)) {
                task.url = wsConversaciones;
                task.enabled = true;
            }
            // Only matches when cargaEntidades added a MatchMakingCheck task, which needs
            // TIENE_NETWORKING_CHECK_CITAS.
            if (task.entity.getClass().isAssignableFrom(MatchMakingCheck.class)) {
                task.url = URLCheckCitas;
                task.enabled = true;
            }
        }
    }

    /**
     * Registra las entidades que se descargan del servidor.
     */
    public static void cargaEntidades(Context context){
        // The helper instance is not kept here; the call is made for what the DatabaseHelper
        // constructor does with the context.
        new DatabaseHelper(context);
        // Marks the helper as loaded before the task list is assigned at the end of this method.
        DatabaseHelper.loaded = true;
        // A fresh list, so repeated calls replace rather than append to the previous tasks.
        List<CitaFetchTask> tasks = new ArrayList<>();


        // Tasks are built positionally: entity, a modification-field name (empty when none), a
        // URL, a further URL and an enabled flag. App and AppString are always enabled with no
        // explicit URL.
        tasks.add(new CitaFetchTask(new App(), "", "", "", true));

        // AppString follows the same always-enabled, no-URL pattern as App.
        tasks.add(new CitaFetchTask(new AppString(), "", "", "", true));

        // Same credentialed URLs as in actualizaEntidadesConLogin, computed from email and
        // password at the time of this call.
        String wsParticipante = "https://panel-alt.example/APIC/DameParticipantes/?clave=" + WS_CLAVE +
                "&user=" + Uri.encode(email) +"&password="+Uri.encode(password);
        String wsConversaciones = "https://panel-alt.example/APIC/DameConversaciones/?clave=" + WS_CLAVE +
                "&user=" + Uri.encode(email) +"&password="+Uri.encode(password);


        // Both email and password must be non-empty. Otherwise the participant and conversation
        // tasks are still added, but disabled with empty URLs, so actualizaEntidadesConLogin can
        // find and enable them later.
        if (!password.equals("") && !email.equals("")) {
            tasks.add(new CitaFetchTask(new Participante(), "", wsParticipante, "", true));
            tasks.add(new CitaFetchTask(new Conversacion(), "", wsConversaciones, "", true));
        }else {
            // Disabled placeholders keep these entities in the list so that
            // actualizaEntidadesConLogin has tasks to fill in.
            tasks.add(new CitaFetchTask(new Participante(), "", "", "", false));
            tasks.add(new CitaFetchTask(new Conversacion(), "", "", "", false));
        }

        // Local favourites, added disabled.
        tasks.add(new CitaFetchTask(new ParticipanteFavorito(), "", "", "", false));

        // Without this flag no MatchMakingCheck task exists at all, so actualizaEntidadesConLogin
        // has nothing to update for it.
        if (Config.TIENE_NETWORKING_CHECK_CITAS){
            // Local variable that shadows the WS_CHECK_CITAS constant; it adds email and passext
            // query parameters to the same path.
            String WS_CHECK_CITAS = "https://services-alt.example/ivent/SubeMatchMakingCheck/" + WS_CLAVE +"?email=" + Uri.encode(email) +"&passext="+Uri.encode(password);
            tasks.add(new CitaFetchTask(new MatchMakingCheck(), "", WS_CHECK_CITAS, "", true));
        }



        // The weather URL is passed as the fourth argument, unlike the credentialed URLs, which go
        // third. It is enabled only when TIENE_METEO is true.
        tasks.add(new CitaFetchTask(new Meteo(), "", "",
                "https://services-alt.example/ivent/DameWeather/" + WS_CLAVE +
                        "?ciudad=" + Uri.encode(context.getString(R.string.ciudad)), TIENE_METEO));

        // Image and sponsor tasks are always enabled with no explicit URL.
        tasks.add(new CitaFetchTask(new AppImage(), "", "", "", true));
        tasks.add(new CitaFetchTask(new AppSponsor(), "", "", "", true));
        // From here on, most tasks take their enabled flag straight from a TIENE_ switch, so
        // turning a section off also stops its download.
        tasks.add(new CitaFetchTask(new Agenda(), "", "", "", TIENE_AGENDA));
        tasks.add(new CitaFetchTask(new Doc(), "", "", "", TIENE_DOCS));


        // Tasks with a second argument name the field used for modification tracking:
        // "FechaModificacion", "Modificada" or "Modificado", matching each entity.
        tasks.add(new CitaFetchTask(new Notificacion(), "FechaModificacion", "", "", TIENE_MENSAJES));
        // Activity download, enabled only when TIENE_ACTIVIDADES is true.
        tasks.add(new CitaFetchTask(new Actividad(), "Modificada", "", "", TIENE_ACTIVIDADES));
        tasks.add(new CitaFetchTask(new Actividad(), "Modificada", "", "", TIENE_ACTIVIDADES));

        tasks.add(new CitaFetchTask(new ElementoDibujo(), "", "", "", TIENE_PLANO));

        // Expositor data is downloaded with TIENE_EXPOSITORES and contacts with TIENE_PONENTES.
        tasks.add(new CitaFetchTask(new Expositor(), "FechaModificacion", "", "", TIENE_EXPOSITORES));
        tasks.add(new CitaFetchTask(new Contacto(), "FechaModificacion", "", "", TIENE_PONENTES));


        // The only task built with a sixth argument, "IdEvent"; it is enabled by
        // TIENE_CONFERENCIAS.
        tasks.add(new CitaFetchTask(new Evento(), "Modificado", "", "", TIENE_CONFERENCIAS, "IdEvent"));
        // Disabled, local-only entities such as ratings, favourites, visits, agenda, profile and
        // deleted conversations are still registered, with false as their enabled flag.
        tasks.add(new CitaFetchTask(new ValoracionEvento(), "", "", "", false));
        tasks.add(new CitaFetchTask(new EventosContacto(), "", "", "", TIENE_PONENTES));


        tasks.add(new CitaFetchTask(new Modulo(), "", "", "", TIENE_PLANO));
        tasks.add(new CitaFetchTask(new Noticia(), "Modificada", "", "", TIENE_NOTICIAS));
        // Product download follows TIENE_EXPOSITORES, not TIENE_PRODUCTOS.
        CitaFetchTask productoTask = new CitaFetchTask(new Producto(), "Modificado", "", "", TIENE_EXPOSITORES);
        // extraEnabled is switched off on this task only, after construction and before it is
        // added.
        productoTask.extraEnabled = false;
        tasks.add(productoTask);
        tasks.add(new CitaFetchTask(new ContactoExpositor(), "FechaModificacion", "", "", TIENE_EXPOSITORES));

        // Sectors are always downloaded, whatever the filter flags.
        tasks.add(new CitaFetchTask(new Sector(), "", "", "", true));
        // Favourites and visited expositors are registered but disabled.
        tasks.add(new CitaFetchTask(new ExpositorFavorito(), "", "", "", false));
        tasks.add(new CitaFetchTask(new ExpositorVisitado(), "", "", "", false));
        tasks.add(new CitaFetchTask(new SectorFavorito(), "", "", "", false));
        tasks.add(new CitaFetchTask(new MiAgenda(), "", "", "", false));
        tasks.add(new CitaFetchTask(new ExpositorDestacado(), "", "", "", TIENE_EXPOSITORES));


        // Profile is registered but disabled, like the other local entities.
        tasks.add(new CitaFetchTask(new Perfil(), "", "", "", false));

        tasks.add(new CitaFetchTask(new ConversacionEliminada(), "", "", "", false));





        // Same suffix rule as in actualizaEntidadesConLogin: "&soloaceptadas=1" when only accepted
        // appointments are wanted.
        String tamponSoloAceptados = "";
        if (TIENE_SOLO_CITAS_ACEPTADAS)
            tamponSoloAceptados = "&soloaceptadas=1";


        // Entidad dependiente del login.
        if (!rentadorCode.equals("") && !email.equals("")) {

            // Here the URL form follows TIENE_LOGIN_CON_PASSWORD, whereas
            // actualizaEntidadesConLogin chooses by whether password is empty; the two can
            // therefore produce different citas URLs for the same session.
            if (Config.TIENE_LOGIN_CON_PASSWORD) {
                tasks.add(new CitaFetchTask(new Cita(), "", WS_CITA + "?passext=" +
                        Uri.encode(password) + "&email=" + Uri.encode(email) + tamponSoloAceptados, "", true));

            }else{
                // xeriacode form. rentadorCode is inserted as is, email is encoded, and the suffix
                // goes last.
                tasks.add(new CitaFetchTask(new Cita(), "", WS_CITA + "?xeriacode=" +
                        rentadorCode + "&email=" + Uri.encode(email) + tamponSoloAceptados, "", true));
            }






        }else{
            // Without both rentadorCode and email, Cita is registered disabled with no URL,
            // waiting for actualizaEntidadesConLogin.
            tasks.add(new CitaFetchTask(new Cita(), "", "", "", false));
        }








        // Publishing the list is the last step, so DatabaseHelper.tasks changes only after every
        // task has been built.
        DatabaseHelper.tasks = tasks;
    }




    /**
     * Rebuilds the menu model from scratch. Items appear in the order they are added, and each
     * MenuItem2 receives a key, a label from resources, an icon, a fragment or activity class, an
     * int, a boolean, a URL and, optionally, a filter fragment and a Bundle.
     */
    public static void cargaOpcionesMenu (Context context){
        // Clearing first makes repeated calls idempotent. Without it, every call would append a
        // second copy of each item.
        Config.opcionesMenu.clear();


        // Opción inicio.
        if (Config.TIENE_INICIO) {
            // ES_INICIO_WEB true uses the local URL_HOME; false uses app.URLInicio from the server
            // settings. Both use InicioFragment.
            if (Config.ES_INICIO_WEB)
                Config.opcionesMenu.add(
                        new MenuItem2("Inicio", context.getString(R.string.opcion_inicio), R.drawable.ic_home,
                                InicioFragment.class, 0, false, Config.URL_HOME));
            else
                Config.opcionesMenu.add(
                        new MenuItem2("Inicio", context.getString(R.string.opcion_inicio), R.drawable.ic_home,
                                InicioFragment.class, 0, false, Config.app.URLInicio));
        }
        // URL de la ficha según el idioma.

        String URLFicha = Config.app.URLFichaEn;
        // The English URL is the default, and only a device language equal to "es" after
        // lowercasing (for example "ES") switches to the Spanish URL. The result is used only by
        // the Informacion item further down.
        if (NetworkUtils.getLanguage(context).toLowerCase().equals("es"))
            URLFicha = Config.app.URLFicha;




        // Menú de networking.

        if (Config.TIENE_NETWORKING){
            // Header item with a null class and an empty URL. The items added inside this block
            // pass 1 and true as the int and boolean arguments, while most top-level items pass 0
            // and false.
            Config.opcionesMenu.add(new MenuItem2("Networking", context.getString(R.string.opcion_networking), R.drawable.ic_networking,
                    null, 0, true, ""));

                // Profile appears only when networking and TIENE_PERFIL are both on.
                if (Config.TIENE_PERFIL)
                    Config.opcionesMenu.add(new MenuItem2("Perfil", context.getString(R.string.opcion_perfil), R.drawable.ic_perfil,
                            ProfileFragment.class, 1, true, ""));

                // OCULTA_AGENDA can hide the agenda even when TIENE_AGENDA is true.
                if (Config.TIENE_AGENDA && !Config.OCULTA_AGENDA) {
                    // The AgendaFragment variant is added with networking-style arguments (1,
                    // true); the MiAgendaFragment variant uses 0 and false.
                    if (Config.AGENDA_EXPOSITORES) {
                        Config.opcionesMenu.add(new MenuItem2("MiAgenda", context.getString(R.string.opcion_mi_agenda), R.drawable.ic_agenda,
                                AgendaFragment.class, 1, true, ""));
                    }else {
                        // MiAgendaFragment variant used when AGENDA_EXPOSITORES is false.
                        Config.opcionesMenu.add(new MenuItem2("MiAgenda", context.getString(R.string.opcion_mi_agenda), R.drawable.ic_agenda,
                                MiAgendaFragment.class, 0, false, ""));
                    }
                }

                // Participants and conversations are added whenever networking is on, with no flag
                // of their own.
                Config.opcionesMenu.add(new MenuItem2("Participantes", context.getString(R.string.opcion_participantes), R.drawable.ic_participantes,
                        ParticipantesFragment.class, 1, true, ""));

                Config.opcionesMenu.add(new MenuItem2("Conversaciones", context.getString(R.string.opcion_conversaciones), R.drawable.ic_conversaciones,
                        ConversacionesFragment.class, 1, true, ""));
                // News is nested in the networking group and needs both TIENE_NETWORKING and
                // TIENE_NOVEDADES.
                if (Config.TIENE_NOVEDADES){
                    Config.opcionesMenu.add(new MenuItem2("Novedades", context.getString(R.string.opcion_novedades), R.drawable.ic_bombilla,
                            NewsFragment.class, 1, true, ""));

                }


        }






        // Uses the localized label as its key as well, and passes a single space as its filter
        // argument.
        if (Config.TIENE_CONFERENCIAS){
            Config.opcionesMenu.add(
                    new MenuItem2(
                            context.getString(R.string.opcion_congreso),
                            context.getString(R.string.opcion_congreso),
                            R.drawable.ic_conferencias,
                            ConferenciasFragment.class, 0, false, Config.app.URLConferencias, " "));
        }



        // Speakers use SpeakerListFragment with app.URLPonentes.
        if (Config.TIENE_PONENTES){
            Config.opcionesMenu.add(new MenuItem2("Ponentes", context.getString(R.string.opcion_ponentes), R.drawable.ic_ponentes,
                    SpeakerListFragment.class, 0, false, Config.app.URLPonentes));
        }

        // Added unconditionally; TIENE_PATROCINADORES is not consulted here.
        Config.opcionesMenu.add(new MenuItem2("Nuestros_Partners", context.getString(R.string.opcion_patrocinadores), R.drawable.ic_sponsors,
                WebViewFragment.class, 0, false, Config.app.URLPatrocinadores, ""));

        // The official-agenda item lists activities of one expositor, taken from
        // app.IdAgendaOficial.
        if (Config.ACTIVIDADES_OFICIAL){
            Bundle bundleActividad1 = new Bundle();
            bundleActividad1.putBoolean("filtro_sector",
                    false);
            bundleActividad1.putBoolean("actividades_oficial",
                    Config.ACTIVIDADES_OFICIAL);

            // The id is concatenated into a query fragment. For example, IdAgendaOficial 42 gives
            // " and actividad.idexpositor=42 ", with leading and trailing spaces so it can be
            // appended to other conditions.
            String filtro = " and actividad.idexpositor=" + Config.app.IdAgendaOficial + " ";

            Config.opcionesMenu.add(new MenuItem2("Agenda", context.getString(R.string.opcion_agenda), R.drawable.ic_talleres,
                    ListFragment2.class, 0, false, Config.app.URLAgenda, filtro, bundleActividad1));
        }



        // Expositor list item, shown with ListFragment2 and a Bundle of filter switches.
        if (Config.TIENE_EXPOSITORES){

            Bundle bundleExpositor1 = new Bundle();
            // The Bundle only receives explicit false values. When a filter flag is on, its key is
            // left out of the Bundle.
            if (!Config.TIENE_FILTRO_SECTOR_EXPOSITORES)
                bundleExpositor1.putBoolean("filtro_sector",
                        false);


            // Same rule for the text sector filter.
            if (!Config.TIENE_FILTRO_SECTOR_TEXTO)
                bundleExpositor1.putBoolean("filtro_sector_texto",
                        false);
            // The fixed filter keeps only expositor rows whose tipo equals 2.
            Config.opcionesMenu.add(new MenuItem2("Expositores", context.getString(R.string.opcion_expositores), R.drawable.ic_expositor,
                    ListFragment2.class, 0, false, Config.app.URLExpositores, " and expositor.tipo=2 ", bundleExpositor1));

        }


        // Productos uses the localized label as both key and text, with 1 as its int argument.
        if (Config.TIENE_PRODUCTOS){
            Config.opcionesMenu.add(new MenuItem2(context.getString(R.string.opcion_productos), context.getString(R.string.opcion_productos), R.drawable.ic_producto,
                    ProductosFragment.class, 1, false, Config.app.URLProductos, " "));
        }



        // TIENE_FILTRO_SECTOR_EXPOSITORES also controls the sector filter for activities and news,
        // not only for expositors.
        if (Config.TIENE_ACTIVIDADES) {
            Bundle bundleActividad1 = new Bundle();
            if (!Config.TIENE_FILTRO_SECTOR_EXPOSITORES)
                bundleActividad1.putBoolean("filtro_sector",
                        false);

            Config.opcionesMenu.add(new MenuItem2("Actividades", context.getString(R.string.opcion_actividades),
                    R.drawable.ic_networking, ListFragment2.class,
                    1, false, Config.app.URLActividades, "", bundleActividad1));
        }





        // News item, built like the activities item plus an explicit noticias_oficial value.
        if (Config.TIENE_NOTICIAS) {
            Bundle bundleNoticia1 = new Bundle();
            if (!Config.TIENE_FILTRO_SECTOR_EXPOSITORES)
                bundleNoticia1.putBoolean("filtro_sector",
                        false);
            // Always written, copying NOTICIAS_OFICIAL as true or false.
            bundleNoticia1.putBoolean("noticias_oficial",
                    Config.NOTICIAS_OFICIAL);

            Config.opcionesMenu.add(new MenuItem2("Noticias", context.getString(R.string.opcion_noticias), R.drawable.ic_noticias,
                    ListFragment2.class, 1, false, Config.app.URLNoticias, "", bundleNoticia1));
        }


        // PLANO_OCULTO takes precedence: when it is true, no plan item is added even if
        // TIENE_PLANO is true.
        if (!Config.PLANO_OCULTO)
            if (Config.TIENE_PLANO) {
                // PLANO_IMAGEN selects PlanoImagenFragment; otherwise FloorPlanFragment is used
                // with app.URLPlano.
                if (Config.PLANO_IMAGEN) {
                    // The local image is used only when it is non-empty and the server gives no
                    // plan URL (app is null, or URLPlano is null or empty).
                    if (!Config.URL_PLANO_IMAGEN.equals("") &&
                            (Config.app == null ||
                                    Config.app.URLPlano == null ||  Config.app.URLPlano.equals("")))
                        Config.opcionesMenu.add(new MenuItem2("Plano", context.getString(R.string.opcion_plano), R.drawable.ic_plano,
                                PlanoImagenFragment.class, 0, false, Config.URL_PLANO_IMAGEN));
                    else {
                        // Otherwise a non-null server URL wins. For example, a local "a" with a
                        // server "b" gives "b"; an empty local with a server "b" also gives "b".
                        String URLPlano = Config.URL_PLANO_IMAGEN;
                        // A null app or null URLPlano leaves the local value in place.
                        if (Config.app != null && Config.app.URLPlano != null)
                            URLPlano = Config.app.URLPlano;
                        Config.opcionesMenu.add(new MenuItem2("Plano", context.getString(R.string.opcion_plano), R.drawable.ic_plano,
                                PlanoImagenFragment.class, 0, false, URLPlano));
                    }
                } else
                    Config.opcionesMenu.add(new MenuItem2("Plano", context.getString(R.string.opcion_plano), R.drawable.ic_plano,
                            FloorPlanFragment.class, 0, false, Config.app.URLPlano));
            }





        // All social networks share one item with SocialNetworksFragment; the individual TIENE_
        // flags are not read here.
        if (Config.TIENE_REDES)
            Config.opcionesMenu.add(new MenuItem2("Redes", context.getString(R.string.opcion_redes_sociales), R.drawable.ic_twitter,
                    SocialNetworksFragment.class, 0, false, Config.app.URLRedesSociales));

        // Uses the language-dependent URLFicha and a filter on grupo 'horario', compared in
        // lowercase.
        if (Config.TIENE_FICHA)
            Config.opcionesMenu.add(new MenuItem2("Informacion", context.getString(R.string.opcion_informacion), R.drawable.ic_ficha,
                    FichaFragment.class, 0, false, URLFicha, " and lower(grupo)='horario' "));

        // Same FichaFragment, filtered on grupo 'comite'.
        if (Config.TIENE_COMITE)
            Config.opcionesMenu.add(new MenuItem2("Comite", context.getString(R.string.opcion_comite), R.drawable.ic_comite,
                    FichaFragment.class, 0, false, Config.app.URLComite, " and lower(grupo)='comite' "));

        // Messages item, using app.URLMensajes.
        if (Config.TIENE_MENSAJES)
            Config.opcionesMenu.add(new MenuItem2("Mensajes", context.getString(R.string.opcion_mensajes), R.drawable.ic_campana,
                    MensajesFragment.class, 0, false, Config.app.URLMensajes));

        // Accreditation item with no URL.
        if (Config.TIENE_ACREDITACION)
            Config.opcionesMenu.add( new MenuItem2("Acreditacion", context.getString(R.string.opcion_acreditacion), R.drawable.ic_acreditacion,
                    AccreditationFragment.class, 0, false, ""));

        // Added regardless of TIENE_NETWORKING, with 0 as its int argument. With networking on,
        // the list holds two items keyed "Participantes".
        Config.opcionesMenu.add(new MenuItem2("Participantes", context.getString(R.string.opcion_participantes), R.drawable.ic_participantes,
                ParticipantesFragment.class, 0, true, ""));


        // Documents item, enabled by TIENE_DOCS.
        if (Config.TIENE_DOCS)
            Config.opcionesMenu.add(new MenuItem2("Docs", context.getString(R.string.opcion_docs), R.drawable.ic_documentos,
                    DocsFragment.class, 0, false, Config.app.URLDocumentos));



        // Directions item, used only when TIENE_COMO_LLEGAR_MENU is true.
        if (Config.TIENE_COMO_LLEGAR_MENU)
            Config.opcionesMenu.add(new MenuItem2("ComoLlegar", context.getString(R.string.como_llegar), R.drawable.ic_mapa_small,
                    ComoLlegarFragment.class, 0, false, ""));

        // Logout item with SessionLogout as its class.
        if (Config.TIENE_DESCONECTAR)
            Config.opcionesMenu.add(new MenuItem2("cerrar_sesion", context.getString(R.string.opcion_cerrar_sesion), R.drawable.ic_desconectar,
                    SessionLogout.class, 0, false, ""));

        // The last item passes SettingsActivity, an activity class, where the others pass
        // fragments.
        if (Config.TIENE_CONFIGURACION)
            Config.opcionesMenu.add(new MenuItem2("Configuracion", context.getString(R.string.opcion_configuracion), R.drawable.ic_configuracion,
                    SettingsActivity.class, 0, false, ""));
    }


    /**
     * Indica si el dispositivo tiene Google Play Services.
     */
    public static boolean hayPlayServices = false;


    /**
     * Indica si pedimos los sectores.
     */
    public static boolean pideSectores = false;

    /**
     * Sector-based notification switch, false until other code sets it.
     */
    public static boolean notificacionPorSector = false;



    /**
     * Shared menu model. cargaOpcionesMenu clears and refills this same list object, so any holder
     * of the reference sees the new items.
     */
    public static List<MenuItem2> opcionesMenu = new ArrayList<>();
}
