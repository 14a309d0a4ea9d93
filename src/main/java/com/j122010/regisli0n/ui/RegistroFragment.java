/*
 * Records a field activity for an account. The worker types or picks an account number, which is
 * looked up in the local BaseCortes table to fill the owner, address, sector and debt views. They
 * take one or two camera photos into fixed temp files, choose an activity in the spinner and save
 * with the floating button. Saving moves the photos into a folder under li0nreport/FOTOS, inserts
 * a row into BasedataGeneral and, for five of the activity codes, uploads it in the background
 * through registrarActividadServer. GPS fixes from MyLocationListener fill the coordinate views
 * that saving reads and also feed the weather dialogs. A per-sector forecast is fetched by
 * verClima, drawn by changeClima and cached in the activity's SharedPreferences, so a forecast
 * from the same day for the same sector is reused.
 */
package com.j122010.regisli0n.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.j122010.regisli0n.AdaptadorSeleccionarCuenta;
import com.j122010.regisli0n.BasedataDatosSQLiteHelper;
import com.j122010.regisli0n.BasedataDatosSerializable;
import com.j122010.regisli0n.BasedataGeneralSQLiteHelper;
import com.j122010.regisli0n.BuildConfig;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.MainActivity;
import com.j122010.regisli0n.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment whose state is spread over fields shared by the anonymous listeners, the location
 * listener and the two AsyncTasks. Because of this, the views must be bound in onCreateView before
 * any of those callbacks run.
 */
public class RegistroFragment extends Fragment {
    View view;
    TextView bienvenida;
    TextView gradosClima;
    EditText numerodecuenta;
    EditText numerodesello;
    LinearLayout lcd;
    TextView medidordecuenta;
    TextView sectordecuenta;
    TextView datnombre;
    TextView datdireccion;
    TextView datsecuencia;
    TextView datdeuda;
    MapView map;
    TextView longitudText;
    TextView latitudText;
    Spinner opcionesAct;
    /**
     * Holds the spinner's selected item id. For an ArrayAdapter the id equals the position, so the
     * comparisons with 0, 2 and 4 are position checks.
     */
    float actividadSelec;
    ImageView selecCuentas;
    Button capturePic;
    Button capturePic1;
    Button capturePic2;
    LottieAnimationView climaCont;
    ImageView changePref;
    ArrayList<BasedataDatosSerializable> ListaCuentas;
    LinearLayout contDisplayUbic;
    TextView locInfor;
    ImageView locAviso;
    /**
     * Split forecast lines: index 0 is the sector id and later indexes are comma-separated
     * entries. It starts with one empty element so that hc[0] can be read before any forecast has
     * been parsed.
     */
    String[] hc={""};
    LinearLayout lrr;
    //var iniciales
    SharedPreferences sharedJ122010;
    SharedPreferences.Editor sharedEditor;
    FuncionesBasicas fb;
    /**
     * Fixed camera output files. valFotCuenta checks whether they exist, and guardarActividad
     * renames them away, so a file that exists means a photo is still waiting to be saved.
     */
    File imgTemp;
    File imgTemp1;
    List<String> secs;
    /**
     * Text built by the detailed weather dialog and shown later in the change-location dialog. It
     * is therefore empty until the detail dialog has been opened once.
     */
    String estadoLocInfo= "";
    /**
     * Starts true and is switched by the provider callbacks. The change-location dialog reads it
     * to decide which icon, text and click action to show.
     */
    Boolean gpsActivo=true;
    /**
     * Shared by the sector items and the coordinate click in MyLocationListener. Both dismiss it
     * after they start a new forecast.
     */
    AlertDialog dialogoCambioUbicacion;
    /**
     * Kept in a field so that onDestroyView can unregister the same instance that was registered
     * with the GPS provider.
     */
    LocationListener mlocListener;
    /**
     * Builds the whole screen in one pass. It binds the views, wires every listener, starts GPS
     * updates when permission is held, pre-fills the account from the activity's intent and then
     * either shows the cached forecast or starts a new fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        setUserVisibleHint(true);
        String tipo = "";
        try {
            // Missing arguments throw here. tipo then stays "" and no about dialog is
            // shown.
            tipo = getArguments().getString("tipo");
        }catch (Exception e){}

        // When the arguments carry tipo "acerca_de", the about dialog is shown on top of the
        // screen, and the rest of the screen is still built normally.
        if (tipo.equals("acerca_de")) {
            AlertDialog.Builder Mb = new AlertDialog.Builder(getContext());
            View v = getLayoutInflater().inflate(R.layout.fragment_acerca_de,null);
            ((TextView) v.findViewById(R.id.textViewVersionInfo)).append(BuildConfig.VERSION_NAME);
            Mb.setView(v);
            final AlertDialog d = Mb.create();
            d.show();
        }

        // The activity-level preferences hold the seal number ("sello") and the forecast cache
        // keys starting with infCl. The same editor is reused for every write in this class.
        sharedJ122010 = getActivity().getPreferences(Context.MODE_PRIVATE);
        sharedEditor = sharedJ122010.edit();

        fb= new FuncionesBasicas();

        view = inflater.inflate(R.layout.fragment_registro, container, false);

        bienvenida= view.findViewById(R.id.msgbienvenida);
        TextView fecha_mesanio = view.findViewById(R.id.fecha_mesanio);
        TextView nombreCortador = view.findViewById(R.id.nombreCortador);
        numerodecuenta= view.findViewById(R.id.numerodecuenta);
        numerodesello= view.findViewById(R.id.numerodesello);
        // The seal number is restored from the last value saved through the changePref dialog.
        numerodesello.setText(sharedJ122010.getString("sello",""));

        medidordecuenta = view.findViewById(R.id.datmedidor);

        sectordecuenta = view.findViewById(R.id.datsector);
        datnombre = view.findViewById(R.id.datusuario);
        datdireccion = view.findViewById(R.id.datdireccion);
        datsecuencia = view.findViewById(R.id.datsecuencia);
        datdeuda = view.findViewById(R.id.datdeuda);
        gradosClima= view.findViewById(R.id.gradosClima);

        lcd = view.findViewById(R.id.layoutdatoscuenta);
        lrr = view.findViewById(R.id.retReg);
        longitudText = view.findViewById(R.id.longitudText);
        latitudText = view.findViewById(R.id.latitudText);
        capturePic = view.findViewById(R.id.btn_camara);
        capturePic1 = view.findViewById(R.id.cap1);
        capturePic2 = view.findViewById(R.id.cap2);
        selecCuentas = view.findViewById(R.id.selecCuentasListado);
        changePref = view.findViewById(R.id.changePrefijo);

        opcionesAct = view.findViewById(R.id.act_spinner);

        // Element 1 of the worker record is the full name. Each space-separated word goes through
        // fb.upperCaseFirst and is joined back with a space after every word, so the result ends
        // in a space. If the record has no element 1, the exception is logged and the raw element
        // is shown instead.
        String userId[] = fb.consIdTrabajadorSQL(getContext());
        try {
            String nom[] = userId[1].split(" ");
            userId[1]="";

            for (int i = 0; i < nom.length; i++) {
                Log.d("rf",nom[i]+" "+i);
                userId[1]+=fb.upperCaseFirst(nom[i])+" ";
            }
        } catch (Exception e) {e.printStackTrace();}


        nombreCortador.setText(userId[1]);

        climaCont= view.findViewById(R.id.climaCont);


        // The header is written in the device locale as the weekday name and the day of the month,
        // with the full month name and year on a second line.
        SimpleDateFormat fechd = new SimpleDateFormat("dd", Locale.getDefault());
        SimpleDateFormat fechdt = new SimpleDateFormat("EEEE", Locale.getDefault());
        SimpleDateFormat fechm = new SimpleDateFormat("MMMM", Locale.getDefault());
        SimpleDateFormat fechma = new SimpleDateFormat("yyyy", Locale.getDefault());

        Date date = new Date();
        bienvenida.setText(fechdt.format(date)+", "+ fechd.format(date));
        fecha_mesanio.setText(fechm.format(date)+" del "+fechma.format(date));

        // Both temp photos live in li0nreport/temp on external storage. imgTemp is the first or
        // only photo, and imgTemp1 is the second photo, which positions 6 and 7 require.
        imgTemp=new File(Environment.getExternalStorageDirectory()+"/li0nreport/temp/temp.jpg");
        imgTemp1=new File(Environment.getExternalStorageDirectory()+"/li0nreport/temp/temp(1).jpg");


        // Position 5 is the placeholder that guardarActividad rejects with "Escoja la actividad",
        // so the worker has to choose an activity before a save can succeed.
        ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(getContext(), R.array.opciones,R.layout.spinner_item);
        opcionesAct.setAdapter(adapter);
        opcionesAct.setSelection(5);

        opcionesAct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 6 and 7 need a second photo, so the extra capture row lrr is shown
                // only for them. valFotCuenta applies the same rule.
                if(position==6 || position==7){
                    lrr.setVisibility(View.VISIBLE);
                }else {
                    lrr.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // capturePic and capturePic1 both write to imgTemp. On failure the device vibrates and a
        // Snackbar shows; its LOG action opens the returned error text.
        capturePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String obtenerFotografía = capturarFotografia();
                if (!obtenerFotografía.equals("OK")){
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                    Snackbar.make(v, "CONSULTA AL ADMINISTRADOR, ERROR AL OBTENER LA CONFIGURACIÓN.", Snackbar.LENGTH_LONG)
                            .setAction("LOG", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder myBuild1 = new AlertDialog.Builder(getContext());
                                    myBuild1.setMessage(obtenerFotografía);
                                    myBuild1.setTitle("ERROR");
                                    AlertDialog dialog = myBuild1.create();
                                    dialog.show();
                                }
                            })
                            .setDuration(2000)
                            .setActionTextColor(getResources().getColor(R.color.redaviso))
                            .show();
                }
            }
        });

        capturePic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String obtenerFotografía = capturarFotografia();
                if (!obtenerFotografía.equals("OK")){
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                    Snackbar.make(v, "CONSULTA AL ADMINISTRADOR, ERROR AL OBTENER LA CONFIGURACIÓN.", Snackbar.LENGTH_LONG)
                            .setAction("LOG", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder myBuild1 = new AlertDialog.Builder(getContext());
                                    myBuild1.setMessage(obtenerFotografía);
                                    myBuild1.setTitle("ERROR");
                                    AlertDialog dialog = myBuild1.create();
                                    dialog.show();
                                }
                            })
                            .setDuration(2000)
                            .setActionTextColor(getResources().getColor(R.color.redaviso))
                            .show();
                }
            }
        });
        // The only button that captures into imgTemp1, the second photo that positions 6 and 7
        // need.
        capturePic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String obtenerFotografía = capturarFotografia1();
                if (!obtenerFotografía.equals("OK")){
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                    Snackbar.make(v, "CONSULTA AL ADMINISTRADOR, ERROR AL OBTENER LA CONFIGURACIÓN.", Snackbar.LENGTH_LONG)
                            .setAction("LOG", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder myBuild1 = new AlertDialog.Builder(getContext());
                                    myBuild1.setMessage(obtenerFotografía);
                                    myBuild1.setTitle("ERROR");
                                    AlertDialog dialog = myBuild1.create();
                                    dialog.show();
                                }
                            })
                            .setDuration(2000)
                            .setActionTextColor(getResources().getColor(R.color.redaviso))
                            .show();
                }
            }
        });

        selecCuentas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        // The seal editor writes through on every keystroke, both to the visible field and to the
        // "sello" preference, so there is no save button and closing the dialog keeps the last
        // text.
        changePref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder Mb = new AlertDialog.Builder(getContext());

                View vCP = getLayoutInflater().inflate(R.layout.numerodesello,null);

                final EditText numsello= vCP.findViewById(R.id.prefNumSello);
                numsello.setText(sharedJ122010.getString("sello",""));
                numsello.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // commit() runs synchronously, so the preference is stored on each key
                        // press.
                        numerodesello.setText(numsello.getText().toString());
                        sharedEditor.putString("sello",numsello.getText().toString()).commit();
                    }
                });
                Mb.setView(vCP);
                final AlertDialog d = Mb.create();
                d.show();
            }
        });

        // Each edit of the account number re-runs the lookup. This includes edits made in code by
        // setText from the picker, from the intent extra and from the clear after saving.
        numerodecuenta.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The data panel is hidden first and only shown again when a row matches, so an
                // account that is not found leaves it hidden.
                lcd.setVisibility(View.GONE);
                BasedataDatosSQLiteHelper usdbh = new BasedataDatosSQLiteHelper(getContext(), "DATO", null, 1);

                SQLiteDatabase db = usdbh.getWritableDatabase();

                // The lookup is an exact match on CUENTA with at most one row. An empty field
                // therefore matches nothing, and every value below stays "".
                Cursor c = db.rawQuery("SELECT * FROM BaseCortes where CUENTA = ? limit 1", new String[]{numerodecuenta.getText().toString()});

                String d2 = "";
                String d3 = "";
                String d4 = "";
                String d5 = "";
                String d6 = "";
                String d7 = "";
                String d8 = "";
                String d9 = "";
                String d10 = "";

                int a =0;
                if (c.moveToFirst()) {
                    do {
                        a++;
                         // Columns 2 to 10 are read by position: 2 is the name, 3 the address, 4
                         // and 5 form the sector, 6 the sequence, 7 the debt value, 8 the bill
                         // count and 10 the meter. Column 9 is read but not shown.
                         d2 =c.getString(2);
                         d3 =c.getString(3);
                         d4 =c.getString(4);
                         d5 =c.getString(5);
                         d6 =c.getString(6);
                         d7 =c.getString(7);
                         d8 =c.getString(8);
                         d9 =c.getString(9);
                         d10 =c.getString(10);
                        lcd.setVisibility(View.VISIBLE);
                    } while(c.moveToNext());
                }
                c.close();
                db.close();

                // The sector is shown as column 4, an underscore and column 5 (for example 12 and
                // 3 give "12_3"). It is left empty when column 4 is empty, and the floating button
                // reads an empty sector as "not in today's list".
                String sector_ruta = "";
                if (!d4.equals("")) {
                    sector_ruta = d4 + "_" + d5;
                }

                medidordecuenta.setText(d10);
                sectordecuenta.setText(sector_ruta);
                datnombre.setText(d2);
                datdireccion.setText(d3);
                datsecuencia.setText(d6);
                // When no row matches, this still shows the fixed text with empty numbers in
                // front.
                datdeuda.setText(d8+" planilla(s) con un valor de "+d7);

            }
        });

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any non-empty text from valFotCuenta blocks the save and is shown as is. Its
                // lines list every missing requirement at once.
                String validacion = valFotCuenta();
                actividadSelec=opcionesAct.getSelectedItemId();

                if (!(validacion.equals(""))){
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                    Snackbar.make(view, validacion, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else if(sectordecuenta.getText().toString().equals("") && (actividadSelec==0 || actividadSelec==2 || actividadSelec==4)){

                    // This is reached when the account has no sector, meaning it was not found in
                    // BaseCortes, and the activity is at position 0, 2 or 4. The worker must
                    // confirm with "Si" before guardarActividad runs. Other positions save without
                    // asking.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    guardarActividad();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(500);
                                    Snackbar.make(getView(), "No se ha guardado la actividad.", Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    break;
                            }
                        }
                    };


                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("La cuenta no se encuentra en el listado enlazado el día de hoy. ¿Desea guardar la cuenta?")
                            .setPositiveButton("Si", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }else {
                    // Position 5 also reaches this call, and guardarActividad itself rejects it.
                    guardarActividad();
                }
            }
        });


            // mlocListener is created before the permission check so that onDestroyView always has
            // a listener to remove.
            LocationManager mlocManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
            mlocListener = new MyLocationListener();

        // Only fine location is requested when neither permission is held. In that case no updates
        // are registered during this call, and the coordinate views keep their layout text until
        // the fragment is built again.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            // Zero minimum time and distance ask for every GPS fix. Each fix rewrites the
            // coordinate views that guardarActividad stores.
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
        }

        // An activity started with a "cuenta" extra opens with that account filled in, which
        // triggers the lookup, and with position 4 selected. Without extras the exception is only
        // logged.
        try{
            String query = getActivity().getIntent().getExtras().getString("cuenta");
            numerodecuenta.setText(""+query);
            opcionesAct.setSelection(4,true);
        }catch (Exception e){
            Log.d("splash",e.getMessage() );
        }
         // These are the sectors downloaded to the device. Element 0 is used as the default
         // forecast sector, so the code below expects the list to have at least one entry.
         secs = fb.obtSectores(getContext());

        Boolean containsec = false;

        // Checks whether the sector of the cached forecast is still one of the downloaded sectors.
        // If it is not, the cache is refreshed unless the device location (555) was chosen.
        for (int i = 0; i <secs.size() ; i++) {
            if (secs.get(i).toString().equals(sharedJ122010.getString("infClSector",""))){
                containsec=true;
            }
        }

        // Se reutiliza el pronóstico guardado si es de hoy y del sector seleccionado
        if(!(fb.tiempoActual("fechaYMD").equals(sharedJ122010.getString("infClFech","")) && sharedJ122010.getString("infClSector","").equals( sharedJ122010.getString("infClSectorSel","404")) && (containsec==true || sharedJ122010.getString("infClSectorSel","").equals("555")) )){
            // On a cache miss the selection is reset to the first downloaded sector before
            // fetching. This drops any earlier sector or location choice.
            Log.d("inicioClimfalse",""+secs.get(0));
            sharedEditor.putString("infClSectorSel",""+secs.get(0)).commit();
            new verClima().execute();
        }else{
            Log.d("inicioClim",""+sharedJ122010.getString("infClCont",""));
            // The cached text is passed back through changeClima, which redraws it and rewrites
            // the same cache keys.
            changeClima(sharedJ122010.getString("infClCont",""));
        }

        return view;
    }

    /**
     * Removes the listener registered in onCreateView so that GPS callbacks stop touching views
     * that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
    }

    /**
     * Parses and shows a forecast, caches it and makes the weather icon open the detailed dialog.
     * On any parse error the icon shows a connection error and a tap retries the fetch.
     */
    public void changeClima(String resClima){
        try{
            resClima = fb.quitHorasClima(resClima);
            // After fb.quitHorasClima, the text is split on "<br>". Part 0 is the sector id, and
            // each later part is a comma-separated entry: field 0 is the date, 1 the time, 4 the
            // description, 5 the temperature, 6 the humidity, 7 the wind speed and 9 the animation
            // file name.
            String horasClima[] = resClima.split("<br>");
            Log.d("resultadoClima",resClima);
            hc=horasClima;
            // Entry 1 is the current conditions. Text with fewer than two parts, or an entry with
            // fewer than ten fields, throws and takes the error branch.
            String firstClima[] = horasClima[1].split(",");
            climaCont.setAnimation(firstClima[9]+".json");
            climaCont.playAnimation();
            gradosClima.setText(firstClima[5]+"°C");
                Log.d("resultadoClima",hc[0]);
            // The cache stores the sector id, the whole text and the date of the first entry.
            // onCreateView compares these with today's date and the selected sector to decide
            // whether to reuse the cache.
            sharedEditor.putString("infClSector",""+hc[0]).commit();
            sharedEditor.putString("infClCont",""+resClima).commit();
            sharedEditor.putString("infClFech",""+firstClima[0]).commit();


            // Re-registered on every successful parse, so the listener always reads the latest
            // cached forecast rather than the text passed into this call.
            climaCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String snew = sharedJ122010.getString("infClCont","");
                String snew1 = fb.quitHorasClima(snew) ;

                // The cached text is re-parsed and drawn again before the dialog is built. This
                // makes hc match the stored forecast even if another fetch has replaced it.
                hc=snew1.split("<br>");
                Log.d("quitini",""+hc.length);
                changeClima(snew1);
                AlertDialog.Builder Mb = new AlertDialog.Builder(getContext());
                View v1 = getLayoutInflater().inflate(R.layout.informacion_clima_detallado,null);

                LinearLayout contLayout= v1.findViewById(R.id.content_info_add_clim);

                TextView gradosclimacl= v1.findViewById(R.id.gradosClimacl);
                TextView icd1= v1.findViewById(R.id.icd1);
                TextView icd2= v1.findViewById(R.id.icd2);
                TextView icd3= v1.findViewById(R.id.icd3);
                TextView icd4= v1.findViewById(R.id.icd4);

                TextView infochangeruta= v1.findViewById(R.id.infochangeruta);


                // 505: sector por defecto, 555: ubicación del dispositivo
                if(hc[0].equals("505")){
                    hc[0]="central de Puyo";
                }else if(hc[0].equals("555")){
                    hc[0]="localizado por tu dispositivo";
                }else{
                    hc[0]=hc[0]+" (ruta descargada en tu dispositivo)";
                }

                infochangeruta.setText("El siguiente pronóstico del clima ha sido generado de acuerdo a las coordenadas del sector "+hc[0]);
                // The prompt to change the route is added only when more than one sector is
                // downloaded, although the label is clickable in either case.
                List secsobt= fb.obtSectores(getContext());

                if(secsobt.size()>1){
                    infochangeruta.setText(infochangeruta.getText().toString()+", dale clic en caso de querer seleccionar otra ruta para el pronóstico.");
                }else{
                    infochangeruta.setText(infochangeruta.getText().toString()+".");
                }

                // hc[0] now holds the readable label rather than the id, so this message names the
                // sector in words.
                estadoLocInfo="El sector "+hc[0]+", es el actual seleccionado para diagnosticar el pronóstico. Puedes seleccionar otro sector o tu ubicación actual para generar un nuevo pronóstico.";

                LottieAnimationView climlot= v1.findViewById(R.id.climaContCL);

                try{
                    // The header uses the same field positions as changeClima. A malformed entry
                    // leaves the header blank without aborting the dialog.
                    String firstClima[] = hc[1].split(",");
                    climlot.setAnimation(firstClima[9]+".json");
                    climlot.playAnimation();
                    gradosclimacl.setText(firstClima[5]+"°C");
                    icd1.setText(fb.upperCaseFirst(firstClima[4]) +"");
                    icd2.setText(firstClima[6]+"% de Humedad");
                    icd3.setText("Velocidad del viento "+firstClima[7]+" m/s");
                    icd4.setText(""+firstClima[0]+" "+firstClima[1]);
                }catch (Exception e){}
                String fechDif= "";
                int contchanges=0;
                // Entries from index 2 onward are the later time slots. Each one becomes a row,
                // and a day header is inserted whenever the date changes.
                for (int i = 2; i <hc.length ; i++) {
                    View itemClima = getLayoutInflater().inflate(R.layout.informacion_clima_items,contLayout,false);
                    TextView ici1= itemClima.findViewById(R.id.ici1);
                    TextView ici2= itemClima.findViewById(R.id.ici2);
                    TextView ici3= itemClima.findViewById(R.id.ici3);
                    TextView ici4= itemClima.findViewById(R.id.ici4);
                    TextView gradosClimaclit= itemClima.findViewById(R.id.gradosClimaclit);
                    LottieAnimationView climaContCLitem= itemClima.findViewById(R.id.climaContCLitem);

                    try{
                        String firstClima[] = hc[i].split(",");
                        gradosClimaclit.setText(""+firstClima[5]+"°C");
                        ici1.setText(fb.upperCaseFirst(firstClima[4]));
                        ici2.setText(firstClima[6]+"% de Humedad");
                        ici3.setText("Velocidad del viento "+firstClima[7]+" m/s");
                        ici4.setText(""+firstClima[0]+" "+firstClima[1]);

                        // Starting from today's date means the first header appears only when the
                        // forecast reaches another day. For example, slots dated today, then
                        // tomorrow, then the day after give headers "Mañana" and then "Pasado
                        // mañana".
                        if (i==2) {
                            fechDif=fb.tiempoActual("fechaYMD");
                        }

                        if (!fechDif.equals(firstClima[0])){
                            final View tituloDia = getLayoutInflater().inflate(R.layout.tit_categoria,contLayout,false);
                            TextView titcontent_cat= tituloDia.findViewById(R.id.titcontent_cat);
                            // contchanges is raised only once, so every later date change after
                            // the first gets the "Pasado mañana" header.
                            if(contchanges==0){
                                titcontent_cat.setText("Mañana");
                                contchanges++;
                            }else{
                                titcontent_cat.setText("Pasado mañana");
                            }
                            contLayout.addView(tituloDia);
                            fechDif = firstClima[0];
                        }
                        climaContCLitem.setAnimation(""+firstClima[9]+".json");
                        climaContCLitem.playAnimation();

                    }catch (Exception e){
                        Log.d("resultadoerror",""+e.getMessage());
                    }

                    contLayout.addView(itemClima);
                }


                Mb.setView(v1);
                final AlertDialog d2 = Mb.create();

                // Tapping the route label swaps the detail dialog for one that offers the
                // downloaded sectors and the current GPS location as forecast sources.
                infochangeruta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d2.dismiss();
                        AlertDialog.Builder Mb = new AlertDialog.Builder(getContext());
                        View v1 = getLayoutInflater().inflate(R.layout.informacion_clima_cambio_ubicacion,null);
                        final List secsobt= fb.obtSectores(getContext());

                        LinearLayout contLayout= v1.findViewById(R.id.content_info_add_clim_change);

                        locInfor = v1.findViewById(R.id.infoClimaChange);
                        locAviso = v1.findViewById(R.id.imgViewLocChange);

                        TextView infochangerutachange= v1.findViewById(R.id.infochangerutachange);

                        infochangerutachange.setText(estadoLocInfo);

                        contDisplayUbic= v1.findViewById(R.id.contDisplayUbic);

                        // The location row starts from the last provider state seen by
                        // MyLocationListener. Coordinates appear only after the next fix calls
                        // onLocationChanged.
                        if(gpsActivo){
                            locAviso.setImageResource(R.drawable.ic_ubic_on1);
                            locInfor.setText("GPS activado. Localizando...");
                            contDisplayUbic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(getContext(), "Localizando, espere por favor...",Toast.LENGTH_LONG).show();
                                }
                            });
                        }else{
                            locAviso.setImageResource(R.drawable.ic_ubic_off1);
                            locInfor.setText("Ubicación desactivada. Clic para activar.");

                            contDisplayUbic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setUbicacionEstado();
                                }
                            });
                        }

                        // When the only choice is the default sector 505 the sector list is left
                        // empty, so just the location row can be used.
                        if(!(secsobt.get(0).toString().equals("505"))){
                        for (int i = 0; i <secsobt.size() ; i++) {
                            final int indice=i;
                            View itemSector = getLayoutInflater().inflate(R.layout.item_list_sectores_descargados,contLayout,false);
                            TextView textViewLogMsg =itemSector.findViewById(R.id.textViewLogMsgcl);
                            textViewLogMsg.setText(""+secsobt.get(i).toString());
                            itemSector.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                    // The sector choice is stored before verClima starts because
                                    // the task reads infClSectorSel in the background. Its result
                                    // is then accepted only if it matches this selection.
                                    sharedEditor.putString("infClSectorSel",""+secsobt.get(indice).toString()).commit();
                                    Toast.makeText(getContext(), "Se generará el pronóstico del sector "+secsobt.get(indice).toString(), Toast.LENGTH_LONG).show();
                                    climaCont.setAnimation("cal_clima.json");
                                    gradosClima.setText("");
                                    climaCont.playAnimation();
                                    new verClima().execute();
                                    // dialogoCambioUbicacion is assigned below before it is shown, so it is
                                    // set by the time any item can be clicked.
                                    dialogoCambioUbicacion.dismiss();

                                }
                            });
                            contLayout.addView(itemSector);
                        }
                        }
                        Mb.setView(v1);
                         // Assigned in the same step that shows the dialog, so the item handlers
                         // above and MyLocationListener can dismiss it.
                         dialogoCambioUbicacion = Mb.create();
                        dialogoCambioUbicacion.show();
                    }
                });
                d2.show();
            }
        });
        }catch (Exception e){
            e.printStackTrace();
            // The error animation replaces the icon's detail listener with a retry. A later
            // successful parse restores the detail dialog.
            climaCont.setAnimation("connection-error.json");
            climaCont.playAnimation();
            climaCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new verClima().execute();
                }
            });
        }

    }

    /**
     * Opens the system location settings only when the GPS provider is off. If GPS is already on,
     * tapping does nothing.
     */
    public void setUbicacionEstado() {
        final LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!statusOfGPS){
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
    }

    /**
     * Clears whatever the host activity has added and inflates R.menu.main, so this fragment
     * controls the whole menu while it is shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    /**
     * Listens for GPS fixes and provider changes. It updates the coordinate views and, once the
     * change-location dialog has been built, its row.
     */
    public class MyLocationListener implements LocationListener {
        MainActivity mainActivity;

        public MainActivity getMainActivity() {
            return mainActivity;
        }

        public void setMainActivity(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        /**
         * The coordinate views are always updated. guardarActividad later reads their text as the
         * stored latitude and longitude.
         */
        @Override
        public void onLocationChanged(final Location loc) {
            longitudText.setText(""+loc.getLongitude());
            latitudText.setText(""+loc.getLatitude());
            // locInfor and contDisplayUbic are assigned only when the change-location dialog is
            // first built. Until then this block throws, and the catch keeps the coordinate update
            // above.
            try{
                locInfor.setText(loc.getLatitude()+","+loc.getLongitude());
                contDisplayUbic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getContext(), "Generando pronóstico de la coordenada "+loc.getLatitude()+","+loc.getLongitude(),Toast.LENGTH_LONG).show();
                    dialogoCambioUbicacion.dismiss();
                    climaCont.setAnimation("cal_clima.json");
                    climaCont.playAnimation();
                    gradosClima.setText("");
                    // 555 marks a location-based forecast. verClima then sends the stored
                    // "lat,lon" pair as the coord parameter instead of a sector.
                    sharedEditor.putString("infClSectorSel","555").commit();
                    sharedEditor.putString("infClSectorSelLoc",loc.getLatitude()+","+loc.getLongitude()).commit();
                    new verClima().execute();
                }
            });}catch (Exception e){
                e.printStackTrace();
            }

        }

        /**
         * Records the state for the next time the change-location dialog opens and, if the
         * dialog's views exist, switches the row to the disabled look.
         */
        @Override
        public void onProviderDisabled(String provider) {
            gpsActivo=false;
            try{
                locInfor.setText("Ubicación desactivada. Clic para activar.");
                locAviso.setImageResource(R.drawable.ic_ubic_off1);
                contDisplayUbic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setUbicacionEstado();
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The mirror of onProviderDisabled: the row again only tells the worker to wait for a fix.
         */
        @Override
        public void onProviderEnabled(String provider) {
            gpsActivo=true;
            try{locAviso.setImageResource(R.drawable.ic_ubic_on1);
                locInfor.setText("GPS activado. Localizando...");
                contDisplayUbic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getContext(), "Localizando, espere por favor...",Toast.LENGTH_LONG).show();
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }


    /**
     * Launches the camera writing into imgTemp through the app's FileProvider. It returns "OK"
     * when the intent was started, or the exception message, which the buttons show in the LOG
     * dialog.
     */
    public String capturarFotografia(){

        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File imagesFolder = new File(Environment.getExternalStorageDirectory()+"/li0nreport/temp/");
            imagesFolder.mkdirs();

            // The authority must match the FileProvider declared for this package, otherwise
            // getUriForFile throws and the error text is returned.
            String autorities1 = getContext().getPackageName()+".fileprovider";

            Uri imageU1 = FileProvider.getUriForFile(getContext(),autorities1,imgTemp);


            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageU1);
            // The result of request code 1 is not read here. Success is detected later only by
            // imgTemp existing on disk.
            startActivityForResult(cameraIntent, 1);

            return "OK";
        }catch (Exception e){
            return e.getMessage();
        }
    }
    /**
     * Same as capturarFotografia but writes to imgTemp1, the second photo required for positions 6
     * and 7.
     */
    public String capturarFotografia1(){

        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File imagesFolder = new File(Environment.getExternalStorageDirectory()+"/li0nreport/temp/");
            imagesFolder.mkdirs();

            String autorities1 = getContext().getPackageName()+".fileprovider";

            Uri imageU1 = FileProvider.getUriForFile(getContext(),autorities1,imgTemp1);


            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageU1);
            startActivityForResult(cameraIntent, 1);

            return "OK";
        }catch (Exception e){
            return e.getMessage();
        }
    }
    /**
     * Returns one line per missing requirement, or "" when saving can go ahead. The floating
     * button shows the whole text as the reason.
     */
    public String valFotCuenta(){

        String validacion="";

        Integer ndcuenta=0;
        try {
            ndcuenta = Integer.valueOf(numerodecuenta.getText().toString());
        }catch (NumberFormatException e){
            ndcuenta = 0;
        }

        // The item id equals the spinner position, so 6 and 7 are the two activities that also
        // need the second photo.
        float opcId=opcionesAct.getSelectedItemId();

        if(!imgTemp.exists()){
            validacion+="Falta la captura de la imagen.\n";
        }
        if(opcId==6 || opcId==7){
            if(!imgTemp1.exists()){
                validacion+="Falta la captura de la imagen del después.\n";
            }
        }

        // Both bounds are exclusive: "1000" fails and "1001" passes, and text that does not parse
        // counts as 0 and fails.
        if (!(ndcuenta>1000 && ndcuenta<1000000)){
            validacion+="Falta ingresar un numero de cuenta válido.\n";
        }
        return validacion;
    }
    /**
     * Moves the photos out of the temp files, stores the activity and starts the upload. It
     * returns "NEGATIVO" for the placeholder, "" when the second photo cannot be moved, and
     * otherwise the position followed by the photo path. The callers ignore the return value.
     */
    public String guardarActividad(){

        String ndcuenta=numerodecuenta.getText().toString();

        String fecha="";
        String hora="";
        String nombre="";
        String actAb="";
        String donde;

        float opcId=opcionesAct.getSelectedItemId();
        File to;
        // The folder is the external-storage FOTOS directory plus the activity's spinner label and
        // fb.tiempoActual("ff"). Photo paths are built by appending the code and account straight
        // onto this string.
        String rutaNewImagen=Environment.getExternalStorageDirectory().getAbsolutePath()+"/li0nreport/FOTOS/"+opcionesAct.getSelectedItem().toString()+fb.tiempoActual("ff");

        File rutanewImagen = new File(rutaNewImagen);
        rutanewImagen.mkdirs();
        File to1;
        // Maps the spinner position to the short activity code stored in the row and used in the
        // file names. Position 5, the placeholder, stops here.
        if (opcId==0){
            actAb="c";
        }else if (opcId==1){
            actAb="r";
        }else if(opcId==2){
            actAb="cp";
        }else if(opcId==3){
            actAb="rp";
        }else if(opcId==4){
            actAb="n";
        }else if (opcId==5){
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);
            Snackbar.make(getView(), "Escoja la actividad por favor!", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            return "NEGATIVO";
        }else if(opcId==6){
            actAb="rtm";
        }else if(opcId==7){
            actAb="rim";
        }






        // The default names are the code and the account, for example "c" and "12345" give
        // "c12345.jpg", with "(1)" added for the second photo.
        to = new File(rutaNewImagen+actAb+ndcuenta+".jpg");
        to1 = new File(rutaNewImagen+actAb+ndcuenta+"(1).jpg");

        int a =0;
        String nombreor=actAb+ndcuenta;
        String nombre1=actAb+ndcuenta;

        // When that name is taken, an increasing "(n)" suffix is tried. A second save of c12345
        // becomes "c12345(1).jpg", and nombre1, the name written into the row, gets the same
        // suffix.
        while (to.exists() ){
            a++;
            nombre=nombreor+"("+a+")";
            nombre1=nombreor+"("+a+")";
            to= new File(rutaNewImagen+nombre+".jpg");
        }


        // For positions 6 and 7 both paths are rebuilt from nombre1, and the second photo's suffix
        // has a space before "(1)".
        if(opcId==6 || opcId==7) {
            to = new File(rutaNewImagen+nombre1+".jpg");
            to1 = new File(rutaNewImagen+nombre1+" (1).jpg");
        }

        // The rest of the save happens only if the first temp photo is moved. After a successful
        // move imgTemp no longer exists, so valFotCuenta asks for a new capture before the next
        // save. For positions 6 and 7, valFotCuenta has already asked for the second photo too; a
        // failed move of it returns "" before any row is written.
        if(imgTemp.renameTo(to)){

            // For positions 6 and 7 the second photo must also be moved before any row is written.
            if (opcId==6 || opcId==7){
                    if(imgTemp1.renameTo(to1)){

                    }else {
                        return "";
                    }
            }


        // Activity rows go to the "ANDROID" database, separate from the "DATO" database that holds
        // the BaseCortes account list.
        BasedataGeneralSQLiteHelper bdsqh = new BasedataGeneralSQLiteHelper(getContext(), "ANDROID", null, 1);
        SQLiteDatabase db = bdsqh.getWritableDatabase();


        if (db!=null){
                String longitud=longitudText.getText().toString();
                String latitud=latitudText.getText().toString();

                // While the coordinate views still show LOCALIZANDO no fix has arrived, so both
                // coordinates are stored empty.
                if(longitud.equals("LOCALIZANDO") || latitud.equals("LOCALIZANDO")){
                    longitud="";
                    latitud="";
                }



            fecha=fb.tiempoActual("f");

            hora=fb.tiempoActual("h");

            nombre= nombre1;

            donde="";


            // The values after the auto id are the account, the code, date, file name, time, an
            // empty place, name, address, sector and seal joined by "___", sequence, latitude and
            // longitude.
            db.execSQL("insert into BasedataGeneral "+
                    "values(null,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                    ndcuenta,
                    actAb,
                    fecha,
                    nombre,
                    hora,
                    donde,
                    datnombre.getText().toString(),
                    datdireccion.getText().toString(),
                    sectordecuenta.getText().toString()+"___"+numerodesello.getText().toString(),
                    datsecuencia.getText().toString(),
                    latitud,
                    longitud
                    });
            // Reads the highest IDTRABAJO, taken here as the id of the row just inserted, and
            // hands it to the upload task.
            Cursor c = db.rawQuery("SELECT IDTRABAJO FROM BasedataGeneral WHERE IDTRABAJO>0 ORDER BY IDTRABAJO DESC LIMIT 1",null);


            String idReg= "";

            if (c.moveToFirst()) {
                do {
                    idReg =c.getString(0);

                } while(c.moveToNext());
            }
            c.close();


                db.close();

                // Only c, cp, n, r and rp are sent to the server, so rtm and rim are kept locally.
                // The query string repeats the row's fields together with the photo name.
                if (actAb.equals("c")||actAb.equals("cp")||actAb.equals("n")||actAb.equals("r")||actAb.equals("rp")){
                    String urlAdd = "&cuenta="+ndcuenta+"&fecha="+fecha+"&hora="+hora+"&tipo="+actAb+"&ubicacion="+latitud+","+longitud+"&sector="+sectordecuenta.getText().toString()+"&sello="+numerodesello.getText().toString()+"&fot="+nombre;

                    String msgNot = "Cuenta "+ndcuenta+" en "+fb.obtenerActividadLabel(actAb);
                    new registrarActividadServer().execute(getContext(),0,urlAdd, msgNot,Integer.parseInt(idReg));
                }

                // A cut (code c) on an account found in the list sets that account's estado to 3.
                // Because the picker only lists estado 0 or 1, the account drops out of it.
                if (actAb.equals("c") && !sectordecuenta.getText().toString().equals("")){
                    BasedataDatosSQLiteHelper usdbh = new BasedataDatosSQLiteHelper(getContext(), "DATO", null, 1);

                    SQLiteDatabase dbD = usdbh.getWritableDatabase();
                    ContentValues valoresD = new ContentValues();
                    valoresD.put("estado","3");
                    dbD.update("BaseCortes",valoresD,"cuenta=?",new String[]{ndcuenta});
                    dbD.close();
                }
                // Clearing the account fires its TextWatcher, which hides the data panel and
                // blanks the shown fields for the next record.
                numerodecuenta.setText("");
        }

        }

            Snackbar.make(getView(), "Se ha guardado la actividad.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

        return  opcId+to.getAbsolutePath();
    }

    /**
     * Fetches a forecast off the main thread for the sector stored in infClSectorSel and hands the
     * text to changeClima on the main thread.
     */
    public class verClima extends AsyncTask<Object, String,String> {

        @Override
        protected String doInBackground(Object... obj) {
            String respuesta = "";
            try {
            // Read in the background at run time, so the latest sector or location choice is the
            // one fetched.
            String secCache = sharedJ122010.getString("infClSectorSel","505");
                // For a location forecast the value becomes "555&coord=lat,lon", extending the
                // sector value into an extra query parameter.
                if (secCache.equals("555")){
                    secCache="555&coord="+sharedJ122010.getString("infClSectorSelLoc","505");
                }
                Log.d("iniciogetsectok",secCache+" sector a consultar");
                respuesta=fb.consultClima(secCache,getContext());

            }catch (Exception e){
                Log.d("iniciogetsect",e.getMessage());

            }
            return respuesta;}

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{
                 // A response is applied only if its first segment equals the current selection.
                 // Otherwise, or on a null or unparsable response, the cached forecast is redrawn
                 // so an old result cannot replace a newer choice.
                 if(s.split("<br>")[0].equals(sharedJ122010.getString("infClSectorSel","5055"))){
                    changeClima(s);
                }else{
                    changeClima(sharedJ122010.getString("infClCont",""));
                }
            }catch (Exception e){
                changeClima(sharedJ122010.getString("infClCont",""));
            }
        }
    }

    /**
     * Uploads one saved activity in the background. Arguments are read by index: 2 is the query
     * string, 3 the notification text and 4 the local row id, matching the execute call in
     * guardarActividad.
     */
    public class registrarActividadServer extends AsyncTask<Object, String,String> {

        @Override
        protected String doInBackground(Object... obj) {
            String urlAdd= (String) obj[2];
            String msgNot= (String) obj[3];
            // The cast needs a boxed Integer at index 4, which the caller provides from
            // Integer.parseInt.
            int id= (int) obj[4];
            fb.subirCuentaServer(getContext(),urlAdd,msgNot,id);
            return "";
        }
    }

    /**
     * Opens the account picker. Typing filters it by prefix, and choosing an entry fills the
     * account field, which runs the usual lookup.
     */
    private void showDialog() {
        AlertDialog.Builder Mb = new AlertDialog.Builder(getContext());

         View vSelCuentas = getLayoutInflater().inflate(R.layout.seleccionar_cuenta_registro,null);

        ListView LisViewCuentaSel = vSelCuentas.findViewById(R.id.listViewSelCuenta);

        EditText cuentaSel = vSelCuentas.findViewById(R.id.cuentaSelecFiltro);

        // The list field is replaced on every filter change, so the position clicked below always
        // indexes the list currently on screen.
        ListaCuentas = changeSelCuentaOrdenRegistros(LisViewCuentaSel,"");
        cuentaSel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ListaCuentas = changeSelCuentaOrdenRegistros(LisViewCuentaSel,cuentaSel.getText().toString());
            }
        });

        Mb.setView(vSelCuentas);

       final AlertDialog d = Mb.create();

        d.show();

        LisViewCuentaSel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Setting the text triggers the account field's TextWatcher, which fills the data
                // panel from BaseCortes.
                numerodecuenta.setText(ListaCuentas.get(i).getCuenta());
                d.dismiss();

            }
        });

    }

    /**
     * Loads the pending accounts whose number starts with the filter, puts them into the given
     * ListView and returns the same list so that clicks can be mapped back to accounts.
     */
    public ArrayList<BasedataDatosSerializable> changeSelCuentaOrdenRegistros(ListView listView, String filtro){
        ArrayList<BasedataDatosSerializable> ListaCuentas = new ArrayList<>();
        BasedataDatosSQLiteHelper usdbh = new BasedataDatosSQLiteHelper(getContext(), "DATO", null, 1);

        SQLiteDatabase db = usdbh.getWritableDatabase();

        // Only estado 0 or 1 rows are listed, so accounts marked 3 after a cut are hidden. An
        // empty filter becomes "%" and lists every pending account.
        Cursor c = db.rawQuery("SELECT * FROM BaseCortes where (estado=0 or estado=1) and cuenta like ?", new String[]{filtro+"%"});


        int a =0;
        if (c.moveToFirst()) {
            do {
                a++;
                String d0 = c.getString(0);
                String d1 = c.getString(1);
                String d2 = c.getString(2);
                String d3 = c.getString(3);
                String d4 = c.getString(4);
                String d5 = c.getString(5);
                String d6 = c.getString(6);
                String d7 = c.getString(7);
                String d8 = c.getString(8);
                String d9 = c.getString(9);

                // Column 0 is parsed as an Integer id and columns 1 to 9 are passed as text, in
                // table order.
                ListaCuentas.add(new BasedataDatosSerializable(Integer.valueOf(d0),d1,d2,d3,d4,d5,d6,d7,d8,d9));

            } while(c.moveToNext());
        }
        c.close();
        db.close();

        AdaptadorSeleccionarCuenta miadaptadorCuentaSel = new AdaptadorSeleccionarCuenta(getContext(), ListaCuentas);

        listView.setAdapter(miadaptadorCuentaSel);
        return ListaCuentas;
    }
}
