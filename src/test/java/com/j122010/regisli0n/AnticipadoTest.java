/*
 * Robolectric tests that drive the real screens through the navigation drawer, read results back
 * from the app's SQLite files, notifications, toasts and snackbars, and place JPEG files where the
 * camera would leave them. Each test calls Arnes.servidores() before opening the app, except the
 * last, which stops the servers after opening. Static helpers share one pattern: after each tap
 * the main looper is allowed to settle, and a RecyclerView is given an explicit size before its
 * rows are read, since unmeasured lists have no child views.
 */
package com.j122010.regisli0n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.navigation.NavigationView;
import com.j122010.regisli0n.net.Vconnection;
import com.j122010.regisli0n.servicios.AccountCheckService;
import com.j122010.regisli0n.sql_helper.BaseDataAvanceAnticipado;
import com.j122010.regisli0n.sql_helper.BaseDataClientesSinDeudaSQLiteHelper;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;
import com.j122010.regisli0n.ui.trabajoAnticipado;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Trabajo anticipado and clientes sin deuda, from the program's start behind the licence check. */
@RunWith(Corredor.class)
public class AnticipadoTest {

    /** An advance with seal, photo and comment; grid, search, sheet; verify imports its orders; Registro takes it. */
    @Test
    public void anticipadoSeGuardaSeVerificaYLlenaLaReconexion() throws Exception {
        // Called before the app opens so the licence check and later requests find their servers.
        Arnes.servidores();
        ActivityController<MainActivity> ctrl = Arnes.abrirApp();
        MainActivity act = ctrl.get();
        // Opens the screen the way a user would, through the drawer menu.
        View v = abrir(act, R.id.nav_anticipado).getView();
        ((EditText) v.findViewById(R.id.textViewBuscar)).setText("100339");
        // With an account typed, Add opens the save panel labelled with that account.
        v.findViewById(R.id.botonAgregar).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.menu_save).getVisibility());
        assertEquals("Cuenta: 100339", texto(v, R.id.labelCuenta));

        // Tapping the empty preview launches the camera; the test then writes the two files the
        // camera would produce, main photo first.
        v.findViewById(R.id.contPreviaImagenAdd).performClick();
        Intent camara = shadowOf(act).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        jpeg("temp.jpg");
        jpeg("temp (2).jpg");
        // The stop and restart cycle stands in for coming back from the camera app, which is when
        // the fragment picks up the second file.
        ctrl.pause().stop().restart().resume();
        assertEquals(View.VISIBLE, v.findViewById(R.id.contPreviaImagen2).getVisibility());

        ((EditText) v.findViewById(R.id.editTextSellos)).setText("A123");
        ((EditText) v.findViewById(R.id.textViewComentario)).setText("medidor accesible");
        // Saving moves the temp photos into fotos under the account's name, the second one with "
        // (2)" added.
        v.findViewById(R.id.botonGuardar).performClick();
        aviso(act, "100339 guardada");
        assertEquals(View.GONE, v.findViewById(R.id.menu_save).getVisibility());
        assertTrue(foto("100339.jpg").exists());
        assertTrue(foto("100339 (2).jpg").exists());

        RecyclerView grid = v.findViewById(R.id.recycler_view_reg);
        // The grid row shows the account, a symbol, then the seal in braces.
        assertEquals(Arrays.asList("100339 \uD83D\uDD12{A123}"), filas(grid, R.id.descSincArch));
        ((EditText) v.findViewById(R.id.textViewBuscar)).setText("1004");
        assertEquals(0, grid.getAdapter().getItemCount());
        ((EditText) v.findViewById(R.id.textViewBuscar)).setText("0033");
        assertEquals(1, filas(grid, R.id.descSincArch).size());

        // Tapping the row opens the detail sheet; the stored comment has the advance marker and
        // date appended after a "*".
        grid.getChildAt(0).performClick();
        Dialog hoja = ShadowDialog.getLatestDialog();
        assertEquals("Cuenta 100339", ((TextView) hoja.findViewById(R.id.labelCuenta)).getText().toString());
        assertEquals("A123", ((TextView) hoja.findViewById(R.id.labelSello)).getText().toString());
        assertTrue(((TextView) hoja.findViewById(R.id.comentarioCtaAdicional)).getText().toString()
                .startsWith("medidor accesible*Avance Anticipado realizado el "));
        assertEquals(View.VISIBLE, hoja.findViewById(R.id.imageViewAnexo2).getVisibility());
        // The second attachment opens a photo viewer whose label is the account, not the file
        // name.
        hoja.findViewById(R.id.imageViewAnexo2).performClick();
        assertEquals("100339", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.labelFoto)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_cancelar).performClick();
        // Sharing sends the main photo only, through the FileProvider URI.
        hoja.findViewById(R.id.buttonCompartir).performClick();
        Intent compartir = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertEquals("content://com.j122010.regisli0n.fileprovider/li0nreport/temp/fotos/100339.jpg",
                compartir.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        hoja.findViewById(R.id.menu_cancelar).performClick();

        // Verify on the server: the replacement gives the orders of account 100339 (one reconnection).
        shadowOf(act).clickMenuItem(R.id.verifAvanceAnt);
        // The dialog first shows how many advances are being sent.
        assertEquals("1 registro(s)...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.labelCant)).getText().toString());
        Arnes.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Se han procesado"), 20000);
        // The trailing ";" with nothing after it in the query below shows codigo_cierre is an
        // empty string: a NULL would make the whole concatenation NULL and the list would hold
        // null.
        assertEquals("Se han procesado 1/0 de cuentas encontradas en el listado general ", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("400512453;100339;11000003390;RC01;rec;"),
                consulta(new BaseDatosSAPSQLiteHelper(act, new FuncionesBasicas().getBaseDatosSAP(), null, 1),
                        "SELECT orden||';'||cuenta||';'||cta_contrato||';'||clase_orden||';'||tipo||';'||codigo_cierre FROM CORTES_SAP"));

        // Registro: opening that reconnection order fills its seal and comment from the advance.
        View r = abrir(act, R.id.nav_registro).getView();
        ((EditText) r.findViewById(R.id.cuentaBuscar)).setText("100339");
        // An always-true condition with no wait is used only to let the typed search take effect.
        Arnes.esperar(() -> true, 0);
        RecyclerView ordenes = r.findViewById(R.id.recycler_view_reg);
        // Lays the list out so getChildAt(0) finds the order row.
        tender(ordenes);
        ordenes.getChildAt(0).performClick();
        Arnes.esperar(() -> true, 0);
        // The seal and comment come from the advance saved above, not from anything typed here.
        assertEquals("A123", texto(r, R.id.sello));
        assertTrue(texto(r, R.id.comentarioNov).startsWith("medidor accesible*Avance Anticipado"));
    }

    /** Anticipado's checks: no account, no seal, no main photo; Cancel closes the save panel; the sheet deletes an advance. */
    @Test
    public void anticipadoPideCuentaSelloYFotoCancelaYElimina() throws Exception {
        Arnes.servidores();
        MainActivity act = Arnes.abrirApp().get();
        View v = abrir(act, R.id.nav_anticipado).getView();
        // With the search box empty, Add only warns and the panel stays hidden.
        v.findViewById(R.id.botonAgregar).performClick();
        aviso(act, "Ingrese el número de cuenta.");
        assertEquals(View.GONE, v.findViewById(R.id.menu_save).getVisibility());

        ((EditText) v.findViewById(R.id.textViewBuscar)).setText("100343");
        v.findViewById(R.id.botonAgregar).performClick();
        // Checks run in order, seal before photo, so each warning appears alone.
        v.findViewById(R.id.botonGuardar).performClick();
        aviso(act, "Ingrese el número del sello usado.");
        ((EditText) v.findViewById(R.id.editTextSellos)).setText("B77");
        v.findViewById(R.id.botonGuardar).performClick();
        aviso(act, "Capture la fotografía principal por favor.");
        // None of the rejected saves wrote a row.
        assertEquals(0, consulta(new BaseDataAvanceAnticipado(act, new FuncionesBasicas().getBaseAvance(), null, 1),
                "SELECT cuenta FROM AvanceAnticipado").size());

        // Cancel hides both the panel and its backdrop.
        v.findViewById(R.id.botonCancelar).performClick();
        assertEquals(View.GONE, v.findViewById(R.id.menu_save).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.fondo_menu_save).getVisibility());

        // The search box still holds 100343, so Add reopens the panel for the same account.
        v.findViewById(R.id.botonAgregar).performClick();
        ((EditText) v.findViewById(R.id.editTextSellos)).setText("B77");
        jpeg("temp.jpg");
        v.findViewById(R.id.botonGuardar).performClick();
        aviso(act, "100343 guardada");
        RecyclerView grid = v.findViewById(R.id.recycler_view_reg);
        tender(grid);
        grid.getChildAt(0).performClick();
        // Deleting asks for confirmation through an alert; only its positive button goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonEliminar).performClick();
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        alerta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Arnes.esperar(() -> "Cuenta eliminada de avance Anticipado.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The photo file is removed and the grid empties, yet the row stays in the table with
        // estado UP, as the query below shows.
        assertFalse(foto("100343.jpg").exists());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("100343;UP"), consulta(new BaseDataAvanceAnticipado(act, new FuncionesBasicas().getBaseAvance(), null, 1),
                "SELECT cuenta||';'||estado FROM AvanceAnticipado"));
    }

    /** The server's answer to verify comes after the user has left the screen; its orders come in all the same. */
    @Test
    public void anticipadoVerificadoSeImportaAunqueSeDejeLaPantalla() throws Exception {
        Arnes.servidores();
        MainActivity act = Arnes.abrirApp().get();
        Fragment f = abrir(act, R.id.nav_anticipado);
        View v = f.getView();
        ((EditText) v.findViewById(R.id.textViewBuscar)).setText("100339");
        v.findViewById(R.id.botonAgregar).performClick();
        ((EditText) v.findViewById(R.id.editTextSellos)).setText("A123");
        jpeg("temp.jpg");
        v.findViewById(R.id.botonGuardar).performClick();
        aviso(act, "100339 guardada");
        // the request waits in the app's queue until the user has gone to another screen
        RequestQueue cola = ReflectionHelpers.getField(Vconnection.getInstance(act), "requestQueue");
        cola.stop();
        shadowOf(act).clickMenuItem(R.id.verifAvanceAnt);
        // Closing the count dialog and moving to another screen detaches the anticipado fragment
        // before any answer arrives.
        ShadowDialog.getLatestDialog().cancel();
        abrir(act, R.id.nav_consulta_planillas);
        Arnes.esperar(() -> f.getContext() == null, 5000);
        // Restarting the queue lets the request go out only now, with no fragment left to receive
        // it.
        cola.start();
        Arnes.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Se han procesado"), 20000);
        assertEquals(Arrays.asList("400512453;100339;11000003390;RC01;rec;"),
                consulta(new BaseDatosSAPSQLiteHelper(act, new FuncionesBasicas().getBaseDatosSAP(), null, 1),
                        "SELECT orden||';'||cuenta||';'||cta_contrato||';'||clase_orden||';'||tipo||';'||codigo_cierre FROM CORTES_SAP"));
    }

    /** Clientes sin deuda: the service asks for each executed cut, stores the paid ones; counters and list follow; a tap offers anticipado or the map. */
    @Test
    public void clientesSinDeudaConsultaLosCortesYOfreceAnticipadoOMapa() throws Exception {
        Arnes.servidores();
        MainActivity act = Arnes.abrirApp().get();
        FuncionesBasicas fb = new FuncionesBasicas();
        // The day's cut list comes in as Datos imports it, and four of its cuts are executed as Registro saves them.
        View d = abrir(act, R.id.nav_datos).getView();
        RecyclerView listas = d.findViewById(R.id.list_archivos_descarga);
        Arnes.esperar(() -> listas.getAdapter() != null && listas.getAdapter().getItemCount() > 0, 20000);
        tender(listas);
        List<String> nombres = filas(listas, R.id.textViewLogMsg);
        // filas and getChildAt use the same child order, so index i taps the row whose name
        // matched.
        for (int i = 0; i < nombres.size(); i++) if (nombres.get(i).startsWith("R1-CORTES-TENA-01")) listas.getChildAt(i).performClick();
        // Order 400512436 existing is taken as the sign that the import has finished.
        Arnes.esperar(() -> fb.existeDato("400512436", act), 20000);
        String[][] cortes = {{"100231", "400512317", "EJ01"}, {"100262", "400512351", "EJ02"},
                {"100288", "400512368", "EJ01"}, {"100316", "400512419", "EJ01"}};
        for (String[] c : cortes) {
            // The coordinates -0.99,-77.81 fall inside the rectangle NapoCoordinatesValidator
            // accepts (latitude 0.0 to -1.6, longitude -78.5 to -76.9).
            assertTrue(fb.guardarCorte(act, c[0], "S1", c[0], "", "-0.99,-77.81", fb.tiempoActual("f"), c[2],
                    "Actividad realizada sin novedad", fb.tiempoActual("h"), c[1], ""));
        }

        View v = abrir(act, R.id.nav_clientes_sin_deuda).getView();
        assertEquals("Cortes a consultar: 4", texto(v, R.id.label_todos));
        assertEquals("pendientes: 0/0", texto(v, R.id.label_pagados));

        // The menu action only starts AccountCheckService; the toast points the user to the
        // notification.
        shadowOf(act).clickMenuItem(R.id.verifDeuda);
        assertEquals("Consulta el estado de la tarea en la barra de notificaciones", ShadowToast.getTextOfLatestToast());
        Intent pedido = servicio(act);
        // The service receives the contract accounts of the four executed cuts, in the order they
        // were saved.
        assertEquals(Arrays.asList("11000002310", "11000002620", "11000002880", "11000003160"),
                pedido.getStringArrayListExtra("accounts_to_check"));
        // Robolectric only records started services, so the test builds and runs this one itself
        // with the recorded intent.
        Robolectric.buildService(AccountCheckService.class, pedido).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // The summary notification counts two paid and two still owing; the progress one reached 4
        // of 4.
        Arnes.esperar(() -> avisos(nm).contains("2 al día, 2 mantienen deuda"), 30000);
        assertTrue(avisos(nm).contains("Verificación de cuentas 4/4"));
        // The screen's counters follow the stored results: two pending, and two cuts left to
        // check.
        Arnes.esperar(() -> texto(v, R.id.label_pagados).equals("pendientes: 2/2"), 5000);
        assertEquals("Cortes a consultar: 2", texto(v, R.id.label_todos));
        assertEquals(Arrays.asList("100288;11000002880;rec", "100316;11000003160;rec"),
                consulta(new BaseDataClientesSinDeudaSQLiteHelper(act, fb.getBaseClientesSinDeuda(), null, 1),
                        "SELECT cuenta||';'||cta_contrato||';'||tipo_rec FROM ClientesSinDeuda ORDER BY cuenta"));
        RecyclerView lista = v.findViewById(R.id.recycler_view_reg);
        assertEquals(View.VISIBLE, lista.getVisibility());
        tender(lista);
        assertEquals(Arrays.asList("100288", "100316"), filas(lista, R.id.cuentaCamp));

        // A second check asks only for the cuts still owing, each once.
        shadowOf(act).clickMenuItem(R.id.verifDeuda);
        // servicio consumed the first intent, so this one is the new request: only 100231 and
        // 100262, each once.
        assertEquals(Arrays.asList("11000002310", "11000002620"),
                servicio(act).getStringArrayListExtra("accounts_to_check"));

        // The map: 100288 has no coordinates in its list, the coordinates file places it.
        lista.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSelect2).performClick();
        assertTrue(avisos(nm).contains("CUENTA 100288 LOCALIZADA"));
        // Anticipado for that account.
        lista.getChildAt(0).performClick();
        // The first option opens anticipado with the account already in its search box.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSelect1).performClick();
        Arnes.esperar(() -> true, 0);
        Fragment f = pantalla(act);
        assertTrue(f instanceof trabajoAnticipado);
        assertEquals("100288", texto(f.getView(), R.id.textViewBuscar));

        // Both accounts resolved while the screen is open: the service's next refresh leaves no list.
        RecyclerView quedan = abrir(act, R.id.nav_clientes_sin_deuda).getView().findViewById(R.id.recycler_view_reg);
        assertEquals(View.VISIBLE, quedan.getVisibility());
        // Both paid accounts are marked done directly, then the broadcast stands in for the
        // service's refresh.
        fb.ChangeEstadoUpClientesAlDia(act, "11000002880");
        fb.ChangeEstadoUpClientesAlDia(act, "11000003160");
        LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent("CONSULTA_BACKGROUND").putExtra("consulta", "ok"));
        Arnes.esperar(() -> true, 0);
        // With nothing left the list is hidden, not just emptied.
        assertEquals(View.GONE, quedan.getVisibility());
    }

    /** Anticipado's grid: a row recycled for an advance whose photo file is gone shows no other account's photo. */
    @Test
    public void filaRecicladaSinFotoNoMuestraOtraFoto() throws Exception {
        Arnes.servidores();
        MainActivity act = Arnes.abrirApp().get();
        // Rows are inserted directly in column order: id, cuenta, comentario, foto, sello, estado;
        // only 100339 gets a file.
        SQLiteDatabase db = new BaseDataAvanceAnticipado(act, new FuncionesBasicas().getBaseAvance(), null, 1).getWritableDatabase();
        db.execSQL("insert into AvanceAnticipado values(null,'100339','','100339','A1','')");
        db.execSQL("insert into AvanceAnticipado values(null,'100343','','100343','A2','')");
        db.close();
        jpeg("fotos/100339.jpg");
        RecyclerView grid = abrir(act, R.id.nav_anticipado).getView().findViewById(R.id.recycler_view_reg);
        tender(grid);
        RecyclerView.ViewHolder fila = grid.findViewHolderForAdapterPosition(0);
        ImageView imagen = fila.itemView.findViewById(R.id.picSincArch);
        // Waits until row 0 shows the loaded photo instead of the placeholder drawable.
        Arnes.esperar(() -> imagen.getDrawable() != null && shadowOf(imagen.getDrawable()).getCreatedFromResId() != R.drawable.baseline_file, 10000);
        // the RecyclerView binds the row's holder to the other advance, as when it recycles it
        grid.getAdapter().bindViewHolder(fila, 1);
        Arnes.esperar(() -> true, 0);
        assertEquals(R.drawable.baseline_file, shadowOf(imagen.getDrawable()).getCreatedFromResId());
    }

    /** Clientes sin deuda: with the debt server out of reach, each account stays unchecked and the service still ends with its summary. */
    @Test
    public void clientesSinDeudaSinServidorTerminaLaConsulta() throws Exception {
        MainActivity act = Arnes.abrirApp().get();
        // Servers are stopped after the app has opened, so only the service's requests meet no
        // server.
        Arnes.detenerServidores();
        Intent pedido = new Intent(act, AccountCheckService.class)
                .putStringArrayListExtra("accounts_to_check", new ArrayList<>(Arrays.asList("11000002310", "11000002880")));
        AccountCheckService s = Robolectric.buildService(AccountCheckService.class, pedido).create().startCommand(0, 1).get();
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both accounts stay unchecked, so the summary counts zero and zero, and the service still
        // stops itself.
        Arnes.esperar(() -> avisos(nm).contains("0 al día, 0 mantienen deuda"), 30000);
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    /**
     * The current screen is the nav host's primary navigation fragment.
     */
    private static Fragment pantalla(MainActivity act) {
        return act.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * The drawer action navigates; the settle step lets the new fragment attach before it is
     * returned.
     */
    private static Fragment abrir(MainActivity act, int destino) {
        ((NavigationView) act.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(destino, 0);
        Arnes.esperar(() -> true, 0);
        return pantalla(act);
    }

    /** The next service the app started that is AccountCheckService (MainActivity also starts MessageService). */
    private static Intent servicio(MainActivity act) {
        // Each call consumes recorded intents up to and including the match, so a later call sees
        // only services started after it.
        Intent i;
        while ((i = shadowOf(act.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(AccountCheckService.class.getName())) return i;
        }
        throw new AssertionError("AccountCheckService no se inició");
    }

    private static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** A Snackbar with that text shows; then time runs on until it is gone, as a user waits before the next tap. */
    private static void aviso(MainActivity act, String t) {
        // Polls up to 20 times 100 ms, 2 s in all, then runs 3 s more so the snackbar is gone
        // before the next tap.
        for (int i = 0; i < 20 && !textos(act).contains(t); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(t, textos(act).contains(t));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static List<String> textos(MainActivity act) {
        List<String> r = new ArrayList<>();
        juntar(act.getWindow().getDecorView(), r);
        return r;
    }

    /**
     * Collects the text of every TextView in the window, depth first, so a snackbar is found
     * wherever it sits.
     */
    private static void juntar(View v, List<String> r) {
        if (v instanceof TextView) r.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) juntar(((ViewGroup) v).getChildAt(i), r);
    }

    private static void tender(RecyclerView r) {
        Arnes.esperar(() -> true, 0);
        // A fixed 1080 by 4000 size lays out every row these tests use, which getChildAt and
        // getChildCount need.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 4000);
    }

    /**
     * Reads only rows attached after layout, one text per child.
     */
    private static List<String> filas(RecyclerView r, int id) {
        tender(r);
        List<String> t = new ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++) t.add(texto(r.getChildAt(i), id));
        return t;
    }

    private static List<String> avisos(NotificationManager nm) {
        List<String> t = new ArrayList<>();
        // Texts and titles of every notification go into one list; String.valueOf turns a missing
        // text into "null" instead of throwing.
        for (Notification n : shadowOf(nm).getAllNotifications()) t.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        for (Notification n : shadowOf(nm).getAllNotifications()) t.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        return t;
    }

    /**
     * Returns the first column of every row, so callers concatenate fields in SQL into one string.
     */
    private static List<String> consulta(android.database.sqlite.SQLiteOpenHelper h, String sql) {
        List<String> r = new ArrayList<>();
        SQLiteDatabase db = h.getReadableDatabase();
        // The cursor closes before the database does.
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) r.add(c.getString(0));
        }
        db.close();
        return r;
    }

    /** A JPEG where the camera puts it (li0nreport/temp/). */
    private static void jpeg(String nombre) throws Exception {
        // mkdirs on the parent lets names such as "fotos/100339.jpg" create the fotos folder too.
        File f = new File(Environment.getExternalStorageDirectory(), "li0nreport/temp/" + nombre);
        f.getParentFile().mkdirs();
        // A 64 by 48 black RGB image, enough for the app to load a real JPEG.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
    }

    private static File foto(String nombre) {
        // The folder where a save leaves each account's photos.
        return new File(Environment.getExternalStorageDirectory(), "li0nreport/temp/fotos/" + nombre);
    }
}
