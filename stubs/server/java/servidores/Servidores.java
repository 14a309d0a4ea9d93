// Test stand-in for the company's servers (not the real ones): starts the HTTPS, HTTP, FTP and socket.io
// replacements on 127.0.0.1 over the made-up data of stubs/server/data, for tests and tries only.
// Use: java -cp <test classpath> servidores.Servidores [dataDir] [workDir]
//   dataDir: stubs/server/data; workDir: target/servidores (keystore.p12 there, the rest under trabajo/).
package servidores;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Servidores {

    static final String CLAVE = "servidores";

    public static void main(String[] args) {
        try {
            iniciar(args);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.out.println("SERVIDORES LISTOS");
    }

    static void iniciar(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path datos = Paths.get(args.length > 0 ? args[0] : "stubs/server/data").toAbsolutePath();
        Path trabajo = Paths.get(args.length > 1 ? args[1] : "target/servidores").toAbsolutePath();
        Files.createDirectories(trabajo);

        Path keystore = trabajo.resolve("keystore.p12");
        if (!Files.exists(keystore)) {
            crearKeystore(keystore, datos.getParent().resolve("hosts"));
        }

        Almacen almacen = new Almacen(datos, trabajo.resolve("trabajo"));
        ServidorEventos eventos = new ServidorEventos(almacen);
        eventos.iniciar(keystore, CLAVE);
        ServidorWeb web = new ServidorWeb(almacen, eventos);
        web.iniciar(keystore, CLAVE);
        new ServidorFtp().iniciar(almacen.ftp);
    }

    /** Certificado propio para todos los nombres del fichero hosts, más localhost y 127.0.0.1. */
    static void crearKeystore(Path keystore, Path hosts) throws Exception {
        List<String> nombres = new ArrayList<>();
        for (String linea : Files.readAllLines(hosts)) {
            String[] partes = linea.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < partes.length; i++) {
                if (!nombres.contains("dns:" + partes[i])) nombres.add("dns:" + partes[i]);
            }
        }
        nombres.add("ip:127.0.0.1");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "servidores", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "36500", "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", CLAVE, "-keypass", CLAVE, "-dname", "CN=servicios-campo.example, O=Servidores de prueba",
                "-ext", "SAN=" + String.join(",", nombres)).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool terminó con " + p.exitValue());
    }
}
