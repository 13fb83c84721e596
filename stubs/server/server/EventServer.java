/*
 * Answers the app's HTTPS service calls from JSON lists loaded once at start, choosing each
 * request's service by the first path segment it recognises. handle reads the body, records the
 * Request, and runs answer under this server's lock, so the shared rows and nested lists change
 * one request at a time; any exception becomes a 500 carrying its text. List and image services
 * only read the lists. The remaining services first match a registered contact by email plus
 * locator or password, then read or change that contact's nested Citas, Conversaciones and Checks
 * in place.
 */
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the event's web services (the https://…example/ivent/… and …/APIC/… URLs written in
 * the app), used by the tests and the start; it is not part of the app. It serves HTTPS on
 * 127.0.0.1:443 with the key in target/tls.p12 (made by the pom's keytool step; the system property
 * eventserver.keystore names another file); the hosts file
 * src/test/hosts points every host name of the app at it, so a path is answered whatever its host,
 * by its service name segment (the client key segments are ignored).
 * <p>
 * Its data is read at start from a folder of JSON files, one array per list, named after the model
 * class whose field names are its keys (Expositor.json, Evento.json, ...), plus
 * Contactos_registrados.json: the registered contacts with their Email, RentadorCode (locator),
 * Password, UserContact fields, IdPerfil and their own Citas, Conversaciones and Checks. The folder is
 * stubs/data unless the system property eventserver.data names another. Dates are event-local
 * "yyyy-MM-dd'T'HH:mm:ss", as the app reads them. What the services receive (appointments and their
 * changes, messages, uploads, ratings, comments, push registrations, checks) is kept in memory, so
 * each start begins from the same data.
 */
public class EventServer {

    /** The Dame… services that answer a data list, and the list (file) each one answers. */
    private static final Map<String, String> LISTS = new HashMap<String, String>();

    static {
        LISTS.put("DameAppSettings", "App");
        LISTS.put("DameAppImages", "AppImage");
        LISTS.put("DameAppSponsors", "AppSponsor");
        LISTS.put("DameAppStrings", "AppString");
        LISTS.put("DameDatosAgenda", "Agenda");
        LISTS.put("DameExpositores", "Expositor");
        LISTS.put("DameExpositoresDestacados", "ExpositorDestacado");
        LISTS.put("DameProductos", "Producto");
        LISTS.put("DameContactosExpositor", "ContactoExpositor");
        LISTS.put("DameEventosApp", "Evento");
        LISTS.put("DameContactosApp", "Contacto");
        LISTS.put("DameEventosContactosApp", "EventosContacto");
        LISTS.put("DameModulos", "Modulo");
        LISTS.put("DameElementosDibujo", "ElementoDibujo");
        LISTS.put("DameSectores", "Sector");
        LISTS.put("DameNotificaciones", "Notificacion");
        LISTS.put("DameDocsApp", "Doc");
        LISTS.put("DameActividades", "Actividad");
        LISTS.put("DameNoticias", "Noticia");
        LISTS.put("DameWeather", "Meteo");
    }

    /** The image services whose id names a row of a list, and its list and key. */
    private static final Map<String, String[]> IMAGES = new HashMap<String, String[]>();

    static {
        IMAGES.put("DameLogoExpositor", new String[]{"Expositor", "IdExpositor"});
        IMAGES.put("DameFotoContacto", new String[]{"Contacto", "IdContacto"});
        IMAGES.put("DameLogoProducto", new String[]{"Producto", "IdProducto"});
        IMAGES.put("DameLogoActividad", new String[]{"Actividad", "IdActividad"});
        IMAGES.put("DameLogoNoticia", new String[]{"Noticia", "IdNoticia"});
        IMAGES.put("DameFotoUsuario", new String[]{"Perfil", "IdPerfil"});
        IMAGES.put("DameLogoUsuario", new String[]{"Perfil", "IdPerfil"});
    }

    /**
     * These services are recognised by name alone; together with LISTS and IMAGES they decide
     * which path segment is the service.
     */
    private static final List<String> SERVICES = Arrays.asList("ValidaRentadorCode", "ValidaCodigo", "login",
            "DameParticipantes", "DameConversaciones", "EnviaMensaje", "DameCitas", "PideCita", "CambiaCita",
            "SubeMatchMakingCheck", "DameMatchMakingCheck", "EnviaValoracion", "EnviaComentario", "PushRegistraid",
            "ActualizaInteresesPerfil", "SubeFotoUsuario", "SubeLogoUsuario", "DameQR", "imagenes", "paginas");

    /** The URL of a registered contact's QR image, answered in its QR field. */
    private static final String URL_QR = "https://services.example/ivent/DameQR/YOUR_APP_KEY/?codigo=";

    /** One request as received: method, path, decoded query parameters and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final String service;
        public final Map<String, String> params;
        public final byte[] body;
        public final String contentType;
        final List<String> segments;

        Request(String method, String path, Map<String, String> params, byte[] body, String contentType) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
            this.contentType = contentType == null ? "" : contentType;
            segments = new ArrayList<String>();
            // Empty segments from leading, trailing or doubled slashes are dropped, so
            // "/a//DameCitas/" gives [a, DameCitas].
            for (String s : path.split("/")) if (!s.equals("")) segments.add(s);
            String found = null;
            // The first segment that names a known service wins, and segments before it are
            // skipped; if none matches, service stays null and answer gives 404.
            for (String s : segments) {
                if (LISTS.containsKey(s) || IMAGES.containsKey(s) || SERVICES.contains(s)) {
                    found = s;
                    break;
                }
            }
            service = found;
        }

        /** The parameter's value, "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The path segment n places after the service name, "" when absent. */
        String segmentAfterService(int n) {
            // With segments [x, DameLogoExpositor, k, 7] and n 2, i is 1 + 2 = 3, which gives "7".
            int i = segments.indexOf(service) + n;
            return i < segments.size() ? segments.get(i) : "";
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public final File dataDir;
    /** Every request received, in order. */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    /** The data lists by file name (without .json); rows are maps keyed by field name, changed in place. */
    public final Map<String, List<Map<String, Object>>> data = new HashMap<String, List<Map<String, Object>>>();
    /** EnviaValoracion requests: tabla, idRegistro, deviceid, valor. */
    public final List<Map<String, Object>> valoraciones = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** EnviaComentario requests: tabla, idRegistro, deviceid, comentario. */
    public final List<Map<String, Object>> comentarios = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** PushRegistraid requests: tipo, deviceid, b, sectores. */
    public final List<Map<String, Object>> registrosPush = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** Uploaded images as received, by "foto/&lt;IdPerfil&gt;" or "logo/&lt;IdPerfil&gt;". */
    public final Map<String, byte[]> imagenes = new ConcurrentHashMap<String, byte[]>();

    private HttpsServer server;
    private ExecutorService executor;

    private EventServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on the data folder named by the system property eventserver.data, else stubs/data. */
    public static EventServer start() throws Exception {
        return start(new File(System.getProperty("eventserver.data", "stubs/data")));
    }

    public static EventServer start(File dataDir) throws Exception {
        System.setProperty("java.awt.headless", "true");
        EventServer s = new EventServer(dataDir);
        s.load();
        s.listen();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    @SuppressWarnings("unchecked")
    private void load() throws IOException {
        File[] files = dataDir.listFiles();
        if (files == null) throw new IOException("No data folder " + dataDir.getAbsolutePath());
        for (File f : files) {
            if (!f.getName().endsWith(".json")) continue;
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            data.put(f.getName().substring(0, f.getName().length() - 5), (List<Map<String, Object>>) Json.parse(text));
        }
    }

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("eventserver.keystore", "target/tls.p12"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                EventServer.this.handle(exchange);
            }
        });
        server.start();
    }

    // ---- Reading what was stored ----

    /** A data list by its file name, e.g. "Expositor" or "Contactos_registrados". */
    public List<Map<String, Object>> list(String name) {
        List<Map<String, Object>> l = data.get(name);
        return l == null ? new ArrayList<Map<String, Object>>() : l;
    }

    /** The registered contact with this email, or null. */
    public Map<String, Object> registrado(String email) {
        for (Map<String, Object> r : list("Contactos_registrados")) {
            if (str(r, "Email").equalsIgnoreCase(email.trim())) return r;
        }
        return null;
    }

    /** The appointments of a registered contact, as stored (with requested and changed ones). */
    public List<Map<String, Object>> citas(String email) {
        return nested(registrado(email), "Citas");
    }

    /** The conversation lines of a registered contact, as that contact sees them. */
    public List<Map<String, Object>> conversaciones(String email) {
        return nested(registrado(email), "Conversaciones");
    }

    /** The matchmaking checks that a registered contact has sent. */
    public List<Map<String, Object>> checks(String email) {
        return nested(registrado(email), "Checks");
    }

    // ---- Serving ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
            Request r = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    query(exchange.getRequestURI().getRawQuery()), bos.toByteArray(),
                    exchange.getRequestHeaders().getFirst("Content-Type"));
            received.add(r);
            Response res;
            try {
                // A single lock on this server covers every answer, so the pool's eight threads
                // never change rows, nested lists or nextId results at the same time.
                synchronized (this) {
                    res = answer(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = new Response(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", res.type);
            // Passing -1 tells the server there is no body, so a 404 from notFound sends headers
            // only.
            exchange.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            if (res.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(res.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (raw == null) return params;
        // A pair without '=' gets an empty value; a repeated name keeps its last value, because
        // put replaces the earlier one.
        for (String pair : raw.split("&")) {
            if (pair.equals("")) continue;
            int i = pair.indexOf('=');
            String name = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private Response answer(Request r) throws Exception {
        String s = r.service;
        if (s == null) return notFound();
        // Without a numeric fecha the whole shared list is written unchanged.
        if (LISTS.containsKey(s)) return json(modifiedAfter(list(LISTS.get(s)), r.param("fecha")));
        if (IMAGES.containsKey(s)) return image(r);
        if (s.equals("DameQR")) {
            for (Map<String, Object> c : list("Contactos_registrados")) {
                if (str(c, "RentadorCode").equalsIgnoreCase(r.param("codigo"))) return png(qr(str(c, "RentadorCode")));
            }
            return notFound();
        }
        if (s.equals("imagenes")) return png(solid(r.segmentAfterService(1)));
        if (s.equals("paginas")) {
            File f = new File(new File(dataDir, "paginas"), r.segmentAfterService(1));
            if (r.segmentAfterService(1).equals("") || !f.isFile()) return notFound();
            return new Response(200, "text/html; charset=utf-8", Files.readAllBytes(f.toPath()));
        }
        if (s.equals("PushRegistraid")) {
            registrosPush.add(record(r, "tipo", "deviceid", "b", "sectores"));
            return text("ok");
        }
        if (s.equals("EnviaValoracion") || s.equals("EnviaComentario")) {
            // Only ratings and comments on table "event" check that the row exists; other tables
            // are stored without a check.
            if (r.param("tabla").equals("event") && row("Evento", "IdEvent", r.param("idRegistro")) == null)
                return text("error: no existe el registro " + r.param("idRegistro"));
            if (s.equals("EnviaValoracion")) {
                if (!r.param("valor").matches("\\d+")) return text("error: valor no valido");
                valoraciones.add(record(r, "tabla", "idRegistro", "deviceid", "valor"));
            } else {
                comentarios.add(record(r, "tabla", "idRegistro", "deviceid", "comentario"));
            }
            return text("ok");
        }

        // The rest answer a registered contact: email or user, with locator (xeriacode) or password
        // (passext, pwd or password).
        Map<String, Object> contact = registrado(r);
        if (contact == null) return text("error: usuario o codigo incorrecto");

        if (s.equals("ValidaRentadorCode") || s.equals("ValidaCodigo")) {
            Map<String, Object> u = new LinkedHashMap<String, Object>();
            for (String k : new String[]{"ContactId", "IdTipo", "Nombre", "RentadorCode", "AndroidVersion", "TieneCitas"})
                u.put(k, contact.get(k));
            u.put("QR", URL_QR + URLEncoder.encode(str(contact, "RentadorCode"), "UTF-8"));
            return json(u);
        }
        // perfil may be null here; only login, ActualizaInteresesPerfil and the uploads reject
        // that, and the services after them never read it.
        Map<String, Object> perfil = row("Perfil", "IdPerfil", str(contact, "IdPerfil"));
        if (s.equals("login")) {
            if (perfil == null) return text("error: sin perfil");
            Map<String, Object> p = new LinkedHashMap<String, Object>(perfil);
            p.put("RentadorCode", contact.get("RentadorCode"));
            p.put("QR", URL_QR + URLEncoder.encode(str(contact, "RentadorCode"), "UTF-8"));
            return json(p);
        }
        if (s.equals("ActualizaInteresesPerfil")) {
            if (perfil == null) return text("error: sin perfil");
            perfil.put("DescripcionIntereses", r.param("intereses"));
            if (!r.param("subsector").equals("")) perfil.put("SubSector", r.param("subsector"));
            return text("ok");
        }
        if (s.equals("SubeFotoUsuario") || s.equals("SubeLogoUsuario")) {
            byte[] image = multipartPart(r, "imagen");
            if (perfil == null || image == null) return text("error: sin imagen");
            boolean foto = s.equals("SubeFotoUsuario");
            imagenes.put((foto ? "foto/" : "logo/") + str(perfil, "IdPerfil"), image);
            perfil.put(foto ? "TieneFoto" : "TieneLogo", true);
            return text("ok");
        }
        if (s.equals("DameParticipantes")) {
            List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> p : list("Participante")) {
                // Ids are compared as text through str, so a Long 12 and a Double 12.0 both read
                // "12".
                if (!str(p, "IdParticipante").equals(str(contact, "ContactId"))) others.add(p);
            }
            return json(others);
        }
        if (s.equals("DameConversaciones")) return json(nested(contact, "Conversaciones"));
        if (s.equals("EnviaMensaje")) return sendMessage(contact, r);
        if (s.equals("DameCitas")) {
            List<Map<String, Object>> citas = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> c : nested(contact, "Citas")) {
                // soloaceptadas=1 keeps only Estado 2; any other value keeps every appointment.
                if (!r.param("soloaceptadas").equals("1") || str(c, "Estado").equals("2")) citas.add(c);
            }
            return json(citas);
        }
        if (s.equals("PideCita")) {
            if (row("Expositor", "IdExpositor", r.param("idcuenta")) == null) return text("error: cuenta no encontrada");
            if (!r.param("horainicio").matches("\\d+")) return text("error: hora no valida");
            Map<String, Object> cita = new LinkedHashMap<String, Object>();
            cita.put("IdCita", nextId("Citas", "IdCita"));
            cita.put("IdCuentaDestino", Long.parseLong(r.param("idcuenta")));
            // horainicio is epoch milliseconds written as GMT wall-clock time, so 3600000 gives
            // the epoch day at 01:00:00.
            cita.put("Inicio", format(new Date(Long.parseLong(r.param("horainicio"))), "GMT"));
            cita.put("Estado", 0L);
            cita.put("Notas", r.param("notas"));
            nested(contact, "Citas").add(cita);
            return json(cita);
        }
        if (s.equals("CambiaCita")) {
            if (!r.param("estado").equals("0") && !r.param("estado").equals("1")) return text("error: estado no valido");
            for (Map<String, Object> c : nested(contact, "Citas")) {
                if (str(c, "IdCita").equals(r.param("idcita"))) {
                    // estado 1 accepts (Estado 2), 0 rejects (Estado 1).
                    c.put("Estado", r.param("estado").equals("1") ? 2L : 1L);
                    return json(c);
                }
            }
            return text("error: cita no encontrada");
        }
        if (s.equals("SubeMatchMakingCheck") && r.body.length > 0) return storeChecks(contact, r);
        // SubeMatchMakingCheck without a body (the download task) and DameMatchMakingCheck.
        return json(nested(contact, "Checks"));
    }

    private Response sendMessage(Map<String, Object> contact, Request r) {
        String to = r.param("idcontacto");
        if (to.equals(str(contact, "ContactId")) || row("Participante", "IdParticipante", to) == null)
            return text("error: destinatario no encontrado");
        if (r.param("mensaje").equals("")) return text("error: mensaje vacio");
        long id = nextId("Conversaciones", "IdConversacion");
        // Messages are stamped in GMT+01:00, while PideCita writes its times in GMT.
        String now = format(new Date(), "GMT+01:00");
        Map<String, Object> line = conversationLine(id, Long.parseLong(to), r.param("mensaje"), now, true);
        nested(contact, "Conversaciones").add(line);
        // A recipient who is a registered contact too sees it as received.
        for (Map<String, Object> other : list("Contactos_registrados")) {
            // Only registered recipients get the mirrored line, which has EnviasTu false and the
            // sender as IdContacto; both lines share one id.
            if (str(other, "ContactId").equals(to))
                nested(other, "Conversaciones").add(conversationLine(id, ((Number) contact.get("ContactId")).longValue(),
                        r.param("mensaje"), now, false));
        }
        return json(line);
    }

    private static Map<String, Object> conversationLine(long id, long otherContact, String text, String created, boolean mine) {
        Map<String, Object> line = new LinkedHashMap<String, Object>();
        line.put("IdConversacion", id);
        line.put("IdContacto", otherContact);
        line.put("Mensaje", text);
        line.put("Creada", created);
        line.put("FechaLeida", null);
        line.put("Estado", 0L);
        line.put("EnviasTu", mine);
        return line;
    }

    /** Stores the posted checks and answers them, each with the id of the appointment it matches (else 0). */
    @SuppressWarnings("unchecked")
    private Response storeChecks(Map<String, Object> contact, Request r) {
        List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
        // The body must be a JSON array of objects; anything else throws, and handle turns that
        // into a 500.
        for (Object o : (List<Object>) Json.parse(r.bodyText())) {
            Map<String, Object> check = new LinkedHashMap<String, Object>((Map<String, Object>) o);
            check.put("IdMatchmakingCheck", nextId("Checks", "IdMatchmakingCheck"));
            check.put("IdContacto", contact.get("ContactId"));
            long idCita = 0;
            for (Map<String, Object> c : nested(contact, "Citas")) {
                // An appointment not rejected, with the account met, on the day of the check.
                if (!str(c, "Estado").equals("1") && str(c, "IdCuentaDestino").equals(str(check, "IdContactoCita"))
                        && (str(check, "Fecha").length() < 10 || str(c, "Inicio").startsWith(str(check, "Fecha").substring(0, 10))))
                    idCita = ((Number) c.get("IdCita")).longValue();
            }
            check.put("IdCita", idCita);
            nested(contact, "Checks").add(check);
            answer.add(check);
        }
        return json(answer);
    }

    private Response image(Request r) throws IOException {
        String[] list = IMAGES.get(r.service);
        String id = r.param("idc");
        if (id.equals("")) id = r.param("id");
        // The id is taken from idc, then from id, then from the second segment after the service.
        if (id.equals("")) id = r.segmentAfterService(2);
        if (row(list[0], list[1], id) == null) return notFound();
        byte[] upload = imagenes.get((r.service.equals("DameLogoUsuario") ? "logo/" : "foto/") + id);
        // Uploads are used only for Perfil images; an upload that ImageIO can't read is sent back
        // as is, labelled JPEG.
        if (list[0].equals("Perfil") && upload != null) {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(upload));
            if (img == null) return new Response(200, "image/jpeg", upload);
            return png(img);
        }
        return png(solid(r.service + "/" + id));
    }

    // ---- Data ----

    /** The rows modified after fecha (epoch ms of the event-local time read as GMT); all without it. */
    private static List<Map<String, Object>> modifiedAfter(List<Map<String, Object>> rows, String fecha) {
        // Row dates are parsed as GMT and compared with fecha as plain numbers. Rows with no date
        // field are always kept, and when several date fields are set, the last one in this order
        // wins.
        if (!fecha.matches("\\d+")) return rows;
        long after = Long.parseLong(fecha);
        List<Map<String, Object>> newer = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            String modified = "";
            for (String k : new String[]{"FechaModificacion", "Modificado", "Modificada"}) {
                if (row.get(k) != null) modified = str(row, k);
            }
            if (modified.equals("") || parse(modified).getTime() > after) newer.add(row);
        }
        return newer;
    }

    private Map<String, Object> registrado(Request r) {
        String email = r.param("email").equals("") ? r.param("user") : r.param("email");
        String code = r.param("xeriacode");
        String password = r.param("passext");
        if (password.equals("")) password = r.param("pwd");
        if (password.equals("")) password = r.param("password");
        for (Map<String, Object> c : list("Contactos_registrados")) {
            // The email is trimmed and compared ignoring case. The locator also ignores case, but
            // the password must match exactly; an empty code or password never matches.
            if (!str(c, "Email").equalsIgnoreCase(email.trim())) continue;
            if ((!code.equals("") && code.equalsIgnoreCase(str(c, "RentadorCode")))
                    || (!password.equals("") && password.equals(str(c, "Password")))) return c;
        }
        return null;
    }

    private Map<String, Object> row(String list, String key, String value) {
        for (Map<String, Object> row : list(list)) {
            if (str(row, key).equals(value)) return row;
        }
        return null;
    }

    /** The list under key in a registered contact (made when missing). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> nested(Map<String, Object> contact, String key) {
        if (contact == null) return new ArrayList<Map<String, Object>>();
        // A missing list is created and stored in the contact so later adds persist; a null
        // contact gets a new empty list that is not kept.
        if (contact.get(key) == null) contact.put(key, new ArrayList<Map<String, Object>>());
        return (List<Map<String, Object>>) contact.get(key);
    }

    /** One more than the highest id in that nested list of every registered contact. */
    private long nextId(String nestedList, String key) {
        // Ids are unique across all contacts: if one contact has IdCita 3 and another 5, the next
        // is 6. Ids that are not numbers are ignored.
        long max = 0;
        for (Map<String, Object> c : list("Contactos_registrados")) {
            for (Map<String, Object> row : nested(c, nestedList)) {
                if (row.get(key) instanceof Number) max = Math.max(max, ((Number) row.get(key)).longValue());
            }
        }
        return max + 1;
    }

    private static Map<String, Object> record(Request r, String... names) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String n : names) m.put(n, r.param(n));
        return m;
    }

    /** A value as text: whole numbers without decimals, null as "". */
    private static String str(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (v == null) return "";
        // Whole Doubles drop their ".0", so 5.0 gives "5" and can match request parameters.
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return Long.toString(((Double) v).longValue());
        return v.toString();
    }

    private static String format(Date date, String zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(date);
    }

    private static Date parse(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return f.parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date " + date, e);
        }
    }

    /** The content of the named part of a multipart/form-data body, or null. */
    private static byte[] multipartPart(Request r, String name) {
        int b = r.contentType.indexOf("boundary=");
        if (b < 0) return null;
        // A Content-Type of multipart/form-data; boundary="abc" gives "--abc".
        String boundary = "--" + r.contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so indexes in this string equal byte offsets for
        // copyOfRange.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int header = body.indexOf("name=\"" + name + "\"");
        if (header < 0) return null;
        int start = body.indexOf("\r\n\r\n", header);
        int end = body.indexOf("\r\n" + boundary, start);
        if (start < 0 || end < 0) return null;
        // start + 4 skips the blank line that ends the part headers; end stops before the CRLF
        // that precedes the next boundary.
        return Arrays.copyOfRange(r.body, start + 4, end);
    }

    // ---- Answers ----

    private static Response notFound() {
        return new Response(404, "text/plain; charset=utf-8", new byte[0]);
    }

    private static Response text(String text) {
        return new Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Response json(Object value) {
        return new Response(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Response png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bos);
        return new Response(200, "image/png", bos.toByteArray());
    }

    /** A 100x100 image of one colour, taken from the name. */
    private static BufferedImage solid(String name) {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        // Each channel is masked to 0x00..0x7f and raised by 0x40, giving 0x40..0xbf; the same
        // name always gives the same colour.
        int rgb = (name.hashCode() & 0x7f7f7f) + 0x404040;
        for (int x = 0; x < 100; x++) for (int y = 0; y < 100; y++) img.setRGB(x, y, rgb);
        return img;
    }

    private static BufferedImage qr(String code) {
        try {
            BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
            return img;
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small JSON reader and writer: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.space();
            // Anything left after the value, other than whitespace, is rejected.
            if (j.i != s.length()) throw j.error();
            return v;
        }

        private Object value() {
            space();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                space();
                if (take('}')) return m;
                do {
                    space();
                    String k = string();
                    space();
                    if (!take(':')) throw error();
                    m.put(k, value());
                    space();
                } while (take(','));
                if (!take('}')) throw error();
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<Object>();
                space();
                if (take(']')) return l;
                do {
                    l.add(value());
                    space();
                } while (take(','));
                if (!take(']')) throw error();
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.equals("")) throw error();
            // Integers become Long and anything with '.' or an exponent becomes Double; malformed
            // number text throws NumberFormatException.
            if (n.matches("-?\\d+")) return Long.parseLong(n);
            return Double.parseDouble(n);
        }

        private String string() {
            if (!take('"')) throw error();
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error();
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean take(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("Bad JSON at " + i);
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder sb, Object v) {
            if (v instanceof String) {
                sb.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, e.getKey());
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<Object>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else {
                // Numbers and Booleans are written with toString, so a Double 5.0 is written as
                // 5.0.
                sb.append(v == null ? "null" : v.toString());
            }
        }
    }
}
