/*
 * Tests the two map screens under Robolectric, against orders imported from three list files.
 * appConOrdenes fills the app's databases the way the Datos screen would, so it must run before a
 * map screen is opened. Each test then opens a screen from the navigation drawer and reads the
 * MapView overlays as "lat;lon;icon" strings. It taps a marker to get its detail dialog and
 * follows the dialog's redirect to Registro_new, which must show only that account. miUbicacion
 * skips the import and checks the location button on its own.
 */
package com.j122010.regisli0n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.navigation.NavigationView;
import com.j122010.regisli0n.adaptador.AdaptadorBaseListados;
import com.j122010.regisli0n.serializable.BaseDatosListadosSerializable;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;
import com.j122010.regisli0n.ui.MapasCoordenadas;
import com.j122010.regisli0n.ui.Registro_new;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Maps of the pending orders (MapasCoordenadas, MapActivity), from the drawer, behind the licence check. */
@RunWith(Corredor.class)
public class MapasTest {

    /** Lists of the replacement FTP: 19 orders; 100288 and 100362 lack coordinates, 100432 lies outside Napo. */
    static final String[] LISTADOS = {"R1-CORTES-TENA-01.csv", "R1-RECONEXIONES-TENA-01.csv",
            "R1-NOTIFICACIONES-ARCHIDONA-01.csv"};

    /**
     * Opens the coordinates screen over the imported lists and checks that it marks all 19 orders,
     * each with the icon of its activity type. It then taps 100288's marker, checks the dialog's
     * labels and follows the redirect into Registro_new filtered to that account.
     */
    @Test
    public void mapaDeCoordenadasYRedireccionAlRegistro() throws Exception {
        MainActivity app = appConOrdenes();
        Fragment mapas = abrir(app, R.id.nav_coordenadas);
        MapView mapa = mapas.getView().findViewById(R.id.mapView);

        List<String> marcas = marcadores(mapa);
        assertEquals(19, marcas.size());   // every pending order with coordinates: this screen does not check the zone
        assertTrue(marcas.contains("-0.9941;-77.8152;location_corte"));        // 100288, cor, from coodenadasdzon
        assertTrue(marcas.contains("-0.9873;-77.8097;location_reconexion"));   // 100362, rim, from coodenadasdzon
        assertTrue(marcas.contains("-0.9795;-77.80712;location_retiro"));
        assertTrue(marcas.contains("-0.9102;-77.8079;location_notificacion"));
        assertTrue(marcas.contains("-0.90655;-77.8012;location_inspeccion"));
        assertTrue(marcas.contains("-1.1987;-77.8591;location_gestion"));

        // tocar centres the map on this point and taps there, so the labels checked next belong to
        // the marker drawn at -0.9941;-77.8152.
        Dialog hoja = tocar(mapa, -0.9941, -77.8152);
        assertEquals("100288", texto(hoja, R.id.labelCuenta));
        assertEquals("NP702016", texto(hoja, R.id.labelMedidor));
        assertEquals("VARGAS CHIMBO PEDRO PABLO", texto(hoja, R.id.labelUsuario));
        assertEquals("CORTE POR FALTA DE PAGO", texto(hoja, R.id.labelActividad));
        hoja.findViewById(R.id.redirectRegister).performClick();
        // The redirect changes fragments after the click returns, so the test polls for up to 10 s
        // before reading the registration screen's filter.
        Arnes.esperar(() -> actual(app) instanceof Registro_new, 10000);
        registroFiltrado(app, "100288");
    }

    /**
     * nav_mapa starts MapActivity through an intent instead of switching fragments. Robolectric
     * only records started activities, so the test takes that intent and builds the activity with
     * it.
     */
    @Test
    public void mapaConConteosYRedireccionDesdeLaActividad() throws Exception {
        MainActivity app = appConOrdenes();
        ((NavigationView) app.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mapa, 0);
        Arnes.esperar(() -> true, 0);
        Intent abierta = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), abierta.getComponent().getClassName());
        MapActivity mapas = Robolectric.buildActivity(MapActivity.class, abierta).setup().get();

        // 18 found plus 1 not found gives the 19 imported orders. Only the 18 found ones get
        // markers, as the size check below confirms.
        assertEquals("18", texto(mapas, R.id.cuentaFound));
        assertEquals("1", texto(mapas, R.id.cuentaNoFound));   // 100432, outside Napo
        MapView mapa = mapas.findViewById(R.id.mapView);
        List<String> marcas = marcadores(mapa);
        assertEquals(18, marcas.size());
        assertTrue(marcas.contains("-0.9873;-77.8097;location_reconexion"));   // 100362 from coodenadasdzon

        Dialog hoja = tocar(mapa, -0.9873, -77.8097);
        assertEquals("100362", texto(hoja, R.id.labelCuenta));
        hoja.findViewById(R.id.redirectRegister).performClick();
        // From this screen the redirect starts MainActivity again rather than switching fragments.
        // The new activity is opened separately and polled until its current screen is
        // Registro_new.
        Intent inicio = shadowOf(mapas).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        MainActivity nueva = Arnes.abrirApp().get();          // the MainActivity so started, behind the licence check
        Arnes.esperar(() -> actual(nueva) instanceof Registro_new, 10000);
        registroFiltrado(nueva, "100362");
    }

    /**
     * Checks the location button with no lists imported, so the map has no markers at first. The
     * first click only asks for fine location. Once the permission is granted and a GPS fix is
     * given, a single my-location marker appears for 3 s. The new-view button starts MapActivity.
     */
    @Test
    public void miUbicacion() throws Exception {
        Arnes.servidores();
        MainActivity app = Arnes.abrirApp().get();
        MapasCoordenadas mapas = (MapasCoordenadas) abrir(app, R.id.nav_coordenadas);
        MapView mapa = mapas.getView().findViewById(R.id.mapView);

        // Kept so the next assertion can tell a new permission request from the one already made
        // at start-up.
        Object antes = shadowOf(app).getLastRequestedPermission();      // Registro_new, the start screen, asked already
        mapas.getView().findViewById(R.id.btnLocation).performClick();   // no permission yet: asks for it
        assertNotSame(antes, shadowOf(app).getLastRequestedPermission());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(marcadores(mapa).isEmpty());

        // Granted at application level, so the fragment's permission check passes on the next
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-0.9931);
        aqui.setLongitude(-77.8135);
        aqui.setTime(System.currentTimeMillis());
        // The simulated fix becomes the GPS provider's last known location, which the proxy below
        // returns.
        shadowOf(lm).simulateLocation(aqui);
        // Robolectric's device has no Google Play services package, so the fused client fails (SERVICE_INVALID).
        // It stands in for them here, giving the device's last location as play services would.
        Field cliente = MapasCoordenadas.class.getDeclaredField("fusedLocationClient");
        // getDeclaredField finds the field whatever its access; setAccessible lets the set below
        // succeed.
        cliente.setAccessible(true);
        // The dynamic proxy answers getLastLocation with a completed Task holding the simulated
        // fix. Every other method called on it returns null.
        cliente.set(mapas, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{FusedLocationProviderClient.class},
                (p, metodo, args) -> metodo.getName().equals("getLastLocation")
                        ? Tasks.forResult(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)) : null));
        mapas.getView().findViewById(R.id.btnLocation).performClick();
        // Polls for up to 10 s, because the Task's result need not be delivered within the click.
        Arnes.esperar(() -> !marcadores(mapa).isEmpty(), 10000);
        assertEquals("[-0.9931;-77.8135;baseline_my_location_24]", marcadores(mapa).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the marker goes after 3 s
        assertTrue(marcadores(mapa).isEmpty());

        mapas.getView().findViewById(R.id.btnNewView).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** An order listed with its latitude but no longitude: MapActivity opens and places it at the account's saved location. */
    @Test
    public void ordenSinLongitudSeUbicaPorLaCuenta() {
        // Opens the SAP database through its helper, under the name FuncionesBasicas gives.
        // Inserts one cut order for 100288 with COORDX set to -0.99412 and COORDY empty.
        SQLiteDatabase db = new BaseDatosSAPSQLiteHelper(RuntimeEnvironment.getApplication(), new FuncionesBasicas().getBaseDatosSAP(), null, 1).getWritableDatabase();
        db.execSQL("insert into CORTES_SAP(ORDEN,CUENTA,FECHA,TIPO,COORDX,COORDY) values('400512368','100288','','cor','-0.99412','')");
        db.close();
        // Built without intent extras. The order still counts as found, and its marker sits at
        // -0.9941;-77.8152, not at the listed -0.99412.
        MapActivity mapas = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertEquals("1", texto(mapas, R.id.cuentaFound));
        assertEquals("[-0.9941;-77.8152;location_corte]", marcadores(mapas.findViewById(R.id.mapView)).toString());
    }

    /** The app behind its licence check, with the lists imported as the Datos screen does (AdaptadorBaseListados over FTP). */
    static MainActivity appConOrdenes() throws Exception {
        Arnes.servidores();
        MainActivity app = Arnes.abrirApp().get();
        new File(Environment.getExternalStorageDirectory(), "li0nreport/temp").mkdirs();   // the Datos screen makes it
        ArrayList<BaseDatosListadosSerializable> listas = new ArrayList<>();
        // Each list gets id i+1 (1 to 3), its file name as both names, and a false state. That
        // state is what the wait below watches.
        for (int i = 0; i < LISTADOS.length; i++) listas.add(new BaseDatosListadosSerializable(i + 1, LISTADOS[i], LISTADOS[i], false));
        AdaptadorBaseListados adaptador = new AdaptadorBaseListados(listas, app, app.getLayoutInflater());
        // Imports one list at a time. Each row is bound and clicked like a tap, then the loop
        // waits up to 30 s for that list's getESTADO to turn true. It dismisses the dialog the
        // import showed before the next row starts.
        for (int i = 0; i < LISTADOS.length; i++) {
            // A bare FrameLayout is enough as the parent for inflating a row of view type 0.
            AdaptadorBaseListados.MyViewHolder fila = adaptador.onCreateViewHolder(new FrameLayout(app), 0);
            adaptador.onBindViewHolder(fila, i);
            fila.itemView.performClick();
            BaseDatosListadosSerializable lista = listas.get(i);
            Arnes.esperar(lista::getESTADO, 30000);
            ShadowDialog.getLatestDialog().dismiss();
        }
        return app;
    }

    /**
     * Taps a drawer item and waits up to 10 s until the current destination has a view, so callers
     * can look up its widgets straight away.
     */
    static Fragment abrir(MainActivity app, int destino) {
        ((NavigationView) app.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(destino, 0);
        Arnes.esperar(() -> actual(app) != null && actual(app).getView() != null, 10000);
        return actual(app);
    }

    static Fragment actual(MainActivity app) {
        // The fragment in nav_host_fragment holds the current screen as its child manager's
        // primary navigation fragment. abrir checks it for null while the switch is pending.
        return app.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Each marker as lat;lon;icon. */
    static List<String> marcadores(MapView mapa) {
        List<String> marcas = new ArrayList<>();
        // Any overlay that is not a Marker is skipped, so only markers are counted.
        for (Overlay o : mapa.getOverlays()) {
            if (!(o instanceof Marker)) continue;
            Marker m = (Marker) o;
            // Robolectric's drawable shadow records the resource the icon was loaded from. Its
            // entry name, such as location_corte, is appended after the position. Latitude and
            // longitude print with Double.toString, so -77.80712 keeps all its digits.
            int icono = shadowOf(m.getIcon()).getCreatedFromResId();
            marcas.add(m.getPosition().getLatitude() + ";" + m.getPosition().getLongitude() + ";"
                    + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(icono));
        }
        return marcas;
    }

    /** Centres the map on a point (the user pans), draws it with no tile download, and taps the marker's icon there. */
    static Dialog tocar(MapView mapa, double lat, double lon) {
        // Cleared, so getLatestDialog below can only return a dialog opened by this tap.
        ShadowDialog.reset();
        GeoPoint punto = new GeoPoint(lat, lon);
        // No tiles are fetched during the draw below.
        mapa.setUseDataConnection(false);
        mapa.getController().setCenter(punto);
        // Draws once onto an off-screen bitmap the size of the map, so the markers' drawn
        // positions match the new centre before the tap hit-tests them.
        mapa.draw(new Canvas(Bitmap.createBitmap(mapa.getWidth(), mapa.getHeight(), Bitmap.Config.ARGB_8888)));
        Point p = mapa.getProjection().toPixels(punto, null);
        long t = SystemClock.uptimeMillis();
        // The down and up events land 8 px above the projected point, inside the marker's icon, 50
        // ms apart, which forms a single tap.
        mapa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 8, 0));
        mapa.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 8, 0));
        // A single tap is only confirmed once the double-tap timeout has passed. The main looper
        // is advanced 100 ms beyond it before the dialog is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        Dialog hoja = ShadowDialog.getLatestDialog();
        assertTrue(hoja != null && hoja.isShowing());
        return hoja;
    }

    static void registroFiltrado(MainActivity app, String cuenta) {
        Fragment registro = actual(app);
        // The redirect must have typed the account into the search box and left exactly one row in
        // the list.
        assertEquals(cuenta, ((EditText) registro.getView().findViewById(R.id.cuentaBuscar)).getText().toString());
        assertEquals(1, ((RecyclerView) registro.getView().findViewById(R.id.recycler_view_reg)).getAdapter().getItemCount());
    }

    static String texto(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * The same lookup on an activity, used for the found and not-found counters.
     */
    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
