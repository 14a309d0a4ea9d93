/*
 * Lists locally stored advance-work records whose estado column is empty and whose account matches
 * the search text, showing them in a three-column grid, and lets the user save a new record with a
 * seal number, a comment (typed or dictated) and up to four photos taken into a temp folder.
 * Saving moves the temp photos into a photos folder under a unique name built from the account,
 * inserts a row into the AvanceAnticipado table and rebuilds the grid. An options-menu action
 * opens a verification sheet that posts pending account data to a remote endpoint with Volley and
 * copies each returned account not already present into the CORTES_SAP table. Views, the helper
 * object, the item list and the adapter are fields set up in onCreateView, so the other methods
 * and listeners rely on that method having run first.
 */
package com.j122010.regisli0n.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;
import com.j122010.regisli0n.adaptador.AdaptadorAvanceAnticipado;
import com.j122010.regisli0n.net.Vconnection;
import com.j122010.regisli0n.serializable.BaseDatosAvanceSerializable;
import com.j122010.regisli0n.sql_helper.BaseDataAvanceAnticipado;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class trabajoAnticipado extends Fragment {

    EditText textViewBuscar;
    ImageView borraText;
    RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on every genListadoFoto call, so notifyDataSetChanged after that
     * call acts on the newest adapter.
     */
    AdaptadorAvanceAnticipado mAdapter;
    /**
     * Kept from onCreateView so genListadoFoto can hand the same inflater to each adapter it
     * creates.
     */
    LayoutInflater inflater1;
    /**
     * The first is created by BottomSheetDialogMenu, the second by BottomSheetDialogVerif.
     */
    BottomSheetDialog bottomSheetDialog, bottomSheetDialogVerif;
    EditText editTextSellos;
    TextInputEditText textViewComentario;
    FuncionesBasicas fb;
    /**
     * Holds the list last returned by genListadoFoto; each refresh swaps in a fresh list instead
     * of changing this one in place.
     */
    ArrayList<BaseDatosAvanceSerializable> item;
    LottieAnimationView micButAd;
    LinearLayout contenedorPreview, botonGuardar, menuSave, fondomenuSave, botonAgregar;
    TextView labelCuenta, labelPreviaImagen1, labelPreviaImagen2, labelPreviaImagen3, labelPreviaImagen4, botonCancelar;
    LinearLayout contPreviaImagen1, contPreviaImagen2, contPreviaImagen3, contPreviaImagen4, contPreviaImagenAdd;
    /**
     * Request code for speech input; onActivityResult only acts on results that carry this same
     * value.
     */
    private final int RCODE = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, so the verification action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_avance_anticipado, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returning true marks the tap as handled; other items go to the default handling.
            case R.id.verifAvanceAnt:
                BottomSheetDialogVerif();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Shows the sheet at once, and the network answer arrives later and dismisses it. Element 0 of
     * the returned array is shown as a record count and element 1 is the payload sent to the
     * server, so the array needs at least two elements; fb must already exist, which onCreateView
     * ensures.
     */
    public void BottomSheetDialogVerif() {
        bottomSheetDialogVerif = new BottomSheetDialog(getContext());
        bottomSheetDialogVerif.setContentView(R.layout.menu_verificacion_subidas);
        TextView labelCant = bottomSheetDialogVerif.findViewById(R.id.labelCant);

        String[] cantVerif = fb.getCuentasAvanceAnticipado(getContext());
        // When element 0 is empty the label keeps whatever text the layout gives it.
        if(!cantVerif[0].equals(""))
            labelCant.setText(cantVerif[0]+" registro(s)...");
        // With no payload no request is sent, and the sheet stays open until the user closes it.
        if(!cantVerif[1].equals("")){
           consultCuentas(getContext(), cantVerif, bottomSheetDialogVerif);
        }
        bottomSheetDialogVerif.show();
    }

    /**
     * Posts ctas[1] as the form field "array". The text answer is split into lines on "<br>" and
     * each line into fields on "|,"; accounts not already stored are inserted into CORTES_SAP, and
     * a toast reports inserted versus skipped counts.
     */
    public void consultCuentas (Context cont, String[] ctas, BottomSheetDialog bottomSheetDialog) {
        // Llamar cuentas pendientes en la nube
        String URL_CUENTAS_PENDIENTES = "https://api.example/app_cortes/regiscort/modulos/informacion/verif_avance_anticipado.php";
        Log.d("url", URL_CUENTAS_PENDIENTES);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL_CUENTAS_PENDIENTES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closing comes first, so the sheet closes on any successful answer,
                        // whether or not it holds records.
                        bottomSheetDialog.dismiss();
                        // Only the exact text "0<br>" means nothing was found; any other answer,
                        // even an empty one, goes to the parser below.
                        if (response.equals("0<br>")) {

                            Toast toast1 = Toast.makeText(cont, "No se han detectado cuentas ejecutadas", Toast.LENGTH_LONG);
                            toast1.show();

                        } else
                            try {
                                String[] ss = response.split("<br>");
                                int countSave = 0, countSalt = 0;
                                // Starts at 1 because ss[0] is the text before the first "<br>", a
                                // header rather than a record. For "2<br>A<br>B" only "A" and "B"
                                // are processed.
                                for (int i = 1; i < ss.length; i++) {
                                    Log.d("respCta", "" + ss[i]);
                                    // A helper and database are opened for each record, and the
                                    // finally block closes the database even when the insert
                                    // throws.
                                    BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, fb.getBaseDatosSAP(), null, 1);
                                    SQLiteDatabase db = usdbh.getWritableDatabase();
                                    try {
                                        // The pipe is escaped because split takes a regex, so this
                                        // splits on the literal pair "|,". For example "X|,Y|,Z"
                                        // gives ["X","Y","Z"].
                                        String[] parts1 = ss[i].split("\\|,");

                                        if (db != null) {
                                            String planilla, deuda, direccion, asignacion;
                                            // Fields 16 to 19 are optional: a shorter line throws
                                            // ArrayIndexOutOfBoundsException here and the value
                                            // becomes empty. Fields 0 to 15 are read directly, so
                                            // a line with fewer than 16 fields throws out of the
                                            // loop, and later lines and the toast are not reached.
                                            try { planilla = ""+ parts1[17]; } catch (Exception e) { planilla=""; }
                                            try { deuda = ""+parts1[18]; } catch (Exception e) { deuda=""; }
                                            try { direccion = ""+parts1[16]; } catch (Exception e) { direccion=""; }
                                            try { asignacion = ""+parts1[19]; } catch (Exception e) { asignacion=""; }


                                            String usuario = parts1[1];
                                            // Field 1 is the duplicate key: when it is already
                                            // stored, the line only raises countSalt and nothing
                                            // is written.
                                            if (!fb.existeDato(usuario, cont)){
                                                countSave++;
                                                // Twenty placeholders take the twenty values in
                                                // array order, not field-index order. The eighth
                                                // placeholder gets field 10, then fields 7, 8 and 9,
                                                // so changing the column list means reordering the
                                                // array below to match.
                                                String sql = "insert into CORTES_SAP values(null,?,?,?,?,?,?,?,?,?,?,?,'','','','','','','',?,?,'','',?,?,?,?,?,?,'','',?)";
                                                db.execSQL(sql, new Object[]{parts1[0], parts1[1], parts1[2], parts1[3],
                                                        parts1[4], parts1[5], parts1[6], parts1[10], parts1[7], parts1[8], parts1[9],
                                                        parts1[15], direccion, parts1[12],
                                                        parts1[13], parts1[14],
                                                        parts1[11], planilla, deuda, asignacion});


                                            } else {
                                                countSalt++;
                                            }

                                        }
                                    } finally {
                                        db.close();
                                    }
                                }

                                // Shows saved/skipped. Two new accounts and one already stored
                                // gives "2/1"; no toast when no record line was processed.
                                if(countSave > 0 || countSalt > 0) {
                                    Toast toast1 = Toast.makeText(cont, "Se han procesado " + countSave + "/" + countSalt + " de cuentas encontradas en el listado general ", Toast.LENGTH_SHORT);
                                    toast1.show();
                                }
                            } catch (Exception e) {
                            }
                    } },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        error.getMessage();
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("array", ctas[1]);
                return param;
            }
        };
        // 15-second timeout with one retry, so up to two attempts, using Volley's default backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A shared queue from Vconnection is used; Volley delivers both listeners on the main
        // thread, which lets them touch the dialog and show toasts.
        Vconnection.getInstance(cont).addToRequestQueue(stringRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("focoRegistro", "Foco en registro");
        fb.vistaPreviaImagenesCapturadas(contenedorPreview, getContext());
    }


    private void BottomSheetDialogMenu(String cta) {
        // Uses the custom BottomSheetDialog style and the menu_trabajo_anticipado layout, which is
        // inflated without a parent.
        bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialog);
        View mDialogView = getLayoutInflater().inflate(R.layout.menu_trabajo_anticipado, null);
        bottomSheetDialog.setContentView(mDialogView);
        bottomSheetDialog.show();
    }

    /**
     * Rebuilds the grid from rows with an empty estado whose cuenta contains the search text.
     * Because of the % on both sides, an empty search matches every such row, and % or _ typed by
     * the user act as wildcards. It needs textViewBuscar and recyclerView to be bound, and it
     * installs a new adapter before returning the list.
     */
    public ArrayList<BaseDatosAvanceSerializable> genListadoFoto() {
        ArrayList<BaseDatosAvanceSerializable> ListaCuentas = new ArrayList<>();
        ListaCuentas.clear();
        BaseDataAvanceAnticipado usdbh = new BaseDataAvanceAnticipado(getContext(), fb.getBaseAvance(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        String sql = "SELECT * FROM AvanceAnticipado where estado='' and cuenta like ?";
        Cursor c = db.rawQuery(sql, new String[]{"%" + textViewBuscar.getText().toString() + "%"});
        int contador = 0;
        if(c.moveToFirst()){
            do{
                contador++;
                // Column 0 is parsed as an integer and columns 1 to 5 are read as strings;
                // contador gives each card its 1-based position, so three rows get 1, 2 and 3.
                ListaCuentas.add(new BaseDatosAvanceSerializable(contador, Integer.valueOf(c.getString(0)), c.getString(1),c.getString(2),c.getString(3), c.getString(4),c.getString(5)));
            }while(c.moveToNext());
        }

        c.close();
        // The cursor and database are closed before the list is handed to the adapter, so the
        // adapter works only on the copied objects.
        db.close();

        recyclerView.setHasFixedSize(true);
        // Three columns, vertical scroll and no reversed layout; the manager is replaced on every
        // refresh.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        //Instanciando el adapter
        mAdapter = new AdaptadorAvanceAnticipado(ListaCuentas, getContext(), inflater1, textViewBuscar);
        recyclerView.setAdapter(mAdapter);


        return ListaCuentas;

    }
    /**
     * Hides the save panel and its backdrop. With animationWant true the slide animation is
     * started on the panel and the panel is then set to GONE right after.
     */
    public void setCerrarSave(Boolean animationWant) {
        if(animationWant) {
            Animation slide_down = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
            menuSave.startAnimation(slide_down);
        }
        menuSave.setVisibility(View.GONE);
        fondomenuSave.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trabajo_anticipado, container, false);

        // Created before genListadoFoto and every listener that uses it; onStart comes after
        // onCreateView in the lifecycle, so it also finds it set.
        fb = new FuncionesBasicas();

        inflater1 = inflater;
        textViewBuscar = view.findViewById(R.id.textViewBuscar);
        // A "cuentaAnticipada" argument pre-fills the search. The text watcher is attached later,
        // so this does not trigger it, but the first list built below already filters by this
        // value.
        if(getArguments() != null) {
            String valor = getArguments().getString("cuentaAnticipada");
            textViewBuscar.setText(valor);
        }

        botonAgregar = view.findViewById(R.id.botonAgregar);
        micButAd = view.findViewById(R.id.micButAd);
        borraText =  view.findViewById(R.id.borrarText);
        recyclerView = view.findViewById(R.id.recycler_view_reg);
        labelCuenta = view.findViewById(R.id.labelCuenta);
        labelPreviaImagen1 = view.findViewById(R.id.labelPreviaImagen1);
        labelPreviaImagen2 = view.findViewById(R.id.labelPreviaImagen2);
        labelPreviaImagen3 = view.findViewById(R.id.labelPreviaImagen3);
        labelPreviaImagen4 = view.findViewById(R.id.labelPreviaImagen4);
        contPreviaImagen1 = view.findViewById(R.id.contPreviaImagen1);
        contPreviaImagen2 = view.findViewById(R.id.contPreviaImagen2);
        contPreviaImagen3 = view.findViewById(R.id.contPreviaImagen3);
        contPreviaImagen4 = view.findViewById(R.id.contPreviaImagen4);
        contPreviaImagenAdd = view.findViewById(R.id.contPreviaImagenAdd);
        contenedorPreview = view.findViewById(R.id.contenedorPreview);
        botonCancelar = view.findViewById(R.id.botonCancelar);
        botonGuardar = view.findViewById(R.id.botonGuardar);
        textViewComentario = view.findViewById(R.id.textViewComentario);
        editTextSellos = view.findViewById(R.id.editTextSellos);
        fondomenuSave = view.findViewById(R.id.fondo_menu_save);
        menuSave = view.findViewById(R.id.menu_save);

        //RecyclerView
        item = new ArrayList<>();
        // genListadoFoto already installs an adapter; the lines below install another one over the
        // same list, this time with the inflater passed in.
        item = genListadoFoto();

        recyclerView.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        //Instanciando el adapter
        mAdapter = new AdaptadorAvanceAnticipado(item, getContext(), inflater, textViewBuscar);
        recyclerView.setAdapter(mAdapter);

        micButAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturarVoz();
            }
        });


        //Actualizando el listado al cambiar el texto de busqueda
        textViewBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit queries the database again and builds a new adapter; the clear button
                // shows only while there is search text.
                item = genListadoFoto();
                mAdapter.notifyDataSetChanged();
                if (textViewBuscar.getText().toString().equals(""))
                    borraText.setVisibility(View.GONE);
                else
                    borraText.setVisibility(View.VISIBLE);
            }
        });


        botonGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a seal number is required, then the main temp photo, and
                // only then is anything moved or saved.
                if (editTextSellos.getText().toString().equals("")) {
                    final Snackbar mySnackbar = Snackbar.make(view, "Ingrese el número del sello usado.", Snackbar.LENGTH_LONG);
                    mySnackbar.setAction("INGRESAR", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editTextSellos.requestFocus();
                        }
                    });
                    mySnackbar.show();
                } else {
                    // Four fixed temp paths; only temp.jpg is mandatory, and the other three are
                    // moved only if present.
                    File tempFile = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp.jpg");
                    File tempFile2 = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (2).jpg");
                    File tempFile3 = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (3).jpg");
                    File tempFile4 = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (4).jpg");
                    if (tempFile.exists() != true) {
                        final Snackbar mySnackbar = Snackbar.make(view, "Capture la fotografía principal por favor.", Snackbar.LENGTH_LONG);
                        mySnackbar.setAction("CAPTURAR", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fb.CaptureFot(getContext(), "");
                            }
                        });
                        mySnackbar.show();
                    } else {
                        // Finds a free name. If the account is "123" and 123.jpg exists, it tries
                        // "123(1)", then "123(2)", and so on until no file with that name exists.
                        String cta = textViewBuscar.getText().toString();
                        String rutaNewImagen = Environment.getExternalStorageDirectory().getAbsolutePath() + "/li0nreport/temp/fotos/";
                        File rutanewImagen = new File(rutaNewImagen);
                        rutanewImagen.mkdirs();
                        File to = new File(rutaNewImagen + cta + ".jpg");
                        int a = 0;
                        String nombreor = cta, nombre = cta;
                        while ((to.exists()) == true) {
                            a = a + 1;
                            nombre = nombreor + "(" + a + ")";
                            to = new File(rutaNewImagen + nombre + ".jpg");
                        }

                        // Everything after depends on moving the main photo. If renameTo returns
                        // false, nothing is saved and no message is shown.
                        if (tempFile.renameTo(to)) {
                            try {
                                // renameTo returns false rather than throwing when an extra photo
                                // is missing, so missing extras are simply skipped; those that
                                // exist become "<nombre> (2).jpg" and so on.
                                to = new File(rutaNewImagen + nombre + " (2).jpg");
                                tempFile2.renameTo(to);
                            } catch (Exception e) {
                            }
                            try {
                                to = new File(rutaNewImagen + nombre + " (3).jpg");
                                tempFile3.renameTo(to);
                            } catch (Exception e) {
                            }
                            try {
                                to = new File(rutaNewImagen + nombre + " (4).jpg");
                                tempFile4.renameTo(to);
                            } catch (Exception e) {
                            }

                            BaseDataAvanceAnticipado usdbh = new BaseDataAvanceAnticipado(getContext(), fb.getBaseAvance(), null, 1);
                            SQLiteDatabase db = usdbh.getWritableDatabase();
                            String sql = "insert into AvanceAnticipado values(null,?,?,?,?,'')";
                            // Binds the account, the comment with a generated note holding the
                            // current date and hour appended, the photo base name and the seal
                            // number.
                            db.execSQL(sql, new Object[]{cta, textViewComentario.getText().toString() + "*Avance Anticipado realizado el " + fb.tiempoActual("fechaYMD") + " " + fb.tiempoActual("h"), nombre, editTextSellos.getText().toString()});
                            db.close();
                            Log.d("avanceSave", "cuenta: " + cta + " comentario: " + textViewComentario.getText().toString() + " foto:" + nombre);
                            // Confirms the save with a 500 ms vibration and a sound; the
                            // completion listener releases the player once the sound ends.
                            Vibrator v1 = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                            v1.vibrate(500);
                            MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.ok);
                            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                            mediaPlayer.start();
                            final Snackbar mySnackbar = Snackbar.make(view, cta + " guardada", Snackbar.LENGTH_LONG);
                            mySnackbar.setAction("ACEPTAR", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mySnackbar.dismiss();
                                }
                            });

                            mySnackbar.show();
                            // Closes the panel without animation, then rebuilds the grid so it
                            // reflects the new row.
                            setCerrarSave(false);
                            item = genListadoFoto();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        // Each preview slot passes its file suffix, matching the temp file names, along with its
        // label text.
        contPreviaImagen1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fb.actionPreviaImagen("", getContext(), labelPreviaImagen1.getText().toString(), contenedorPreview);
            }
        });
        contPreviaImagen2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fb.actionPreviaImagen(" (2)", getContext(), labelPreviaImagen2.getText().toString(), contenedorPreview);
            }
        });
        contPreviaImagen3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fb.actionPreviaImagen(" (3)", getContext(), labelPreviaImagen3.getText().toString(), contenedorPreview);
            }
        });
        contPreviaImagen4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fb.actionPreviaImagen(" (4)", getContext(), labelPreviaImagen4.getText().toString(), contenedorPreview);
            }
        });

        contPreviaImagenAdd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                File imagesFolder = new File(Environment.getExternalStorageDirectory()+"/li0nreport/temp/");
                File image = new File(imagesFolder+"/temp.jpg");
                File image2 = new File(imagesFolder+"/temp (2).jpg");
                File image3 = new File(imagesFolder+"/temp (3).jpg");
                File image4 = new File(imagesFolder+"/temp (4).jpg");

                // Captures into the first missing slot, checked in the order main, (2), (4), (3);
                // when all four exist no capture starts.
                if(!image.exists())
                    fb.CaptureFot(getContext(), "");
                else if(!image2.exists())
                    fb.CaptureFot(getContext(), " (2)");
                else if(!image4.exists())
                    fb.CaptureFot(getContext(), " (4)");
                else if(!image3.exists())
                    fb.CaptureFot(getContext(), " (3)");

                try {
                    // Clears Glide's disk cache so previews for a reused temp path are not served
                    // from an older cached image.
                    Glide.get(getContext()).clearDiskCache();
                }catch (Exception e){}
            }
        });

        // Tapping the dimmed backdrop closes the panel with animation and puts focus back on the
        // search field.
        fondomenuSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCerrarSave(true);

                textViewBuscar.requestFocus();
            }
        });
        botonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { setCerrarSave(true); }
        });


        // Starts hidden even when an argument pre-filled the search, and shows only after the next
        // edit.
        borraText.setVisibility(View.GONE);
        borraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, which also refreshes the grid with
                // every record.
                textViewBuscar.setText("");
                borraText.setVisibility(View.GONE);
            }
        });


        botonAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An account is required; otherwise the panel opens with the seal and comment
                // fields reset, the photo previews refreshed and focus on the seal field.
                if(textViewBuscar.getText().toString().equals("")) {
                    final Snackbar mySnackbar = Snackbar.make(getView(), "Ingrese el número de cuenta.", Snackbar.LENGTH_LONG);
                    mySnackbar.setAction("INGRESAR", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            textViewBuscar.requestFocus();
                        }
                    });
                    mySnackbar.show();
                }else{
                    fondomenuSave.setVisibility(View.VISIBLE);
                    menuSave.setVisibility(View.VISIBLE);
                    labelCuenta.setText("Cuenta: " + textViewBuscar.getText().toString());
                    editTextSellos.setText("");
                    textViewComentario.setText("");
                    fb.vistaPreviaImagenesCapturadas(contenedorPreview, getContext());
                    editTextSellos.requestFocus();
                }


            }
        });



        return view;
    }

    /**
     * Asks for free-form speech in the device's default language, and starts only if some activity
     * can handle the intent; otherwise it just logs.
     */
    private void capturarVoz() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        if (intent.resolveActivity(getActivity().getPackageManager()) != null)
            startActivityForResult(intent, RCODE);
        else
            Log.e("ERROR", "Su dispositivo no admite entrada de voz");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for RCODE that succeeded and carry data are used; the best match fills the
        // comment field, not the search field.
        if (requestCode == RCODE && resultCode == Activity.RESULT_OK && data != null) {
            //Obtenemos el resultado en un ArrayList
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            final String text = result.get(0); // En la posición cero, viene el texto con mayor precisión
            textViewComentario.setText(text);
        }
    }


}
