/*
 * Shows work orders from the local CORTES_SAP table as markers on an OpenStreetMap map and lets
 * the user open an order's details from its marker. onCreate sets up fb, validator, the map and
 * the counter views before calling genMarks. genMarks reads rows with an empty fecha, falls back
 * to a saved location when a row has no usable coordinates, picks an icon by tipo and reports
 * located and unlocated counts. Each marker is a CustomMarker1 that keeps its orden, looks the row
 * up again with consultaDatos on tap, and can hand the account to MainActivity through the
 * cuentaLocalizada preference. A location button adds a temporary marker at the device's last
 * known position.
 */
package com.j122010.regisli0n;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;
import com.j122010.regisli0n.utils.NapoCoordinatesValidator;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class MapActivity extends AppCompatActivity {

    View v;
    private MapView mapView;
    FuncionesBasicas fb;
    NapoCoordinatesValidator validator;
    TextView cuentaFound , cuentaNoFound;
    ImageButton backActivity , updateActivity;
    /**
     * Last current-location marker, kept so the next one can replace it.
     */
    Marker markerold;

    LayoutInflater INFLATER;

    Button genGpx;


    /**
     * Builds one marker per row with a usable location, then centers the map on the last such row
     * at zoom 20; rows without a usable location only raise the unlocated count.
     */
    public void genMarks(Context cont) {

        BaseDatosSAPSQLiteHelper usdbh =
                new BaseDatosSAPSQLiteHelper(cont, fb.getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Only rows whose fecha is an empty string are read; a NULL fecha does not match.
        String ca = "SELECT cuenta,orden,tipo,coordx,coordy FROM CORTES_SAP where fecha='' ";
        Cursor c = db.rawQuery(ca, null);

        String lastoutX = "";
        String lastoutY = "";
        int i = 0;

        // para contar las cuentas
        int encontradas = 0;
        int noEncontradas = 0;

        if (c.moveToFirst()){
            do {

                i++;

                String cuenta = c.getString(0);
                String orden = c.getString(1);
                String tipo = c.getString(2);
                String coordx = c.getString(3);
                String coordy = c.getString(4);

                // sin coordenadas válidas se buscan las de la ubicación guardada para la cuenta
                if (coordx.equals("") || !coordenadasValidas(coordx, coordy)) {
                    // An empty first element means no location is saved for the account, so the
                    // row keeps its own values.
                    String[] ubic = fb.getUbicacion(cuenta,cont);
                    if (!ubic[0].equals("")) {
                        coordx = ubic[0];
                        coordy = ubic[1];
                    }
                }

                // Checked again after the fallback; for example, a row with an empty coordx and no
                // saved location is counted as not found and gets no marker.
                if (coordx.equals("") || !coordenadasValidas(coordx, coordy)) {
                    noEncontradas++;
                    Log.d("noValida",""+ coordx +"," + coordy);
                }else{
                    encontradas++;
                    // Overwritten on each located row, so the map is later centered on the last
                    // located row in cursor order.
                    lastoutX = ""+coordx;
                    lastoutY = ""+coordy;

                    // A row whose parsing or icon loading throws here gets no marker but is still
                    // counted in encontradas.
                    try{
                        // coordx is taken as latitude and coordy as longitude.
                        GeoPoint startPoint = new GeoPoint(Double.parseDouble(coordx), Double.parseDouble(coordy));
                        // The marker keeps orden so a tap can look the row up again.
                        CustomMarker1 marker = new CustomMarker1(mapView,orden);
                        marker.setPosition(startPoint);
                        // Reconexion is the default icon; cor, n, insp, inte and rtm replace it,
                        // and any other tipo keeps it.
                        marker.setIcon(getResources().getDrawable(R.drawable.location_reconexion));
                        if (tipo.equals("cor")){
                            marker.setIcon(getResources().getDrawable( R.drawable.location_corte));
                        }else {
                            if (tipo.equals("rec") || tipo.equals("intr") || tipo.equals("recpos")) {
                                marker.setIcon(getResources().getDrawable(R.drawable.location_reconexion));
                            } else {
                                if (tipo.equals("n")) {
                                    marker.setIcon(getResources().getDrawable(R.drawable.location_notificacion));
                                } else {
                                    if (tipo.equals("insp")) {
                                        marker.setIcon(getResources().getDrawable(R.drawable.location_inspeccion));
                                    } else {
                                        if (tipo.equals("inte")) {
                                            marker.setIcon(getResources().getDrawable(R.drawable.location_gestion));
                                        } else {
                                            if (tipo.equals("rtm")) {
                                                marker.setIcon(getResources().getDrawable(R.drawable.location_retiro));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                        // Without an info window the default bubble is not shown; taps are handled
                        // by the listener in CustomMarker1.
                        marker.setInfoWindow(null);
                        mapView.getOverlays().add(marker);
                    }catch (Exception e){

                    }
                }
            }while (c.moveToNext());
        }
        c.close();
        db.close();

        // Counts are shown as plain numbers, including 0.
        cuentaFound.setText(""+encontradas);
        cuentaNoFound.setText(""+noEncontradas);

        //ir a la ubicacion mas reciente
        if (encontradas>0){
            // lastoutX and lastoutY only ever hold values that already parsed in
            // coordenadasValidas, so parsing them again succeeds.
            GeoPoint startPoint = new GeoPoint(Double.parseDouble(lastoutX), Double.parseDouble(lastoutY));
            mapView.getController().setZoom(20);
            mapView.getController().setCenter(startPoint);
        }
    }

    // una coordenada vacía, nula o que no es número no es válida
    private boolean coordenadasValidas(String coordx, String coordy) {
        try {
            return validator.isValidCoordinates(Double.valueOf(coordx),Double.valueOf(coordy));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        INFLATER = getLayoutInflater();
        fb = new FuncionesBasicas();
        validator = new NapoCoordinatesValidator();

        String prefsName = "osmdroid";
        // osmdroid reads its settings from a preference file named osmdroid before map tiles are
        // fetched.
        Configuration.getInstance().load(getApplicationContext(), getApplicationContext().getSharedPreferences(prefsName, MODE_PRIVATE));

        mapView = findViewById(R.id.mapView);
        mapView.setTileSource(TileSourceFactory.MAPNIK); // Establecer el motor de mapas OpenStreetMap
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true); // Permitir gestos de multitáctil

        cuentaFound = findViewById(R.id.cuentaFound);
        cuentaNoFound = findViewById(R.id.cuentaNoFound);
        backActivity = findViewById(R.id.backActivity);
        // Opens MainActivity without finishing this screen.
        backActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                startActivity(intent);
            }
        });
        updateActivity = findViewById(R.id.updateActivity);
        // Restarts this screen and finishes the current one, so the markers and counts are rebuilt
        // from the database.
        updateActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),MapActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Inicializa Fused Location Provider Client
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The location client must exist before this button can be pressed, since
        // getCurrentLocation uses it.
        btnLocation = findViewById(R.id.btnLocation);
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Obtiene la ubicación actual y la marca en OpenStreetMap
                getCurrentLocation();
            }
        });

        // Runs last because it writes to mapView and to both counter views set up above.
        genMarks(getApplicationContext());
    }

    private Button btnNewView, btnLocation;
    private FusedLocationProviderClient fusedLocationClient;


    /**
     * Goes ahead if either fine or coarse location is granted; otherwise it asks for fine location
     * and returns, so the button must be pressed again after permission is given.
     */
    private void getCurrentLocation() {
        // Verifica si se tienen permisos de ubicación, y solicitar si no
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }

        // Obtiene la última ubicación conocida
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // getLastLocation yields null when no recent fix is cached, and the map is then
                // left unchanged.
                if (location != null) {
                    // Obtiene las coordenadas de latitud y longitud
                    GeoPoint currentLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
                    // Centra el mapa en la ubicación actual
                    mapView.getController().setCenter(currentLocation);
                    // Marca la ubicación en el mapa, por ejemplo, con un marcador
                    addMarker(currentLocation, "Mi ubicación", "Estás aquí");
                }
            }
        });
    }

    /**
     * Replaces the previous current-location marker with one at point and schedules its removal
     * three seconds later.
     */
    private void addMarker(GeoPoint point, String title, String snippet) {

        try {
            // On the first call markerold is null, so nothing is removed.
            mapView.getOverlays().remove(markerold);
            mapView.invalidate(); // Vuelve a dibujar el mapa para actualizar los cambios

        }catch (Exception e){}
        Marker marker = new Marker(mapView);
        marker.setPosition(point);
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        marker.setTitle(title);
        marker.setIcon(getResources().getDrawable(R.drawable.baseline_my_location_24));
        marker.setSnippet(snippet);
        mapView.getOverlays().add(marker);
        mapView.invalidate(); // Vuelve a dibujar el mapa para actualizar los cambios

        // Kept so that a second tap within three seconds removes this marker at once instead of
        // leaving two on the map.
        markerold = marker;
        // el marcador se retira a los 3 segundos
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    // Removes this specific marker; if it was already replaced, it is no longer in
                    // the overlays and nothing changes.
                    mapView.getOverlays().remove(marker);
                    mapView.invalidate(); // Vuelve a dibujar el mapa para actualizar los cambios
                }catch (Exception e){}

            }
        }, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reanudar el rendering del mapa cuando la actividad vuelve a estar visible
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausar el rendering del mapa cuando la actividad no está visible
        mapView.onPause();
    }

    /**
     * Marker that stores its order number and opens that order's details on tap; as an inner class
     * it uses the activity's fb and resources.
     */
    public class CustomMarker1 extends Marker {

        private final String dato;
        BottomSheetDialog bottomSheetDialog;

        public CustomMarker1(MapView mapView, String datos) {
            super(mapView);
            dato = datos;
            setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    showBottomSheetDialog(dato); // Llama a tu método para mostrar el BottomSheet
                    // Returning true marks the tap as handled, so osmdroid's default click action
                    // does not run.
                    return true;
                }
            });
        }

        /**
         * Reads the order's row, fills the detail labels and wires the register button, using a
         * new dialog for each tap.
         */
        private void showBottomSheetDialog(String orderId) {
            // Inicializar el BottomSheetDialog

            bottomSheetDialog = new BottomSheetDialog(MapActivity.this);

            // Inflar el diseño personalizado (layout)
            bottomSheetDialog.setContentView(R.layout.menu_marcador_seleccionado);

            // Obtener las vistas dentro del layout
            TextView labelCuenta = bottomSheetDialog.findViewById(R.id.labelCuenta);
            TextView labelMedidor = bottomSheetDialog.findViewById(R.id.labelMedidor);
            TextView labelUsuario = bottomSheetDialog.findViewById(R.id.labelUsuario);
            TextView labelDireccion = bottomSheetDialog.findViewById(R.id.labelDireccion);
            TextView labelActividad = bottomSheetDialog.findViewById(R.id.labelActividad);
            ImageView iconActividad = bottomSheetDialog.findViewById(R.id.iconActividad);

            LinearLayout redirectRegister = bottomSheetDialog.findViewById(R.id.redirectRegister);

            // If no row matches, every label is set to an empty string.
            String[] datos = consultaDatos(orderId);

            labelCuenta.setText(datos[0]);
            labelMedidor.setText(datos[1]);
            labelUsuario.setText(datos[2]);
            labelDireccion.setText(datos[3]);
            labelActividad.setText(datos[4]);
            Log.d("imageCustomMarker",""+ datos[5]);
            try {
                // The icon comes from a drawable whose name equals tipo; when none exists,
                // getIdentifier returns 0, getDrawable throws and the layout's own icon stays.
                int resId = getApplicationContext().getResources().getIdentifier(""+ datos[5], "drawable", getApplicationContext().getPackageName());
                iconActividad.setImageDrawable(getApplicationContext().getResources().getDrawable(resId));
            }catch (Exception e){
                Log.d("imgCustomMarker", e.getMessage());
            }


            redirectRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    SharedPreferences sharedJ1220104 = getSharedPreferences("cuentaLocalizada",MODE_PRIVATE );// para generar la localizacion del orden
                    // commit writes synchronously, so the account is saved before MainActivity
                    // starts.
                    sharedJ1220104.edit().putString("cuentaLocalizada1",""+datos[0]).commit();
                    Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(intent);
                }
            });

            // Mostrar el BottomSheetDialog
            bottomSheetDialog.show();
        }

        /**
         * Looks up the first row for orden with a bound parameter; the array has seven slots but
         * only six are filled, and all stay empty when nothing matches.
         */
        private String[] consultaDatos(String orden){

            String[] datos = {"","","","","","",""};

            BaseDatosSAPSQLiteHelper usdbh =
                    new BaseDatosSAPSQLiteHelper(getApplicationContext(), fb.getBaseDatosSAP(), null, 1);
            SQLiteDatabase db = usdbh.getWritableDatabase();
            // LIMIT 1 means the loop below runs at most once.
            String ca = "SELECT cuenta,medidor,usuario,direccion,actividad,tipo FROM CORTES_SAP where orden=? LIMIT 1";
            Cursor c = db.rawQuery(ca, new String[]{"" + orden});

            int i = 0;

            if (c.moveToFirst()){
                //Nos aseguramos de que existe al menos un registro
                do {
                  i++;
                  //Recorremos el cursor hasta que no haya más registros
                    datos[0] = c.getString(0);
                    datos[1] = c.getString(1);
                    datos[2] = c.getString(2);
                    datos[3] = c.getString(3);
                    datos[4] = c.getString(4);
                    datos[5] = c.getString(5);

                }while(c.moveToNext());
            }
            c.close();
            db.close();
            return datos;
        }
    }
}
