// Test stand-in for the company's servers (not the real ones): their data. Reads the made-up data files
// (order lists, debts, clients, weather, workers, orders other crews executed), lays out the work folder
// (laid anew on every start: FTP home with the lists, clients base, apk and photo folder; kept uploads)
// and keeps what the app sends there, one file per kind, answering later queries from it.
package servidores;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

class Almacen {

    static final String LISTADOS_1 = "domains/listados-cortes.example/public_html/app_cortes/listados";
    static final String LISTADOS_2 = "domains/servidor.example/public_html/app_cortes/listados";
    static final String BASE_CLIENTES = "domains/servicios-campo.example/public_html/base_clientes";
    static final String APP = "domains/servidor.example/public_html/appFolder";

    final Path datos, ftp, guardado, imagenes;
    /** Líneas de todos los listados, en el formato que importa la app ("|,"). */
    final List<String> ordenes = new ArrayList<>();
    /** CUENTA y CTA_CONTRATO -> {cuenta, contrato, planillas, monto}. */
    final Map<String, String[]> deudas = new LinkedHashMap<>();
    final List<String[]> clima = new ArrayList<>();
    /** Órdenes ejecutadas que el servidor tiene: ORDEN,CLASE_ORDEN -> la orden subida. */
    final Map<String, JSONObject> ejecutadas = new LinkedHashMap<>();
    /** Registros de la pantalla de registro: {id, cortador, cuenta, fecha, hora, tipo, ubicacion, sector, sello, fot}. */
    final List<String[]> registros = new ArrayList<>();

    Almacen(Path datos, Path trabajo) throws IOException {
        this.datos = datos;
        borrar(trabajo);
        ftp = Files.createDirectories(trabajo.resolve("ftp"));
        guardado = Files.createDirectories(trabajo.resolve("guardado"));
        imagenes = Files.createDirectories(trabajo.resolve("img"));
        Files.createDirectories(ftp.resolve("li0nreport/FOTOS"));

        for (String carpeta : new String[]{LISTADOS_1, LISTADOS_2}) {
            Path destino = Files.createDirectories(ftp.resolve(carpeta));
            try (Stream<Path> s = Files.list(datos.resolve("listados"))) {
                for (Path f : (Iterable<Path>) s.sorted()::iterator) {
                    Files.copy(f, destino.resolve(f.getFileName().toString()));
                }
            }
        }
        try (Stream<Path> s = Files.list(datos.resolve("listados"))) {
            for (Path f : (Iterable<Path>) s.sorted()::iterator) {
                for (String l : Files.readAllLines(f, StandardCharsets.UTF_8)) if (!l.isBlank()) ordenes.add(l);
            }
        }
        Files.copy(datos.resolve("clientes.csv"), Files.createDirectories(ftp.resolve(BASE_CLIENTES)).resolve("clientes.csv"));
        crearApk(Files.createDirectories(ftp.resolve(APP)).resolve("app-debug.apk"));

        for (String[] d : filas("deudas.csv")) {
            deudas.put(d[0], d);
            deudas.put(d[1], d);
        }
        clima.addAll(filas("clima.csv"));
        for (String[] t : filas("trabajadores.csv")) {
            dibujarFoto(imagenes.resolve(t[0] + ".jpg"), Integer.parseInt(t[2], 16));
        }
        for (String[] e : filas("ejecutadas.csv")) {
            JSONObject o = new JSONObject();
            try {
                o.put("ORDEN", e[0]).put("CLASE_ORDEN", e[1]).put("CUENTA", e[2]).put("FECHA", e[3]).put("HORA", e[4])
                        .put("USUARIO", e[5]).put("CODIGO_CIERRE", e[6]);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            guardarEjecutada(o);
        }
    }

    /** Filas ";" de un fichero de datos, sin comentarios ni líneas vacías. */
    List<String[]> filas(String fichero) throws IOException {
        List<String[]> r = new ArrayList<>();
        for (String l : Files.readAllLines(datos.resolve(fichero), StandardCharsets.UTF_8)) {
            if (!l.isBlank() && !l.startsWith("#")) r.add(l.split(";", -1));
        }
        return r;
    }

    /** Guarda una orden ejecutada; false si ya la tenía. */
    synchronized boolean guardarEjecutada(JSONObject orden) throws IOException {
        String clave = orden.optString("ORDEN") + "," + orden.optString("CLASE_ORDEN");
        if (ejecutadas.containsKey(clave)) return false;
        ejecutadas.put(clave, orden);
        anotar("ordenes_subidas.txt", orden.toString());
        return true;
    }

    /** Guarda un registro y devuelve su id; el mismo registro enviado otra vez conserva su id. */
    synchronized String guardarRegistro(String[] r) throws IOException {
        for (String[] k : registros) {
            if (k[1].equals(r[1]) && k[2].equals(r[2]) && k[3].equals(r[3]) && k[4].equals(r[4]) && k[5].equals(r[5])) return k[0];
        }
        r[0] = String.valueOf(registros.size() + 1);
        registros.add(r);
        reescribirRegistros();
        return r[0];
    }

    synchronized void reescribirRegistros() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] k : registros) sb.append(String.join(";", k)).append('\n');
        Files.writeString(guardado.resolve("registros.csv"), sb.toString(), StandardCharsets.UTF_8);
    }

    synchronized void anotar(String fichero, String linea) throws IOException {
        Files.writeString(guardado.resolve(fichero), linea + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Un apk de prueba (zip con un texto), lo bastante grande para ver el progreso de la descarga. */
    static void crearApk(Path destino) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(destino))) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("LEEME.txt"));
            for (int i = 0; i < 2000; i++) {
                zip.write(("Paquete de prueba de los servidores de reemplazo, linea " + i + "\n").getBytes(StandardCharsets.UTF_8));
            }
            zip.closeEntry();
        }
    }

    /** La foto de un trabajador: una silueta sobre su color. */
    static void dibujarFoto(Path destino, int color) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(color));
        g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(0xF5E6D3));
        g.fillOval(30, 14, 36, 40);
        g.fillOval(14, 58, 68, 60);
        g.dispose();
        try (OutputStream out = Files.newOutputStream(destino)) {
            ImageIO.write(img, "jpg", out);
        }
    }

    static void borrar(Path carpeta) throws IOException {
        if (!Files.exists(carpeta)) return;
        try (Stream<Path> s = Files.walk(carpeta)) {
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
