// Test stand-in for the company's servers (not the real ones): the web endpoints the app calls, on
// HTTPS 127.0.0.1:443 (the *.example hosts share it, routed by path) and HTTP 127.0.0.1:80 (the server
// address of the photo sync, and /socket/enviar to send a message to a worker). Each reply is the one
// the app's caller parses, worked out from the data and from what the app sent before. Licence
// endpoints always refuse.
package servidores;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

class ServidorWeb {

    final Almacen a;
    final ServidorEventos eventos;

    ServidorWeb(Almacen almacen, ServidorEventos eventos) {
        this.a = almacen;
        this.eventos = eventos;
    }

    void iniciar(Path keystore, String clave) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, clave.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, clave.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", this::atender);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
    }

    void atender(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = parametros(ex);
            String ruta = ex.getRequestURI().getPath();
            if (ruta.startsWith("/app_cortes/regiscort/modulos/licencias/img/")) {
                Path foto = a.imagenes.resolve(ruta.substring(ruta.lastIndexOf('/') + 1));
                if (Files.isRegularFile(foto)) responder(ex, 200, "image/jpeg", Files.readAllBytes(foto));
                else responder(ex, 404, "text/plain", "NO EXISTE".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String r;
            switch (ruta) {
                case "/app_cortes/control/index.php": r = p.containsKey("array") ? subirOrdenes(p.get("array")) : registrar(p); break;
                case "/app_cortes/control/correccion.php": r = corregir(p); break;
                case "/app_cortes/consulta_p.php": r = deudaCuenta(p.getOrDefault("c", "")); break;
                case "/API_CONSULTA/consulta2.php": r = deudaContrato(p.getOrDefault("cta", "")); break;
                case "/app_cortes/regiscort/modulos/informacion/verif_estado.php": r = verificarEstado(p.getOrDefault("array", "")); break;
                case "/app_cortes/regiscort/modulos/informacion/verif_avance_anticipado.php": r = ordenesDeCuentas(p.getOrDefault("array", "")); break;
                case "/clima/index.php": r = clima(p.getOrDefault("sector", "")); break;
                case "/app_cortes/index.php": r = "FAIL"; break;
                case "/app_cortes/admin/admin.php": r = "FAIL"; break;
                case "/app_cortes/loginGeneral/solicitud_licencia.php": r = solicitudLicencia(p); break;
                case "/app_cortes/consulta_planillas.php": responder(ex, 200, "text/html", planillas(p.getOrDefault("c", "")).getBytes(StandardCharsets.UTF_8)); return;
                case "/REGISLI0N/val.php": r = "OK"; break;
                case "/REGISLI0N/val_path_file.php": r = nombreParaFoto(p); break;
                case "/REGISLI0N/processsinb64.php": r = fotoSincronizada(p); break;
                case "/socket/enviar": r = enviarMensaje(p); break;
                default: responder(ex, 404, "text/plain", "NO EXISTE".getBytes(StandardCharsets.UTF_8)); return;
            }
            responder(ex, 200, "text/plain", r.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            responder(ex, 500, "text/plain", "ERROR".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** POST array=[órdenes ejecutadas] (BaseDatosSAPSerializable en JSON): cuántas eran nuevas. */
    String subirOrdenes(String array) throws Exception {
        JSONArray lista;
        try {
            lista = new JSONArray(array);
        } catch (Exception e) {
            return "ERROR";
        }
        if (lista.length() == 0) return "FAIL";
        int nuevas = 0;
        for (int i = 0; i < lista.length(); i++) {
            if (a.guardarEjecutada(lista.getJSONObject(i))) nuevas++;
        }
        return nuevas == 0 ? "BEFORE" : String.valueOf(nuevas);
    }

    /** Registro de la pantalla de registro: OK;<id>. */
    String registrar(Map<String, String> p) throws IOException {
        String cuenta = p.getOrDefault("cuenta", "");
        if (cuenta.isEmpty() || p.getOrDefault("cortador", "").isEmpty()) return "FAIL;faltan datos";
        String[] r = {"", p.get("cortador"), cuenta, p.getOrDefault("fecha", ""), p.getOrDefault("hora", ""), p.getOrDefault("tipo", ""),
                p.getOrDefault("ubicacion", ""), p.getOrDefault("sector", ""), p.getOrDefault("sello", ""), p.getOrDefault("fot", "")};
        return "OK;" + a.guardarRegistro(r);
    }

    /** Cambia cuenta y actividad del registro regsinc (el id que dio registrar). */
    String corregir(Map<String, String> p) throws IOException {
        String id = p.getOrDefault("regsinc", "").split(";")[0];
        synchronized (a) {
            for (String[] k : a.registros) {
                if (k[0].equals(id) && k[2].equals(p.get("cuenta")) && k[5].equals(p.get("actividad"))) {
                    String nueva = p.getOrDefault("cuenta_mod", "");
                    String actividad = p.getOrDefault("actividad_mod", "");
                    if (nueva.isEmpty() || actividad.isEmpty()) return "FAIL";
                    a.anotar("correcciones.csv", String.join(";", id, k[2], nueva, k[5], actividad, k[3], k[4], k[1]));
                    k[2] = nueva;
                    k[5] = actividad;
                    a.reescribirRegistros();
                    return "OK";
                }
            }
        }
        return "NO EXISTE";
    }

    static boolean alDia(String[] d) {
        return d[2].equals("0") && d[3].isEmpty();
    }

    /** consulta_p.php?c=<cuenta>: SD cuando no debe nada, si no su deuda. */
    String deudaCuenta(String cuenta) {
        String[] d = a.deudas.get(cuenta);
        if (d == null) return "NO EXISTE";
        return alDia(d) ? "SD" : d[3];
    }

    /** consulta2.php?cta=<contrato>: OK;<contrato>;<planillas>;<monto>;<estado>. */
    String deudaContrato(String cta) {
        String[] d = a.deudas.get(cta);
        if (d == null) return "ERROR;" + cta + ";NO REGISTRADA";
        return "OK;" + cta + ";" + d[2] + ";" + d[3] + ";" + (alDia(d) ? "AL DIA" : "PENDIENTE");
    }

    /** POST array=orden;fecha_orden;clase|...: n|orden,clase;... de las que tiene ejecutadas. */
    String verificarEstado(String array) {
        List<String> r = new ArrayList<>();
        synchronized (a) {
            for (String o : array.split("\\|")) {
                String[] c = o.split(";", -1);
                if (c.length >= 3 && a.ejecutadas.containsKey(c[0] + "," + c[2])) r.add(c[0] + "," + c[2]);
            }
        }
        return r.size() + "|" + String.join(";", r);
    }

    /** POST array=cta1;cta2...: las órdenes de esas cuentas en los listados, una tras cada <br>. */
    String ordenesDeCuentas(String array) {
        List<String> cuentas = Arrays.asList(array.split(";"));
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String l : a.ordenes) {
            if (cuentas.contains(l.split("\\|,", -1)[3])) {
                sb.append("<br>").append(l);
                n++;
            }
        }
        return n + "<br>" + (n == 0 ? "" : sb.substring(4));
    }

    /** sector<br>fecha,hora,min,max,descripcion,temp,humedad,viento,nubosidad,animacion<br>... */
    String clima(String sector) {
        StringBuilder sb = new StringBuilder(sector);
        for (String[] f : a.clima) {
            if (!f[0].equals(sector)) continue;
            String fecha = LocalDate.now().plusDays(Integer.parseInt(f[1])).toString();
            sb.append("<br>").append(fecha).append(',').append(String.join(",", Arrays.copyOfRange(f, 2, f.length)));
        }
        return sb.length() == sector.length() ? "SIN DATOS" : sb.toString();
    }

    /** La solicitud se guarda para el administrador; no concede nada. */
    String solicitudLicencia(Map<String, String> p) throws IOException {
        a.anotar("solicitudes_licencia.csv", String.join(";", LocalDate.now().toString(), p.getOrDefault("sol", ""),
                p.getOrDefault("disp", ""), p.getOrDefault("ident", "")));
        return "PENDIENTE";
    }

    /** Página de planillas pendientes de una cuenta. */
    String planillas(String cuenta) {
        String[] d = a.deudas.get(cuenta);
        String texto = d == null ? "Cuenta no registrada" : alDia(d) ? "Sin planillas pendientes" : d[2] + " planilla(s) pendientes, total $" + d[3];
        return "<html><body><h3>Cuenta " + cuenta + "</h3><p>" + texto + "</p></body></html>";
    }

    /** val_path_file.php?ruta&nombarchivo: crea la carpeta y da un nombre libre para la foto. */
    String nombreParaFoto(Map<String, String> p) throws IOException {
        String ruta = p.getOrDefault("ruta", "");
        String nombre = p.getOrDefault("nombarchivo", "");
        if (!ruta.startsWith("li0nreport/FOTOS/") || ruta.contains("..") || nombre.isEmpty() || nombre.contains("/")) return "errorconexion";
        Path carpeta = Files.createDirectories(a.ftp.resolve(ruta));
        String libre = nombre;
        for (int i = 2; Files.exists(carpeta.resolve(libre + ".jpg")); i++) libre = nombre + "_" + i;
        return libre;
    }

    /** processsinb64.php: anota la foto subida por FTP, si está. */
    String fotoSincronizada(Map<String, String> p) throws IOException {
        String ruta = p.getOrDefault("ruta", "");
        String nombre = p.getOrDefault("nombarchivo", "");
        if (ruta.contains("..") || !Files.isRegularFile(a.ftp.resolve(ruta).resolve(nombre + ".jpg"))) return "NO EXISTE";
        a.anotar("fotos_sincronizadas.csv", String.join(";", p.getOrDefault("cuenta", ""), ruta, nombre,
                p.getOrDefault("fecha", ""), p.getOrDefault("hora", ""), p.getOrDefault("cortador", "")));
        return "OK";
    }

    /** /socket/enviar?id=&texto=&nombre=&voz=: msg-recibido a los trabajadores identificados con ese id. */
    String enviarMensaje(Map<String, String> p) throws Exception {
        String id = p.getOrDefault("id", "");
        if (!id.matches("\\d+") || p.getOrDefault("texto", "").isEmpty()) return "FAIL";
        return "ENVIADO;" + eventos.enviar(id, p.get("texto"), p.getOrDefault("nombre", ""), p.getOrDefault("voz", ""));
    }

    static Map<String, String> parametros(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        leer(ex.getRequestURI().getRawQuery(), p);
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) leer(cuerpo, p);
        return p;
    }

    static void leer(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String par : s.split("&")) {
            int i = par.indexOf('=');
            p.putIfAbsent(decodificar(i < 0 ? par : par.substring(0, i)), i < 0 ? "" : decodificar(par.substring(i + 1)));
        }
    }

    static String decodificar(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo + (tipo.startsWith("text/") ? "; charset=UTF-8" : ""));
        ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }
}
