/*
 * Checks the app's start and its side screens against the local servers that Arnes starts before
 * each test: the licence refusal, Login, Administrador, a shared photo, the update sheet, the
 * drawer and socket messages. Started activities are found by draining the application's
 * started-activity queue through iniciada, while the main looper is idled. Orders are seeded and
 * read straight from CORTES_SAP through orden, fila, columna and contar, and leer calls the
 * servers' HTTP endpoints. Tests that must get past the licence check open MainActivity through
 * Arnes.abrirApp; the others run the real check, which is refused.
 */
package com.j122010.regisli0n;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.j122010.regisli0n.servicios.MessageService;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Predicate;

/** The program's start, licence, Login, Administrador, shared photo, update sheet, drawer and messages. */
@RunWith(Corredor.class)
public class InicioTest {
    /**
     * The application context shared by all helpers. The orders database name comes from
     * FuncionesBasicas.getBaseDatosSAP.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final FuncionesBasicas fb = new FuncionesBasicas();

    @Before
    public void servidores() throws Exception {
        Arnes.servidores();
    }

    // Start: the real licence check runs against the replacement, which refuses: Login opens and MainActivity ends.
    @Test
    public void arranqueSinLicenciaAbreLogin() {
        // Built directly rather than through abrirApp, so verificarLicencia runs for real and its
        // refusal starts Login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(iniciada(Login.class));
        assertTrue(main.isFinishing());
        // After the refusal, the third field of the worker record reads FAIL.
        assertEquals("FAIL", fb.consIdTrabajadorSQL(ctx)[2]);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The refusal is posted as notification id 30, and its title is read from the
        // notification's extras.
        assertEquals("ACCESO NO PERMITIDO", shadowOf(nm).getNotification(30).extras.getString("android.title"));
    }

    // Login: from the start, the admin login is refused by the replacement; empty fields are caught before.
    @Test
    public void loginRechazaAdministradorYDatosVacios() {
        Login login = abrirLogin();
        // With both fields empty, the click is refused locally with a toast.
        login.findViewById(R.id.btingresar).performClick();
        assertEquals("Datos vacíos", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.userLog)).setText("admin");
        ((EditText) login.findViewById(R.id.passLog)).setText("clave");
        login.findViewById(R.id.btingresar).performClick();
        // The admin credentials reach the server, which refuses them, and no activity is started.
        assertEquals("Contraseña incorrecta", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // Login: the remote-licence request cannot reach Firebase (connection toast); the mail request reaches the
    // replacement, which keeps it and grants nothing; contacting the administrator opens WhatsApp.
    @Test
    public void licenciaRemotaSinConexionYContacto() {
        Login login = abrirLogin();
        // The remote-licence button opens a sheet whose first step, lr1, is visible.
        login.findViewById(R.id.licRemota).performClick();
        Dialog hoja = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, hoja.findViewById(R.id.lr1).getVisibility());
        ((EditText) hoja.findViewById(R.id.nameApellido)).setText("Ana Pérez");
        hoja.findViewById(R.id.licRemotaSig).performClick();
        // Two separate outcomes are awaited, each for up to 10 s: the connection-error toast, and
        // the request saved in solicitudes_licencia.csv with the name typed in.
        Arnes.esperar(() -> ShadowToast.showedToast("No se ha podido contactar al servidor, error de conexión."), 10000);
        Arnes.esperar(() -> Arnes.guardado("solicitudes_licencia.csv").contains("Ana Pérez"), 10000);
        // Neither path grants a licence, so the worker record still reads FAIL.
        assertEquals("FAIL", fb.consIdTrabajadorSQL(ctx)[2]);

        login.findViewById(R.id.ocontra).performClick();
        assertEquals("Contacta al administrador para que te facilite el acceso.", ShadowToast.getTextOfLatestToast());
        // The contact button starts a view intent for a WhatsApp chat address, read from Login's
        // own started list.
        assertTrue(shadowOf(login).getNextStartedActivity().getDataString().startsWith("https://wa.me/"));
    }

    // Administrador: DC01 closes the pending orders (NO02) and leaves the executed ones as they were.
    @Test
    public void administradorCierraPendientesComoDC01() {
        // Two pending orders with no comment or date, and one uploaded order with a date. Note
        // that here the comment comes before the date, unlike in DatosTest's orden.
        orden("400100001", "", "");
        orden("400100002", "", "");
        orden("400100003", "UP", "20240105");
        Administrador admin = abrirAdministrador();
        admin.findViewById(R.id.btDC01).performClick();
        assertEquals("REGISTROS DC01 ESTABLECIDOS COMO NO EJECUTADOS", ShadowToast.getTextOfLatestToast());
        // Each pending order gets FOTO SINDEUDA, code NO02 and today's date as tiempoActual("f")
        // formats it. fila joins the three columns with ";".
        assertEquals("SINDEUDA;NO02;" + fb.tiempoActual("f"), fila("400100001"));
        assertEquals("SINDEUDA;NO02;" + fb.tiempoActual("f"), fila("400100002"));
        // The executed order keeps its empty FOTO and CODIGO_CIERRE and its own date.
        assertEquals(";;20240105", fila("400100003"));
    }

    // Administrador: reset the upload marks (UP), back up the orders to CSV, clear them.
    @Test
    public void administradorReiniciaMarcasRespaldaYBorra() throws Exception {
        orden("400100003", "UP", "20240105");
        orden("400100004", "", "");
        // The backup folder is created first, so the CSV has a folder to go into.
        new File(Environment.getExternalStorageDirectory(), "li0nreport/temp").mkdirs();
        Administrador admin = abrirAdministrador();
        admin.findViewById(R.id.btSincronizacionesDefect).performClick();
        // Resetting the marks empties the UP comment.
        assertEquals("", columna("400100003", "COMENTARIO"));
        admin.findViewById(R.id.btgenerarCSV).performClick();
        File[] csv = new File(Environment.getExternalStorageDirectory(), "li0nreport/temp").listFiles((d, n) -> n.startsWith("reporte "));
        // Exactly one file starting with "reporte " is expected in the folder.
        assertEquals(1, csv.length);
        String respaldo = new String(Files.readAllBytes(csv[0].toPath()), StandardCharsets.UTF_8);
        // Both orders appear in the backup, each id between |; separators.
        assertTrue(respaldo.contains("|;400100003|;") && respaldo.contains("|;400100004|;"));
        admin.findViewById(R.id.btEliminarTemp).performClick();
        // btEliminarTemp leaves CORTES_SAP empty.
        assertEquals(0, contar());
    }

    // Administrador: worker id and name (both required); closing the session goes back to MainActivity.
    @Test
    public void administradorDatosTrabajadorYCierre() {
        Administrador admin = abrirAdministrador();
        admin.findViewById(R.id.btDatosTrabajador).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Saving with both fields empty is refused with DATOS INVÁLIDOS.
        d.findViewById(R.id.guardar_cambios).performClick();
        assertEquals("DATOS INVÁLIDOS", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.id)).setText("14");
        ((EditText) d.findViewById(R.id.nomb_cort)).setText("Luis Andi");
        d.findViewById(R.id.guardar_cambios).performClick();
        String[] trab = fb.consIdTrabajadorSQL(ctx);
        // After the save the record reads id 14 and the name, with an empty third field. That
        // empty field gives the trailing space in the expected string.
        assertEquals("14 Luis Andi ", trab[0] + " " + trab[1] + " " + trab[2]);
        admin.findViewById(R.id.btCerrarSesion).performClick();
        // Closing the session starts MainActivity and finishes Administrador.
        assertEquals(MainActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(admin.isFinishing());
    }

    // A photo shared from another app goes into the slot the user picks, and Registro is told.
    @Test
    public void fotoCompartidaVaAlEspacioElegido() throws Exception {
        // Opened past the licence check, so a live MainActivity can receive the share intent.
        ActivityController<MainActivity> app = Arnes.abrirApp();
        File temp = new File(Environment.getExternalStorageDirectory(), "li0nreport/temp");
        temp.mkdirs(); // the app's work folder, as after any photo taken (the share does not create it)
        // A few bytes framed by the JPEG start and end markers. The test only checks that they are
        // copied byte for byte.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Uri uri = Uri.parse("content://com.galeria.ejemplo/fotos/7");
        // The shadow content resolver serves these bytes for the URI, as another app's provider
        // would.
        shadowOf(ctx.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg));
        // A one-slot array, so the receiver can hand back the path it was sent.
        String[] avisos = new String[1];
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) { avisos[0] = i.getStringExtra("image_path"); }
        }, new IntentFilter("IMAGE_SAVED"));

        // newIntent delivers the ACTION_SEND to the running activity, which then shows a dialog to
        // choose the slot.
        app.newIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri));
        // buttonOpc2 picks the additional-photo slot, and the bytes are expected in temp (2).jpg.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOpc2).performClick();
        Arnes.esperar(() -> avisos[0] != null, 5000);
        assertEquals("Se guardó como foto adicional", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(jpeg, Files.readAllBytes(new File(temp, "temp (2).jpg").toPath()));
        // No temp_save.jpg may be left in the folder afterwards.
        assertFalse(new File(temp, "temp_save.jpg").exists());
        // fotoChange is set to "1" in the registro preferences, which is how Registro is told.
        assertEquals("1", ctx.getSharedPreferences("registro", Context.MODE_PRIVATE).getString("fotoChange", ""));
    }

    // Update sheet, behind the licence check (the harness hands verificarLicencia its granted result): a licence verified
    // over 7 days ago offers the membership update; a newer version seen offline downloads the apk over FTP.
    @Test
    public void hojaDeActualizacionDescargaEInstala() throws Exception {
        SharedPreferences pref = ctx.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        // A verification date of 2020-01-01 is more than 7 days old, so the sheet offers the
        // membership update.
        pref.edit().putString("verfLicFech", "2020-01-01").commit();
        MainActivity main = Arnes.abrirApp().get();
        // abrirApp keeps verificarLicencia from running, so its onPostExecute is called by hand
        // with a granted result.
        main.new verificarLicencia().onPostExecute(true);
        assertEquals("Actualizar\nmembresía", hojaCon(R.id.btDescargarAct));

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        // A current date plus a stored versionAct of 1.0040, shown while there is no network,
        // makes the sheet offer that version. The network is restored right after, so the FTP
        // download can run.
        pref.edit().putString("verfLicFech", fb.tiempoActual("fechaYMD")).putString("versionAct", "1.0040").commit();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.new verificarLicencia().onPostExecute(true);
        shadowOf(cm).setActiveNetworkInfo(red);
        BottomSheetDialog hoja = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // The stored 1.0040 is shown as "Versión: 1.004".
        assertEquals("Versión: 1.004", ((TextView) hoja.findViewById(R.id.versionAct)).getText().toString());
        Runnable[] descarga = new Runnable[1];
        // The executor captures the task instead of running it, so the effect of the tap can be
        // checked on its own.
        ShadowPausedAsyncTask.overrideExecutor(tarea -> descarga[0] = tarea);   // the tap alone, its task held back
        hoja.findViewById(R.id.btDescargarAct).performClick();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Until the captured task runs the FTP client stays unconnected, so the connection cannot
        // have been made on the UI thread.
        assertFalse(main.client.isConnected());   // connect and login are the task's, off the UI thread
        // Running the task on the pool lets the download go ahead. iniciada then idles the main
        // looper until the install intent is started.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(descarga[0]);
        Intent instalar = iniciada(i -> Intent.ACTION_INSTALL_PACKAGE.equals(i.getAction()));
        // The apk is offered through the app's FileProvider, under li0nreport/temp.
        assertEquals("content://com.j122010.regisli0n.fileprovider/li0nreport/temp/app-debug.apk", instalar.getDataString());
        assertEquals("100%", ((TextView) hoja.findViewById(R.id.percentAct)).getText().toString());
        // The downloaded apk must match the FTP server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("target/servidores/trabajo/ftp/domains/servidor.example/public_html/appFolder/app-debug.apk")),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "li0nreport/temp/app-debug.apk").toPath()));
    }

    // Update sheet: with the update server out of reach (no size listed, nothing downloaded) the sheet offers a retry, no install.
    @Test
    public void descargaSinServidorOfreceReintentar() {
        ctx.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("verfLicFech", fb.tiempoActual("fechaYMD")).putString("versionAct", "1.0040").commit();
        MainActivity main = Arnes.abrirApp().get();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        // There is no network while the sheet is built, so it offers the download. The network
        // comes back before the tap.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.new verificarLicencia().onPostExecute(true);
        shadowOf(cm).setActiveNetworkInfo(red);
        // The servers are stopped before the tap, so the download finds nothing, and within 30 s
        // the button shows again reading "reintentar".
        Arnes.detenerServidores();
        TextView boton = ShadowDialog.getLatestDialog().findViewById(R.id.btDescargarAct);
        boton.performClick();
        Arnes.esperar(() -> boton.getVisibility() == View.VISIBLE, 30000);
        assertEquals("reintentar", boton.getText().toString());
    }

    // Each drawer item opens its screen; about and developer show their dialogs; login opens Login.
    @Test
    public void menuLateralAbreCadaPantalla() {
        MainActivity main = Arnes.abrirApp().get();
        NavController nc = Navigation.findNavController(main, R.id.nav_host_fragment);
        NavigationView menu = main.findViewById(R.id.nav_view);
        // Each of these drawer items is also a navigation destination.
        int[] items = {R.id.nav_consulta_planillas, R.id.nav_clientes_sin_deuda, R.id.nav_anticipado, R.id.nav_datos,
                R.id.nav_avance, R.id.nav_avance_general, R.id.nav_reconexiones, R.id.nav_correcion,
                R.id.nav_sincronizacion, R.id.nav_coordenadas, R.id.nav_registro};
        for (int item : items) {
            // performIdentifierAction runs the drawer's item handler as a tap would, and idling
            // lets the navigation commit.
            menu.getMenu().performIdentifierAction(item, 0);
            Arnes.esperar(() -> true, 0);
            assertEquals(item, nc.getCurrentDestination().getId());
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                    .getChildFragmentManager().getPrimaryNavigationFragment();
            // The primary fragment's class must equal the destination's declared class, which
            // proves the right screen was opened.
            assertEquals(((androidx.navigation.fragment.FragmentNavigator.Destination) nc.getCurrentDestination()).getClassName(),
                    f.getClass().getName());
        }
        menu.getMenu().performIdentifierAction(R.id.nav_mapa, 0);
        // The map item starts MapActivity instead of navigating.
        assertNotNull(iniciada(MapActivity.class));

        // Dialogs shown so far are counted first, so exactly one more after "about" shows that a
        // single sheet opened.
        int dialogos = ShadowDialog.getShownDialogs().size();
        menu.getMenu().performIdentifierAction(R.id.nav_acerca_de, 0);
        Arnes.esperar(() -> true, 0);
        assertEquals(dialogos + 1, ShadowDialog.getShownDialogs().size());   // MainActivity's sheet alone
        // The about sheet shows the app's version text.
        assertTrue(hojaCon(R.id.textViewVersionInfo).contains("1.0033"));
        menu.getMenu().performIdentifierAction(R.id.nav_desarrollador, 0);
        Arnes.esperar(() -> true, 0);
        Dialog dev = ShadowDialog.getLatestDialog();
        dev.findViewById(R.id.telImg).performClick();
        // The phone icon in the developer dialog starts a dial intent.
        assertEquals("tel:+593000000000", shadowOf(main).getNextStartedActivity().getDataString());

        // The login item starts Login and finishes MainActivity.
        menu.getMenu().performIdentifierAction(R.id.nav_login, 0);
        Arnes.esperar(() -> true, 0);
        assertNotNull(iniciada(Login.class));
        assertTrue(main.isFinishing());
    }

    // A message sent through the replacement's socket.io becomes a notification and is spoken;
    // a RECORDATORIO opens the alarm, which speaks the upload reminder.
    @Test
    public void mensajeDelServidorNotificaYHabla() {
        Arnes.abrirApp();
        // abrirApp starts MessageService. Its intent is taken from the application's started
        // services and the service is run by hand.
        Intent servicio = shadowOf((Application) ctx).getNextStartedService();
        assertEquals(MessageService.class.getName(), servicio.getComponent().getClassName());
        String id = fb.consIdTrabajadorSQL(ctx)[0];
        // The length of eventos.txt before the service starts, so only entries logged after this
        // point count.
        int antes = Arnes.guardado("eventos.txt").length();
        Robolectric.buildService(MessageService.class, servicio).create().startCommand(0, 1);
        // The service is known to be connected once the server logs "indentificador" beyond the
        // earlier length.
        Arnes.esperar(() -> Arnes.guardado("eventos.txt").indexOf("indentificador", antes) >= 0, 20000);

        // The server's enviar endpoint pushes a message to this worker's id and answers with a
        // line starting "ENVIADO;". leer returns "" on any failure, so a failed call also fails
        // this check.
        assertTrue(leer("http://127.0.0.1/socket/enviar?id=" + id + "&texto=Revisar%20sector%20505&nombre=CENTRO&voz=Mensaje").startsWith("ENVIADO;"));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is 1000 plus the worker id; for example, id 14 gives 1014.
        Arnes.esperar(() -> shadowOf(nm).getNotification(1000 + Integer.parseInt(id)) != null, 20000);
        android.app.Notification n = shadowOf(nm).getNotification(1000 + Integer.parseInt(id));
        assertEquals("eventos_canal", n.getChannelId());
        assertEquals("CENTRO", n.extras.getString("android.title"));
        assertTrue(n.extras.getString("android.text").endsWith("Revisar sector 505"));
        Arnes.esperar(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null, 10000);
        TextToSpeech voz = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not call onInit by itself, so the test does. The spoken text is
        // then voz and texto joined by a space.
        shadowOf(voz).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Mensaje Revisar sector 505", shadowOf(voz).getLastSpokenText());

        // A RECORDATORIO text starts the upload-reminder activity instead of a notification.
        leer("http://127.0.0.1/socket/enviar?id=" + id + "&texto=RECORDATORIO&nombre=CENTRO&voz=");
        ActivityController<AlarmaSubidaInformacion> alarma =
                Robolectric.buildActivity(AlarmaSubidaInformacion.class, iniciada(AlarmaSubidaInformacion.class)).setup();
        TextToSpeech vozAlarma = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(vozAlarma).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(vozAlarma).getLastSpokenText().startsWith("Hola, sube la información por favor"));
        // Destroying the alarm has to shut down its speech engine.
        alarma.pause().stop().destroy();   // the reminder closed: its speech engine goes with it
        assertTrue(shadowOf(vozAlarma).isShutdown());
    }

    private Login abrirLogin() {
        // Runs the real licence check, which is refused and starts Login, then builds Login from
        // that started intent.
        Robolectric.buildActivity(MainActivity.class).setup();
        return Robolectric.buildActivity(Login.class, iniciada(Login.class)).setup().get();
    }

    /** The replacement refuses every admin login, so Administrador opens over Login as Login opens it. */
    private Administrador abrirAdministrador() {
        Login login = abrirLogin();
        // Administrador is built from an intent created by Login, as Login itself would start it.
        return Robolectric.buildActivity(Administrador.class, new Intent(login, Administrador.class)).setup().get();
    }

    /** The next started activity of that class (Robolectric keeps one list of started activities). */
    private Intent iniciada(Class<?> clase) {
        // Matches on the intent component's class name. Intents without a component never match.
        return iniciada(i -> i.getComponent() != null && i.getComponent().getClassName().equals(clase.getName()));
    }

    private Intent iniciada(Predicate<Intent> buscada) {
        Intent[] hallada = new Intent[1];
        Arnes.esperar(() -> {
            Intent i;
            // Each pass drains every started activity, for up to 30 s. A later match replaces an
            // earlier one, and intents that do not match are lost to later calls.
            while ((i = shadowOf((Application) ctx).getNextStartedActivity()) != null) {
                if (buscada.test(i)) hallada[0] = i;
            }
            return hallada[0] != null;
        }, 30000);
        return hallada[0];
    }

    /** The text of that view in a bottom sheet shown so far (MainActivity's sheets), or "". */
    private static String hojaCon(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only bottom sheets are searched, in the order they were shown, and the first one
            // holding the view wins.
            View v = d instanceof BottomSheetDialog ? d.findViewById(id) : null;
            if (v != null) return ((TextView) v).getText().toString();
        }
        return "";
    }

    /** An order as the list import leaves it (AdaptadorBaseListados), with its comment and date. */
    private void orden(String orden, String comentario, String fecha) {
        // Values are positional, so they must follow the table's column order. The order id,
        // comment and date fill the three placeholders.
        SQLiteDatabase db = new BaseDatosSAPSQLiteHelper(ctx, fb.getBaseDatosSAP(), null, 1).getWritableDatabase();
        db.execSQL("insert into CORTES_SAP values(null,'CORTE',?,'20240101','100300','MD1','200300','I1','1','505','2','10',"
                + "'','',?,'','',?,'','PEREZ JUAN','CALLE 1','','','DC01','-0.99','-77.81','cor','P1','25.10','','','L1')",
                new Object[]{orden, comentario, fecha});
        db.close();
    }

    private String fila(String orden) {
        return columna(orden, "FOTO") + ";" + columna(orden, "CODIGO_CIERRE") + ";" + columna(orden, "FECHA");
    }

    private String columna(String orden, String col) {
        SQLiteDatabase db = new BaseDatosSAPSQLiteHelper(ctx, fb.getBaseDatosSAP(), null, 1).getReadableDatabase();
        // The column name is pasted into the SQL while the order id is bound. If no row matches,
        // moveToFirst fails and getString throws.
        try (Cursor c = db.rawQuery("select " + col + " from CORTES_SAP where ORDEN=?", new String[]{orden})) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    private int contar() {
        SQLiteDatabase db = new BaseDatosSAPSQLiteHelper(ctx, fb.getBaseDatosSAP(), null, 1).getReadableDatabase();
        try (Cursor c = db.rawQuery("select count(*) from CORTES_SAP", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    private static String leer(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // Any failure, for example with the servers down, returns "".
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
