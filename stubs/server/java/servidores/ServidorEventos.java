// Test stand-in for the company's servers (not the real ones): their events server, socket.io over TLS
// on 127.0.0.1:8082 (eventos.example), served by socket.io-server-java on Jetty. A plain relay: it ties
// each socket to the worker named in "indentificador", passes "real_time_up_sinc1" on to the other
// sockets, notes both in the work folder, and sends "msg-recibido" to a worker on request.
package servidores;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDateTime;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter;
import org.json.JSONArray;
import org.json.JSONObject;

import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoNamespace;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;

class ServidorEventos {

    final Almacen a;
    SocketIoNamespace raiz;

    ServidorEventos(Almacen almacen) {
        this.a = almacen;
    }

    void iniciar(Path keystore, String clave) throws Exception {
        EngineIoServer engine = new EngineIoServer();
        raiz = new SocketIoServer(engine).namespace("/");
        raiz.on("connection", args -> {
            SocketIoSocket socket = (SocketIoSocket) args[0];
            socket.on("indentificador", datos -> {
                String tecnico = datos.length > 0 && datos[0] instanceof JSONObject ? ((JSONObject) datos[0]).optString("tecnico") : "";
                socket.joinRoom("tecnico-" + tecnico);
                anotar("indentificador " + socket.getId() + " " + datos[0]);
            });
            socket.on("real_time_up_sinc1", datos -> {
                anotar("real_time_up_sinc1 " + socket.getId() + " " + (datos.length > 0 ? datos[0] : ""));
                socket.broadcast((String) null, "real_time_up_sinc1", datos);
            });
        });

        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(keystore.toString());
        ssl.setKeyStorePassword(clave);
        ssl.setKeyStoreType("PKCS12");
        Server jetty = new Server();
        ServerConnector conector = new ServerConnector(jetty, ssl);
        conector.setHost("127.0.0.1");
        conector.setPort(8082);
        jetty.addConnector(conector);

        ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.SESSIONS);
        contexto.setContextPath("/");
        ServletHolder polling = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
                engine.handleRequest(req, res);
            }
        });
        polling.setAsyncSupported(true);
        contexto.addServlet(polling, "/socket.io/*");
        NativeWebSocketServletContainerInitializer.configure(contexto,
                (servlet, ws) -> ws.addMapping("/socket.io/*", (req, res) -> new JettyWebSocketHandler(engine)));
        WebSocketUpgradeFilter.configure(contexto);
        jetty.setHandler(contexto);
        jetty.start();
    }

    /** msg-recibido [id, texto, nombre, voz] a los sockets de ese trabajador; devuelve a cuántos. */
    int enviar(String id, String texto, String nombre, String voz) throws Exception {
        String sala = "tecnico-" + id;
        int n = raiz.getAdapter().listClients(sala).length;
        raiz.broadcast(sala, "msg-recibido", new JSONArray().put(Integer.parseInt(id)).put(texto).put(nombre).put(voz));
        anotar("msg-recibido " + id + " (" + n + ") " + texto);
        return n;
    }

    void anotar(String evento) {
        try {
            a.anotar("eventos.txt", LocalDateTime.now().withNano(0) + " " + evento);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
