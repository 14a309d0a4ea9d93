/*
 * Robolectric tests drive MainActivity's Registro screen end to end. Before each test, abrir
 * starts the servers through Arnes and opens the app. Most tests then import order lists through
 * the list adapter's download task, open Registro from the drawer, and tap, type and read views by
 * id. The helpers share the activity and its controller, so they only work after abrir has run.
 * Results are read straight from the CORTES_SAP table with fila, and uploads or server checks are
 * awaited by polling a column until it reads UP or CLOUD.
 */
package com.j122010.regisli0n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.j122010.regisli0n.adaptador.AdaptadorBaseListados;
import com.j122010.regisli0n.serializable.BaseDatosListadosSerializable;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Registro_new (the start destination) on orders imported from the replacement's lists. */
@RunWith(Corredor.class)
public class RegistroTest {

    /**
     * Kept beside the activity so registrarCorte can drive the lifecycle (pause, stop, restart,
     * resume) of the same instance.
     */
    ActivityController<MainActivity> app;
    MainActivity act;
    /**
     * Folder where camara and foto put the JPEGs the screen previews; registrarActividad later
     * checks that a saved photo no longer stays here.
     */
    final File temp = new File(Environment.getExternalStorageDirectory(), "li0nreport/temp");

    /**
     * The servers start before the app, and the location permission is granted before the activity
     * is built, so the screen finds both when it first comes up.
     */
    @Before
    public void abrir() throws Exception {
        Arnes.servidores();
        // the user has granted the location permission the screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app = Arnes.abrirApp();
        act = app.get();
        // Created up front so foto can write into it even before the app has made it.
        temp.mkdirs();
    }

    /** The Datos screen's import path: the list adapter's download task fetches a list from the FTP and imports its rows. */
    void importar(String listado) {
        // A one-entry list, so the download runs on position 0 and the wait below reads that same
        // entry's ESTADO.
        ArrayList<BaseDatosListadosSerializable> l = new ArrayList<>();
        l.add(new BaseDatosListadosSerializable(1, listado, listado, false));
        AdaptadorBaseListados adaptador = new AdaptadorBaseListados(l, act, act.getLayoutInflater());
        BottomSheetDialog estado = new BottomSheetDialog(act);
        estado.setContentView(R.layout.estado_descarga_listado);
        // The download runs on the entry at index 0 and reports its progress into the bottom sheet
        // laid out just above.
        adaptador.new downloadDato().execute(0, estado);
        // Waits for up to 30000 ms until the entry's ESTADO turns true, which marks the imported
        // list as done.
        Arnes.esperar(() -> l.get(0).getESTADO(), 30000);
    }

    /** Registro from the drawer, as the user opens it after importing. */
    void registro() {
        ((NavigationView) act.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_registro, 0);
        Arnes.esperar(() -> true, 0);
    }

    <T extends View> T v(int id) {
        // The return type is inferred at each call, so callers get an EditText, RecyclerView or
        // ViewGroup without a cast; a wrong type fails only where the result is used.
        return act.findViewById(id);
    }

    String texto(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    static String texto(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    void clic(int id) {
        v(id).performClick();
        Arnes.esperar(() -> true, 0);
    }

    /**
     * Counts what the adapter currently holds, so it reflects the search text and the chip or
     * filter taps applied before it.
     */
    int filas() {
        return ((RecyclerView) v(R.id.recycler_view_reg)).getAdapter().getItemCount();
    }

    void escribir(int id, String t) {
        ((EditText) v(id)).setText(t);
        Arnes.esperar(() -> true, 0);
    }

    void buscar(String t) {
        // Typing into the search field is enough to filter; no button is tapped, as the list
        // follows the text.
        escribir(R.id.cuentaBuscar, t);
    }

    /** Taps the first card of the list. */
    void abrirPrimera() {
        RecyclerView rv = v(R.id.recycler_view_reg);
        // The holder exists only once the RecyclerView has laid out its first row, so the tap
        // waits for that, for up to 5 s.
        Arnes.esperar(() -> rv.findViewHolderForAdapterPosition(0) != null, 5000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Arnes.esperar(() -> true, 0);
    }

    boolean visible(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    /** Column of the order's CORTES_SAP row. */
    String fila(String orden, String columna) {
        // The column argument is spliced into the SQL as is, so it may be any SQLite expression,
        // such as DEUDA||'|'||PLANILLA joining two columns. The order must have a row, as the
        // cursor is read right after moveToFirst.
        try (Cursor c = new BaseDatosSAPSQLiteHelper(act, new FuncionesBasicas().getBaseDatosSAP(), null, 1).getReadableDatabase()
                .rawQuery("SELECT " + columna + " FROM CORTES_SAP WHERE ORDEN=?", new String[]{orden})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The camera: answers the capture intent by writing a JPEG where it asks. */
    void camara(String nombre) throws Exception {
        // Takes the next intent the activity started, which must be the camera capture the last
        // tap asked for.
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
        // Only the end of the output path is compared, for example "temp (2).jpg" for the second
        // photo.
        assertTrue(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().endsWith(nombre));
        foto(nombre);
    }

    void foto(String nombre) throws Exception {
        // A blank 32×24 RGB image encoded as JPEG is enough for the screen to treat the photo as
        // taken.
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", new File(temp, nombre));
    }

    /** Taps the item of a picker list whose label reads t. */
    void elegir(ViewGroup lista, int etiqueta, String t) {
        // Every child whose label matches is tapped; the loop does not stop at the first match.
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView e = lista.getChildAt(i).findViewById(etiqueta);
            if (e != null && e.getText().toString().equals(t)) lista.getChildAt(i).performClick();
        }
    }

    /**
     * A Snackbar or toast view with that text shows (time runs on meanwhile, as the Snackbar queue needs); then
     * time runs on until it is gone, as a user waits before the next tap.
     */
    boolean aviso(String t) {
        // Polls for up to 80 × 100 ms, which is 8 s of simulated time; after a hit, 4 s more pass
        // so the message has gone before the next step.
        for (int i = 0; i < 80; i++) {
            if (aviso(act.getWindow().getDecorView(), t)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }

    static boolean aviso(View v, String t) {
        // isShown requires the view and all its ancestors to be visible, so a text still in the
        // hierarchy but hidden does not count.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(t) && v.isShown()) return true;
        // Depth-first over the whole window tree; a leaf that is not a ViewGroup simply ends the
        // loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (aviso(((ViewGroup) v).getChildAt(i), t)) return true;
        }
        return false;
    }

    String abierta() {
        // Returns the data URI of the next started intent, such as a tel: or https: link, and
        // consumes that intent.
        return shadowOf(act).getNextStartedActivity().getDataString();
    }

    boolean notificado(String t) {
        for (Notification n : shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Prefixing "" turns a missing extra into "null" instead of throwing, and a match on
            // either the text or the title counts.
            if (t.equals("" + n.extras.get(Notification.EXTRA_TEXT)) || t.equals("" + n.extras.get(Notification.EXTRA_TITLE))) return true;
        }
        return false;
    }

    /** Registers an activity as the user does on a cut order: GPS, code, seal, reading, comment, two photos, save. */
    void registrarCorte(String cuenta) throws Exception {
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(-0.99412);
        gps.setLongitude(-77.8127);
        // The fix is fed before the order is opened so the screen's listener has it; the same
        // coordinates come back as "-0.99412,-77.8127" in LOCALIZACION.
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
        buscar(cuenta);
        abrirPrimera();
        clic(R.id.select_nota_de_lectura);
        Dialog codigos = ShadowDialog.getLatestDialog();
        // The code dialog has two lists: the code is picked first and then its sub-item, whose
        // text later lands in OBS_CIERRE.
        elegir(codigos.findViewById(R.id.contNotasDeLectura), R.id.labelCod, "NO03");
        elegir(codigos.findViewById(R.id.contNotasDeLecturaSub), R.id.labelItem, "Puerta cerrada");
        escribir(R.id.sello, "S-20417");
        escribir(R.id.lectura, "4521");
        escribir(R.id.comentarioNov, "Puerta de metal");
        clic(R.id.contPreviaImagenAdd);
        camara("temp.jpg");
        clic(R.id.contPreviaImagenAdd);
        // The second capture asks for "temp (2).jpg", so each photo slot gets its own file name.
        camara("temp (2).jpg");
        // A full trip to the background and back; the assertion after it requires the second
        // photo's preview to survive that.
        app.pause().stop().restart().resume();
        Arnes.esperar(() -> true, 0);
        assertTrue(visible(R.id.contPreviaImagen2));
        clic(R.id.saveBut);
    }

    @Test
    public void vistaRecreadaSinPermisoDeUbicacionYConMateriales() {
        // Materials are stored as comma-separated entries, and the first entry's label must reach
        // the first row of the recreated view.
        act.getSharedPreferences("registro", Context.MODE_PRIVATE).edit()
                .putString("materiales", "1;;Cable monofásico|,2;;Cable bifásico").commit();
        registro();
        // the user leaves for Avance diario and comes back without the location permission: the view made anew
        // asks for it, and no GPS fix reaches it (neither by its own listener nor by the one of the view left)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((NavigationView) act.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_avance, 0);
        Arnes.esperar(() -> true, 0);
        act.onBackPressed();
        Arnes.esperar(() -> v(R.id.contenedorMateriales) != null, 5000);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(-0.99412);
        gps.setLongitude(-77.8127);
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
        Arnes.esperar(() -> true, 0);
        // Without the permission, the simulated fix must not reach the label, which keeps its
        // waiting text.
        assertEquals("LOCALIZANDO", texto(R.id.latitudText));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        // the new view's material rows carry their labels
        ViewGroup mats = v(R.id.contenedorMateriales);
        assertEquals("Cable monofásico", ((TextView) mats.getChildAt(0).findViewById(R.id.label_material)).getText().toString());
    }

    @Test
    public void buscarFiltrarYAbrirOrden() {
        importar("R1-CORTES-TENA-01.csv");
        importar("R1-RECONEXIONES-TENA-01.csv");
        // an order registered before: the app stores it and remembers its account as the last one
        new FuncionesBasicas().guardarCorte(act, "100247", "S-1", "cor 100247 EJ01_1_", "10", ",", "20260112", "EJ01",
                "Actividad realizada sin novedad", "10:00", "400512334", "");
        // Together with the saved order, this gives one done row out of 13, which the chip shows
        // as 12/13.
        act.getPreferences(Context.MODE_PRIVATE).edit().putString("lastCuenta", "100247").commit();
        registro();
        assertEquals(13, filas());
        // class chips with their counters (pending/total); no notifications in these lists
        assertEquals("Todos (12/13) 6/7 4/4 1/1", texto(R.id.label_todos) + " " + texto(R.id.label_cortes) + " "
                + texto(R.id.label_reconexiones) + " " + texto(R.id.label_retiro));
        assertFalse(visible(R.id.cont_notificaciones));

        // Each key narrows the list to exactly one row; the key is the assertion message, so a
        // failure names it.
        for (String t : new String[]{"NP702016", "100343", "11000003580"}) { // meter, account, contract
            buscar(t);
            assertEquals(t, 1, filas());
        }
        clic(R.id.borrarText);
        assertEquals(13, filas());

        clic(R.id.linLayFilter);
        assertEquals("OCULTANDO LAS CUENTAS QUE FUERON REALIZADAS", ShadowToast.getTextOfLatestToast());
        // The filter hides the one order saved above, so 13 rows become 12.
        assertEquals(12, filas());
        buscar("1003");
        // Tapping the last-account shortcut leaves the search field empty and brings back all 13
        // rows.
        clic(R.id.linLayLast1);
        assertEquals("", texto(R.id.cuentaBuscar));
        assertEquals(13, filas());

        clic(R.id.cont_reconexion);
        // Restricted to the reconnection class, the count equals the 4 of that chip.
        assertEquals(4, filas());
        abrirPrimera();
        assertTrue(visible(R.id.menu_save));
        assertEquals("100339", texto(R.id.cuentaSelSave));
        assertEquals("EJ01", texto(R.id.codNotaLectura));
        assertEquals("Reconexión en el medidor", texto(R.id.descNotaLectura));
        clic(R.id.localizarBut);
        assertTrue(notificado("CUENTA 100339 LOCALIZADA"));
        clic(R.id.cuentaSelSave);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSelect2).performClick();
        // The portal link carries p=l_his and the account of the open order, taken from the label
        // tapped above.
        assertEquals("https://portal.example/consulta/?p=l_his&cta=100339&tip=cuenta&view=none", abierta());
    }

    @Test
    public void deudaDeLaOrden() throws Exception {
        importar("R1-CORTES-TENA-01.csv");
        registro();
        // With the servers down, the debt lookup for the opened order fails and the screen has to
        // fall back to its no-connection view.
        Arnes.detenerServidores();
        buscar("100231");
        abrirPrimera();
        Arnes.esperar(() -> visible(R.id.contenedorDeudaSinConexion), 20000);
        // No debt is stored while offline; the column reads as an empty string, not null.
        assertEquals("", fila("400512317", "DEUDA"));

        Arnes.servidores();
        // Tapping the no-connection view retries the lookup, now that the servers are back.
        clic(R.id.contenedorDeudaSinConexion);
        Arnes.esperar(() -> visible(R.id.contenedorDeudaMonto), 20000);
        assertEquals("$ 48.25", texto(R.id.labelDeudaMonto));
        assertEquals("3 meses", texto(R.id.labelDeudaMeses));
        // The amount and the months are stored in two columns, DEUDA and PLANILLA, which match the
        // "$ 48.25" and "3 meses" labels.
        assertEquals("48.25|3", fila("400512317", "DEUDA||'|'||PLANILLA"));

        buscar("100288");
        abrirPrimera();
        Arnes.esperar(() -> visible(R.id.contenedorDeudaAlDia), 20000);
        // An account with no debt stores "0" and shows the up-to-date view instead.
        assertEquals("0", fila("400512368", "DEUDA"));
    }

    @Test
    public void deudaEnDispositivoSinRedMovil() throws Exception {
        importar("R1-CORTES-TENA-01.csv");
        registro();
        // a Wi-Fi-only tablet (no mobile network type at all) with its Wi-Fi off, on a USB Ethernet adapter
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // With no mobile network info at all, opening the order must still reach the no-connection
        // view within 20 s.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        buscar("100231");
        abrirPrimera();
        Arnes.esperar(() -> visible(R.id.contenedorDeudaSinConexion), 20000);
    }

    @Test
    public void registrarActividad() throws Exception {
        importar("R1-CORTES-TENA-01.csv");
        registro();
        registrarCorte("100231");
        assertEquals("Registrada la actividad NO03 al suministro 100231 cta. contrato 11000002310", ShadowToast.getTextOfLatestToast());
        // After the save the menu is hidden, which is how the screen shows the order as closed.
        assertFalse(visible(R.id.menu_save));
        assertEquals("S-20417|4521|NO03|Puerta cerrada|-0.99412,-77.8127|Puerta de metal",
                fila("400512317", "SELLOS||'|'||LECTURA||'|'||CODIGO_CIERRE||'|'||OBS_CIERRE||'|'||LOCALIZACION||'|'||COMENTARIO_ADD"));
        File fotos = new File(Environment.getExternalStorageDirectory(), "li0nreport/FOTOS/CORTES" + new FuncionesBasicas().tiempoActual("ff"));
        // Both photos are renamed after the account and code and moved to the dated CORTES folder,
        // keeping the " (2)" suffix.
        assertTrue(new File(fotos, "cor 100231 NO03_1_.jpg").exists() && new File(fotos, "cor 100231 NO03_1_ (2).jpg").exists());
        assertFalse(new File(temp, "temp.jpg").exists());

        // COMENTARIO turns to UP once the upload has been accepted; the test waits up to 30 s for
        // that.
        Arnes.esperar(() -> "UP".equals(fila("400512317", "COMENTARIO")), 30000);
        assertTrue(notificado("1 registros procesados."));
        // The upload must carry the order number and the seal in its JSON body, as read from what
        // the server kept.
        String subidas = Arnes.guardado("ordenes_subidas.txt");
        assertTrue(subidas.contains("\"ORDEN\":\"400512317\"") && subidas.contains("\"SELLOS\":\"S-20417\""));
        // the socket event reaches the replacement's relay, which keeps it
        Arnes.esperar(() -> Arnes.guardado("eventos.txt").contains("\"modulo\":\"avance\""), 30000);
    }

    @Test
    public void subidaMarcaSoloLoEnviado() throws Exception {
        importar("R1-CORTES-TENA-01.csv");
        registro();
        registrarCorte("100295");
        // while that upload is on its way, another order is saved (with no upload of its own)
        new FuncionesBasicas().guardarCorte(act, "100247", "S-1", "cor 100247 EJ01_1_", "10", ",", "20260112", "EJ01",
                "Actividad realizada sin novedad", "10:00", "400512334", "");
        // This waits only for the order saved through the screen; the other row is checked after
        // that upload is done.
        Arnes.esperar(() -> "UP".equals(fila("400512385", "COMENTARIO")), 30000);
        assertEquals("", fila("400512334", "COMENTARIO")); // not sent: still pending for the next upload
    }

    @Test
    public void sinSelloNiFotosNoSeGuarda() throws Exception {
        importar("R1-CORTES-TENA-01.csv");
        registro();
        buscar("100247");
        abrirPrimera();
        clic(R.id.saveBut);
        // The seal is checked first, so an empty form stops on that message.
        assertTrue(aviso("Ingrese el número de sello por favor."));
        escribir(R.id.sello, "S-1");
        escribir(R.id.lectura, "12");
        clic(R.id.contPreviaImagenAdd);
        camara("temp.jpg");
        clic(R.id.saveBut);
        // One photo out of the required set is not enough, so the save stops here.
        assertTrue(aviso("Capture todas las fotografías."));
        // The || join gives null if either column is null, so reading "" means both columns are
        // still empty strings.
        assertEquals("", fila("400512334", "FECHA||SELLOS"));
        assertTrue(visible(R.id.menu_save));
        // Tapping a preview opens a dialog whose buttons share the photo or delete its file from
        // temp.
        clic(R.id.contPreviaImagen1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCompartir).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(act).getNextStartedActivity().getAction());
        clic(R.id.contPreviaImagen1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonEliminar).performClick();
        assertFalse(new File(temp, "temp.jpg").exists());
    }

    @Test
    public void retiroConLecturasYMateriales() throws Exception {
        act.getSharedPreferences("registro", Context.MODE_PRIVATE).edit()
                .putString("materiales", "1;;Cable monofásico|,2;;Cable bifásico|,1;;Sello de bornera").commit();
        importar("R1-CORTES-TENA-01.csv");
        registro();
        buscar("NP702107");
        abrirPrimera();
        // Looking the order up by meter number opens a removal order, which shows its own extra
        // sections.
        assertEquals("M110", texto(R.id.codNotaLectura));
        assertTrue(visible(R.id.cont_ctas_adjuntas) && visible(R.id.contenedor_lectura) && visible(R.id.materialesBut));
        clic(R.id.saveBut);
        // The attached accounts are checked before the reading, so an empty form stops on that
        // message.
        assertTrue(aviso("Ingrese las cuentas adjuntas."));
        escribir(R.id.cta_adjunta1, "100295");
        escribir(R.id.cta_adjunta2, "100316");
        // The photos are written straight into temp under the names the screen expects, with no
        // trip through the camera.
        for (String f : new String[]{"temp.jpg", "temp (2).jpg", "temp (4).jpg"}) foto(f);
        clic(R.id.saveBut);
        assertTrue(aviso("Ingrese la lectura por favor."));

        clic(R.id.contenedor_lectura);
        assertTrue(visible(R.id.contenedorLecturasScroll));
        escribir(R.id.lecturahorea1, "1204");
        clic(R.id.lec_buttonOk);

        clic(R.id.materialesBut);
        ViewGroup mats = v(R.id.contenedorMateriales);
        assertEquals(View.VISIBLE, mats.getChildAt(0).getVisibility());
        // Of the three materials stored, only the second row is hidden in this order's list.
        assertEquals(View.GONE, mats.getChildAt(1).getVisibility());
        ((EditText) mats.getChildAt(2).findViewById(R.id.cant_material)).setText("2");
        clic(R.id.mat_buttonOk);
        // One slot per material, joined by commas, for example "|,|,2" when only the third row has
        // the quantity 2.
        assertEquals("|,|,2", fila("400512402", "MATERIALES"));

        clic(R.id.saveBut);
        // The reading is kept padded as "1204--------", and the attached accounts follow a "___"
        // prefix in COMENTARIO_ADD.
        assertEquals("M110|1204--------|___100295,100316", fila("400512402", "CODIGO_CIERRE||'|'||LECTURA||'|'||COMENTARIO_ADD"));
        Arnes.esperar(() -> "UP".equals(fila("400512402", "COMENTARIO")), 30000);
    }

    @Test
    public void verificarOrdenesEjecutadas() throws Exception {
        // a fresh replacement: it holds only the orders other crews executed
        Arnes.detenerServidores();
        // A restart gives a fresh server that holds only the orders executed elsewhere, as the
        // comment above says.
        Arnes.servidores();
        importar("R1-CORTES-TENA-01.csv");
        importar("R1-RECONEXIONES-TENA-01.csv");
        registro();
        shadowOf(act).clickMenuItem(R.id.verifDatos);
        assertEquals("13 registro(s)...", texto(ShadowDialog.getLatestDialog(), R.id.labelCant));
        // Orders the server knows as executed are marked CLOUD, while an order it does not hold
        // stays "".
        Arnes.esperar(() -> "CLOUD".equals(fila("400512504", "COMENTARIO")), 30000);
        assertEquals("CLOUD", fila("400512419", "COMENTARIO"));
        assertEquals("", fila("400512317", "COMENTARIO"));
        Arnes.esperar(() -> "2 cuenta(s) marcadas como ejecutada(s)".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The two marked orders leave 11 of the 13 pending.
        assertEquals("Todos (11/13)", texto(R.id.label_todos));

        shadowOf(act).clickMenuItem(R.id.verifDatos);
        // A second check finds nothing new, as the orders are already marked.
        Arnes.esperar(() -> "No se han detectado cuentas ejecutadas".equals(ShadowToast.getTextOfLatestToast()), 30000);

        buscar("100316");
        abrirPrimera();
        // An order executed elsewhere opens without the save menu and with a dialog instead.
        assertFalse(visible(R.id.menu_save));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSelect1).performClick();
        // This link is started from the application rather than the activity, so it is read from
        // the application's shadow.
        Intent i = shadowOf(act.getApplication()).getNextStartedActivity();
        assertEquals("https://portal-cuentas.example/consulta/?p=c_his&cta=100316&tip=cuenta&view=none", i.getDataString());
    }

    @Test
    public void fichaDelCliente() {
        // the clientes screen fills the clients base from the replacement's FTP
        ActivityController<clientes> base = Robolectric.buildActivity(clientes.class,
                new Intent(act, clientes.class).putExtra("VERSION", "7")).setup();
        // The clients screen finishes once its base is filled; the test waits up to 30 s for that
        // before going on.
        Arnes.esperar(() -> base.get().isFinishing(), 30000);
        importar("R1-CORTES-TENA-01.csv");
        registro();
        buscar("100247");
        // The search menu opens the client's record for the account in the search field.
        shadowOf(act).clickMenuItem(R.id.search);
        Dialog ficha = ShadowDialog.getLatestDialog();
        assertEquals("NP701729", texto(ficha, R.id.labelMedidor));
        assertEquals("201-05  118", texto(ficha, R.id.labelSector));
        assertEquals("062880247", texto(ficha, R.id.labelTelefono));

        ficha.findViewById(R.id.telefonoCont).performClick();
        assertEquals(View.VISIBLE, ficha.findViewById(R.id.opcTel).getVisibility());
        ficha.findViewById(R.id.numtel).performClick();
        assertEquals("tel:062880247", abierta());
        ficha.findViewById(R.id.celularCont).performClick();
        ficha.findViewById(R.id.numwhats).performClick();
        // The mobile number is sent to a WhatsApp link with an empty text.
        assertEquals("https://wa.me/593901303211?text=", abierta());
        ficha.findViewById(R.id.buttonSelect3).performClick();
        assertEquals("https://portal.example/consulta/?p=c_his&cta=100247&tip=cuenta&view=none", abierta());

        ficha.findViewById(R.id.ubicCtaAdd).performClick();
        // The notification carries both the account and the client's stored coordinates.
        assertTrue(notificado("CUENTA 100247 LOCALIZADA") && notificado("-0.99520,-77.81155"));

        ficha.findViewById(R.id.consulPlanAdd).performClick();
        Arnes.esperar(() -> true, 0);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.planwebview);
        assertNotNull(shadowOf(web).getLastLoadedUrl());
        // Opening the plan page also copies the account number to the clipboard.
        assertEquals("100247", ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void resumenDeOrdenGuardada() throws Exception {
        importar("R1-CORTES-TENA-01.csv");
        registro();
        registrarCorte("100262");
        Arnes.esperar(() -> "UP".equals(fila("400512351", "COMENTARIO")), 30000);
        // The search still holds 100262, so the first card is the order just uploaded.
        abrirPrimera();
        assertTrue(visible(R.id.historial));
        clic(R.id.historialBut);
        Dialog hoja = ShadowDialog.getLatestDialog();
        String resumen = texto(hoja, R.id.resumenActividad);
        assertTrue(resumen, resumen.contains("CUENTA: 100262") && resumen.contains("REGISTRADA EN: UNSIGNED")
                && resumen.contains("SELLO: S-20417") && resumen.contains("CÓDIGO: (NO03) No se puede ejecutar el corte"));
        assertEquals(View.VISIBLE, hoja.findViewById(R.id.ImageViewVisualizarAnexo2).getVisibility());
        hoja.findViewById(R.id.Localizar).performClick();
        assertTrue(notificado("CUENTA 100262 LOCALIZADA"));
        hoja.findViewById(R.id.compartirDatos).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        // Spaces in the shared photo's file name appear as %20 in the stream URI.
        assertTrue(i.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("corpos%20100262%20NO03_1_.jpg"));
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains("*CUENTA:* 100262"));
    }

    /** Each closed order shows its own closing observation, also after a closed order with another one. */
    @Test
    public void ordenCerradaMuestraSuObservacion() {
        importar("R1-CORTES-TENA-01.csv");
        FuncionesBasicas fb = new FuncionesBasicas();
        fb.guardarCorte(act, "100231", "S-1", "cor 100231 NO03_1_", "10", ",", "20260112", "NO03", "Puerta cerrada", "10:00", "400512317", "");
        fb.guardarCorte(act, "100247", "S-2", "cor 100247 EJ01_1_", "11", ",", "20260112", "EJ01",
                "Actividad realizada sin novedad", "10:05", "400512334", "");
        registro();
        buscar("100231");
        abrirPrimera();
        // The first order's closing observation must not carry over to the next order opened.
        assertEquals("Puerta cerrada", texto(R.id.desc01NotaLectura));
        buscar("100247");
        abrirPrimera();
        assertEquals("Actividad realizada sin novedad", texto(R.id.desc01NotaLectura));
        // The icon is checked by the resource it was made from; for the EJ01 code it is cod01.
        assertEquals(R.drawable.cod01, shadowOf(((ImageView) v(R.id.icon_not_lect)).getDrawable()).getCreatedFromResId());
    }
}
