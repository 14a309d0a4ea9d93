/*
 * Hosts the app's navigation drawer, starts the message service and watches several Firebase
 * Realtime Database nodes, copying their values into shared preferences and acting on them. The
 * license node closes the activity when its state is not ACTIVO, and the version node can open an
 * update sheet. From that sheet, downAct fetches an APK over FTP on a background thread, shows
 * percent progress in the sheet's views and, after a whole download, hands the file to the package
 * installer through a FileProvider URI. Images shared into the app are copied to temp_save.jpg,
 * and a second sheet renames that file into one of four photo slots. Each listener added through
 * escuchar is kept in a map so onDestroy can detach it. verificarLicencia runs last in onCreate
 * and can force a blocking "404.0" sheet.
 */
package com.j122010.regisli0n;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.j122010.regisli0n.servicios.MessageService;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    /**
     * Lists the top-level drawer destinations; onSupportNavigateUp reuses it so those screens show
     * the drawer icon instead of an up arrow.
     */
    private AppBarConfiguration mAppBarConfiguration;
    //para compartir informacion entre activity
    SharedPreferences sharedJ122010,sharedJ1220101,sharedJ1220104;
    SharedPreferences.Editor sharedEditor ;
    //funciones basicas
    FuncionesBasicas fb=new FuncionesBasicas();
    //navegacion de frames
    NavController navController;
    //hoja de descarga interna de version de la app
    BottomSheetDialog bottomSheetDialog;
    /**
     * Photo-slot sheet, rebuilt on each call of BottomSheetDialogFoto so its click listeners can
     * dismiss it.
     */
    BottomSheetDialog bottomSheetDialog1;
    View v;
    Boolean gpsActivo;
    String ps,us;
    //seccion de descarga de actualizacion por classe
    ProgressBar progressBar;
    /**
     * Download button; its label and listener change with state: download, "instalar" after a
     * whole download, "reintentar" after a failed one, or a membership link when the version is
     * "404.0".
     */
    Button btAct;
    TextView oblAct,versionAct,changelogAct,percentAct;
    /**
     * Progress area, visible only while a download runs; onPostExecute hides it again.
     */
    RelativeLayout rcontact;
    /**
     * Host and credentials used by downAct, which connects on port 21 and logs in only when client
     * is not already connected.
     */
    String FTP_HOST = "ftp.servidor.example";
    static final String FTP_USER = "<FTP_USER>", FTP_PASS = "<FTP_PASSWORD>";
    /**
     * Incremented in the transfer listener's completed() callback.
     */
    int archivosDescargados=0;
    /**
     * One FTP connection shared by every downAct run; onPostExecute disconnects it, so each retry
     * reconnects.
     */
    FTPClient client = new FTPClient();
    /**
     * Latest download task; its own doInBackground and transfer listener check isCancelled on this
     * field.
     */
    downAct dAct;
    //escuchas de la base de datos firebase, que se quitan al destruir la actividad
    HashMap<DatabaseReference, ValueEventListener> escuchas = new HashMap<>();

    /**
     * Each option renames temp_save.jpg to a slot file in the same folder: opc1 gives temp.jpg
     * (main photo), opc2 gives "temp (2).jpg", opc3 gives "temp (4).jpg" and opc4 gives "temp
     * (3).jpg". Each then marks fotoChange and sends the IMAGE_SAVED local broadcast.
     */
    private void BottomSheetDialogFoto(){
        bottomSheetDialog1 = new BottomSheetDialog(this,R.style.BottomSheetDialog);
        bottomSheetDialog1.setContentView(R.layout.menu_foto_origenes_desconocidos_save);
        //layout ok datos
        final LinearLayout opc1= bottomSheetDialog1.findViewById(R.id.buttonOpc1);
        final LinearLayout opc2= bottomSheetDialog1.findViewById(R.id.buttonOpc2);
        final LinearLayout opc3= bottomSheetDialog1.findViewById(R.id.buttonOpc3);
        final LinearLayout opc4= bottomSheetDialog1.findViewById(R.id.buttonOpc4);
        // Local copy of the "registro" preferences, made final so the anonymous listeners below
        // can capture it.
        final SharedPreferences sharedJ1220101 = getSharedPreferences("registro", Context.MODE_PRIVATE);
        final TextView menu_foto_cancelar=bottomSheetDialog1.findViewById(R.id.menu_foto_cancelar);
        opc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming onto temp.jpg replaces the current main photo with the shared image.
                File from1 = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp_save.jpg");
                File to1 = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp.jpg");
                from1.renameTo(to1);
                Toast.makeText(getApplicationContext(),"Se guardó como foto principal",Toast.LENGTH_SHORT ).show();
                //cerrar ventanas informativas
                bottomSheetDialog1.dismiss();
                // commit writes synchronously, so a receiver of the broadcast sent next already
                // reads fotoChange as "1".
                sharedJ1220101.edit().putString("fotoChange","1").commit();
                // The extra is a fixed marker, not a file path; receivers learn which slot changed
                // only from the files themselves.
                Intent intent = new Intent("IMAGE_SAVED");
                intent.putExtra("image_path", "imagenSave");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });

        opc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File from2 = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp_save.jpg");
                // Second slot, reported as an additional photo.
                File to2 = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (2).jpg");
                from2.renameTo(to2);
                Toast.makeText(getApplicationContext(),"Se guardó como foto adicional",Toast.LENGTH_SHORT ).show();
                //cerrar ventanas informativas
                bottomSheetDialog1.dismiss();
                sharedJ1220101.edit().putString("fotoChange","1").commit();
                Intent intent = new Intent("IMAGE_SAVED");
                intent.putExtra("image_path", "imagenSave");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });

        opc3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File from2 = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp_save.jpg");
                // This third option writes slot (4), not (3).
                File to2 = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (4).jpg");
                from2.renameTo(to2);
                Toast.makeText(getApplicationContext(),"Se guardó como foto adicional",Toast.LENGTH_SHORT ).show();
                //cerrar ventanas informativas
                bottomSheetDialog1.dismiss();
                sharedJ1220101.edit().putString("fotoChange","1").commit();
                Intent intent = new Intent("IMAGE_SAVED");
                intent.putExtra("image_path", "imagenSave");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });

        opc4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File from2 = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp_save.jpg");
                // This fourth option writes slot (3), so the button order and the file numbers
                // differ.
                File to2 = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (3).jpg");
                from2.renameTo(to2);
                Toast.makeText(getApplicationContext(),"Se guardó como foto adicional",Toast.LENGTH_SHORT ).show();
                //cerrar ventanas informativas
                bottomSheetDialog1.dismiss();
                sharedJ1220101.edit().putString("fotoChange","1").commit();
                Intent intent = new Intent("IMAGE_SAVED");
                intent.putExtra("image_path", "imagenSave");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        });


        // Cancelling leaves temp_save.jpg on disk; the next shared image overwrites it, because
        // FileOutputStream truncates.
        menu_foto_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cerrar ventanas informativas
                bottomSheetDialog1.dismiss();
                Toast.makeText(getApplicationContext(),"Se canceló el guardado.",Toast.LENGTH_SHORT ).show();
            }
        });


        // Transparent window background, so only the layout's own drawing is visible around the
        // sheet.
        bottomSheetDialog1.getWindow().setBackgroundDrawableResource(R.color.transparente);
        bottomSheetDialog1.show();
    }

    /**
     * Copies the shared content URI into temp_save.jpg and opens the slot sheet only after the
     * copy finishes. A null EXTRA_STREAM does nothing. If the li0nreport/temp folder does not
     * exist, opening the output throws IOException, which is logged, and no sheet appears.
     */
    void handleSendImage(Intent intent) {
        Uri receivedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (receivedUri != null) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = getContentResolver().openInputStream(receivedUri);
                out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp_save.jpg");
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream and may fill fewer than 1024 bytes, so only len
                // bytes are written each time.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                in.close();
                out.close();

                // Reached only on a full copy, so the sheet never renames a partial file.
                BottomSheetDialogFoto();
            } catch (IOException e) {
                Log.e("TAG", "Hubo un error de entrada/salida!!!" + e.getMessage());
                // Closes whichever stream was opened before the failure; close errors are ignored.
                try { if (in != null) in.close(); if (out != null) out.close(); } catch (IOException e2) {}
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
                Log.d("fotoRecibida",intent.getType()+" tipo de imagen recibida");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String cuentaLoc=sharedJ1220104.getString("cuentaLocalizada1","");
        if (!cuentaLoc.equals("")){
            Log.d("ctaLocBroadcast",""+cuentaLoc);
            // Cleared before navigating so the same account is not reopened on every resume.
            sharedJ1220104.edit().putString("cuentaLocalizada1","").commit();
            Bundle bundle = new Bundle();
            bundle.putString("cuentaLocalizada",""+cuentaLoc);
            navController.navigate(R.id.nav_registro,bundle);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // From Android 8.0 a service started from the app must use startForegroundService and then
        // promote itself to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, MessageService.class));
        }else{
            startService(new Intent(this, MessageService.class));
        }


        Intent intent = new Intent();
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Opens the system exemption dialog on each launch until the app is exempt from battery
        // optimization.
        if(!pm.isIgnoringBatteryOptimizations(packageName)){
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        }

        //obtencion de informacion almacenada sobre la version de la app
        sharedJ122010=getPreferences(Context.MODE_PRIVATE);
        sharedJ1220101 = getSharedPreferences("registro", Context.MODE_PRIVATE);
        sharedEditor = sharedJ122010.edit() ;
        final SharedPreferences sharedJ1220102 = getSharedPreferences("fotos_origen_desconocido", Context.MODE_PRIVATE);
        getSharedPreferences("canales_sincronizacion", Context.MODE_PRIVATE);
        sharedJ1220104 = getSharedPreferences("cuentaLocalizada", Context.MODE_PRIVATE);

        //definir si la app puede usar el gps o no.
        gpsActivo=true;

        // Handles an image shared to the app when this share also launched the activity.
        Intent intentF = getIntent();
        String action = intentF.getAction();
        String type = intentF.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendImage(intentF); // Handle single image being sent
                Log.d("fotoRecibida",intentF.getType()+" tipo de imagen recibida");
            }
        }

        // Posts a status-bar notification with the "cuenta" extra; a launch without extras makes
        // getExtras() null and lands in the catch.
        try{
            String Query= getIntent().getExtras().getString("cuenta");
            Log.e("Query:",Query);
            NotificationesBarraDeEstado n =new NotificationesBarraDeEstado(getApplicationContext(),454545,"prueba"+Query,"cuenta",R.drawable.blank);
        }catch (Exception e){
            Log.d("splash",e.getMessage());
        }

        // For the assistant search action the query is only logged.
        if (getIntent().getAction()!= null){
            if (getIntent().getAction().equals("com.google.android.gms.actions.SEARCH_ACTION")){

                String  Query= getIntent().getStringExtra("query");
                Log.e("Query:",Query);

            }
        }

        // trab[0] selects this worker's Firebase node "id"+trab[0]; trab[1] is passed on to
        // changeEstadoDatabaseLicencia.
        String[] trab = fb.consIdTrabajadorSQL(getApplicationContext());




        //obtencion de datos desde la base de datos firebase sobre la ultima versión
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("id"+trab[0]);
        DatabaseReference Lic = database.getReference("Licencia");
        DatabaseReference Datos = database.getReference("Datos");
        DatabaseReference IPSERVER = database.getReference("Server");

        // Saves Datos/materiales into "registro". Because of the ||, the save is skipped only when
        // both the new and the saved values are empty; any non-empty value is committed on every
        // update.
        escuchar(Datos.child("materiales"), new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                String materiales = ""+dataSnapshot.getValue().toString();
                String materialesGuardados=sharedJ1220101.getString("materiales","");
                if (!materiales.equals("") || !materialesGuardados.equals(materiales)){
                    sharedJ1220101.edit().putString("materiales",""+materiales).commit();
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
            }
        });

        // Reports the running version to this worker's node on each start; the same literal
        // "1.0033" is repeated in the version checks below and in the about sheet.
        String v = "1.0033";
        myRef.child("version").setValue(v);

        // Fires once with the current data and again on each change of id<worker>.
        escuchar(myRef, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                String estado = dataSnapshot.child("estado").getValue().toString();
                Log.d("MA", "Value is: " + estado);
                String autorizado="NO";
                try{
                    // A missing fotos_origen_desconocido child throws here and the catch stores
                    // "NO". The notification is posted only when the stored value changes.
                    autorizado = dataSnapshot.child("fotos_origen_desconocido").getValue().toString();
                    if (!sharedJ1220102.getString("autorizado","").equals(autorizado)){
                        if (autorizado.equals("SI")){
                            sharedJ1220102.edit().putString("autorizado","SI").commit();
                            NotificationesBarraDeEstado n =new NotificationesBarraDeEstado(getApplicationContext(),4041,"Permitido. 000"+trab[0],"EVIDENCIAS FOTOGRAFICAS DE ORIGEN DESCONOCIDO",R.drawable.ok);}
                        else{
                            sharedJ1220102.edit().putString("autorizado","NO").commit();
                            NotificationesBarraDeEstado n =new NotificationesBarraDeEstado(getApplicationContext(),4041,"No permitido. 000"+trab[0],"EVIDENCIAS FOTOGRAFICAS DE ORIGEN DESCONOCIDO",R.drawable.fail);
                        }
                    }
                }catch (Exception e){
                    sharedJ1220102.edit().putString("autorizado","NO").commit();
                }


                // Registers this device by appending its ANDROID_ID to a ";"-separated list. With
                // "a1;b2" stored and this device "c3" the list becomes "a1;b2;c3"; an empty list
                // gives "c3" with no leading separator. The model list grows the same way.
                String m_androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String id_disp="";
                String det_disp="";
                try {
                    id_disp=dataSnapshot.child("id_dispositivo").getValue().toString();
                    det_disp=dataSnapshot.child("detalle_dispositivo").getValue().toString();
                }catch (Exception e){
                }
                String sepd=";";
                if (id_disp.equals("")){
                    sepd="";
                }
                // contains is a substring test, so an ID already stored with a suffix such as
                // "c3_SA_" also counts as present and is not appended again.
                if (!id_disp.contains(m_androidId)){
                    myRef.child("id_dispositivo").setValue(""+id_disp+sepd+m_androidId);
                    myRef.child("detalle_dispositivo").setValue(""+det_disp+sepd+Build.MANUFACTURER+" "+Build.MODEL);
                }

                // Any state other than ACTIVO marks the license FAIL, runs the offline check and
                // closes this screen; ACTIVO marks it OK.
                if (!estado.equals("ACTIVO")) {
                    String[] trab1 = fb.consIdTrabajadorSQL(getApplicationContext());
                    fb.changeEstadoDatabaseLicencia(getApplicationContext(), trab1[0], trab1[1], "FAIL");
                    fb.comprobarLicenciaOffline(getApplicationContext());
                    MainActivity.this.finish();
                }else{
                    String[] trab1 = fb.consIdTrabajadorSQL(getApplicationContext());
                    fb.changeEstadoDatabaseLicencia(getApplicationContext(),trab1[0], trab1[1],"OK");
                }
                // An entry of this ID followed by "_SA_" flags a duplicated license: the license
                // is set FAIL with the fixed values "1" and "(EDITAR USUARIO)", a notification is
                // posted and the activity closes.
                if (id_disp.contains(m_androidId+"_SA_")){
                    fb.changeEstadoDatabaseLicencia(getApplicationContext(),"1","(EDITAR USUARIO)","FAIL");
                    NotificationesBarraDeEstado n =new NotificationesBarraDeEstado(getApplicationContext(),30,"Contacta al Administrador. 000"+trab[0],"LICENCIA DUPLICADA, ACCESO NO PERMITIDO.",R.drawable.fail);
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(getApplicationContext(),"Se ha detectado una inconsistencia en la licencia de este equipo, consulta al administrador para reactivar una nueva licencia.",1).show();
                    MainActivity.this.finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w("MA", "Failed to read value.", error.toException());
            }
        });

        // Compares the published version with the running one. When menbresia is "404", version
        // becomes "404", which parses to 404.0 and always opens the sheet in membership mode.
        // Otherwise today's date is saved as the last license check. nameChange is taken before
        // that replacement, so the changelog still belongs to the real version; for "1.0040" it is
        // read from "v1_0040".
        escuchar(Lic, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                String version = dataSnapshot.child("version").getValue().toString();
                String menb = dataSnapshot.child("menbresia").getValue().toString();
                String nameChange = version.replace(".","_");
                String changeLog ="";

                if (menb.equals("404")){
                    version=menb;
                }else{
                    sharedJ122010.edit().putString("verfLicFech",""+fb.tiempoActual("fechaYMD")).commit();
                }

                try {
                    changeLog = dataSnapshot.child("v"+nameChange).getValue().toString();
                }catch (Exception e){
                    changeLog="";
                }
                final String obl = dataSnapshot.child("obligatoria").getValue().toString();
                // The changelog is cached only once per version key, so the about sheet and the
                // offline path can show it without a connection.
                if (sharedJ122010.getString("v"+nameChange,"").equals("")){
                    sharedJ122010.edit().putString("v"+nameChange,""+changeLog).commit();
                }
                // Float comparison: "1.004" parses to 1.004, above 1.0033, so the sheet opens.
                float ver = Float.parseFloat(version);
                float verActual = Float.parseFloat("1.0033");
                Log.d("MA_VERSION", "Value is: " + ver + " Registro de cambios: "+changeLog);
                if (ver > verActual){
                    Log.d("MA", "Version para descargar "+ver);
                    showBottomSheetDialog(obl,changeLog,""+ver);
                }

                // A mandatory version is remembered as versionAct; verificarLicencia reads it when
                // offline to force the sheet again.
                if (obl.equals("si")){
                    sharedJ122010.edit().putString("versionAct",""+ver).commit();
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w("MA", "Failed to read value.", error.toException());
            }
        });

        final SharedPreferences sharedJ122010cl = getSharedPreferences("clientes", Context.MODE_PRIVATE);

        // Opens the clientes activity with the new VERSION whenever Licencia/clientes differs from
        // verClientes in "clientes" (default "0.00"). That stored value is not written here, so
        // each update reopens it until it matches.
        escuchar(Lic.child("clientes"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String verClientes = snapshot.getValue().toString();
                Log.d("version clientes", " "+verClientes);
                if (!verClientes.equals(sharedJ122010cl.getString("verClientes","0.00"))){
                    Intent intent = new Intent(MainActivity.this, clientes.class);
                    intent.putExtra("VERSION",verClientes);
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        // Stores a changed server IP in this activity's preferences and posts a notification
        // showing it; an equal value is ignored.
        escuchar(IPSERVER, new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String ipServer = snapshot.child("ip").getValue().toString();
                if (!sharedJ122010.getString("ip","").equals(ipServer)){
                    sharedJ122010.edit().putString("ip",ipServer).commit();
                    NotificationesBarraDeEstado n = new NotificationesBarraDeEstado(getApplicationContext(),254,"Ip del servidor Modificada",""+ipServer, R.drawable.regiscort);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final NavigationView navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                Toast.makeText(getApplicationContext(),""+menuItem.getTitle(),Toast.LENGTH_LONG).show();
                if (menuItem.getItemId()==R.id.nav_login){
                    NotificationesBarraDeEstado n = new NotificationesBarraDeEstado(getApplicationContext(),12323,"MAIN"+menuItem.getTitle(),"frag",R.drawable.blank);
                }
                return false;
            }
        });
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_registro, R.id.nav_consulta_planillas,
                R.id.nav_clientes_sin_deuda, R.id.nav_anticipado,R.id.nav_datos,R.id.nav_avance,R.id.nav_sincronizacion,R.id.nav_coordenadas, R.id.nav_arcgis, R.id.nav_mapa,R.id.nav_login,R.id.nav_acerca_de,R.id.nav_desarrollador)
                .setDrawerLayout(drawer)
                .build();
        // Must be assigned before onResume, which navigates with it.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);


        // Reacts to destinations by label. "acerca_de" shows an about sheet, "desarrollador" shows
        // a contact dialog, "login" opens Login and closes this activity; both dialogs set the
        // toolbar title back to "Registro".
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                if (destination.getLabel().equals("acerca_de")){
                    BottomSheetDialog v = new BottomSheetDialog(MainActivity.this);
                    v.setContentView(R.layout.fragment_acerca_de);
                    final TextView tvia=v.findViewById(R.id.textViewVersionInfo);
                    final TextView changelogact = v.findViewById(R.id.changelogact);

                    tvia.append(""+"1.0033");

                    String nameChange = ""+"1.0033".replace(".","_");
                    // Shows the cached changelog of the running version; "___" splits entries, so
                    // "Fix A___Fix B" becomes "* Fix A" and "* Fix B" on two lines.
                    String changelog="" +sharedJ122010.getString("v"+nameChange,"");
                    try {
                        String textoChangelog=changelog.replace("___","\n* ");
                        changelogact.setText("* "+textoChangelog);
                    }catch (Exception e){}
                    v.show();
                    toolbar.setTitle("Registro");
                    destination.removeAction(R.id.nav_acerca_de);
                }else if(destination.getLabel().equals("desarrollador")){
                    android.app.AlertDialog.Builder Mb=new android.app.AlertDialog.Builder(MainActivity.this);
                    View v = getLayoutInflater().inflate(R.layout.fragment_desarrollador,null);
                    ImageView view = v.findViewById(R.id.imageViewDesarollador);
                    ImageView imgTel = v.findViewById(R.id.telImg);
                    ImageView imgfac = v.findViewById(R.id.facImg);
                    ImageView imgwhats = v.findViewById(R.id.whatsImg);
                    ImageView imgemail = v.findViewById(R.id.emailImg);

                    imgTel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent link = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:+593000000000"));
                            startActivity(link);
                        }
                    });

                    imgfac.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent link = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/"+"perfil.ejemplo"));
                            startActivity(link);
                        }
                    });

                    imgwhats.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent link = new Intent(Intent.ACTION_VIEW,Uri.parse("https://wa.me/"+"593000000000?text=Hola%20Alex,%20he%20revisado%20tu%20aplicación,%20necesito%20información."));
                            startActivity(link);
                        }
                    });

                    imgemail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setType("text/plain");
                            intent.setData(Uri.parse("mailto:"+"contacto@correo.example")); // only email apps should handle this
                            intent.putExtra(Intent.EXTRA_SUBJECT, "DESARROLLO");
                            intent.putExtra(Intent.EXTRA_TEXT, "Hola Alex, he visto tu aplicación, necesito información.");
                            // Starts the mail intent only when some app can handle mailto,
                            // avoiding ActivityNotFoundException.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    });

                    Mb.setView(v);
                    android.app.AlertDialog d= Mb.create();
                    d.show();
                    toolbar.setTitle("Registro");
                }else if(destination.getLabel().equals("login")){
                    Intent intent = new Intent(MainActivity.this, Login.class);
                    startActivity(intent);
                    MainActivity.this.finish();
                }
            }
        });

        // A missing "milista" extra gives null and the get(0) call throws into the empty catch.
        try {
            @SuppressWarnings("unchecked")
            ArrayList<String> act_cuenta_view=(ArrayList<String>)getIntent().getSerializableExtra("milista");

            NotificationesBarraDeEstado n = new NotificationesBarraDeEstado(getApplicationContext(),12323,"pag"+act_cuenta_view.get(0),"frag",R.drawable.blank);
        }catch (Exception e){

        }

        // Runs last, after the listeners and navigation are set up, because its result may open
        // the update sheet or replace this screen with Login.
        new verificarLicencia().execute();
    }








    /**
     * Every Firebase listener goes through here so onDestroy can find it again.
     */
    private void escuchar(DatabaseReference ref, ValueEventListener escucha) {
        ref.addValueEventListener(escucha);
        escuchas.put(ref, escucha);
    }

    @Override
    protected void onDestroy() {
        // Detaches each recorded listener before destruction so later database changes cannot
        // finish or show dialogs on a dead activity.
        for (Map.Entry<DatabaseReference, ValueEventListener> e : escuchas.entrySet()) {
            e.getKey().removeEventListener(e.getValue());
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * Opens the installer on the downloaded APK. The file must lie under a path declared for the
     * "com.j122010.regisli0n.fileprovider" authority, and the read grant lets the installer open
     * the content URI.
     */
    public void actualizarApp(){
        File toInstall = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/" + "app-debug.apk");
        Uri apkUri = FileProvider.getUriForFile(MainActivity.this, "com.j122010.regisli0n.fileprovider", toInstall);
        Intent openFileIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openFileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openFileIntent.setData(apkUri);
        startActivity(openFileIntent);
    }

    /**
     * Shows the update sheet, dismissing any previous one first; a null earlier sheet throws into
     * the empty catch. It also rebinds the view fields that downAct updates. obl "si" makes it
     * non-cancelable, and ver "404.0" turns the button into a membership link.
     */
    private void showBottomSheetDialog(String obl,String changelog,String ver) {
        try{bottomSheetDialog.dismiss();}catch (Exception e){}
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.layout_actualizacion);
        progressBar = bottomSheetDialog.findViewById(R.id.progress_bar);
        btAct=bottomSheetDialog.findViewById(R.id.btDescargarAct);
        percentAct=bottomSheetDialog.findViewById(R.id.percentAct);
        changelogAct=bottomSheetDialog.findViewById(R.id.changelogact);
        oblAct=bottomSheetDialog.findViewById(R.id.oblAct);
        versionAct=bottomSheetDialog.findViewById(R.id.versionAct);
        rcontact=bottomSheetDialog.findViewById(R.id.rcontact);
        versionAct.setText("Versión: "+ver);
        try {
            String s1=changelog.replace("___","\n* ");
            changelogAct.setText("* "+s1);
        }catch (Exception e){}

        btAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the button for the progress area while downAct runs.
                btAct.setVisibility(View.GONE);
                rcontact.setVisibility(View.VISIBLE);
                dAct = new downAct();
                try {
                    // connect and login run in downAct's doInBackground, off the UI thread
                    dAct.execute();

                    }
                catch (Exception e) {
                    // Restores the button if the task could not start, and drops any FTP
                    // connection.
                    btAct.setVisibility(View.VISIBLE);
                    rcontact.setVisibility(View.GONE);
                    try {
                        client.disconnect(true);
                    }catch (Exception d){}
                }
            }
        });

            // A mandatory update cannot be dismissed by tapping outside or going back.
            if(obl.equals("si")){
                //OBLIGATORIA
                bottomSheetDialog.setCancelable(false);
                oblAct.setText("Obligatoria");
            }else{
                oblAct.setText("No obligatoria");
            }

        // "404.0" comes from menbresia "404" or from the stale-license branch of
        // verificarLicencia.
        if (ver.equals("404.0")){
            btAct.setText("Actualizar\nmembresía");
            btAct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent link = new Intent(Intent.ACTION_VIEW,Uri.parse("https://wa.me/"+"593000000000?text=Hola%20Alex,%20necesito%20actualizar%20la%20menbresía%20de%20tu%20app."));
                    startActivity(link);
                }
            });
        }
        bottomSheetDialog.show();
    }

    /**
     * Checks the web permission off the UI thread, then acts on the result on the UI thread. If
     * the check fails, Login opens and this activity closes. If it passes and the device is
     * offline, a stored mandatory version above 1.0033 forces the update sheet. Last comes a
     * staleness check on the date of the last license check.
     */
    public class verificarLicencia extends AsyncTask<Boolean, Boolean, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            Boolean permiso=fb.comprobarPermisoWeb(getApplicationContext(),sharedJ122010);
            return permiso;
        }

        @Override
        protected void onPostExecute(Boolean permiso) {
            if (!permiso){
                //LICENCIA NO ACTIVA
                //INICIAR ACTIVIDAD LOGIN
                Intent intent = new Intent(MainActivity.this, Login.class);
                startActivity(intent);
                MainActivity.this.finish();
            }else{
                float ver=0;
                float verActual = Float.parseFloat("1.0033");
                if (!fb.comprobarConexion(getApplicationContext())) {
                    try {
                        ver = Float.parseFloat(sharedJ122010.getString("versionAct", "0.0"));
                    } catch (Exception e) {
                        ver = 0;
                    }
                    verActual = Float.parseFloat("1.0033");
                    // For ver 404.0 this gives "404_0", matching the "v404_0" key written below,
                    // so an offline restart shows that message as the changelog.
                    String nameChange = ("" + ver).replace(".", "_");
                    if (ver > verActual) {
                        Toast.makeText(getApplicationContext(), "Conéctate para aplicar la actualización por favor. ", Toast.LENGTH_SHORT).show();
                        showBottomSheetDialog("si", sharedJ122010.getString("v" + nameChange, ""),""+ver);
                    }
                }

                //OBTENFO LA ULTIMA FECHA EN LA QUE SE VALIDO LA LICENCIA
                //SI NO SE ENCUEnTRA UNA FECHA, SE SELECCIONA UNA FECHA ACTUAL

                //SI LA DIFERENCIA ES MAYOR A 7 DIAS O NEGATIVA
                //SE CAMBIA EL TIPO DE ACTUALIZACION A FORZOSA

                String fechVer=""+sharedJ122010.getString("verfLicFech",""+fb.tiempoActual("fechaYMD"));
                // The default is today's date, so a missing record counts as checked today.
                int tvallic = fb.psi(fb.restarFechas(""+fechVer));

                // For example, 10 days since the last check (or a date in the future) gives
                // versionAct "404.0" and a blocking sheet. On an offline restart 404.0 > 1.0033
                // reopens it until the Licencia listener records a fresh date.
                if (tvallic>7 || tvallic<0){
                    sharedJ122010.edit().putString("versionAct","404.0").commit();
                    sharedJ122010.edit().putString("v404_0","Actualmente la licencia no se encuentra verificada, conéctate a internet y reinicia la app para comprobar tu autorización, gracias.\nCOD: FECHNOVERIF"+fechVer).commit();
                    showBottomSheetDialog("si","Actualmente la licencia no se encuentra verificada, conéctate a internet y reinicia la app para comprobar tu autorización, gracias.\nCOD: FECHNOVERIF"+fechVer,"404.0");
                }else{
                    // Within 0 to 7 days the stored version is reset to the running one, clearing
                    // any earlier forced state.
                    sharedJ122010.edit().putString("versionAct",""+verActual).commit();
                }


            }
        }
    }

    /**
     * transfBytes sums received bytes, BytesFile is the expected size and completo is set only by
     * the transfer's completed() callback; onPostExecute uses all three to decide between install
     * and retry.
     */
    public class downAct extends AsyncTask<Object,Integer,String> {
        int transfBytes =0;
        int BytesFile =0;
        int it=0;
        boolean completo=false;
        @Override
        protected String doInBackground(Object[] objects) {
            // A task cancelled before it runs returns at once.
            if (dAct.isCancelled()){
                return "";
            }
            final File carpetaTemp = new File(Environment.getExternalStorageDirectory(), "/li0nreport/temp/");
            // Creates li0nreport/temp, the folder the photo copy and the installer also use.
            carpetaTemp.mkdirs();
            final String filename = carpetaTemp + "/app-debug.apk";
            File file = new File(filename);
            // Until the remote size is read, the expected size is the length of any earlier local
            // APK, or 0 if there is none.
            BytesFile = (int) file.length();
            try {
                // Connect and login errors are swallowed; the isConnected check below decides
                // whether the download is tried. permitAll only relaxes this background thread's
                // StrictMode policy.
                if (!client.isConnected()){
                    try {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        client.connect(FTP_HOST, 21);
                        client.login(FTP_USER, FTP_PASS);
                        client.setType(FTPClient.TYPE_BINARY);
                    }catch (Exception e){
                    }
                }try {
                    // The directory change is tried up to three times; if the last try also
                    // throws, the outer catch disconnects.
                    client.changeDirectory("/domains/servidor.example/public_html/appFolder");
                }catch (Exception e){
                    client.changeDirectory("/domains/servidor.example/public_html/appFolder");
                    client.changeDirectory("/domains/servidor.example/public_html/appFolder");
                }
                if (client.isConnected()) {
                    // tamaño remoto del archivo para calcular el porcentaje
                    try {
                        // Takes the size from the first listing entry; a failed listing keeps the
                        // previous value.
                        BytesFile =  (int) client.list("app-debug.apk")[0].getSize();
                    }catch (Exception e){}

                    // download blocks this background thread until the transfer ends, so completo
                    // is already settled when onPostExecute runs.
                    client.download("app-debug.apk", file, new FTPDataTransferListener() {
                        @Override
                        public void started() {
                            publishProgress(0);
                        }

                        @Override
                        public void transferred(int i) {
                            // The callback gets the size of one chunk; publishProgress passes it,
                            // but onProgressUpdate reads the running total instead.
                            transfBytes+=i;


                            if (!dAct.isCancelled()){
                            publishProgress(i);
                            }
                        }

                        @Override
                        public void completed() {
                            archivosDescargados++;
                            completo=true;
                        }

                        @Override
                        public void aborted() {
                            Log.d("FTP", "TRANSFER-STATUS: File transfer aborted...");

                        }

                        @Override
                        public void failed() {
                            Log.d("FTP", "TRANSFER-STATUS: File transfer failed...");

                        }
                    });
                }else{
                    NotificationesBarraDeEstado n = new NotificationesBarraDeEstado(getApplicationContext(),404,"Cierre y vuelva a abrir la aplicación por favor","ERROR DE CONEXIÓN",R.drawable.fail);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    client.disconnect(true);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Shows 0% until the first chunk arrives.
            if (transfBytes ==0){
                progressBar.setProgress(0);
                percentAct.setText(""+0+"%");
            }
            else{
                try {
                    // With 2,000,000 expected and 500,000 received this gives 25%.
                    float percent=(((float) transfBytes/BytesFile)*100);
                    progressBar.setProgress((int)percent);
                    percentAct.setText(""+(int)percent+"%");

                }catch (Exception e){}
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hides the progress area and closes the connection whatever the outcome, so a retry
            // reconnects.
            rcontact.setVisibility(View.GONE);
            try {
                client.disconnect(true);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FTPIllegalReplyException e) {
                e.printStackTrace();
            } catch (FTPException e) {
                e.printStackTrace();
            }
            // only a whole download counts: a failed size listing leaves BytesFile at the old local length
            if (completo && transfBytes >= BytesFile){
                // A whole download, for example 2,000,000 of 2,000,000 bytes, opens the installer
                // at once and relabels the button so it can be reopened.
                actualizarApp();
                btAct.setText("instalar");
                btAct.setVisibility(View.VISIBLE);
                btAct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actualizarApp();
                    }
                });
            }else{
                // The download listener from showBottomSheetDialog is still attached, so pressing
                // "reintentar" starts a new downAct on the same client.
                btAct.setText("reintentar");
                btAct.setVisibility(View.VISIBLE);
            }
        }
    }

}
