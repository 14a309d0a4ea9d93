/*
 * Drives the Datos screen and the clients activity against the local FTP server that Arnes starts,
 * checking both the screen and the SQLite tables the app writes. abrirDatos opens MainActivity
 * past the licence check and navigates through the drawer. listados and item read the RecyclerView
 * rows, while contar and orden read and write the orders and downloaded-lists databases directly.
 * Arnes keeps the server process in JVM-wide properties, so tests stop or start the servers as
 * they go, and each one first sets the state it needs.
 */
package com.j122010.regisli0n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.j122010.regisli0n.sql_helper.BaseDataClientesSQLiteHelper;
import com.j122010.regisli0n.sql_helper.BaseDataListadosDescargados;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Datos (order lists from the FTP server) and the clients base refresh, from the program's start. */
@RunWith(Corredor.class)
public class DatosTest {

    /**
     * Set by abrirDatos, or directly in the clients test. contar, orden and actualizarClientes use
     * it as their Context, so they only work after it is set.
     */
    private MainActivity main;

    private View abrirDatos() {
        // abrirApp holds back verificarLicencia, so the app stays on MainActivity instead of being
        // sent to Login.
        main = Arnes.abrirApp().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_datos, 0);
        // Idling the main looper lets the navigation commit. Before that, the primary navigation
        // fragment is not yet the Datos screen.
        Arnes.esperar(() -> true, 0);
        // The nav host's child fragment manager holds the fragment of the current destination, and
        // that fragment's view is what the tests query.
        Fragment datos = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        return datos.getView();
    }

    /** The names the list shows, " ok" after those that show the downloaded mark. */
    private static List<String> listados(View v) {
        RecyclerView lista = v.findViewById(R.id.list_archivos_descarga);
        // Measuring and laying out by hand binds the adapter's rows without a window pass. Only
        // rows that fit in the 1000x4000 box become children, and so only those are listed.
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 4000);
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            View item = lista.getChildAt(i);
            // getCreatedFromResId gives the resource the icon was loaded from. A row counts as
            // downloaded only when that resource is R.drawable.ok.
            int marca = shadowOf(((ImageView) item.findViewById(R.id.ImageViewAction)).getDrawable()).getCreatedFromResId();
            nombres.add(((TextView) item.findViewById(R.id.textViewLogMsg)).getText() + (marca == R.drawable.ok ? " ok" : ""));
        }
        return nombres;
    }

    /**
     * Looks only among rows that are already bound, so listados, which lays the list out, has to
     * run first. A name that is not shown fails the test.
     */
    private static View item(View v, String nombre) {
        RecyclerView lista = v.findViewById(R.id.list_archivos_descarga);
        for (int i = 0; i < lista.getChildCount(); i++) {
            View item = lista.getChildAt(i);
            if (((TextView) item.findViewById(R.id.textViewLogMsg)).getText().toString().equals(nombre)) return item;
        }
        throw new AssertionError("no está " + nombre);
    }

    private int contar(String sql) {
        // The database is chosen from the SQL text: any query naming BaseListados opens LIST02,
        // and every other query opens ACT10.
        SQLiteDatabase db = sql.contains("BaseListados")
                ? new BaseDataListadosDescargados(main, "LIST02", null, 1).getReadableDatabase()
                : new BaseDatosSAPSQLiteHelper(main, "ACT10", null, 1).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        // count(*) always yields one row, so moveToFirst needs no check.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    private static String eventos() {
        return Arnes.guardado("eventos.txt");
    }

    private static boolean visible(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listaFiltraYDescargaUnListado() throws Exception {
        Arnes.servidores();
        View v = abrirDatos();
        // Both conditions must hold, so a list container that is visible but still empty keeps the
        // wait going, for up to 20 s.
        Arnes.esperar(() -> visible(v, R.id.contenedor_files) && !listados(v).isEmpty(), 20000);
        // the lists of this worker (id 1): the search box starts at "R1-"
        assertEquals("R1-", ((EditText) v.findViewById(R.id.contBuscar)).getText().toString());
        // Only files matching the box's "R1-" prefix are listed: these three, in this order.
        assertEquals(List.of("R1-CORTES-TENA-01.csv", "R1-NOTIFICACIONES-ARCHIDONA-01.csv", "R1-RECONEXIONES-TENA-01.csv"), listados(v));
        ((EditText) v.findViewById(R.id.contBuscar)).setText("r1-cortes");
        // The filter ignores case, since lowercase "r1-cortes" still keeps the uppercase file
        // name.
        assertEquals(List.of("R1-CORTES-TENA-01.csv"), listados(v));

        item(v, "R1-CORTES-TENA-01.csv").performClick();
        // the rows come in off the UI thread: they are there before the main looper runs the task's progress step
        for (long fin = System.currentTimeMillis() + 20000; contar("select count(*) from CORTES_SAP") < 8; Thread.sleep(50)) {
            assertTrue("las filas esperan al hilo de la interfaz", System.currentTimeMillis() < fin);
        }
        // The results sheet is the latest dialog. getRootView from one of its views gives the
        // whole sheet, which is then waited on until it shows.
        View hoja = ShadowDialog.getLatestDialog().findViewById(R.id.formMainResutados).getRootView();
        Arnes.esperar(() -> visible(hoja, R.id.formMainResutados), 20000);
        // On a first download the sheet reads 8 imported and 0 not imported.
        assertEquals("8", ((TextView) hoja.findViewById(R.id.labelPro)).getText().toString());
        assertEquals("0", ((TextView) hoja.findViewById(R.id.labelNoPro)).getText().toString());
        // Every imported row carries the crew name as listado and an empty fecha.
        assertEquals(8, contar("select count(*) from CORTES_SAP where listado='CUADRILLA 1 TENA' and fecha=''"));
        assertEquals(1, contar("select count(*) from CORTES_SAP where orden='400512351' and cuenta='100262' and mru='T20106'"
                + " and tipo='corpos' and clase_orden='DC01' and coordx='-0.98870' and usuario='TAPUY ALVARADO ROSA ELENA'"));
        // The download is recorded once in BaseListados, and this is what the row's ok icon
        // reflects.
        assertEquals(1, contar("select count(*) from BaseListados where listado='R1-CORTES-TENA-01.csv'"));
        assertEquals(List.of("R1-CORTES-TENA-01.csv ok"), listados(v));
        // Arnes.guardado returns "" until the server has written eventos.txt, so the wait simply
        // polls until the load report shows up.
        Arnes.esperar(() -> eventos().contains("R1-CORTES-TENA-01.csv con 8 registros cargados"), 20000);

        // the downloaded list: a second tap downloads nothing
        ShadowDialog.getLatestDialog().dismiss();
        // A tap on a downloaded file opens nothing new. The dismissed sheet stays the latest
        // dialog, so isShowing is false and the table still holds 8 rows.
        item(v, "R1-CORTES-TENA-01.csv").performClick();
        Arnes.esperar(() -> true, 0);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(8, contar("select count(*) from CORTES_SAP"));

        // the same list published again under another name: its orders are there already, nothing comes in
        List<Path> copias = new ArrayList<>();
        // The copy is placed in both site folders the FTP server serves, under a new name with the
        // same content.
        for (String sitio : new String[]{"listados-cortes", "servidor"}) {
            Path carpeta = Paths.get("target/servidores/trabajo/ftp/domains/" + sitio + ".example/public_html/app_cortes/listados");
            copias.add(Files.copy(carpeta.resolve("R1-CORTES-TENA-01.csv"), carpeta.resolve("R1-CORTES-TENA-01-B.csv")));
        }
        try {
            // The refresh lists the files again. The new name must appear while the old file keeps
            // its ok mark.
            v.findViewById(R.id.actualizarListado).performClick();
            Arnes.esperar(() -> listados(v).contains("R1-CORTES-TENA-01-B.csv"), 20000);
            assertTrue(listados(v).contains("R1-CORTES-TENA-01.csv ok"));
            item(v, "R1-CORTES-TENA-01-B.csv").performClick();
            View hoja2 = ShadowDialog.getLatestDialog().findViewById(R.id.formMainResutados).getRootView();
            Arnes.esperar(() -> visible(hoja2, R.id.formMainResutados), 20000);
            // All 8 orders already exist, so the sheet reads 0 imported and 8 not imported, and
            // the table still holds 8 rows.
            assertEquals("0", ((TextView) hoja2.findViewById(R.id.labelPro)).getText().toString());
            assertEquals("8", ((TextView) hoja2.findViewById(R.id.labelNoPro)).getText().toString());
            assertEquals(8, contar("select count(*) from CORTES_SAP"));
        } finally {
            // The copies are deleted even when an assertion fails, so later tests see only the
            // three original files.
            for (Path c : copias) Files.delete(c);
        }
    }

    @Test
    public void sinServidorFtpMuestraSinConexion() throws Exception {
        // With the servers stopped, the FTP listing fails and the no-connection container shows
        // instead of the list.
        Arnes.detenerServidores();
        View v = abrirDatos();
        Arnes.esperar(() -> visible(v, R.id.contenedor_sin_conexion), 20000);
        assertTrue(!visible(v, R.id.contenedor_files));
        // back up, a tap on the no-connection state lists again
        Arnes.servidores();
        v.findViewById(R.id.contenedor_sin_conexion).performClick();
        Arnes.esperar(() -> visible(v, R.id.contenedor_files) && listados(v).size() == 3, 20000);
    }

    /**
     * Inserts an order under the crew name with the given date and comment. The columns not named
     * here get whatever the table gives them.
     */
    private void orden(String orden, String fecha, String comentario) {
        SQLiteDatabase db = new BaseDatosSAPSQLiteHelper(main, "ACT10", null, 1).getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put("ORDEN", orden); c.put("FECHA", fecha); c.put("COMENTARIO", comentario); c.put("LISTADO", "CUADRILLA 1 TENA");
        db.insert("CORTES_SAP", null, c);
        db.close();
    }

    @Test
    public void nuevaActividadRespaldaYVaciaOPideSubir() throws Exception {
        Arnes.servidores();
        View v = abrirDatos();
        Arnes.esperar(() -> visible(v, R.id.contenedor_files) && !listados(v).isEmpty(), 20000);
        // One pending order with no date and one executed, uploaded order (date and UP), plus a
        // download record, so both tables have something to clear.
        orden("400512317", "", "");
        orden("400512334", "20260112", "UP");
        new FuncionesBasicas().insertListado("R1-CORTES-TENA-01.csv", main);

        // all uploaded: after "No" nothing changes; after "Si" the backup is written and the tables emptied
        v.findViewById(R.id.buttonbegin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Arnes.esperar(() -> true, 0);
        assertEquals(2, contar("select count(*) from CORTES_SAP"));
        v.findViewById(R.id.buttonbegin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Arnes.esperar(() -> true, 0);
        assertEquals(0, contar("select count(*) from CORTES_SAP"));
        assertEquals(0, contar("select count(*) from BaseListados"));
        assertEquals("TU DISPOSITIVO SE ENCUENTRA LISTO PARA LA CARGA DE UNA NUEVA ACTIVIDAD.", ShadowToast.getTextOfLatestToast());
        // Backups are found by their "reporte " prefix and .csv suffix. Order ids appear in them
        // between |; separators, so each id is matched together with those separators.
        File[] respaldos = new File(Environment.getExternalStorageDirectory(), "li0nreport/temp")
                .listFiles((d, n) -> n.startsWith("reporte ") && n.endsWith(".csv"));
        String csv = Files.readString(respaldos[respaldos.length - 1].toPath());
        assertTrue(csv, csv.contains("|;400512317|;") && csv.contains("|;400512334|;"));

        // an executed order not yet uploaded: the user is sent to upload it (Avance diario)
        orden("400512351", "20260112", "");
        v.findViewById(R.id.buttonbegin).performClick();
        Arnes.esperar(() -> true, 0);
        assertEquals(R.id.nav_avance, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertEquals(1, contar("select count(*) from CORTES_SAP"));
    }

    /**
     * Starts the clientes activity with the VERSION extra and waits up to 20 s for it to finish
     * itself.
     */
    private void actualizarClientes(String version) {
        // as MainActivity starts it when the clients base's version changes
        Intent intent = new Intent(main, clientes.class);
        intent.putExtra("VERSION", version);
        ActivityController<clientes> c = Robolectric.buildActivity(clientes.class, intent).setup();
        Arnes.esperar(() -> c.get().isFinishing(), 20000);
    }

    @Test
    public void clientesActualizaLaBaseDeClientes() throws Exception {
        // FTP server down: the version is not stored, so the refresh is tried again
        Arnes.detenerServidores();
        main = Arnes.abrirApp().get();
        actualizarClientes("2.07");
        assertEquals("No se pudo actualizar la base de clientes.", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", main.getSharedPreferences("clientes", 0).getString("verClientes", "0.00"));

        // Once the servers are up, the same version loads 27 clients, including one specific
        // account, and stores 2.07.
        Arnes.servidores();
        actualizarClientes("2.07");
        SQLiteDatabase db = new BaseDataClientesSQLiteHelper(main, "CLI01", null, 1).getReadableDatabase();
        // SQLite evaluates a comparison as 0 or 1, so sum over the ANDed test counts the rows that
        // match all three fields.
        Cursor cur = db.rawQuery("select count(*), sum(cuenta='100262' and medidor='NP701834' and telefono='062880262') from BaseClientes", null);
        cur.moveToFirst();
        assertEquals(27, cur.getInt(0));
        assertEquals(1, cur.getInt(1));
        cur.close();
        db.close();
        assertEquals("2.07", main.getSharedPreferences("clientes", 0).getString("verClientes", ""));
    }
}
