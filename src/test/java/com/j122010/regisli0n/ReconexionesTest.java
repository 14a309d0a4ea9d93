/*
 * Tests four drawer screens: reconnections, data correction, photo sync and bill lookup. preparar
 * calls Arnes.servidores and points external storage at a fresh temporary folder, so it runs
 * before any record or photo is made. Each test seeds BasedataGeneral rows through registro, with
 * JPEGs where foto places them, then opens a screen with abrir and drives its buttons, swipes and
 * dialogs. Results are read back from database columns by IDTRABAJO, from the photo files and from
 * the CSV files that the server side writes under the guardado folder.
 */
package com.j122010.regisli0n;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.j122010.regisli0n.ui.AdaptadorBaseDatosFotos;
import com.j122010.regisli0n.ui.BaseDatosSincFotos;
import com.j122010.regisli0n.ui.ConsultaPlanillasFragment;
import com.j122010.regisli0n.ui.CorrecionDeDatosFragment;
import com.j122010.regisli0n.ui.ReconexionesFragment;
import com.j122010.regisli0n.ui.SincronizacionFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Reconexiones, Corrección de datos, Sincronización and Consulta de planillas, reached from the drawer. */
@RunWith(Corredor.class)
public class ReconexionesTest {

    /**
     * The sdcard folder is created inside it, so photos from one test never reach the next.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final FuncionesBasicas fb = new FuncionesBasicas();
    /**
     * Today's date in tiempoActual's "f" form. Records, server CSV lines and the upload path are
     * all matched against it. The sync test cuts it at characters 4 and 6 into three folder names.
     */
    final String hoy = fb.tiempoActual("f");
    /**
     * Folder where the server side writes its CSV files; leer reads from here.
     */
    final Path guardado = Paths.get("target/servidores/trabajo/guardado");
    File sd;

    @Before
    public void preparar() throws Exception {
        Arnes.servidores();
        sd = tmp.newFolder("sdcard");
        // Set before any record is made, so foto and the app resolve photos in the same folder.
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
    }

    /**
     * Of three of today's cuts, the first check lists 100288 and 100316 and leaves out 100231.
     * After a fourth cut, the second check reports 2 pending, the two not yet listed, and adds
     * 100339 after the first two.
     */
    @Test
    public void reconexionesListaLosCortesDeHoySinDeuda() throws Exception {
        registro("100288", "c", "", "12", true);
        registro("100231", "c", "", "13", false);
        registro("100316", "c", "", "14", false);
        MainActivity a = Arnes.abrirApp().get();
        ReconexionesFragment f = abrir(a, R.id.nav_reconexiones);
        ListView lista = f.getView().findViewById(R.id.listViewReconexiones);
        // Before any check the instruction view is gone; after the second check it must be
        // visible.
        assertEquals(View.GONE, f.getView().findViewById(R.id.instruccionactivity).getVisibility());

        // comprobar clicks the check button and waits up to 60 s for the dialog's continue button.
        Dialog d = comprobar(f);
        assertEquals("Cuentas cortadas pendientes de reconexión: 3", texto(d, R.id.sincarchivo));
        d.findViewById(R.id.OKbutton).performClick();
        assertEquals("100288,100316", cuentas(lista));

        // A cut later that day: the second check goes through every account again, not just the first.
        registro("100339", "c", "", "15", false);
        d = comprobar(f);
        assertEquals("Cuentas cortadas pendientes de reconexión: 2", texto(d, R.id.sincarchivo));
        d.findViewById(R.id.OKbutton).performClick();
        assertEquals("100288,100316,100339", cuentas(lista));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.instruccionactivity).getVisibility());

        // Swiping a row left previews the record, right shows the account's bills.
        mostrar(lista, 2);
        // -1 swipes left. The preview must show the photo, which is why 100288 was seeded with
        // conFoto true.
        deslizar(lista.getChildAt(0), -1);
        Dialog previa = ShadowDialog.getLatestDialog();
        assertTrue(texto(previa, R.id.resumenActividad).startsWith("CUENTA: 100288"));
        assertNotNull(((ImageView) previa.findViewById(R.id.ImageViewVisualizarAnexo)).getDrawable());
        deslizar(lista.getChildAt(1), 1);
        WebView planillas = ShadowDialog.getLatestDialog().findViewById(R.id.visualizador_planillas);
        // The right swipe opens a dialog whose WebView loads the bills page with the account in
        // the c parameter.
        assertEquals("https://consultas.example/app_cortes/consulta_planillas.php?c=100316", shadowOf(planillas).getLastLoadedUrl());
    }

    /**
     * A correction is accepted only for a record the server knows. It then changes the account and
     * the activity, renames and moves the photo to the new activity's folder, and adds a line to
     * the server's correction log.
     */
    @Test
    public void correccionCambiaCuentaYActividadEnElServidorYMueveLaFoto() throws Exception {
        // FuncionesBasicas.editarCuenta names the external storage /sdcard, as on a device: here it is a link to it.
        Path sdcard = Paths.get("/sdcard");
        // The link is made only when /sdcard does not exist, not even as a dangling link. The
        // finally block removes it only in that case, so an existing path is left alone.
        boolean enlace = !Files.exists(sdcard, LinkOption.NOFOLLOW_LINKS);
        if (enlace) Files.createSymbolicLink(sdcard, sd.toPath());
        try {
            MainActivity a = Arnes.abrirApp().get();
            // ENLACE 999999 is an id the upload below never sends, so correcting this record must
            // be refused.
            long ajeno = registro("100295", "c", "999999", "11", true);
            long id = registro("100288", "c", "", "12", true);
            // The record as RegistroFragment's save uploads it, so the server knows it.
            assertTrue(fb.subirCuentaServer(a, "&cuenta=100288&fecha=" + hoy + "&hora=08:15&tipo=c&ubicacion=,&sector=5&sello=77&fot=c100288", "Cuenta 100288", (int) id));
            // After the upload, the correction log line must begin with this ENLACE value.
            String idServidor = columna(id, "ENLACE");
            CorrecionDeDatosFragment f = abrir(a, R.id.nav_correcion);
            ListView lista = f.getView().findViewById(R.id.listViewCorrecionDeDatos);

            // A record the server does not know is refused: nothing changes.
            Dialog d = corregir(lista, 0, "100296", 4);
            assertEquals("NO TIENES CONEXION", ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
            assertEquals("100295", columna(ajeno, "CUENTA"));
            assertTrue(foto("CORTES", "c100295").exists());
            d.dismiss();

            // Row 1 is 100288, and spinner index 1 picks r. After the save, CUENTA, ACTIVIDAD and
            // FOTOS read 100316, r and r100316. The photo moves from CORTES as c100288 to
            // RECONEXIONES as r100316, and the log line is idServidor;100288;100316;c;r;date.
            d = corregir(lista, 1, "100316", 1);
            assertEquals("100288", texto(d, R.id.cuenta));
            assertEquals("Cuenta 100288 modificada a 100316", ShadowToast.getTextOfLatestToast());
            assertFalse(d.isShowing());
            assertEquals("100316 r r100316", columna(id, "CUENTA") + " " + columna(id, "ACTIVIDAD") + " " + columna(id, "FOTOS"));
            assertFalse(foto("CORTES", "c100288").exists());
            assertTrue(foto("RECONEXIONES", "r100316").exists());
            assertTrue(leer("correcciones.csv").contains(idServidor + ";100288;100316;c;r;" + hoy));
            // The list keeps its order and shows the corrected account.
            assertEquals("100295,100316", cuentas(lista));
        } finally {
            if (enlace) Files.delete(sdcard);
        }
    }

    @Test
    public void sincronizacionSubeLasFotosPorFtpAlServidorDeLaPreferenciaIp() throws Exception {
        long sinFoto = registro("100316", "n", "41", "14", false);
        long id = registro("100288", "c", "42", "12", true);
        registro("100339", "c", "43;UP", "15", true);
        // Read before the sync, which deletes the local file; the upload is compared to these
        // bytes.
        byte[] jpg = Files.readAllBytes(foto("CORTES", "c100288").toPath());
        MainActivity a = Arnes.abrirApp().get();
        // The sync takes the server address from the activity's private preferences under "ip".
        // commit writes it before the screen opens.
        a.getPreferences(Context.MODE_PRIVATE).edit().putString("ip", "127.0.0.1").commit();
        SincronizacionFragment f = abrir(a, R.id.nav_sincronizacion);
        View v = f.getView();
        assertEquals("Se han encontrado 2 registros por sincronizar.", texto(v, R.id.TextViewRegistros));

        // Only over WiFi.
        v.findViewById(R.id.sinc_bt).performClick();
        // With no WiFi, the first click only shows this toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("CONÉCTATE A LA RED"));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow now reports a connected WiFi network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        v.findViewById(R.id.sinc_bt).performClick();
        // Polls the log view for up to 60 s until the sync reports that it has finished.
        Arnes.esperar(() -> texto(v, R.id.Tlog).contains("TAREA FINALIZADA"), 60000);

        String log = texto(v, R.id.Tlog);
        assertTrue(log, log.endsWith("Registro realizado. SUBIDA FTP. ESPACIO LIBERADO.\n\nTAREA FINALIZADA\n\n"));
        // The server kept the photo under the free name val_path_file.php gave, and processsinb64.php noted it.
        String ruta = "li0nreport/FOTOS/CORTES/" + hoy.substring(0, 4) + "/" + hoy.substring(4, 6) + "/" + hoy.substring(6) + "/";
        // Group 1 captures the name the server chose for the stored photo, which starts with
        // c100288. That name then locates the uploaded file.
        Matcher m = Pattern.compile("100288;" + ruta + ";(c100288[^;]*);" + hoy + ";08:15;").matcher(leer("fotos_sincronizadas.csv"));
        assertTrue(m.find());
        assertArrayEquals(jpg, Files.readAllBytes(Paths.get("target/servidores/trabajo/ftp", ruta, m.group(1) + ".jpg")));
        assertFalse(foto("CORTES", "c100288").exists());
        // After the upload, ENLACE gains ;UP. The photo-less 100316 keeps 41.
        assertEquals("42;UP", columna(id, "ENLACE"));
        assertEquals("41", columna(sinFoto, "ENLACE"));
    }

    @Test
    public void sincronizacionTerminaAunqueElUsuarioDejeLaPantalla() throws Exception {
        long id = registro("100288", "c", "42", "12", true);
        MainActivity a = Arnes.abrirApp().get();
        a.getPreferences(Context.MODE_PRIVATE).edit().putString("ip", "127.0.0.1").commit();
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SincronizacionFragment f = abrir(a, R.id.nav_sincronizacion);
        // The sync starts, and the user goes to another screen before it has run.
        List<Runnable> tareas = new ArrayList<>();
        // Robolectric's paused AsyncTask shadow hands the task to this executor, so the click
        // queues the sync without running it.
        ShadowPausedAsyncTask.overrideExecutor(tareas::add);
        try {
            f.getView().findViewById(R.id.sinc_bt).performClick();
        } finally {
            // Restored in finally, so later AsyncTasks, and other tests, run on the normal
            // executor.
            ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Another screen becomes the current one before the queued sync runs.
        abrir(a, R.id.nav_consulta_planillas);
        // The queued task runs on its own thread and is joined, so its background work is done
        // before the checks.
        Thread sinc = new Thread(tareas.get(0));
        sinc.start();
        sinc.join();
        Arnes.esperar(() -> true, 0);
        assertEquals("42;UP", columna(id, "ENLACE"));
        assertFalse(foto("CORTES", "c100288").exists());
    }

    @Test
    public void consultaPlanillasAbreLaPaginaDeLaPlanilla() {
        MainActivity a = Arnes.abrirApp().get();
        ConsultaPlanillasFragment f = abrir(a, R.id.nav_consulta_planillas);
        WebView web = f.getView().findViewById(R.id.wbPlanillas);
        // Checks only that the page is https and that its URL contains consultaValorPagar.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://") && shadowOf(web).getLastLoadedUrl().contains("consultaValorPagar"));
    }

    /** Sincronización's photo list: a row recycled from a waiting photo to one that is not waiting drops the wait mark. */
    @Test
    public void listaDeFotosRecicladaQuitaLaEspera() {
        MainActivity a = Arnes.abrirApp().get();
        ArrayList<BaseDatosSincFotos> fotos = new ArrayList<>();
        // The first photo is waiting, with state WAIT; the second has state OK.
        fotos.add(new BaseDatosSincFotos(sd + "/li0nreport/FOTOS/c100288.jpg", "WAIT"));
        fotos.add(new BaseDatosSincFotos(sd + "/li0nreport/FOTOS/c100316.jpg", "OK"));
        AdaptadorBaseDatosFotos adaptador = new AdaptadorBaseDatosFotos(fotos, a, a.getLayoutInflater());
        AdaptadorBaseDatosFotos.MyViewHolder fila = adaptador.createViewHolder(new FrameLayout(a), 0);
        adaptador.bindViewHolder(fila, 0);
        assertEquals(View.VISIBLE, fila.itemView.findViewById(R.id.picSincronizacionFot).getVisibility());
        // Binding the same holder to position 1 acts like recycling, so the mark must go from
        // VISIBLE to GONE.
        adaptador.bindViewHolder(fila, 1);
        assertEquals(View.GONE, fila.itemView.findViewById(R.id.picSincronizacionFot).getVisibility());
    }

    /** A record as RegistroFragment saves it (column order of its insert), with its photo where the app keeps it. */
    long registro(String cuenta, String act, String enlace, String secuencia, boolean conFoto) throws Exception {
        // The app's general database, named ANDROID, version 1.
        SQLiteDatabase db = new BasedataGeneralSQLiteHelper(RuntimeEnvironment.getApplication(), "ANDROID", null, 1).getWritableDatabase();
        // Twelve values follow the null IDTRABAJO. The fourth, activity plus account (c100288), is
        // the photo name FOTOS holds. The sixth is ENLACE, which columna reads back.
        db.execSQL("insert into BasedataGeneral values(null,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{cuenta, act, hoy, act + cuenta,
                "08:15", enlace, "CLIENTE " + cuenta, "AV. 15 DE NOVIEMBRE", "5___77", secuencia, "-0.99", "-77.81"});
        // The new row has the largest IDTRABAJO, read before the database is closed.
        long id = DatabaseUtils.longForQuery(db, "SELECT max(IDTRABAJO) FROM BasedataGeneral", null);
        db.close();
        if (conFoto) {
            // The folder comes from the activity's label; for c it is CORTES, as the tests'
            // foto("CORTES", "c100288") calls show.
            File jpg = foto(fb.obtenerActividadLabel(act), act + cuenta);
            jpg.getParentFile().mkdirs();
            // A blank 40×30 RGB image saved as JPEG serves as the record's photo.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        }
        return id;
    }

    File foto(String actividad, String nombre) {
        // The path under sd is li0nreport/FOTOS/, then the activity folder, then
        // tiempoActual("ff"), then the name and .jpg, the same place registro writes.
        return new File(sd, "li0nreport/FOTOS/" + actividad + fb.tiempoActual("ff") + nombre + ".jpg");
    }

    String columna(long id, String col) {
        SQLiteDatabase db = new BasedataGeneralSQLiteHelper(RuntimeEnvironment.getApplication(), "ANDROID", null, 1).getReadableDatabase();
        // The column name is pasted into the SQL, so it must be one of the column names the tests
        // pass; the id is bound.
        String r = DatabaseUtils.stringForQuery(db, "SELECT " + col + " FROM BasedataGeneral WHERE IDTRABAJO=?", new String[]{String.valueOf(id)});
        db.close();
        return r;
    }

    String leer(String fichero) throws Exception {
        Path p = guardado.resolve(fichero);
        // A missing file reads as empty, so contains assertions fail instead of throwing.
        return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : "";
    }

    /** The drawer item, as the user taps it; returns the screen it opens. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T abrir(MainActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Arnes.esperar(() -> true, 0);
        // Unchecked cast: the caller's T must match the screen the item opens.
        return (T) a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static Dialog comprobar(ReconexionesFragment f) {
        f.getView().findViewById(R.id.btComprobar).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Waits up to 60 s for the continue button, then the summary must say that every account
        // was checked.
        Arnes.esperar(() -> d.findViewById(R.id.ContOKbutton).getVisibility() == View.VISIBLE, 60000);
        assertEquals("Todas las cuentas han sido consultadas.", texto(d, R.id.sincdatos));
        return d;
    }

    /** Taps row n, types the new account, picks the activity and saves. */
    static Dialog corregir(ListView lista, int n, String cuenta, int actividad) {
        // Rows 0 to n must be laid out before row n can be clicked.
        mostrar(lista, n + 1);
        // Clicks with the row's view, position and id, as a tap would.
        lista.performItemClick(lista.getChildAt(n), n, lista.getAdapter().getItemId(n));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.cuentaedit)).setText(cuenta);
        ((Spinner) d.findViewById(R.id.spinner)).setSelection(actividad);
        d.findViewById(R.id.guardar_edicion).performClick();
        Arnes.esperar(() -> true, 0);
        return d;
    }

    /** Lets the list lay out its first rows on screen. */
    static void mostrar(ListView lista, int filas) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Fails early if the list has laid out fewer rows than the caller needs.
        assertTrue(lista.getChildCount() >= filas);
    }

    /** A finger swipe across half the row, left (-1) or right (1), then the finger lifts. */
    static void deslizar(View item, int sentido) {
        View fila = item.findViewById(R.id.itemListViewSwipe);
        long t = SystemClock.uptimeMillis();
        // Starts at mid-width and moves half the width. On a 400 px row that is 200 to 0 for left
        // and 200 to 400 for right.
        float x = fila.getWidth() / 2f, dx = sentido * fila.getWidth() / 2f;
        fila.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        fila.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        fila.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, 10, 0));
        // Lets the swipe's posted work run before the caller looks for its dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String cuentas(ListView lista) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // With a null convertView a new row is built for every position, so rows off screen
            // are read too.
            View fila = lista.getAdapter().getView(i, null, lista);
            sb.append(i > 0 ? "," : "").append(texto(fila, R.id.itemcuenta));
        }
        return sb.toString();
    }

    static String texto(Object v, int id) {
        // Accepts either a Dialog or a View.
        View vista = v instanceof Dialog ? ((Dialog) v).findViewById(id) : ((View) v).findViewById(id);
        return ((TextView) vista).getText().toString();
    }
}
