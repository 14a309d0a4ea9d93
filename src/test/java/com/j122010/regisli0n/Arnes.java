package com.j122010.regisli0n;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test harness: brings up the replacement servers (stubs/server) and opens the app behind its licence check. */
public final class Arnes {
    // Kept in the system properties, which every Robolectric sandbox of this JVM shares.
    private static final String SERVIDORES = "arnes.servidores";

    private Arnes() {}

    /** Starts the replacement servers in a JVM of their own, unless they are already up. */
    public static synchronized void servidores() throws Exception {
        if (escuchando(443)) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process servidores = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "servidores.Servidores")
                .redirectErrorStream(true).start();
        BufferedReader salida = new BufferedReader(new InputStreamReader(servidores.getInputStream()));
        String linea;
        while ((linea = salida.readLine()) != null && !linea.contains("SERVIDORES LISTOS")) {
            System.out.println("[servidores] " + linea);
        }
        if (linea == null) throw new IllegalStateException("los servidores no arrancaron");
        System.getProperties().put(SERVIDORES, servidores);
        Thread vaciar = new Thread(() -> { try { while (salida.readLine() != null) { } } catch (Exception e) { } });
        vaciar.setDaemon(true);
        vaciar.start();
        Runtime.getRuntime().addShutdownHook(new Thread(Arnes::detenerServidores));
    }

    /** Stops the replacement servers this JVM started (a test of the app with no servers). */
    public static synchronized void detenerServidores() {
        Process servidores = (Process) System.getProperties().remove(SERVIDORES);
        if (servidores == null) return;
        servidores.destroy();
        try { servidores.waitFor(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
    }

    static boolean escuchando(int puerto) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", puerto), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** What the replacement servers kept of what the app sent (their work folder's guardado/), or "". */
    public static String guardado(String archivo) {
        try {
            return new String(Files.readAllBytes(Paths.get("target/servidores/trabajo/guardado", archivo)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens MainActivity with its verificarLicencia task held back, as a test behind the licence check. The
     * device plays the app's short raw sounds; FileProvider forgets the roots of an earlier test's storage, and
     * the Snackbar queue an earlier test's Snackbar (whose timeout went with that test's looper).
     */
    public static ActivityController<MainActivity> abrirApp() {
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Arnes.class.getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        ShadowPausedAsyncTask.overrideExecutor(tarea -> { });
        try {
            return Robolectric.buildActivity(MainActivity.class).setup();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void esperar(BooleanSupplier condicion, long milisegundos) {
        long fin = System.currentTimeMillis() + milisegundos;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) throw new AssertionError("la condición no se cumplió a tiempo");
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
