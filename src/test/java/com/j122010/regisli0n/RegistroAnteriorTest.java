/*
 * Robolectric tests that drive MainActivity through its navigation drawer to the registro screen,
 * Avance diario and Avance general, acting as the user and checking what ends up stored. Stored
 * state is read in three places: the local SQLite tables, files under external storage, and the
 * server's records CSV. Each test starts from abrir, which calls Arnes.servidores, grants fine
 * location and opens the app into act. The helpers at the bottom either perform user steps (open a
 * screen, take a photo, send a GPS fix, swipe a row, pick a date) or read stored state back.
 * Uploads finish asynchronously, so assertions wait on Arnes.esperar with a condition and a
 * timeout.
 */
package com.j122010.regisli0n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The earlier registro (RegistroFragment), Avance diario and Avance general, from the drawer. */
@RunWith(Corredor.class)
public class RegistroAnteriorTest {
    /**
     * The activity opened fresh before each test; every helper reaches views, fragments, shadows
     * and system services through it.
     */
    private MainActivity act;
    /**
     * Supplies today's date strings through tiempoActual. The tests slice "f" as year (0–4), month
     * (4–6) and day (6 on) and compare it with server lines; "ff" forms part of photo paths.
     */
    private final FuncionesBasicas fb = new FuncionesBasicas();

    /**
     * The permission is granted before the app opens; the GPS test withdraws it later and opens a
     * screen again to see it requested.
     */
    @Before
    public void abrir() throws Exception {
        Arnes.servidores();
        // the user has granted the location permission the screens ask for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        act = Arnes.abrirApp().get();
    }

    /**
     * A full cut: weather, forecast, account pick, seal prefix, GPS and photo. The record is then
     * saved and uploaded, and the account drops out of the pick list.
     */
    @Test
    public void registroGuardaYSubeUnaActividad() throws Exception {
        // The two accounts must be in BaseCortes before the screen opens, so that its pick list
        // and sector come from them.
        cuentasDelListado();
        View v = abrir(R.id.nav_acerca_de).getView();

        // Only the day digits of today's date (substring from 6) are expected after the comma in
        // the welcome text.
        assertTrue(texto(v, R.id.msgbienvenida).endsWith(", " + fb.tiempoActual("f").substring(6)));
        LottieAnimationView clima = v.findViewById(R.id.climaCont);
        // Waits up to 30 s for an integer reading such as "18°C" and one of the four weather
        // animations.
        Arnes.esperar(() -> texto(v, R.id.gradosClima).matches("\\d+°C") && animacion(clima).matches("lluvia|nublado|soleado|tormenta"), 30000);
        clima.performClick();
        Dialog pronostico = ShadowDialog.getLatestDialog();
        // The sector 201-05 matches the "201" and "05" fields inserted for both accounts.
        assertTrue(texto(pronostico.findViewById(R.id.infochangeruta)).contains("sector 201-05 (ruta descargada"));
        assertTrue(((ViewGroup) pronostico.findViewById(R.id.content_info_add_clim)).getChildCount() > 3);
        pronostico.dismiss();

        v.findViewById(R.id.selecCuentasListado).performClick();
        Dialog seleccion = ShadowDialog.getLatestDialog();
        ((EditText) seleccion.findViewById(R.id.cuentaSelecFiltro)).setText("10034");
        ListView cuentas = seleccion.findViewById(R.id.listViewSelCuenta);
        assertEquals(1, cuentas.getAdapter().getCount());
        cuentas.performItemClick(null, 0, 0);
        assertEquals("100343", texto(v, R.id.numerodecuenta));
        assertEquals(View.VISIBLE, v.findViewById(R.id.layoutdatoscuenta).getVisibility());
        assertEquals("ANDI ROSA", texto(v, R.id.datusuario));
        assertEquals("201_05", texto(v, R.id.datsector));
        // Worked from the inserted row for 100343: 3 planillas and 18.90 give this text.
        assertEquals("3 planilla(s) con un valor de 18.90", texto(v, R.id.datdeuda));

        // The prefix "SN-" set here and the "4521" appended below give the seal SN-4521 expected
        // in the server line.
        v.findViewById(R.id.changePrefijo).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.prefNumSello)).setText("SN-");
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) v.findViewById(R.id.numerodesello)).append("4521");

        // The fix is sent before the photo and save, so the record carries -0.9936,-77.8129.
        ubicacion(-0.9936, -77.8129);
        ((Spinner) v.findViewById(R.id.act_spinner)).setSelection(0);
        v.findViewById(R.id.btn_camara).performClick();
        camara();
        // Saving starts the upload; a non-empty ENLACE for the account marks that it has finished.
        v.findViewById(R.id.fab).performClick();

        Arnes.esperar(() -> !enlace("100343").isEmpty(), 30000);
        String linea = registroServidor("100343");
        // The expected layout is: enlace;1;account;today;HH:MM;activity;lat,lon;sector;seal;photo
        // name. The account's field is index 2, which is what registroServidor matches on.
        assertTrue(linea, linea.matches(enlace("100343") + ";1;100343;" + fb.tiempoActual("f") + ";\\d\\d:\\d\\d;c;-0.9936,-77.8129;201_05;SN-4521;c100343"));
        // The photo is filed under FOTOS/CORTES with the activity prefix, and the temp capture is
        // gone.
        assertTrue(foto("CORTES", "c100343.jpg").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "li0nreport/temp/temp.jpg").exists());
        // the cut account leaves the pick list
        v.findViewById(R.id.selecCuentasListado).performClick();
        // Only 100316 is left once 100343 has been cut.
        ListView quedan = ShadowDialog.getLatestDialog().findViewById(R.id.listViewSelCuenta);
        assertEquals(1, quedan.getAdapter().getCount());
        assertEquals("100316", ((BasedataDatosSerializable) quedan.getAdapter().getItem(0)).getCuenta());
    }

    /**
     * Before any swipe the summary counts only the uploaded cut, though the list holds both
     * records.
     */
    @Test
    public void avanceDiarioResumeSubeYMuestra() throws Exception {
        dosRegistros();
        View v = abrir(R.id.nav_avance).getView();
        assertEquals("CORTES: 1", texto(v, R.id.resumen));
        ListView lista = v.findViewById(R.id.listViewAvanceDiario);
        assertEquals(2, lista.getAdapter().getCount());

        // Row 1 is the removal of 100339, kept on the device; its empty tag means not yet
        // uploaded.
        View retiro = fila(lista, 1);
        assertEquals("", retiro.findViewById(R.id.itemimageVaServer).getTag());
        // A rightward swipe of 250 px starts the upload of that row, and its tag becomes "OK" when
        // done.
        deslizar(retiro, 250);
        Arnes.esperar(() -> "OK".equals(retiro.findViewById(R.id.itemimageVaServer).getTag()), 30000);
        // A removal has empty sector and seal fields in the server line.
        assertTrue(registroServidor("100339").endsWith(";rtm;-0.9936,-77.8129;;;rtm100339"));
        assertEquals("CORTES: 1\nRETIROS: 1", texto(v, R.id.resumen));

        // A leftward swipe opens the preview of row 0, the cut of 100316.
        deslizar(fila(lista, 0), -250);
        vistaPrevia("100316", "CORTES");
    }

    /**
     * A date with no records, then today; then the CSV report and its share intent; then the
     * account filter, upload by swipe and preview.
     */
    @Test
    public void avanceGeneralPorFechaYCuentaReporteYDeslizar() throws Exception {
        dosRegistros();
        View v = abrir(R.id.nav_avance_general).getView();
        ListView lista = v.findViewById(R.id.listViewAvanceGeneral);
        assertEquals(2, lista.getAdapter().getCount());

        v.findViewById(R.id.fechaActividades).performClick();
        // The month is zero-based, as in DatePickerDialog, so 0 shows as "15/01/2020".
        fecha(2020, 0, 15);
        assertEquals("15/01/2020", texto(v, R.id.fechaActividades));
        // A date with no records leaves one placeholder item whose ACTIVIDAD is "sinresultados",
        // and the instruction view is hidden.
        assertEquals("sinresultados", ((BasedataGeneralSerializable) lista.getAdapter().getItem(0)).getACTIVIDAD());
        assertEquals(View.GONE, v.findViewById(R.id.instruccionactivity).getVisibility());
        v.findViewById(R.id.fechaActividades).performClick();
        String hoy = fb.tiempoActual("f");
        // Today's "f" string is sliced back into year, month minus one and day to pick today
        // again.
        fecha(Integer.parseInt(hoy.substring(0, 4)), Integer.parseInt(hoy.substring(4, 6)) - 1, Integer.parseInt(hoy.substring(6)));
        assertEquals(2, lista.getAdapter().getCount());

        v.findViewById(R.id.genReporte).performClick();
        // The report is named from the same slices, for example "reporte 2024 03 07.csv" under
        // li0nreport/temp.
        File csv = new File(Environment.getExternalStorageDirectory(), "li0nreport/temp/reporte " + hoy.substring(0, 4) + " " + hoy.substring(4, 6) + " " + hoy.substring(6) + ".csv");
        String reporte = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        assertTrue(reporte, reporte.contains(";100316;c;" + hoy + ";c100316;") && reporte.contains(";100339;rtm;" + hoy + ";rtm100339;"));
        // The report is handed on through an ACTION_SEND intent whose stream points at the .csv
        // file.
        Intent compartir = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertTrue(compartir.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".csv"));

        ((EditText) v.findViewById(R.id.cuentaAvanceGeneral)).setText("100339");
        // Filtering by 100339 leaves its single row at position 0.
        assertEquals(1, lista.getAdapter().getCount());
        View retiro = fila(lista, 0);
        deslizar(retiro, 250);
        Arnes.esperar(() -> "OK".equals(retiro.findViewById(R.id.itemimageVaServer).getTag()), 30000);
        assertTrue(registroServidor("100339").contains(";rtm;"));
        deslizar(retiro, -250);
        vistaPrevia("100339", "RETIRO-DE-MEDIDOR");
    }

    /**
     * Uploads started by a swipe must reach the server even when the list changes or the screen is
     * left before the task ends.
     */
    @Test
    public void deslizarSubeSuRegistroAunqueLaListaSeRecargueOSeDejeLaPantalla() throws Exception {
        dosRegistros();
        // a reconnection kept on the device, as RegistroFragment saves it with no connection
        SQLiteDatabase db = new BasedataGeneralSQLiteHelper(act, "ANDROID", null, 1).getWritableDatabase();
        db.execSQL("insert into BasedataGeneral values(null,'100362','r',?,'r100362','09:30','','','','','','-0.99','-77.81')",
                new Object[]{fb.tiempoActual("f")});
        db.close();

        // Avance general: the second row is swiped, then the account filter leaves one row before the upload ends.
        View g = abrir(R.id.nav_avance_general).getView();
        // The upload task of row 1 (the removal 100339) is captured without running.
        Runnable subida = retenida(() -> deslizar(fila(g.findViewById(R.id.listViewAvanceGeneral), 1), 250));
        ((EditText) g.findViewById(R.id.cuentaAvanceGeneral)).setText("100316");
        enSegundoPlano(subida);
        assertTrue(registroServidor("100339").contains(";rtm;"));

        // Avance diario: the same, and the user goes to another screen before the upload ends.
        View d = abrir(R.id.nav_avance).getView();
        // In Avance diario, row 1 is the reconnection, as the final assertion on 100362 shows.
        subida = retenida(() -> deslizar(fila(d.findViewById(R.id.listViewAvanceDiario), 1), 250));
        ((EditText) d.findViewById(R.id.cuentaAvanceDiario)).setText("100316");
        // Leaves the screen before the held upload runs.
        abrir(R.id.nav_avance_general);
        enSegundoPlano(subida);
        assertTrue(registroServidor("100362").contains(";r;"));
    }

    /** The AsyncTask that the step starts, held back. */
    private static Runnable retenida(Runnable paso) {
        // Collects every AsyncTask submitted while the step runs instead of executing it.
        List<Runnable> tareas = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        try {
            paso.run();
        } finally {
            // Restored in finally, so later AsyncTasks run normally even if the step throws.
            ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Returns the first task held; a step that starts none makes get(0) throw
        // IndexOutOfBoundsException.
        return tareas.get(0);
    }

    /** Runs a held-back task on a thread of its own, then what it posts back. */
    private static void enSegundoPlano(Runnable tarea) throws Exception {
        // The task runs off the main thread and is joined, so its background work is complete
        // here.
        Thread t = new Thread(tarea);
        t.start();
        t.join();
        // Then the main looper is run, so what the task posted back executes.
        Arnes.esperar(() -> true, 0);
    }

    /**
     * Save is refused with the reasons shown in a Snackbar. An account missing from today's list
     * asks for confirmation: No saves nothing, Yes saves and uploads.
     */
    @Test
    public void registroRechazaLoIncompletoYPreguntaPorCuentasFueraDelListado() throws Exception {
        View v = abrir(R.id.nav_acerca_de).getView();
        // With neither photo nor account, both messages appear, each ending in a newline, in this
        // order.
        v.findViewById(R.id.fab).performClick();
        assertEquals("Falta la captura de la imagen.\nFalta ingresar un numero de cuenta válido.\n", aviso());

        ((EditText) v.findViewById(R.id.numerodecuenta)).setText("100432");
        v.findViewById(R.id.btn_camara).performClick();
        camara();
        v.findViewById(R.id.fab).performClick();
        assertEquals("Escoja la actividad por favor!", aviso());
        // a meter reinstallation without its "after" photo: asked for, and the photo taken stays where it is
        ((Spinner) v.findViewById(R.id.act_spinner)).setSelection(7);
        v.findViewById(R.id.fab).performClick();
        assertEquals("Falta la captura de la imagen del después.\n", aviso());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "li0nreport/temp/temp.jpg").exists());

        ((Spinner) v.findViewById(R.id.act_spinner)).setSelection(0);
        v.findViewById(R.id.fab).performClick();
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("La cuenta no se encuentra en el listado enlazado el día de hoy. ¿Desea guardar la cuenta?",
                shadowOf(pregunta).getMessage().toString());
        // Declining leaves no record, so enlace returns "".
        pregunta.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("No se ha guardado la actividad.", aviso());
        assertEquals("", enlace("100432"));

        v.findViewById(R.id.fab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Arnes.esperar(() -> !enlace("100432").isEmpty(), 30000);
        assertTrue(registroServidor("100432").contains(";c;"));
    }

    /**
     * With the servers stopped: the weather shows an error, the save raises a notification and
     * stays local, and a swipe fails back to pending. After restart, a second swipe uploads it.
     */
    @Test
    public void sinServidorClimaConErrorYRegistroPendienteHastaReintentar() throws Exception {
        // The finally block below restarts the servers even if an assertion fails; the retry after
        // it needs them.
        Arnes.detenerServidores();
        // Declared outside the try so the retry after the restart can reuse the row and screen.
        View fila;
        View avance;
        try {
            View v = abrir(R.id.nav_desarrollador).getView();
            LottieAnimationView clima = v.findViewById(R.id.climaCont);
            // Without a server the animation becomes "connection-error" and the degrees stay
            // empty.
            Arnes.esperar(() -> animacion(clima).equals("connection-error"), 30000);
            assertEquals("", texto(v, R.id.gradosClima));

            ((EditText) v.findViewById(R.id.numerodecuenta)).setText("100362");
            ((Spinner) v.findViewById(R.id.act_spinner)).setSelection(1);
            v.findViewById(R.id.btn_camara).performClick();
            camara();
            v.findViewById(R.id.fab).performClick();
            NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
            // Waits for the notification whose title marks the record as saved with no connection.
            Arnes.esperar(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                    "SIN CONEXIÓN PARA REGISTRAR".equals(n.extras.getString(Notification.EXTRA_TITLE))), 30000);
            assertEquals("", enlace("100362"));

            avance = abrir(R.id.nav_avance).getView();
            // The summary counts only uploaded records, so the pending one gives this text.
            assertEquals("No hay cuentas intervenidas hoy aún.", texto(avance, R.id.resumen));
            fila = fila(avance.findViewById(R.id.listViewAvanceDiario), 0);
            deslizar(fila, 250);
            // The tag is "enProceso" at once after the swipe and returns to "" when the upload
            // fails.
            assertEquals("enProceso", fila.findViewById(R.id.itemimageVaServer).getTag());
            Arnes.esperar(() -> "".equals(fila.findViewById(R.id.itemimageVaServer).getTag()), 30000);
        } finally {
            Arnes.servidores();
        }
        deslizar(fila, 250);
        Arnes.esperar(() -> "OK".equals(fila.findViewById(R.id.itemimageVaServer).getTag()), 30000);
        assertEquals("RECONEXIONES: 1", texto(avance, R.id.resumen));
        assertTrue(registroServidor("100362").contains(";r;"));
    }

    /**
     * Saving the same removal twice in a day gives each record its own photo pair.
     */
    @Test
    public void retiroDosVecesElMismoDiaGuardaLasFotosDeCadaRegistro() throws Exception {
        View v = abrir(R.id.nav_acerca_de).getView();
        for (int i = 0; i < 2; i++) {
            retiro(v, "100339");
            assertEquals("Se ha guardado la actividad.", aviso());
        }
        // each record names its own photo and its "after" photo (name + " (1)"), and both are there
        SQLiteDatabase db = new BasedataGeneralSQLiteHelper(act, "ANDROID", null, 1).getReadableDatabase();
        // Ordered by IDTRABAJO, so the first save comes first. Its photo is rtm100339 with
        // rtm100339 (1).jpg; the second is rtm100339(1) with rtm100339(1) (1).jpg.
        try (Cursor c = db.rawQuery("SELECT FOTOS FROM BasedataGeneral WHERE CUENTA='100339' ORDER BY IDTRABAJO", null)) {
            for (String nombre : new String[]{"rtm100339", "rtm100339(1)"}) {
                // Fails if fewer than two rows exist.
                assertTrue(c.moveToNext());
                assertEquals(nombre, c.getString(0));
                assertTrue(nombre, foto("RETIRO-DE-MEDIDOR", nombre + ".jpg").exists() && foto("RETIRO-DE-MEDIDOR", nombre + " (1).jpg").exists());
            }
        } finally {
            db.close();
        }
    }

    /**
     * Without the permission the fix is ignored and the permission is requested. With it the
     * latitude shows, and after leaving the screen a new fix no longer changes that view.
     */
    @Test
    public void gpsSoloConPermisoYMientrasLaPantallaVive() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        View sinPermiso = abrir(R.id.nav_acerca_de).getView();
        ubicacion(-0.9936, -77.8129);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        // The field keeps its placeholder because the fix was not taken.
        assertEquals("LOCALIZANDO", texto(sinPermiso, R.id.latitudText));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        View conPermiso = abrir(R.id.nav_desarrollador).getView();
        ubicacion(-0.9936, -77.8129);
        assertEquals("-0.9936", texto(conPermiso, R.id.latitudText));
        // once the screen is left, its view hears the GPS no more
        abrir(R.id.nav_avance);
        ubicacion(-0.9931, -77.8135);
        // Still the first fix: the second one, -0.9931, never reached the left view.
        assertEquals("-0.9936", texto(conPermiso, R.id.latitudText));
    }

    // ---- the user's steps

    /** Nothing in the app fills BaseCortes (DATO): the test puts the day's accounts there through its helper. */
    private void cuentasDelListado() {
        // Each row is ten values after the null id. The fields checked by the tests are: account,
        // name, sector parts "201" and "05" (shown as "201_05"), value, and planilla count.
        SQLiteDatabase db = new BasedataDatosSQLiteHelper(act, "DATO", null, 1).getWritableDatabase();
        String insertar = "insert into BaseCortes values(null,?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(insertar, new Object[]{"100316", "PEREZ LUIS", "AV. 15 DE NOVIEMBRE", "201", "05", "12", "25.40", "2", "0", "M-5521"});
        db.execSQL(insertar, new Object[]{"100343", "ANDI ROSA", "CALLE NAPO Y TENA", "201", "05", "13", "18.90", "3", "0", "M-7730"});
        db.close();
    }

    /** A cut of an account of the list (uploaded at once) and a meter removal of another (kept on the device). */
    private void dosRegistros() throws Exception {
        // Opens the registro screen after inserting the accounts, so 100316 is on today's list and
        // uploads.
        cuentasDelListado();
        View v = abrir(R.id.nav_acerca_de).getView();
        ubicacion(-0.9936, -77.8129);
        ((EditText) v.findViewById(R.id.numerodecuenta)).setText("100316");
        ((Spinner) v.findViewById(R.id.act_spinner)).setSelection(0);
        v.findViewById(R.id.btn_camara).performClick();
        camara();
        v.findViewById(R.id.fab).performClick();
        retiro(v, "100339");
        // Only the cut is waited for; the removal's ENLACE is not checked here.
        Arnes.esperar(() -> !enlace("100316").isEmpty(), 30000);
    }

    /** A meter removal (rtm) of the account, with its photo and its "after" photo, saved. */
    private void retiro(View v, String cuenta) throws Exception {
        ((EditText) v.findViewById(R.id.numerodecuenta)).setText(cuenta);
        ((Spinner) v.findViewById(R.id.act_spinner)).setSelection(6);
        // Each capture button starts its own camera intent, answered by camara before the next
        // one.
        v.findViewById(R.id.cap1).performClick();
        camara();
        v.findViewById(R.id.cap2).performClick();
        camara();
        v.findViewById(R.id.fab).performClick();
    }

    /**
     * Runs the drawer item, runs posted work, and returns the primary fragment of the NavHost,
     * which is the screen just opened.
     */
    private Fragment abrir(int destino) {
        ((NavigationView) act.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(destino, 0);
        Arnes.esperar(() -> true, 0);
        return act.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The camera app writes a JPEG to the file the app gave it (file_paths: li0nreport/ of external storage). */
    private void camara() throws Exception {
        Intent i = null;
        ShadowActivity.IntentForResult r;
        // Drains every started-for-result intent, keeping the last image capture; abrir or an
        // earlier step may have started others.
        while ((r = shadowOf(act).getNextStartedActivityForResult()) != null) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(r.intent.getAction())) i = r.intent;
        }
        assertNotNull(i);
        Uri destino = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's FileProvider authority.
        assertEquals("com.j122010.regisli0n.fileprovider", destino.getAuthority());
        // Writes a black 64×48 JPEG at the URI path resolved against the external storage root.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(Environment.getExternalStorageDirectory(), destino.getPath()));
    }

    private void ubicacion(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Wall and elapsed-realtime times are set to now, so the fix carries current timestamps.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered on the shadow
        // LocationManager; the posted work then runs.
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        Arnes.esperar(() -> true, 0);
    }

    /** The user picks a date in the DatePickerFragment the date field opened. */
    private void fecha(int anio, int mes, int dia) {
        // The picker is found by its fragment tag "datePicker"; the helper waits up to 5 s for it
        // to appear, then for it to close after OK.
        Arnes.esperar(() -> act.getSupportFragmentManager().findFragmentByTag("datePicker") != null, 5000);
        android.app.DatePickerDialog d = (android.app.DatePickerDialog)
                ((DatePickerFragment) act.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        d.updateDate(anio, mes, dia);
        d.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        Arnes.esperar(() -> act.getSupportFragmentManager().findFragmentByTag("datePicker") == null, 5000);
    }

    private static View fila(ListView lista, int i) {
        // getChildAt counts laid-out rows only, so i indexes visible rows; it waits until row i
        // exists.
        Arnes.esperar(() -> lista.getChildCount() > i, 5000);
        return lista.getChildAt(i).findViewById(R.id.itemListViewSwipe);
    }

    /** A finger put down on the row and moved sideways by dx pixels, then lifted. */
    private static void deslizar(View fila, float dx) {
        // Down at the row's middle, y 10, five moves of dx/5 at 10 ms steps, up at x+dx at 60 ms.
        // For width 400 and dx 250: 200, 250, …, 450.
        long t = SystemClock.uptimeMillis();
        float x = fila.getWidth() / 2f;
        fila.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 5; i++) {
            fila.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, 10, 0));
        }
        fila.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, 10, 0));
    }

    private void vistaPrevia(String cuenta, String actividad) {
        // Reads the latest dialog, the preview opened by the leftward swipe. It checks the
        // account, the activity's folder name, the longitude sent by ubicacion, and that an image
        // was loaded.
        Dialog d = ShadowDialog.getLatestDialog();
        String resumen = texto(d.findViewById(R.id.resumenActividad));
        assertTrue(resumen, resumen.contains("CUENTA: " + cuenta) && resumen.contains("REGISTRADA EN: " + actividad)
                && resumen.contains("LONGITUD: -77.8129"));
        assertNotNull(((ImageView) d.findViewById(R.id.ImageViewVisualizarAnexo)).getDrawable());
    }

    // ---- what is stored

    private String enlace(String cuenta) {
        // Returns the first matching row's ENLACE, or "" when there is no row or the value is
        // null.
        SQLiteDatabase db = new BasedataGeneralSQLiteHelper(act, "ANDROID", null, 1).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT ENLACE FROM BasedataGeneral WHERE CUENTA=?", new String[]{cuenta})) {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        } finally {
            // The database is closed after the cursor, which try-with-resources closes first.
            db.close();
        }
    }

    private static String registroServidor(String cuenta) throws Exception {
        String ultima = "";
        // Field 2 of each line is the account. The last matching line is kept, so a later upload
        // of the same account wins; "" means none.
        for (String l : Files.readAllLines(Paths.get("target/servidores/trabajo/guardado/registros.csv"))) {
            if (l.split(";")[2].equals(cuenta)) ultima = l;
        }
        return ultima;
    }

    private File foto(String actividad, String nombre) {
        // Activity folder, the "ff" date string and the file name are joined exactly as given, for
        // example CORTES with c100343.jpg.
        return new File(Environment.getExternalStorageDirectory(), "li0nreport/FOTOS/" + actividad + fb.tiempoActual("ff") + nombre);
    }

    /** The name of the Lottie animation shown (its layer's name in the assets). */
    private static String animacion(LottieAnimationView v) {
        // "" until a composition is loaded; otherwise the first line of its first layer's text.
        return v.getComposition() == null ? "" : v.getComposition().getLayers().get(0).toString().split("\n")[0];
    }

    /** The text of the Snackbar the screen shows now; then time runs on until it is gone, as a user waits. */
    private String aviso() {
        // 600 ms lets the Snackbar appear before its text is read; "" if none is found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View t = buscar(act.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        String texto = t == null ? "" : texto(t);
        // Four more seconds let it go, so a later aviso does not read this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return texto;
    }

    private static View buscar(View v, int id) {
        if (v.getId() == id) return v;
        // Depth-first, last child first, so the most recently added match wins when ids repeat.
        if (v instanceof ViewGroup) for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
            View r = buscar(((ViewGroup) v).getChildAt(i), id);
            if (r != null) return r;
        }
        return null;
    }

    private static String texto(View v, int id) {
        return texto(v.findViewById(id));
    }

    private static String texto(View v) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) v).getText().toString();
    }
}
