/*
 * Shows pending orders from the local SAP database as typed markers on an osmdroid map, and lets
 * the user move from a tapped order to the registration screen. onCreateView sets up the map, the
 * navigation controller and the location client, then calls genMarks, which reads CORTES_SAP once
 * and adds one CustomMarker1 for each row with usable coordinates. Tapping a marker queries the
 * same table by order number and opens a bottom sheet whose button navigates to nav_registro with
 * the account. The location button centers the map on the last known device position, and
 * onResume/onPause pass the lifecycle on to the map view.
 */
package com.j122010.regisli0n.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.MapActivity;
import com.j122010.regisli0n.R;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class MapasCoordenadas extends Fragment {
    View v;
    FuncionesBasicas fb;
    /**
     * Holds the most recent "my location" marker so the next addMarker call can remove it before
     * adding a new one.
     */
    Marker markerold;
    private MapView mapView;
    private FusedLocationProviderClient fusedLocationClient;

    Button  genGpx;

    /**
     * Kept from onCreateView because the inner marker class inflates its bottom sheet layout with
     * it and has no inflater of its own.
     */
    LayoutInflater INFLATER;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        INFLATER=inflater;
        v=inflater.inflate(R.layout.fragment_mapas_coordenadas,
                container, false);

        fb=new FuncionesBasicas();

        //Carga la configuración de osmdroid
        String prefsName = "osmdroid";
        // Loaded before the MapView is configured so that osmdroid reads its settings, such as
        // tile caching and user agent, from the "osmdroid" preferences before any tile is
        // requested.
        Configuration.getInstance().load(
                getContext(),
                getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE));

        mapView = v.findViewById(R.id.mapView);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);

        NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        // Stored in a field because the bottom sheet's redirect button in CustomMarker1 navigates
        // with it later; the host activity must contain nav_host_fragment or the cast and call
        // fail here.
        navController = navHostFragment.getNavController();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        btnLocation = v.findViewById(R.id.btnLocation);
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentLocation();
            }
        });
        btnNewView = v.findViewById(R.id.btnNewView);
        btnNewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MapActivity.class);
                startActivity(intent);
            }
        });





        // Markers are built synchronously on the UI thread during view creation, so a large
        // CORTES_SAP table delays the first draw of the fragment.
        genMarks(getContext());

        return v;
    }

    /**
     * Adds one marker per order whose fecha column is empty. Each row keeps its own coordinates or
     * falls back to the account's location from FuncionesBasicas, and rows with neither are only
     * logged. Zoom and center are reset on every plotted row, so the map ends centered on the last
     * row that parsed. With three plottable rows, the view stops on the third at zoom 20.
     */
    public void genMarks(Context cont){
        BaseDatosSAPSQLiteHelper usdbh= new BaseDatosSAPSQLiteHelper(
                cont, fb.getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        String sql="SELECT cuenta,orden,tipo,coordx,coordy FROM CORTES_SAP where fecha='' ";
        Cursor c =db.rawQuery(sql,null);
        int cou=0;
        if(c.moveToFirst()){
            do{
                cou=cou+1;

                String cuenta=c.getString(0);
                String orden=c.getString(1);
                String tipo=c.getString(2);
                String coordx=c.getString(3);
                String coordy=c.getString(4);
                //Sin coordenadas guardadas se busca la ubicación de la cuenta
                if(coordx.equals("")){
                    String[] ubic=fb.getUbicacion(cuenta,cont);
                    if(!ubic[0].equals("")){
                        coordx=ubic[0];
                        coordy=ubic[1];
                    }
                }

                if (!coordx.equals("")){

                    try{
                        // coordx is taken as latitude and coordy as longitude. A value that does
                        // not parse as a double throws here, and the catch below skips that row
                        // without a marker.
                        GeoPoint startPoint = new GeoPoint(Double.parseDouble(coordx),Double.parseDouble(coordy));
                        mapView.getController().setZoom(20);
                        mapView.getController().setCenter(startPoint);
                        CustomMarker1 customMarker = new CustomMarker1(mapView,orden);
                        customMarker.setPosition(startPoint);
                        // The reconexion icon is set first as the default, so any tipo not listed
                        // below keeps it; "rec" and "intr" simply set the same icon again.
                        customMarker.setIcon(getResources().getDrawable(R.drawable.location_reconexion));
                        if(tipo.equals("cor")){
                            customMarker.setIcon(getResources().getDrawable(R.drawable.location_corte));
                        } else if(tipo.equals("rec")||tipo.equals("intr")){
                            customMarker.setIcon(getResources().getDrawable(R.drawable.location_reconexion));
                        }else if(tipo.equals("n")){
                            customMarker.setIcon(getResources().getDrawable(R.drawable.location_notificacion));
                        }else if(tipo.equals("insp")){
                            customMarker.setIcon(getResources().getDrawable(R.drawable.location_inspeccion));
                        }else if(tipo.equals("inte")){
                            customMarker.setIcon(getResources().getDrawable(R.drawable.location_gestion));
                        }else if(tipo.equals("rtm")){
                            customMarker.setIcon(getResources().getDrawable(R.drawable.location_retiro));
                        }
                        customMarker.setAnchor(Marker.ANCHOR_CENTER, 1.0f);
                        // With no info window, a tap reaches only the marker's own click listener,
                        // which opens the bottom sheet.
                        customMarker.setInfoWindow(null);
                        mapView.getOverlays().add(customMarker);
                    }catch (Exception e){

                    }
                } else{
                    Log.d("CUENTANOENRUTADA",cuenta+" ");
                }
            }while(c.moveToNext());
        }
        c.close();
        db.close();
    }

    /**
     * Inner, non-static class so that its click handler can use the fragment's inflater, database
     * helper, context and navController. Each marker keeps only its order number and loads the
     * rest of the row when tapped.
     */
    public class CustomMarker1 extends Marker {

        private final String dato; // Identificador de la orden del marcador

        // Constructor del marcador personalizado
        public CustomMarker1(MapView mapView,String datos) {
            super(mapView);
            this.dato = datos; // Guardar el identificador de la orden
            Log.d("CustomMarker1", "Nuevo marcador creado con identificador: " + datos);
            // Configurar el OnClickListener para este marcador
            setOnMarkerClickListener(new OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    showBottomSheetDialog(dato);
                    // Returning true consumes the tap so osmdroid does not run its default marker
                    // handling as well.
                    return true; // Indica que el evento ha sido manejado
                }
            });
        }



        // Método para mostrar el BottomSheetDialog
        private void showBottomSheetDialog(String orden) {


            // Inflar el layout del BottomSheetDialog
            View view = INFLATER.inflate(R.layout.menu_marcador_seleccionado, null);

            // Obtener referencias a los elementos de la vista
            TextView labelCuenta = view.findViewById(R.id.labelCuenta);
            TextView labelMedidor = view.findViewById(R.id.labelMedidor);
            TextView labelUsuario = view.findViewById(R.id.labelUsuario);
            TextView labelDireccion = view.findViewById(R.id.labelDireccion);
            TextView labelActividad = view.findViewById(R.id.labelActividad);
            ImageView iconActividad = view.findViewById(R.id.iconActividad);
            LinearLayout redirectRegister = view.findViewById(R.id.redirectRegister);



            // Always returns an array, so the labels below never get null from a missing row; with
            // no matching order they show empty text.
            String[] datos=consultaDatos(orden);
            // Establecer el dato en la vista
            labelCuenta.setText(datos[0]);
            labelMedidor.setText(datos[1]);
            labelUsuario.setText(datos[2]);
            labelDireccion.setText(datos[3]);
            labelActividad.setText(datos[4]);
            Log.d("imageCustomMarker",""+datos[5]);
            try{
                // The order's tipo value is used as a drawable name; for tipo "cor" this looks up
                // a drawable named "cor". An unknown name gives id 0, getDrawable then throws, and
                // the catch only logs it, leaving the icon unset.
                int resId = MapasCoordenadas.this.getContext().getResources().getIdentifier(""+datos[5], "drawable", MapasCoordenadas.this.getContext().getPackageName());
                iconActividad.setImageDrawable(MapasCoordenadas.this.getContext().getResources().getDrawable(resId));
            }catch (Exception e){
                Log.d("imgCustomMarker",e.getMessage());
            }

            // Crear y mostrar el BottomSheetDialog
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MapasCoordenadas.this.getContext());
            bottomSheetDialog.setContentView(view);

            redirectRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bottomSheetDialog.dismiss();
                    Bundle bundle = new Bundle();
                    // The account number is the only value passed to the registration screen,
                    // under the key "cuentaLocalizada".
                    bundle.putString("cuentaLocalizada", ""+datos[0]);
                    navController.navigate(R.id.nav_registro,bundle);
                }
            });

            bottomSheetDialog.show();
        }



        /**
         * Runs on the UI thread at each tap. LIMIT 1 means the loop body runs at most once, and
         * slots 0 to 5 map to cuenta, medidor, usuario, direccion, actividad and tipo in that
         * order. The seventh slot is never filled and stays empty.
         */
        private  String[] consultaDatos(String orden){
            String[] datos={"","","","","","",""};
            BaseDatosSAPSQLiteHelper usdbh= new BaseDatosSAPSQLiteHelper(
                    MapasCoordenadas.this.getContext(), fb.getBaseDatosSAP(), null, 1);
            SQLiteDatabase db = usdbh.getWritableDatabase();

            int cou1=0;
            String sql="SELECT cuenta,medidor,usuario,direccion,actividad,tipo FROM CORTES_SAP where orden=? LIMIT 1";
            // The order number is bound as a parameter rather than concatenated into the SQL text.
            Cursor c1 =db.rawQuery(sql,new String[]{orden});
            if(c1.moveToFirst()){
                do{
                    cou1=cou1+1;
                    datos[0]=c1.getString(0);
                    datos[1]=c1.getString(1);
                    datos[2]=c1.getString(2);
                    datos[3]=c1.getString(3);
                    datos[4]=c1.getString(4);
                    datos[5]=c1.getString(5);
                }while(c1.moveToNext());
            }
            c1.close();
            db.close();

            return  datos;
        }


    }



    private NavController navController;
    private Button btnLocation,btnNewView;
    /**
     * Either location permission is enough to continue, but only the fine one is requested. After
     * asking, the method returns without waiting, so the user must tap the button again once
     * access is granted.
     */
    private void getCurrentLocation() {
        // Verifica si se tienen permisos para acceder a la ubicación
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Solicitar permisos si no se otorgaron
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }

        // Obtener la última ubicación conocida
        fusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // getLastLocation can yield null, for example when no fix has been cached yet; in
                // that case the map stays where it is and no marker is added.
                if (location != null) {
                    GeoPoint currentLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
                    mapView.getController().setCenter(currentLocation);
                    addMarker(currentLocation, "Mi ubicación", "Estás aquí");
                }
            }
        });
    }

    /**
     * Only one "my location" marker is shown at a time: the previous one is removed first, and the
     * new one removes itself after 3000 ms. If the button is tapped again within those 3 seconds,
     * the new marker replaces the old one early, and the old timer's later removal finds nothing
     * to remove.
     */
    private void addMarker(GeoPoint point, String title, String snippet) {
        try{
            mapView.getOverlays().remove(markerold);
            mapView.invalidate();
        } catch (Exception e){

        }
        Marker marker = new Marker(mapView);
        marker.setPosition(point);
        marker.setAnchor(Marker.ANCHOR_CENTER, 1.0f);
        marker.setTitle(title);
        marker.setIcon(getResources().getDrawable(R.drawable.baseline_my_location_24));

        marker.setSnippet(snippet);
        mapView.getOverlays().add(marker);
        mapView.invalidate();
        markerold=marker;

        // Crear un Handler para retrasar la eliminación del punto
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Eliminar el marcador del mapa
                    mapView.getOverlays().remove(marker);
                    mapView.invalidate();
                } catch (Exception e) {

                }
            }
        }, 3000); // El tiempo está en milisegundos (3000 ms = 3 segundos)


    }

    @Override
    public void onResume() {
        super.onResume();
        // osmdroid's MapView needs these lifecycle calls so that it can resume and pause its tile
        // loading along with the fragment.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }


}
