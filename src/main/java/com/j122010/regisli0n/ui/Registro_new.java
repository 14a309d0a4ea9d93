/*
 * Lists the accounts stored in the local CORTES_SAP table in a RecyclerView and lets a field
 * worker record an activity for the selected one. changeSelCuentaOrdenRegistros rebuilds
 * ListaCuentas and a new adapter whenever the search text, the activity-class chip or the
 * hide-done toggle changes, and the handlers find the selected row by parsing the index held as
 * text in the posit label. The save panel collects a closing code, seal, readings, materials, a
 * comment and up to four photos kept as temp files. guardar checks these by order class and type,
 * moves the photos into a dated folder, records the activity through fb and updates the row in
 * memory. Two local broadcast receivers and a GPS listener, all registered in onCreateView, feed
 * debt status, photo previews and coordinates into the same views, so onCreateView must have run
 * before onStart, onResume or any handler, since it creates fb and binds every view they touch.
 */
package com.j122010.regisli0n.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.MainActivity;
import com.j122010.regisli0n.R;
import com.j122010.regisli0n.adaptador.AdapatadorBaseDatosSAP;
import com.j122010.regisli0n.net.Vconnection;
import com.j122010.regisli0n.serializable.BaseDatosSAPSerializable;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;
import com.j122010.regisli0n.utils.SocketSingleton;

import io.socket.client.Socket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One instance holds all the screen state below. Most fields are views bound in onCreateView, and
 * the rest are values that the handlers created there share, so a handler always sees what an
 * earlier handler left behind.
 */
public class Registro_new extends Fragment {

    SharedPreferences.Editor sharedEditor;
    Button ok_fotos_gest, ok_fotos_ret, act_fotos_ret;
    LinearLayout select_nota_de_lectura, contPreviaImagen1, contPreviaImagen2, contPreviaImagen3, contPreviaImagen4, contenedorMateriales;
    LinearLayout contPreviaImagenAdd;
    Button button_fot_gest1, button_fot_gest2;
    Button button_fot_ret1, button_fot_ret2, button_fot_ret3, button_fot_ret4;
    LinearLayout cont_todos, cont_avance, cont_notificaciones, cont_inspecciones, cont_cortes, cont_gestiones, cont_reconexiones, cont_reconexiones_gest, cont_retiros;
    LinearLayout beginMsg, linLayUbi, linLayFilter, linLayLast, menuSave, fondomenuSave;
    LinearLayout contenedorDeudaMonto, contenedorDeudaAlDia, contenedorDeudaSinConexion, contenedorDeudaProceso, labelPreviaDeuda;
    LinearLayout contenedorPreview;
    TextView label_todos, label_avance, label_notificaciones, label_inspecciones, label_cortes, label_gestiones, label_reconexiones, label_reconexiones_gest;
    TextView label_retiros, labelDeudaMonto, labelDeudaMeses;
    TextView labelPreviaImagen1, labelPreviaImagen2, labelPreviaImagen3, labelPreviaImagen4;
    /**
     * allEDs and allTVs hold the quantity field and the label of each material row at the same
     * index as that row's entry in the "materiales" preference. set_Arr, recuperar_Arr and
     * obtMaterialesLegible depend on this index alignment.
     */
    List<EditText> allEDs = new ArrayList<EditText>();
    List<TextView> allTVs = new ArrayList<TextView>();
    /**
     * allCont holds every material row. allCont1, allCont2 and allCont3 hold the rows of groups 1,
     * 2 and 3, which materialesBut shows for closing codes M110, M220 and M330.
     */
    List<View> allCont = new ArrayList<View>();
    List<View> allCont1 = new ArrayList<View>();
    List<View> allCont2 = new ArrayList<View>();
    List<View> allCont3 = new ArrayList<View>();
    /**
     * Request code for the speech-recognition activity. onActivityResult accepts a result only
     * when it carries this code.
     */
    private final int RCODE = 5;
    /**
     * Registered for IMAGE_SAVED in onCreateView. It rebuilds the preview strip only when the
     * image_path extra is exactly "imagenSave", so any other value is ignored.
     */
    private final BroadcastReceiver imageSavedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String imagePath = intent.getStringExtra("image_path");
            if (imagePath.equals("imagenSave")) {
                fb.vistaPreviaImagenesCapturadas(contenedorPreview, getContext());
                Log.d("broadcast", "newImagen");
            }
        }
    };
    /**
     * Registered for CUENTA_CONSULTADA in onCreateView. The answer is applied only when its
     * cta_contrato matches the selected row, so a late answer for an account that is no longer
     * selected leaves the debt panels untouched.
     */
    private final BroadcastReceiver saldoConsulta = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deuda = intent.getStringExtra("deuda");
            String meses = intent.getStringExtra("meses");
            String cta_contrato = intent.getStringExtra("cta_contrato");
            String extra = intent.getStringExtra("extra");
            Log.d("deudaFB", deuda + " " + meses + " " + cta_contrato + " " + extra);
            try {
                // The "0" prefix makes an empty label parse as 0 instead of throwing. "12" becomes
                // "012", which parses to 12, and "" becomes "0". Every handler that reads posit
                // uses the same trick.
                int position = Integer.parseInt("0" + posit.getText().toString());
                if (ListaCuentas.get(position).getCTA_CONTRATO().equals(cta_contrato)) {
                    // All four panels are hidden first, so at most one of the three result panels
                    // is visible afterwards, and the in-process panel set by the debt click is
                    // always cleared.
                    contenedorDeudaMonto.setVisibility(View.GONE);
                    contenedorDeudaProceso.setVisibility(View.GONE);
                    contenedorDeudaAlDia.setVisibility(View.GONE);
                    contenedorDeudaSinConexion.setVisibility(View.GONE);
                    if (extra.equals("error")) {
                        contenedorDeudaSinConexion.setVisibility(View.VISIBLE);
                    } else if (extra.equals("cancelada")) {
                        contenedorDeudaAlDia.setVisibility(View.VISIBLE);
                        ListaCuentas.get(position).setDEUDA("0");
                        ListaCuentas.get(position).setPLANILLA("0");
                        mAdapter.notifyDataSetChanged();
                    } else {
                        contenedorDeudaMonto.setVisibility(View.VISIBLE);
                        labelDeudaMonto.setText("$ " + deuda);
                        labelDeudaMeses.setText(meses + " meses");
                        ListaCuentas.get(position).setDEUDA(deuda);
                        ListaCuentas.get(position).setPLANILLA(meses);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * The current query result. changeSelCuentaOrdenRegistros returns a new list each time, and it
     * is assigned here. The index parsed from posit refers to this list, so it has to be the same
     * list the adapter was built with.
     */
    ArrayList<BaseDatosSAPSerializable> ListaCuentas;
    AdapatadorBaseDatosSAP mAdapter;
    /**
     * 0 lists every row. 1 lists only rows whose FECHA is empty. linLayFilter flips the value, and
     * changeSelCuentaOrdenRegistros reads it on every query.
     */
    int ocultarRealizadas = 0;
    Button lec_buttonOk, mat_buttonOk;
    /**
     * sharedJ122010 is the activity's own preferences file, where guardar writes lastCuenta.
     * sharedJ1220101 is the "registro" file that createFormMateriales reads "materiales" from.
     */
    SharedPreferences sharedJ122010, sharedJ1220101;
    EditText cuentaBuscar, sello;
    ImageView borraText;
    /**
     * Holds the selected row's index as text, which the handlers parse with a "0" prefix.
     */
    TextView cuentaSave, userSelSave, datoscliente, msgObs, posit;
    ImageView regSave, localizacion, camaraBut, materialesBut, camaraButRetiro, camaraButGest, estado_Lectura;
    ImageView gest_fot_1, gest_fot_2, ret_fot_1, ret_fot_2, ret_fot_3, ret_fot_4;
    RelativeLayout contenedor_toma_gestion, contenedor_toma_retiro, contenedorMaterialesScroll, contenedorLecturasScroll, contenedor_lectura;
    RecyclerView listBasedata;
    /**
     * MyLocationListener sets this to "longitude,latitude" on each fix and to "GPS desactivado"
     * when the provider is disabled.
     */
    String ubicacionState = "";
    int datosClienteVisible = 0;
    Boolean gpsActivo = true;
    ImageView icon_not_lect;
    LottieAnimationView Filtro, pictureObs, micButAd;
    LottieAnimationView picDeudaEstado;
    TextView codNotaLectura, descNotaLectura, desc01NotaLectura, longitudText, latitudText, coordCtaLabel;
    FuncionesBasicas fb;
    Socket mSocket;
    ShapeableImageView PreviaImagen1, PreviaImagen2, PreviaImagen3, PreviaImagen4;
    Button historialBut;
    EditText lectura, lecturahorea1, lecturahorea2, lecturahorea3, lecturahorea4, lecturahordf1, lecturahordf2, lecturahordf3, lecturahordf4;
    EditText lecturahorer1;
    EditText cta_adjunta1, cta_adjunta2;
    /**
     * Stays false until the first query finishes. While it is false, the query collects the
     * accounts for ctasSave.
     */
    Boolean inicioVar = false;
    TextInputEditText comentariosEdit;
    BottomSheetDialog bottomSheetDialog, bottomSheetDialogCli, bottomSheetDialogVerif;
    NavController navController;
    /**
     * The class code of the selected chip, or "ALL" or "AVANCE". It is passed to every query, so
     * the search field and the hide-done toggle keep the chip's selection.
     */
    String filterSelect = "ALL";
    /**
     * Accounts whose RC01 or INTR rows made fb.existeAvance return true during the first query.
     * The AVANCE chip lists only these accounts, and its label shows how many there are.
     */
    ArrayList<String> ctasSave = new ArrayList<String>();
    /**
     * The value returned by fb.consIdTrabajadorSQL in onCreateView. guardar puts trab[0] into
     * every saved photo name.
     */
    String[] trab;
    /**
     * As BottomSheetDialogSelect uses them, each entry is [0] code, [1] title, [2] detail and [3]
     * sub-options separated by ";", or an empty string when there are none.
     */
    ArrayList<String[]> notaCod;
    /**
     * Kept in a field so that onDestroyView passes the same instance to removeUpdates that
     * requestLocationUpdates received.
     */
    LocationListener mlocListener;

    /**
     * Public no-argument constructor, which Android needs to recreate a fragment. All setup
     * happens in onCreate and onCreateView.
     */
    public Registro_new() {
    }

    /**
     * The receivers and the GPS listener are registered in onCreateView, so they are removed here.
     * Keep them paired, or a recreated view adds a second registration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(imageSavedReceiver);
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(saldoConsulta);
        ((LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible, so photos written to the temp slots while
        // the screen was hidden show up in the preview strip when it comes back.
        Log.d("focoRegistro", "Foco en registro");
        fb.vistaPreviaImagenesCapturadas(contenedorPreview, getContext());
    }

    /**
     * Shows the temp photos in the removal and management panels. Slots 1 and 2 feed both panels.
     * Slots 3 and 4 feed only the removal panel. A missing file shows the "subida" placeholder. Each
     * refresh attaches a new zoom handler.
     */
    public void Exists_Fot_retiro() {
        // Slot 1 is temp.jpg, and slots 2 to 4 add " (n)" before ".jpg". contPreviaImagenAdd, the
        // capture buttons and guardar all use the same four names.
        File imagesFolder = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/");
        File image = new File(imagesFolder + "/temp.jpg");
        File image_2 = new File(imagesFolder + "/temp (2).jpg");
        File image_3 = new File(imagesFolder + "/temp (3).jpg");
        File image_4 = new File(imagesFolder + "/temp (4).jpg");
        if (image.exists()) {
            Bitmap myImageBitmap = BitmapFactory.decodeFile(image.getPath());
            ret_fot_1.setImageBitmap(myImageBitmap);
            PhotoViewAttacher pAttacher = new PhotoViewAttacher(ret_fot_1);
            pAttacher.update();
            gest_fot_1.setImageBitmap(myImageBitmap);
            PhotoViewAttacher pAttacher1 = new PhotoViewAttacher(gest_fot_1);
            pAttacher1.update();
        } else {
            ret_fot_1.setImageDrawable(getResources().getDrawable(R.drawable.subida));
            gest_fot_1.setImageDrawable(getResources().getDrawable(R.drawable.subida));
        }
        if (image_2.exists()) {
            Bitmap myImageBitmap = BitmapFactory.decodeFile(image_2.getPath());
            ret_fot_2.setImageBitmap(myImageBitmap);
            PhotoViewAttacher pAttacher = new PhotoViewAttacher(ret_fot_2);
            pAttacher.update();
            gest_fot_2.setImageBitmap(myImageBitmap);
            PhotoViewAttacher pAttacher1 = new PhotoViewAttacher(gest_fot_2);
            pAttacher1.update();
        } else {
            ret_fot_2.setImageDrawable(getResources().getDrawable(R.drawable.subida));
            gest_fot_2.setImageDrawable(getResources().getDrawable(R.drawable.subida));
        }
        if (image_3.exists()) {
            Bitmap myImageBitmap = BitmapFactory.decodeFile(image_3.getPath());
            ret_fot_3.setImageBitmap(myImageBitmap);
            PhotoViewAttacher pAttacher = new PhotoViewAttacher(ret_fot_3);
            pAttacher.update();
        } else {
            ret_fot_3.setImageDrawable(getResources().getDrawable(R.drawable.subida));
        }
        if (image_4.exists()) {
            Bitmap myImageBitmap = BitmapFactory.decodeFile(image_4.getPath());
            ret_fot_4.setImageBitmap(myImageBitmap);
            PhotoViewAttacher pAttacher = new PhotoViewAttacher(ret_fot_4);
            pAttacher.update();
        } else {
            ret_fot_4.setImageDrawable(getResources().getDrawable(R.drawable.subida));
        }
    }

    public void BottomSheetDialogSelect() {
        // A new dialog is built on every call, so items added during an earlier open are not
        // carried over.
        bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(R.layout.menu_notas_de_ejecucion);
        LinearLayout contNotasDeLectura = bottomSheetDialog.findViewById(R.id.contNotasDeLectura);
        LinearLayout contNotasDeLecturaSub = bottomSheetDialog.findViewById(R.id.contNotasDeLecturaSub);
        // The closing codes offered depend on the selected row's CLASE_ORDEN, which is passed to
        // fb.returnNotasDeEjecucion.
        int pos = Integer.parseInt("0" + posit.getText().toString());
        notaCod = fb.returnNotasDeEjecucion(ListaCuentas.get(pos).getCLASE_ORDEN());
        for (int i = 0; i < notaCod.size(); i++) {
            // A separator goes before every item except the first, so separators only appear
            // between items.
            if (i > 0) {
                View separador = getLayoutInflater().inflate(R.layout.view_separador, contNotasDeLectura, false);
                contNotasDeLectura.addView(separador);
            }
            View itemNota = getLayoutInflater().inflate(R.layout.item_nota_de_ejecucion, contNotasDeLectura, false);
            TextView labelItem = itemNota.findViewById(R.id.labelItem);
            TextView labelDet = itemNota.findViewById(R.id.labelDet);
            TextView labelCod = itemNota.findViewById(R.id.labelCod);
            ImageView iconNotLect = itemNota.findViewById(R.id.icon_not_lect);
            ImageView iconNotLectX = itemNota.findViewById(R.id.icon_not_lectX);
            RelativeLayout imgcontItem = itemNota.findViewById(R.id.imgcontItem);
            labelItem.setText(notaCod.get(i)[1]);
            labelDet.setText(notaCod.get(i)[2]);
            labelCod.setText(notaCod.get(i)[0]);
            imgcontItem.setVisibility(View.VISIBLE);
            contNotasDeLectura.addView(itemNota);
            // Copying the item into a local variable gives each click listener its own item's
            // array to capture.
            String[] notasArray = notaCod.get(i);
            itemNota.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An item with sub-options replaces the main list with them inside the same
                    // sheet. An item without sub-options is applied directly and closes the sheet.
                    if (!notasArray[3].equals("")) {
                        try {
                            // For example, "A-Primera;B-Segunda" yields two sub-items. The old
                            // sub-list is removed first, so only one set is ever shown.
                            String[] subNovs = notasArray[3].split(";");
                            contNotasDeLecturaSub.removeAllViews();
                            contNotasDeLectura.setVisibility(View.GONE);
                            for (int j = 0; j < subNovs.length; j++) {
                                if (j > 0) {
                                    View separadorSub = getLayoutInflater().inflate(R.layout.view_separador, contNotasDeLecturaSub, false);
                                    contNotasDeLecturaSub.addView(separadorSub);
                                }
                                View itemSubNota = getLayoutInflater().inflate(R.layout.item_nota_de_ejecucion, contNotasDeLecturaSub, false);
                                TextView labelItem = itemSubNota.findViewById(R.id.labelItem);
                                TextView labelDet = itemSubNota.findViewById(R.id.labelDet);
                                TextView labelCod = itemSubNota.findViewById(R.id.labelCod);
                                labelDet.setText(subNovs[j]);
                                String detSubNovedad = "";
                                Log.d("rnewsub", "" + subNovs[j]);
                                // "B-Segunda" splits into ["B", "Segunda"]: the item label is "B",
                                // the detail is "Segunda" and "B" is what gets selected. Text with
                                // no "-" throws on index 1, so the detail keeps the whole text and
                                // that whole text is what gets selected.
                                try {
                                    String[] strSplitSubNov = subNovs[j].split("-");
                                    detSubNovedad = strSplitSubNov[0];
                                    labelDet.setText(strSplitSubNov[1]);
                                    labelItem.setText(detSubNovedad);
                                } catch (Exception e) {
                                }
                                contNotasDeLecturaSub.addView(itemSubNota);
                                // detSubNovedad is reassigned above, so it is not effectively
                                // final. The copy is what lets the inner listener capture it.
                                String sepSubNovsSel = detSubNovedad;
                                itemSubNota.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The parent item's array is passed together with the
                                        // sub-option prefix, which changeMainSelect stores as
                                        // OBS_CIERRE.
                                        changeMainSelect(notasArray, "" + sepSubNovsSel);
                                        bottomSheetDialog.dismiss();
                                    }
                                });
                            }
                            contNotasDeLecturaSub.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    } else {
                        changeMainSelect(notasArray, "");
                        bottomSheetDialog.dismiss();
                    }
                }
            });
        }
        bottomSheetDialog.show();
    }

    public void changeMainSelect(String[] codNota, String subNov) {
        // Updates both the visible labels and the selected row in ListaCuentas, so the list and
        // the history view see the new code before guardar runs.
        int pos = Integer.parseInt("0" + posit.getText().toString());
        codNotaLectura.setText(codNota[0]);
        descNotaLectura.setText(codNota[1]);
        ListaCuentas.get(pos).setCODIGO_CIERRE(codNota[0]);
        // OBS_CIERRE is cleared before it is conditionally set, so choosing a code without
        // sub-options removes a sub-option left by an earlier choice.
        ListaCuentas.get(pos).setOBS_CIERRE("");
        desc01NotaLectura.setText(codNota[2]);
        if (!subNov.equals("")) {
            desc01NotaLectura.setText(subNov);
            ListaCuentas.get(pos).setOBS_CIERRE(subNov);
        }
        // The icon follows the detail label: the "cod01" drawable for "Actividad realizada sin
        // novedad" and the "error" drawable for any other text. Both are looked up by name at run
        // time through getIdentifier.
        if (!desc01NotaLectura.getText().equals("Actividad realizada sin novedad")) {
            int resId = getContext().getResources().getIdentifier("error", "drawable", getContext().getPackageName());
            icon_not_lect.setImageDrawable(getContext().getResources().getDrawable(resId));
        } else {
            int resId = getContext().getResources().getIdentifier("cod01", "drawable", getContext().getPackageName());
            icon_not_lect.setImageDrawable(getContext().getResources().getDrawable(resId));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultNightMode applies to the whole process, so every screen is kept in light mode
        // from this point on.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected would
        // not be called.
        setHasOptionsMenu(true);
        // The shared socket is connected here, before any view exists. guardar later hands it to
        // fb.subirDatabasePersistente.
        mSocket = SocketSingleton.getInstance();
        mSocket.connect();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the menu whose search and verifDatos items onOptionsItemSelected handles.
        inflater.inflate(R.menu.main, menu);
    }

    public void BottomSheetDialogVerif() {
        bottomSheetDialogVerif = new BottomSheetDialog(getContext());
        bottomSheetDialogVerif.setContentView(R.layout.menu_verificacion_subidas);
        TextView labelCant = bottomSheetDialogVerif.findViewById(R.id.labelCant);
        // Index 1 is shown as the count text. Index 0, when non-empty, is posted to the server by
        // consultCuentas.
        String[] cantVerif = fb.getCuentasNoEjecutadas(getContext());
        if (!cantVerif[1].equals("")) {
            labelCant.setText(cantVerif[1] + " registro(s)...");
        }
        // With an empty index 0, no request is made and the sheet stays open until the user closes
        // it. Otherwise consultCuentas dismisses the sheet when the server answers.
        if (!cantVerif[0].equals("")) {
            consultCuentas(getContext(), cantVerif[0], bottomSheetDialogVerif, cuentaBuscar);
        }
        bottomSheetDialogVerif.show();
    }


    public void BottomSheetDialogConsulta() {
        // Builds the client sheet for the account typed in cuentaBuscar. It offers contact
        // numbers, two history links, a payment query page and a map of the stored location.
        bottomSheetDialogCli = new BottomSheetDialog(getContext());
        bottomSheetDialogCli.setContentView(R.layout.menu_info_cliente);
        TextView labelMedidor = bottomSheetDialogCli.findViewById(R.id.labelMedidor);
        TextView menu_cta_adic_cancelar = bottomSheetDialogCli.findViewById(R.id.menu_cta_adic_cancelar);
        TextView labelCuenta = bottomSheetDialogCli.findViewById(R.id.labelCuenta);
        TextView labelSector = bottomSheetDialogCli.findViewById(R.id.labelSector);
        TextView labelBloque = bottomSheetDialogCli.findViewById(R.id.labelBloque);
        TextView labelTipo = bottomSheetDialogCli.findViewById(R.id.labelTipo);
        TextView labelTelefono = bottomSheetDialogCli.findViewById(R.id.labelTelefono);
        TextView labelCelular = bottomSheetDialogCli.findViewById(R.id.labelCelular);
        LinearLayout consulPlanAdd = bottomSheetDialogCli.findViewById(R.id.consulPlanAdd);
        LinearLayout ubicCtaAdd = bottomSheetDialogCli.findViewById(R.id.ubicCtaAdd);
        TextView labelTel = bottomSheetDialogCli.findViewById(R.id.labelTel);
        LinearLayout telefonoCont = bottomSheetDialogCli.findViewById(R.id.telefonoCont);
        LinearLayout celularCont = bottomSheetDialogCli.findViewById(R.id.celularCont);
        LinearLayout formMainDatos = bottomSheetDialogCli.findViewById(R.id.formMainDatos);
        LinearLayout opcTel = bottomSheetDialogCli.findViewById(R.id.opcTel);
        LinearLayout buttonSelect3 = bottomSheetDialogCli.findViewById(R.id.buttonSelect3);
        LinearLayout buttonSelect4 = bottomSheetDialogCli.findViewById(R.id.buttonSelect4);
        LinearLayout numwhats = bottomSheetDialogCli.findViewById(R.id.numwhats);
        LinearLayout numtel = bottomSheetDialogCli.findViewById(R.id.numtel);
        // As used here, the array holds meter, sector, block, type, phone and mobile at indices 0
        // to 5. The labels are filled only when index 0 is non-empty.
        final String[] cliente = fb.getCliente(cuentaBuscar.getText().toString(), getContext());
        labelCuenta.setText(cuentaBuscar.getText().toString());
        // Both number rows start hidden and appear only for non-empty numbers, so an empty number
        // is never offered for a tap.
        telefonoCont.setVisibility(View.GONE);
        celularCont.setVisibility(View.GONE);
        if (!cliente[0].equals("")) {
            labelMedidor.setText(cliente[0]);
            labelSector.setText(cliente[1]);
            labelBloque.setText(cliente[2]);
            labelTipo.setText(cliente[3]);
            if (!cliente[4].equals("")) {
                telefonoCont.setVisibility(View.VISIBLE);
            }
            if (!cliente[5].equals("")) {
                celularCont.setVisibility(View.VISIBLE);
            }
            labelTelefono.setText(cliente[4]);
            labelCelular.setText(cliente[5]);
        }
        // The contact listeners are attached only when at least one number exists. Tapping a
        // number swaps the data form for the options panel and carries that number in labelTel.
        if (!cliente[4].equals("") || !cliente[5].equals("")) {
            telefonoCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    formMainDatos.setVisibility(View.GONE);
                    opcTel.setVisibility(View.VISIBLE);
                    labelTel.setText(cliente[4]);
                }
            });
            celularCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    formMainDatos.setVisibility(View.GONE);
                    opcTel.setVisibility(View.VISIBLE);
                    labelTel.setText(cliente[5]);
                }
            });
            numtel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the number as a tel: URI to whichever app handles it.
                    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + labelTel.getText().toString()));
                    startActivity(link);
                }
            });
            numwhats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // substring(1) drops the first character and "593" is put in front, so "0123"
                    // becomes "593123". The text parameter is left empty.
                    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/593" + labelTel.getText().toString().substring(1, labelTel.getText().toString().length()) + "?text="));
                    startActivity(link);
                }
            });
        }
        buttonSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cuenta = "" + cuentaBuscar.getText().toString();
                String tipo = "cuenta";
                // A leading '2' marks the value as a contract number, so "2001" is sent with
                // tip=cta_contrato and "1001" with tip=cuenta. onOptionsItemSelected opens this
                // sheet only when the text is non-empty, so charAt(0) always has a character to
                // read.
                if (cuenta.charAt(0) == '2') {
                    tipo = "cta_contrato";
                }
                String url = "https://portal.example/consulta/?p=c_his&cta=" + cuenta + "&tip=" + tipo + "&view=none";
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Builds the same history URL as buttonSelect3, so both entries open the same page.
        buttonSelect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cuenta = "" + cuentaBuscar.getText().toString();
                String tipo = "cuenta";
                if (cuenta.charAt(0) == '2') {
                    tipo = "cta_contrato";
                }
                String url = "https://portal.example/consulta/?p=c_his&cta=" + cuenta + "&tip=" + tipo + "&view=none";
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        consulPlanAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialogCli.dismiss();
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Leaves the account on the clipboard, where it can be pasted into the payment
                // page that opens next.
                ClipData clip = ClipData.newPlainText("text", cuentaBuscar.getText().toString());
                clipboard.setPrimaryClip(clip);
                BottomSheetDialog plansheetdialog = new BottomSheetDialog(getContext());
                plansheetdialog.setContentView(R.layout.planilla_view);
                String url = "https://servicios.eeasa.com.ec/mieeasa/consultaValorPagar.eeasa";
                Log.d("url consulta", url);
                WebView miVisorWeb = plansheetdialog.findViewById(R.id.planwebview);
                miVisorWeb.getSettings().setJavaScriptEnabled(true);
                miVisorWeb.loadUrl(url);
                miVisorWeb.setWebChromeClient(new WebChromeClient() {
                    private ProgressDialog mProgress;

                    public void onProgressChanged(WebView view, int progress) {
                        // The progress dialog is created on the first callback and dismissed and
                        // cleared at 100, so a later page load inside the same view starts a fresh
                        // one.
                        if (mProgress == null) {
                            mProgress = new ProgressDialog(getActivity());
                            mProgress.show();
                        }
                        mProgress.setMessage("Consultando " + String.valueOf(progress) + "%");
                        if (progress == 100) {
                            mProgress.dismiss();
                            mProgress = null;
                        }
                    }
                });
                plansheetdialog.show();
            }
        });

        menu_cta_adic_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialogCli.dismiss();
            }
        });

        ubicCtaAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] coord = fb.getUbicacion(cuentaBuscar.getText().toString(), getContext());
                Log.d("registro_new", "localizar " + cuentaBuscar.getText().toString() + " " + coord[0] + "," + coord[1]);
                // The map opens only when a stored coordinate exists, and an empty first value
                // means nothing is shown.
                if (!coord[0].equals("")) {
                    fb.showMap(cuentaBuscar.getText().toString(), coord[0], coord[1], getContext());
                }
            }
        });

        bottomSheetDialogCli.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items return true to mark the event as handled. The search item does nothing while
        // the search field is empty.
        switch (item.getItemId()) {
            case R.id.search: {
                if (!cuentaBuscar.getText().toString().equals("")) {
                    BottomSheetDialogConsulta();
                }
                return true;
            }

            case R.id.verifDatos: {
                BottomSheetDialogVerif();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Builds one row per material from the "materiales" preference. Entries are separated by "|,"
     * and each one is "group;;label". For example, "1;;A|,3;;B" gives two rows: the first in group
     * 1 labelled "A", the second in group 3 labelled "B". An entry without a group or label is
     * still added, with an empty label. The lists are emptied first, so a recreated view's rows
     * replace those of the view before it.
     */
    public void createFormMateriales(SharedPreferences shared) {
        allEDs.clear();
        allTVs.clear();
        allCont.clear();
        allCont1.clear();
        allCont2.clear();
        allCont3.clear();
        String materiales = shared.getString("materiales", "");
        if (!materiales.equals("")) {
            // split takes a regular expression, so the pipe is escaped. Unescaped, "|," would
            // match an empty string or a comma and split the text between every character.
            String[] parts1 = materiales.split("\\|,");
            for (int i = 0; i < parts1.length; i++) {
                View filaMaterial = getLayoutInflater().inflate(R.layout.item_list_materiales, contenedorMateriales, false);
                EditText etMat = filaMaterial.findViewById(R.id.cant_material);
                TextView tvMat = filaMaterial.findViewById(R.id.label_material);
                allEDs.add(etMat);
                allTVs.add(tvMat);
                try {
                    // The group is parsed in its own try, so a malformed entry is still added to
                    // allCont and to the layout.
                    String[] tipMed = parts1[i].split(";;");
                    // A row with a missing group or a group other than 1, 2 or 3 stays only in
                    // allCont, which materialesBut hides before showing a group, so that row is
                    // never shown there.
                    if (tipMed[0].equals("1"))
                        allCont1.add(filaMaterial);
                    else if (tipMed[0].equals("2"))
                        allCont2.add(filaMaterial);
                    else if (tipMed[0].equals("3"))
                        allCont3.add(filaMaterial);
                } catch (Exception e) {
                }
                allCont.add(filaMaterial);
                contenedorMateriales.addView(filaMaterial);

                try {
                    String[] tipMed = parts1[i].split(";;");
                    // Each pass adds exactly one label to allTVs, so index i is the label of the
                    // row built in this pass.
                    allTVs.get(i).setText("" + tipMed[1]);
                } catch (Exception e) {
                    allTVs.get(i).setText("");
                }
            }
        }
    }

    public void set_Arr(String cant_materiales) {
        // Fills the quantity fields by index. For "2|,|,5" with four fields, the fields become
        // "2", "", "5" and "". Java's split drops trailing empty entries, so shorter arrays are
        // expected, and the catch fills the missing fields with "".
        String[] parts1 = cant_materiales.split("\\|,");
        for (int i = 0; i < allEDs.size(); i++) {
            try {
                allEDs.get(i).setText(parts1[i]);
            } catch (Exception e) {
                allEDs.get(i).setText("");
            }
        }
    }

    public String recuperar_Arr() {
        // The inverse of set_Arr. Fields "2", "", "5" give "2|,|,5", so an empty quantity keeps
        // its position when the value is read back.
        String resp = "";
        for (int i = 0; i < allEDs.size(); i++) {
            if (i > 0)
                resp += "|,";
            resp += allEDs.get(i).getText().toString();
        }
        return resp;
    }

    public void set_Lecturas(String lects) {
        // Nine dash-separated values, in the order lecturahorea1 to 4, lecturahordf1 to 4, then
        // lecturahorer1. Trailing empty parts are dropped by split, so each field has its own
        // catch that falls back to "".
        String[] parts1 = lects.split("-");
        try {
            lecturahorea1.setText("" + parts1[0]);
        } catch (Exception e) {
            lecturahorea1.setText("");
        }
        try {
            lecturahorea2.setText("" + parts1[1]);
        } catch (Exception e) {
            lecturahorea2.setText("");
        }
        try {
            lecturahorea3.setText("" + parts1[2]);
        } catch (Exception e) {
            lecturahorea3.setText("");
        }
        try {
            lecturahorea4.setText("" + parts1[3]);
        } catch (Exception e) {
            lecturahorea4.setText("");
        }
        try {
            lecturahordf1.setText("" + parts1[4]);
        } catch (Exception e) {
            lecturahordf1.setText("");
        }
        try {
            lecturahordf2.setText("" + parts1[5]);
        } catch (Exception e) {
            lecturahordf2.setText("");
        }
        try {
            lecturahordf3.setText("" + parts1[6]);
        } catch (Exception e) {
            lecturahordf3.setText("");
        }
        try {
            lecturahordf4.setText("" + parts1[7]);
        } catch (Exception e) {
            lecturahordf4.setText("");
        }
        try {
            lecturahorer1.setText("" + parts1[8]);
        } catch (Exception e) {
            lecturahorer1.setText("");
        }
    }

    public String recuperar_Lecturas() {
        // With every field empty, the result is "--------", which is eight dashes joining nine
        // empty values. lec_buttonOk and guardar treat that string and "" as no reading.
        String resp = lecturahorea1.getText().toString() + "-" + lecturahorea2.getText().toString() + "-" + lecturahorea3.getText().toString() + "-" + lecturahorea4.getText().toString() + "-";
        resp += lecturahordf1.getText().toString() + "-" + lecturahordf2.getText().toString() + "-" + lecturahordf3.getText().toString() + "-" + lecturahordf4.getText().toString() + "-";
        resp += lecturahorer1.getText().toString();
        return resp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registro_new, container, false);
        // fb is created for each new view. Nothing before this point may call it, which is why
        // onStart and onResume come after onCreateView.
        fb = new FuncionesBasicas();
        // trab[0] is read later, in guardar's photo names.
        trab = fb.consIdTrabajadorSQL(getContext());

        sharedJ122010 = getActivity().getPreferences(Context.MODE_PRIVATE);
        sharedJ1220101 = getActivity().getSharedPreferences("registro", Context.MODE_PRIVATE);
        sharedEditor = sharedJ122010.edit();

        labelDeudaMeses = view.findViewById(R.id.labelDeudaMeses);
        labelDeudaMonto = view.findViewById(R.id.labelDeudaMonto);
        contenedorDeudaMonto = view.findViewById(R.id.contenedorDeudaMonto);
        contenedorDeudaAlDia = view.findViewById(R.id.contenedorDeudaAlDia);
        contenedorDeudaSinConexion = view.findViewById(R.id.contenedorDeudaSinConexion);
        contenedorDeudaProceso = view.findViewById(R.id.contenedorDeudaProceso);

        cuentaBuscar = view.findViewById(R.id.cuentaBuscar);
        sello = view.findViewById(R.id.sello);
        lectura = view.findViewById(R.id.lectura);

        cta_adjunta1 = view.findViewById(R.id.cta_adjunta1);
        cta_adjunta2 = view.findViewById(R.id.cta_adjunta2);
        lecturahorea1 = view.findViewById(R.id.lecturahorea1);
        lecturahorea2 = view.findViewById(R.id.lecturahorea2);
        lecturahorea3 = view.findViewById(R.id.lecturahorea3);
        lecturahorea4 = view.findViewById(R.id.lecturahorea4);
        lecturahordf1 = view.findViewById(R.id.lecturahordf1);
        lecturahordf2 = view.findViewById(R.id.lecturahordf2);
        lecturahordf3 = view.findViewById(R.id.lecturahordf3);
        lecturahordf4 = view.findViewById(R.id.lecturahordf4);
        lecturahorer1 = view.findViewById(R.id.lecturahorer1);

        listBasedata = view.findViewById(R.id.recycler_view_reg);
        borraText = view.findViewById(R.id.borrarText);

        regSave = view.findViewById(R.id.saveBut);
        localizacion = view.findViewById(R.id.imgViewLoc);
        estado_Lectura = view.findViewById(R.id.estado_Lectura);

        ImageView saveBut = view.findViewById(R.id.saveBut);
        ImageView localizarBut = view.findViewById(R.id.localizarBut);
        ImageView planillaBut = view.findViewById(R.id.planillaBut);
        camaraBut = view.findViewById(R.id.camaraBut);
        PreviaImagen1 = view.findViewById(R.id.PreviaImagen1);
        PreviaImagen2 = view.findViewById(R.id.PreviaImagen2);
        PreviaImagen3 = view.findViewById(R.id.PreviaImagen3);
        PreviaImagen4 = view.findViewById(R.id.PreviaImagen4);
        materialesBut = view.findViewById(R.id.materialesBut);
        camaraButRetiro = view.findViewById(R.id.camaraButRetiro);
        camaraButGest = view.findViewById(R.id.camaraGest);
        gest_fot_1 = view.findViewById(R.id.gest_fot_1);
        gest_fot_2 = view.findViewById(R.id.gest_fot_2);
        ret_fot_1 = view.findViewById(R.id.ret_fot_1);
        ret_fot_2 = view.findViewById(R.id.ret_fot_2);
        ret_fot_3 = view.findViewById(R.id.ret_fot_3);
        ret_fot_4 = view.findViewById(R.id.ret_fot_4);
        icon_not_lect = view.findViewById(R.id.icon_not_lect);

        Filtro = view.findViewById(R.id.filtro_cuentas);
        pictureObs = view.findViewById(R.id.pictureObs);
        micButAd = view.findViewById(R.id.micButAd);
        cuentaSave = view.findViewById(R.id.cuentaSelSave);
        userSelSave = view.findViewById(R.id.userSelSave);
        datoscliente = view.findViewById(R.id.datoscliente);
        longitudText = view.findViewById(R.id.longitudText);
        latitudText = view.findViewById(R.id.latitudText);
        codNotaLectura = view.findViewById(R.id.codNotaLectura);
        descNotaLectura = view.findViewById(R.id.descNotaLectura);
        desc01NotaLectura = view.findViewById(R.id.desc01NotaLectura);
        msgObs = view.findViewById(R.id.msgObs);
        labelPreviaImagen1 = view.findViewById(R.id.labelPreviaImagen1);
        labelPreviaImagen2 = view.findViewById(R.id.labelPreviaImagen2);
        labelPreviaImagen3 = view.findViewById(R.id.labelPreviaImagen3);
        labelPreviaImagen4 = view.findViewById(R.id.labelPreviaImagen4);
        label_notificaciones = view.findViewById(R.id.label_notificaciones);
        label_todos = view.findViewById(R.id.label_todos);
        label_avance = view.findViewById(R.id.label_avance);
        label_inspecciones = view.findViewById(R.id.label_inspeccion);
        label_cortes = view.findViewById(R.id.label_cortes);
        label_gestiones = view.findViewById(R.id.label_gestion);
        label_reconexiones = view.findViewById(R.id.label_reconexiones);
        label_reconexiones_gest = view.findViewById(R.id.label_reconexiones_gest);
        label_retiros = view.findViewById(R.id.label_retiro);
        menuSave = view.findViewById(R.id.menu_save);
        contenedor_toma_retiro = view.findViewById(R.id.contenedor_toma_retiro);
        contenedor_toma_gestion = view.findViewById(R.id.contenedor_toma_gestion);
        fondomenuSave = view.findViewById(R.id.fondo_menu_save);
        beginMsg = view.findViewById(R.id.BeginMsg);
        linLayUbi = view.findViewById(R.id.linLayUbic);
        linLayFilter = view.findViewById(R.id.linLayFilter);
        linLayLast = view.findViewById(R.id.linLayLast1);
        contPreviaImagen1 = view.findViewById(R.id.contPreviaImagen1);
        contPreviaImagen2 = view.findViewById(R.id.contPreviaImagen2);
        contPreviaImagen3 = view.findViewById(R.id.contPreviaImagen3);
        contPreviaImagen4 = view.findViewById(R.id.contPreviaImagen4);
        contPreviaImagenAdd = view.findViewById(R.id.contPreviaImagenAdd);
        contenedorPreview = view.findViewById(R.id.contenedorPreview);

        contenedorMateriales = view.findViewById(R.id.contenedorMateriales);

        cont_todos = view.findViewById(R.id.cont_todos);
        cont_avance = view.findViewById(R.id.cont_avance);
        cont_notificaciones = view.findViewById(R.id.cont_notificaciones);
        cont_inspecciones = view.findViewById(R.id.cont_inspeccion);
        cont_cortes = view.findViewById(R.id.cont_cortes);
        cont_gestiones = view.findViewById(R.id.cont_gestion);
        cont_reconexiones = view.findViewById(R.id.cont_reconexion);
        cont_reconexiones_gest = view.findViewById(R.id.cont_reconexion_gest);
        cont_retiros = view.findViewById(R.id.cont_retiro);

        contenedorMaterialesScroll = view.findViewById(R.id.contenedorMaterialesScroll);
        contenedorLecturasScroll = view.findViewById(R.id.contenedorLecturasScroll);

        contenedor_lectura = menuSave.findViewById(R.id.contenedor_lectura);
        historialBut = view.findViewById(R.id.historialBut);

        mat_buttonOk = view.findViewById(R.id.mat_buttonOk);

        lec_buttonOk = view.findViewById(R.id.lec_buttonOk);

        button_fot_gest1 = view.findViewById(R.id.button_fot_gest1);
        button_fot_gest2 = view.findViewById(R.id.button_fot_gest2);
        button_fot_ret1 = view.findViewById(R.id.button_fot_ret1);
        button_fot_ret2 = view.findViewById(R.id.button_fot_ret2);
        button_fot_ret3 = view.findViewById(R.id.button_fot_ret3);
        button_fot_ret4 = view.findViewById(R.id.button_fot_ret4);

        ok_fotos_ret = view.findViewById(R.id.ok_fotos_ret);
        ok_fotos_gest = view.findViewById(R.id.ok_fotos_gest);
        act_fotos_ret = view.findViewById(R.id.act_fotos_ret);
        select_nota_de_lectura = view.findViewById(R.id.select_nota_de_lectura);

        posit = view.findViewById(R.id.posSave);

        // Must run after contenedorMateriales is bound, because every material row is added to it.
        createFormMateriales(sharedJ1220101);
        // Tapping the amount asks for a fresh debt figure. The in-process panel stays visible
        // until saldoConsulta receives an answer for the same contract.
        contenedorDeudaMonto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contenedorDeudaMonto.setVisibility(View.GONE);
                contenedorDeudaAlDia.setVisibility(View.GONE);
                contenedorDeudaSinConexion.setVisibility(View.GONE);
                contenedorDeudaProceso.setVisibility(View.VISIBLE);
                int position = Integer.parseInt("0" + posit.getText().toString());
                // Sends the selected row's contract, its last DEUDA and its ORDEN to
                // fb.verDeudaREGIS.
                fb.verDeudaREGIS(getContext(), ListaCuentas.get(position).getCTA_CONTRATO(), ListaCuentas.get(position).getDEUDA(), ListaCuentas.get(position).getORDEN());
            }
        });
        // The no-connection panel starts the same request again, so it works as a retry.
        contenedorDeudaSinConexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contenedorDeudaMonto.setVisibility(View.GONE);
                contenedorDeudaAlDia.setVisibility(View.GONE);
                contenedorDeudaSinConexion.setVisibility(View.GONE);
                contenedorDeudaProceso.setVisibility(View.VISIBLE);
                int position = Integer.parseInt("0" + posit.getText().toString());
                fb.verDeudaREGIS(getContext(), ListaCuentas.get(position).getCTA_CONTRATO(), ListaCuentas.get(position).getDEUDA(), ListaCuentas.get(position).getORDEN());
            }
        });
        micButAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capturarVoz();
            }
        });

        // Loads the selected row's nine readings into the fields before opening the panel, so the
        // fields show the stored values and not whatever the previous row left there.
        contenedor_lectura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = Integer.parseInt("0" + posit.getText().toString());
                set_Lecturas(ListaCuentas.get(pos).getLECTURA());
                contenedorLecturasScroll.setVisibility(View.VISIBLE);
            }
        });

        saveBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardar();
            }
        });

        linLayUbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUbicacionEstado();
            }
        });

        // Clears the search, then sets ocultarRealizadas to 1 before invoking the filter click. The
        // toggle flips it to 0, which lists every account. The last saved account is then searched
        // in that full list. p is -1 when it is not there, and no scrolling happens.
        linLayLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, which already runs a query before the
                // filter click runs another one.
                borraText.callOnClick();
                ocultarRealizadas = 1;
                linLayFilter.callOnClick();
                int p = positionArray(sharedJ122010.getString("lastCuenta", ""));
                if (p >= 0)
                    listBasedata.scrollToPosition(p);
            }
        });

        linLayFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is changed before the query because changeSelCuentaOrdenRegistros reads
                // it. Hiding plays frames 60 to 100 once, and showing plays frames 130 to 150
                // once.
                if (ocultarRealizadas == 0) {
                    ocultarRealizadas = 1;
                    Filtro.setMinAndMaxFrame(60, 100);
                    Filtro.setRepeatCount(0);
                    Filtro.playAnimation();

                    // The search text and the selected chip are passed again, so toggling changes
                    // only the done-rows condition.
                    ListaCuentas = changeSelCuentaOrdenRegistros(cuentaBuscar.getText().toString(), filterSelect);
                    Toast.makeText(getContext(), "OCULTANDO LAS CUENTAS QUE FUERON REALIZADAS", Toast.LENGTH_SHORT).show();
                } else {
                    ocultarRealizadas = 0;
                    Filtro.setMinAndMaxFrame(130, 150);
                    Filtro.setRepeatCount(0);
                    Filtro.playAnimation();
                    ListaCuentas = changeSelCuentaOrdenRegistros(cuentaBuscar.getText().toString(), filterSelect);
                    Toast.makeText(getContext(), "MOSTRANDO TODAS LAS CUENTAS", Toast.LENGTH_SHORT).show();
                }
            }
        });

        comentariosEdit = view.findViewById(R.id.comentarioNov);
        select_nota_de_lectura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetDialogSelect();
            }
        });

        contPreviaImagen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each preview passes the suffix of its temp slot: "" for temp.jpg, and " (2)", "
                // (3)" and " (4)" for the others. The label text and the preview container go
                // along with it.
                fb.actionPreviaImagen("", getContext(), labelPreviaImagen1.getText().toString(), contenedorPreview);

            }
        });

        contPreviaImagen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fb.actionPreviaImagen(" (2)", getContext(), labelPreviaImagen2.getText().toString(), contenedorPreview);

            }
        });

        contPreviaImagen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fb.actionPreviaImagen(" (3)", getContext(), labelPreviaImagen3.getText().toString(), contenedorPreview);

            }
        });

        contPreviaImagen4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fb.actionPreviaImagen(" (4)", getContext(), labelPreviaImagen4.getText().toString(), contenedorPreview);

            }
        });

        contPreviaImagenAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File imagesFolder = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/");
                File image, image_2, image_3, image_4;
                image = new File(imagesFolder + "/temp.jpg");
                image_2 = new File(imagesFolder + "/temp (2).jpg");
                image_3 = new File(imagesFolder + "/temp (3).jpg");
                image_4 = new File(imagesFolder + "/temp (4).jpg");

                // Captures into the first free slot in the order 1, 2, 4, 3. This fills the three
                // slots that guardar requires for "rtm" orders before the optional slot 3. When
                // all four exist, nothing is captured.
                if (!image.exists()) {
                    fb.CaptureFot(getContext(), "");
                } else {
                    if (!image_2.exists()) {
                        fb.CaptureFot(getContext(), " (2)");
                    } else {
                        if (!image_4.exists()) {
                            fb.CaptureFot(getContext(), " (4)");
                        } else {
                            if (!image_3.exists()) {
                                fb.CaptureFot(getContext(), " (3)");
                            }
                        }
                    }
                }

                // Clears Glide's disk cache so the previews reload the temp files, which are
                // reused under the same names. Any exception from the call is ignored.
                try {
                    Glide.get(getContext()).clearDiskCache();
                } catch (Exception e) {
                }

            }
        });


        cuentaBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit runs a new query. Because each query also hides menuSave and its
                // background, typing closes an open save panel.
                ListaCuentas = changeSelCuentaOrdenRegistros(cuentaBuscar.getText().toString(), filterSelect);


                if (cuentaBuscar.getText().toString().equals("")) {
                    borraText.setVisibility(View.GONE);
                } else {
                    borraText.setVisibility(View.VISIBLE);
                }

            }
        });

        borraText.setVisibility(View.GONE);
        borraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cuentaBuscar.setText("");
                borraText.setVisibility(View.GONE);
            }
        });

        fondomenuSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the dimmed background closes the save panel with the slide animation and
                // moves focus back to the search field.
                setCerrarSave(true);
                cuentaBuscar.requestFocus();
            }
        });

        sharedJ122010 = getActivity().getPreferences(Context.MODE_PRIVATE);
        sharedJ122010.getString("ip", "203.0.113.10");


        planillaBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contract of the selected row, not the search text, is placed on the
                // clipboard before the payment page opens.
                int pos = Integer.parseInt("0" + posit.getText().toString());

                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", ListaCuentas.get(pos).getCTA_CONTRATO());
                clipboard.setPrimaryClip(clip);

                BottomSheetDialog plansheetdialog = new BottomSheetDialog(getContext());
                plansheetdialog.setContentView(R.layout.planilla_view);
                String url = "https://servicios.eeasa.com.ec/mieeasa/consultaValorPagar.eeasa";
                Log.d("url consulta", url);
                WebView miVisorWeb = plansheetdialog.findViewById(R.id.planwebview);
                miVisorWeb.getSettings().setJavaScriptEnabled(true);
                miVisorWeb.loadUrl(url);
                miVisorWeb.setWebChromeClient(new WebChromeClient() {
                    private ProgressDialog mProgress;

                    public void onProgressChanged(WebView view, int progress) {
                        if (mProgress == null) {
                            mProgress = new ProgressDialog(getActivity());
                            mProgress.show();
                        }
                        mProgress.setMessage("Consultando " + String.valueOf(progress) + "%");
                        if (progress == 100) {
                            mProgress.dismiss();
                            mProgress = null;
                        }
                    }
                });
                plansheetdialog.show();
            }

        });

        localizarBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = Integer.parseInt("0" + posit.getText().toString());
                String ndcuenta = ListaCuentas.get(pos).getCUENTA();
                // Coordinates stored on the row take priority. Only a row with an empty COORDX
                // falls back to fb.getUbicacion, and nothing is shown if that lookup returns an
                // empty first value.
                if (ListaCuentas.get(pos).getCOORDX().equals("")) {
                    String[] coord = fb.getUbicacion(ndcuenta, getContext());
                    Log.d("registro_new", "localizar " + ndcuenta + " " + coord[0] + "," + coord[1]);
                    if (!coord[0].equals("")) {
                        fb.showMap(ndcuenta, coord[0], coord[1], getContext());
                    }
                } else {

                    fb.showMap(ndcuenta, ListaCuentas.get(pos).getCOORDX(), ListaCuentas.get(pos).getCOORDY(), getContext());
                }

            }
        });

        camaraBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targets slot 1 directly, whatever that slot already holds.
                fb.CaptureFot(getContext(), "");
            }
        });

        ok_fotos_ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contenedor_toma_retiro.setVisibility(View.GONE);
            }
        });

        ok_fotos_gest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contenedor_toma_gestion.setVisibility(View.GONE);
            }
        });

        materialesBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides every material row first, then shows only the group that belongs to the
                // current closing code. For a code other than M110, M220 or M330, the panel opens
                // with no rows visible.
                for (int i = 0; i < allCont.size(); i++) {
                    allCont.get(i).setVisibility(View.GONE);
                }
                if (codNotaLectura.getText().toString().equals("M110")) {
                    for (int i = 0; i < allCont1.size(); i++) {
                        allCont1.get(i).setVisibility(View.VISIBLE);
                    }
                } else if (codNotaLectura.getText().toString().equals("M220")) {
                    for (int i = 0; i < allCont2.size(); i++) {
                        allCont2.get(i).setVisibility(View.VISIBLE);
                    }
                } else if (codNotaLectura.getText().toString().equals("M330")) {
                    for (int i = 0; i < allCont3.size(); i++) {
                        allCont3.get(i).setVisibility(View.VISIBLE);
                    }
                }
                contenedorMaterialesScroll.setVisibility(View.VISIBLE);
                int position = Integer.parseInt("0" + posit.getText().toString());
                // Loads the row's saved quantities after the rows exist, matching them by index.
                set_Arr(ListaCuentas.get(position).getMATERIALES());
            }
        });

        mat_buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = Integer.parseInt("0" + posit.getText().toString());
                // A row whose COMENTARIO is "UP" keeps its materials, and the panel still closes.
                // Otherwise the quantities are stored on the row and passed with its ORDEN to
                // fb.guardarMaterial.
                if (ListaCuentas.get(position).getCOMENTARIO().equals("UP")) {
                    Toast.makeText(getContext(), "REGISTRO SINCRONIZADO, CAMBIOS NO REALIZADOS.", Toast.LENGTH_SHORT).show();
                } else {
                    ListaCuentas.get(position).setMATERIALES(recuperar_Arr());
                    fb.guardarMaterial(getContext(), ListaCuentas.get(position).getORDEN(), recuperar_Arr());
                }
                contenedorMaterialesScroll.setVisibility(View.GONE);
            }
        });

        lec_buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = Integer.parseInt("0" + posit.getText().toString());
                // The same "UP" rule as for materials applies to readings. After saving, the
                // status icon shows ok unless the nine fields were all empty, which joins to
                // "--------".
                if (ListaCuentas.get(position).getCOMENTARIO().equals("UP")) {
                    Toast.makeText(getContext(), "REGISTRO SINCRONIZADO, CAMBIOS NO REALIZADOS.", Toast.LENGTH_SHORT).show();
                } else {
                    ListaCuentas.get(position).setLECTURA(recuperar_Lecturas());
                    fb.guardarLectura(getContext(), ListaCuentas.get(position).getORDEN(), recuperar_Lecturas());
                    if (!recuperar_Lecturas().equals("--------") && !recuperar_Lecturas().equals("")) {
                        estado_Lectura.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ok));
                    } else {
                        estado_Lectura.setImageDrawable(getContext().getResources().getDrawable(R.drawable.error));
                    }
                }
                contenedorLecturasScroll.setVisibility(View.GONE);
            }
        });

        camaraButRetiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the removal panel and then reads the temp files, so it shows the current
                // photos of all four slots.
                contenedor_toma_retiro.setVisibility(View.VISIBLE);
                Exists_Fot_retiro();
            }
        });

        camaraButGest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the management panel as it was last drawn. Exists_Fot_retiro, which runs
                // from onResume and from the removal buttons, is what fills these two images.
                contenedor_toma_gestion.setVisibility(View.VISIBLE);
            }
        });

        act_fotos_ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Exists_Fot_retiro();
            }
        });

        button_fot_gest1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each capture button passes its slot's suffix, matching the file names
                // Exists_Fot_retiro reads back.
                fb.CaptureFot(getContext(), "");
            }
        });

        button_fot_gest2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fb.CaptureFot(getContext(), " (2)");
            }
        });

        button_fot_ret1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fb.CaptureFot(getContext(), "");
            }
        });

        button_fot_ret2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fb.CaptureFot(getContext(), " (2)");
            }
        });

        button_fot_ret3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fb.CaptureFot(getContext(), " (3)");
            }
        });

        button_fot_ret4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fb.CaptureFot(getContext(), " (4)");
            }
        });

        cuentaSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pos is computed once, when the sheet opens, so both history links use the row
                // that was selected at that moment.
                int pos = fb.psi("0" + posit.getText().toString());
                BottomSheetDialog bottomSheetDialog1 = new BottomSheetDialog(getContext());
                bottomSheetDialog1.setContentView(R.layout.menu_redireccion);
                TextView menu_enrutar_cancelar = bottomSheetDialog1.findViewById(R.id.menu_redireccionar_cancelar);
                LinearLayout buttonSelect1 = bottomSheetDialog1.findViewById(R.id.buttonSelect1);
                LinearLayout buttonSelect2 = bottomSheetDialog1.findViewById(R.id.buttonSelect2);
                menu_enrutar_cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog1.dismiss();
                    }
                });
                buttonSelect1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The two links differ only in the p parameter, c_his or l_his, and both
                        // send the row's CUENTA as tip=cuenta.
                        String url = "https://portal.example/consulta/?p=c_his&cta=" + ListaCuentas.get(pos).getCUENTA() + "&tip=cuenta&view=none";
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        bottomSheetDialog1.dismiss();
                    }
                });
                buttonSelect2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://portal.example/consulta/?p=l_his&cta=" + ListaCuentas.get(pos).getCUENTA() + "&tip=cuenta&view=none";
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        bottomSheetDialog1.dismiss();
                    }
                });
                bottomSheetDialog1.show();
            }
        });

        // Each tap flips datosClienteVisible and the client data visibility together.
        userSelSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips datosClienteVisible and the client data visibility together.
                if (datosClienteVisible == 0) {
                    datoscliente.setVisibility(View.VISIBLE);
                    datosClienteVisible = 1;
                } else {
                    datoscliente.setVisibility(View.GONE);
                    datosClienteVisible = 0;
                }
            }
        });

        historialBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = Integer.parseInt("0" + posit.getText().toString());
                // Looks up the description of the row's closing code within its order class, and
                // codNotTemp[1] is placed next to the code in the summary.
                String[] codNotTemp = fb.obtArrayNotasDeEjecucion("" + ListaCuentas.get(position).getCODIGO_CIERRE(), ListaCuentas.get(position).getCLASE_ORDEN());
                // The summary is HTML markup built with br and b tags. The materials line uses
                // obtMaterialesLegible, which reads the current material labels, so it depends on
                // createFormMateriales having run.
                String infoAdd = "<br><b>ACTIVIDAD:</b> " + ListaCuentas.get(position).getACTIVIDAD() + "<br><b>ORDEN:</b> " + ListaCuentas.get(position).getORDEN() + " - " + ListaCuentas.get(position).getFECHA_ORDEN()
                        + "<br><b>MRU:</b> " + ListaCuentas.get(position).getMRU() + " (" + ListaCuentas.get(position).getSECTOR() + "-" + ListaCuentas.get(position).getRUTA() + ")"
                        + "<br><br><b>LECTURA:</b> " + ListaCuentas.get(position).getLECTURA() + "<br><b>SELLO:</b> " + ListaCuentas.get(position).getSELLOS()
                        + "<br><br><b>CÓDIGO:</b> (" + ListaCuentas.get(position).getCODIGO_CIERRE() + ") " + codNotTemp[1] + "<br>" + ListaCuentas.get(position).getOBS_CIERRE()
                        + "<br><br><b>USUARIO:</b> " + ListaCuentas.get(position).getUSUARIO()
                        + "<br><br><b>DIRECCIÓN:</b> " + ListaCuentas.get(position).getDIRECCION()
                        + "<br><br><b>COMENTARIO:</b> " + ListaCuentas.get(position).getCOMENTARIO_ADD()
                        + "<br><br><b>MATERIALES:</b>" + obtMaterialesLegible(ListaCuentas.get(position).getMATERIALES());
                fb.vistaPreviaNew(getContext(), inflater, ListaCuentas.get(position).getCUENTA(), ListaCuentas.get(position).getLOCALIZACION(), ListaCuentas.get(position).getFECHA(), ListaCuentas.get(position).getTIPO(), ListaCuentas.get(position).getFOTO(), position, ListaCuentas.get(position).getHORA(), infoAdd, "jpg", ListaCuentas.get(position));
            }
        });

        // This first query also fills ctasSave, because inicioVar is still false, and it must come
        // after the views and listeners above are in place.
        ListaCuentas = changeSelCuentaOrdenRegistros("" + cuentaBuscar.getText(), filterSelect);
        actualizacionFiltros(getContext());
        fb.vistaPreviaImagenesCapturadas(contenedorPreview, getContext());

        // These two registrations and the location request below are undone in onDestroyView. Both
        // receivers use LocalBroadcastManager, so they only get broadcasts sent through it inside
        // this app.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(imageSavedReceiver, new IntentFilter("IMAGE_SAVED"));

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(saldoConsulta, new IntentFilter("CUENTA_CONSULTADA"));

        LocationManager mlocManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new Registro_new.MyLocationListener();
        // Location updates are requested only when fine or coarse permission is already held.
        // Otherwise the fine permission is requested from the activity and no updates are
        // requested in this pass.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            // A minimum time of 0 and a minimum distance of 0 ask the GPS provider for every fix
            // it produces.
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
        }

        if (getArguments() != null) {
            String valor = getArguments().getString("cuentaLocalizada");
            // Setting the text fires the watcher added earlier, which runs a query for the account
            // passed in by the coordinates screen.
            cuentaBuscar.setText(valor);
        }

        // The NavController comes from the activity's nav_host_fragment, and the long click below
        // uses it.
        NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHostFragment.getNavController();

        localizarBut.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = Integer.parseInt("0" + posit.getText().toString());
                String ndcuenta = ListaCuentas.get(pos).getCUENTA();

                Bundle bundle = new Bundle();
                bundle.putString("cuentaLocalizar", "" + ndcuenta);
                // Returning true consumes the long press, so the short click that opens the map
                // does not also fire.
                navController.navigate(R.id.nav_coordenadas, bundle);
                return true;
            }
        });

        cont_todos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each chip passes the class code that changeSelCuentaOrdenRegistros filters on.
                // "ALL" removes the class condition, and "AVANCE" lists only the accounts in
                // ctasSave.
                changeBackground("ALL");

            }
        });

        cont_avance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeBackground("AVANCE");

            }
        });

        cont_notificaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeBackground("CADE");

            }
        });

        cont_inspecciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground("INSP");

            }
        });

        cont_cortes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeBackground("DC01");

            }
        });

        cont_gestiones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeBackground("INTE");

            }
        });

        cont_reconexiones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBackground("RC01");

            }
        });

        cont_reconexiones_gest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeBackground("INTR");

            }
        });

        cont_retiros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeBackground("DCDE");

            }
        });


        return view;
    }

    public void changeBackground(String nombreActividad) {
        filterSelect = "" + nombreActividad;
        // The query runs before the highlight changes. It also closes the save panel, so changing
        // the chip drops the current selection.
        ListaCuentas = changeSelCuentaOrdenRegistros("" + cuentaBuscar.getText(), filterSelect);
        // Every chip is reset to the plain border, and then only the chip matching the code gets
        // the selected border. An unknown code leaves no chip highlighted.
        cont_notificaciones.setBackgroundResource(R.drawable.border_buscar_edittext);
        cont_todos.setBackgroundResource(R.drawable.border_buscar_edittext);
        cont_avance.setBackgroundResource(R.drawable.border_buscar_edittext);
        cont_inspecciones.setBackgroundResource(R.drawable.border_buscar_edittext);
        cont_cortes.setBackgroundResource(R.drawable.border_buscar_edittext);
        cont_gestiones.setBackgroundResource(R.drawable.border_buscar_edittext);
        cont_reconexiones.setBackgroundResource(R.drawable.border_buscar_edittext);
        cont_reconexiones_gest.setBackgroundResource(R.drawable.border_buscar_edittext);
        cont_retiros.setBackgroundResource(R.drawable.border_buscar_edittext);
        if (nombreActividad.equals("ALL")) {
            cont_todos.setBackgroundResource(R.drawable.border_select_filter);
        } else if (nombreActividad.equals("CADE")) {
            cont_notificaciones.setBackgroundResource(R.drawable.border_select_filter);
        } else if (nombreActividad.equals("INSP")) {
            cont_inspecciones.setBackgroundResource(R.drawable.border_select_filter);
        } else if (nombreActividad.equals("DC01")) {
            cont_cortes.setBackgroundResource(R.drawable.border_select_filter);
        } else if (nombreActividad.equals("INTE")) {
            cont_gestiones.setBackgroundResource(R.drawable.border_select_filter);
        } else if (nombreActividad.equals("INTR")) {
            cont_reconexiones_gest.setBackgroundResource(R.drawable.border_select_filter);
        } else if (nombreActividad.equals("RC01")) {
            cont_reconexiones.setBackgroundResource(R.drawable.border_select_filter);
        } else if (nombreActividad.equals("DCDE")) {
            cont_retiros.setBackgroundResource(R.drawable.border_select_filter);
        } else if (nombreActividad.equals("AVANCE")) {
            cont_avance.setBackgroundResource(R.drawable.border_select_filter);
        }
    }

    public void consultCuentas(Context cont, String ctas, BottomSheetDialog bottomSheetDialog, EditText cuentaBuscar) {
        Log.d("url", "https://portal.example/app_cortes/regiscort/modulos/informacion/verif_estado.php");
        // Posts the "array" parameter to the status endpoint and marks as uploaded each order the
        // server reports back.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://portal.example/app_cortes/regiscort/modulos/informacion/verif_estado.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {

                        Log.d("response", "result" + result);
                        bottomSheetDialog.dismiss();
                        // "0|" means nothing was executed. Any other answer is read as
                        // count|pairs, with pairs separated by ";" and each pair separated by ",".
                        if (result.equals("0|")) {
                            Toast toast = Toast.makeText(cont, "No se han detectado cuentas ejecutadas", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            try {
                                int countChange = 0;
                                // For "2|A,B;C,D", parts is ["2", "A,B;C,D"], and
                                // fb.ChangeEstadoUpCloud is called with ("B", "A") and then ("D",
                                // "C"), with the second value of each pair first. The returns are
                                // summed into the second toast.
                                String[] parts = result.split("\\|");
                                if (Integer.parseInt(parts[0]) > 0) {
                                    Toast toast = Toast.makeText(cont, "Se han detectado " + parts[0] + " cuenta(s) ejecutada(s)", Toast.LENGTH_SHORT);
                                    toast.show();
                                    String[] parts1 = parts[1].split(";");
                                    for (int i = 0; i < parts1.length; i++) {
                                        Log.d("change", i + " " + parts1[i]);
                                        String[] orden = parts1[i].split(",");
                                        countChange += fb.ChangeEstadoUpCloud(cont, orden[1], orden[0]);
                                        // The counters and the list are refreshed after every
                                        // pair, so the final state matches the last update even if
                                        // a later pair throws and the catch stops the loop.
                                        actualizacionFiltros(getContext());
                                        ListaCuentas = changeSelCuentaOrdenRegistros("" + cuentaBuscar.getText(), filterSelect);
                                    }
                                    Toast toast1 = Toast.makeText(cont, countChange + " cuenta(s) marcadas como ejecutada(s)", Toast.LENGTH_SHORT);
                                    toast1.show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error is only printed. The sheet is dismissed only
                        // in onResponse, so after an error it stays open.
                        error.printStackTrace();
                        error.getMessage();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("array", ctas);
                return param;
            }

        };
        // Each attempt waits up to 15000 ms and uses Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Vconnection.getInstance(cont).addToRequestQueue(stringRequest);
    }


    public void actualizacionFiltros(Context context) {

        int countNum = 0;
        int countActividades = 0, countActividadesEjec = 0;
        // Each entry is [name, total, executed], with both counts as strings. A count that is not
        // numeric makes parseInt throw out of this method.
        ArrayList<Object[]> countTiposAct = fb.countTiposActividad(getContext());
        for (Object[] actividad : countTiposAct) {
            String nombreActividad = (String) actividad[0];
            int cantidad = Integer.parseInt((String) actividad[1]);
            int cantidadEjecutado = Integer.parseInt((String) actividad[2]);
            countNum++;
            countActividades += cantidad;
            countActividadesEjec += cantidadEjecutado;
            if (nombreActividad.equals("CADE")) {
                // A known class gets its chip shown with "executed/total", so 3 done out of 10
                // reads "3/10". This method only ever makes chips visible, and never hides one.
                cont_notificaciones.setVisibility(View.VISIBLE);
                label_notificaciones.setText(cantidadEjecutado + "/" + cantidad);
            } else if (nombreActividad.equals("INSP")) {
                cont_inspecciones.setVisibility(View.VISIBLE);
                label_inspecciones.setText(cantidadEjecutado + "/" + cantidad);
            } else if (nombreActividad.equals("DC01")) {
                cont_cortes.setVisibility(View.VISIBLE);
                label_cortes.setText(cantidadEjecutado + "/" + cantidad);
            } else if (nombreActividad.equals("INTE")) {
                cont_gestiones.setVisibility(View.VISIBLE);
                label_gestiones.setText(cantidadEjecutado + "/" + cantidad);
            } else if (nombreActividad.equals("INTR")) {
                cont_reconexiones_gest.setVisibility(View.VISIBLE);
                label_reconexiones_gest.setText(cantidadEjecutado + "/" + cantidad);
            } else if (nombreActividad.equals("RC01")) {
                cont_reconexiones.setVisibility(View.VISIBLE);
                label_reconexiones.setText(cantidadEjecutado + "/" + cantidad);
            } else if (nombreActividad.equals("DCDE")) {
                cont_retiros.setVisibility(View.VISIBLE);
                label_retiros.setText(cantidadEjecutado + "/" + cantidad);
            }
        }
        if (countNum > 0) {
            label_todos.setText("Todos (" + countActividadesEjec + "/" + countActividades + ")");
            cont_todos.setVisibility(View.VISIBLE);
        }
    }

    public String obtMaterialesLegible(String materiales) {

        String resp = "";

        // Pairs each non-empty quantity with the label at the same index. For "2|,|,5" and labels
        // A, B, C, the result is "<br> - 2 A<br> - 5 C".
        if (!materiales.equals("")) {
            String[] parts1 = materiales.split("\\|,");
            for (int i = 0; i < allEDs.size(); i++) {
                try {
                    if (!parts1[i].equals(""))
                        resp += "<br> - " + parts1[i] + " " + allTVs.get(i).getText().toString();
                } catch (Exception e) {
                }
            }
        }

        return resp;
    }

    /**
     * Linear search of the current list: it returns the index of the first row with that CUENTA,
     * or -1. Because the list depends on the active filters, the same account can have a different
     * index, or none.
     */
    public int positionArray(String cuenta) {
        for (int i = 0; i < ListaCuentas.size(); i++)
            if (ListaCuentas.get(i).getCUENTA().equals(cuenta))
                return i;
        return -1;
    }

    public void setUbicacionEstado() {
        final LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With GPS off, this opens the system location settings. With GPS on, it only shows a
        // toast that no change is needed.
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        } else {
            Toast toast = new Toast(getContext());
            View toast_layout = getLayoutInflater().inflate(R.layout.toast_msg, null);
            toast.setView(toast_layout);
            TextView msg = toast_layout.findViewById(R.id.toasteMsg);
            msg.setText("No es necesario, ya tienes activada tu ubicación");
            toast.setDuration(Toast.LENGTH_SHORT);
            // The x offset is left minus width plus 95, minus half the toast width. For a view
            // with left 200 and width 100, that is 195 minus half the toast width. y is the view's
            // bottom edge.
            toast.setGravity(Gravity.TOP, linLayUbi.getLeft() - (linLayUbi.getWidth()) + 95 - (toast.getView().getWidth() / 2), linLayUbi.getBottom());
            toast.show();
        }

    }

    public ArrayList<BaseDatosSAPSerializable> changeSelCuentaOrdenRegistros(String textoBuscar, String add_sql) {

        Boolean avance = false;

        // "AVANCE" runs the same query as "ALL", and the avance flag narrows the rows afterwards
        // in Java.
        if (add_sql.equals("AVANCE")) {
            avance = true;
            add_sql = "ALL";
        }

        if (add_sql.equals("ALL")) {
            add_sql = "";
        } else {
            // Any other filter value becomes a condition on clase_orden placed after the search
            // condition.
            add_sql = " and clase_orden='" + add_sql + "' ";
        }

        ArrayList<BaseDatosSAPSerializable> ListaCuentas = new ArrayList<>();

        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(getContext(), fb.getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();

        String filtroFecha = "";
        // With ocultarRealizadas at 1, only rows with an empty FECHA are listed. These are the ones
        // with no saved activity yet.
        if (ocultarRealizadas == 1) {
            filtroFecha = " and FECHA=''";
        }

        // the search text is bound as an argument
        String patron = "%" + textoBuscar + "%";
        Cursor c = db.rawQuery("SELECT * FROM CORTES_SAP where (medidor like ? or cuenta like ?  or cta_contrato like ?) " + add_sql + " " + filtroFecha + " ORDER BY sector,ruta", new String[]{patron, patron, patron});

        // a counts every row the cursor returns, including rows the AVANCE check skips. It is the
        // first constructor argument, and it also decides between the list branch and the
        // empty-message branch further down.
        int a = 0;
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
                String d10 = c.getString(10);
                String d11 = c.getString(11);
                String d12 = c.getString(12);
                String d13 = c.getString(13);
                String d14 = c.getString(14);
                String d15 = c.getString(15);
                String d16 = c.getString(16);
                String d17 = c.getString(17);
                String d18 = c.getString(18);
                String d19 = c.getString(19);
                String d20 = c.getString(20);
                String d21 = c.getString(21);
                String d22 = c.getString(22);
                String d23 = c.getString(23);
                String d24 = c.getString(24);
                String d25 = c.getString(25);
                String d26 = c.getString(26);
                String d27 = c.getString(27);
                String d28 = c.getString(28);
                String d29 = c.getString(29);
                String d30 = c.getString(30);
                String d31 = c.getString(31);
                if (avance) {
                    // Column 23 is compared with the RC01 and INTR class codes, and column 4 is
                    // the value that ctasSave holds.
                    if ((d23.equals("RC01") || d23.equals("INTR")) && ctasSave.contains(d4))
                        ListaCuentas.add(new BaseDatosSAPSerializable(a, Integer.valueOf(d0), d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12, d13, d14, d15, d16, d17, d18, d19, d20, d21, d22, d23, d24, d25, d26, d27, d28, d29, d30, d31));
                } else {
                    ListaCuentas.add(new BaseDatosSAPSerializable(a, Integer.valueOf(d0), d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12, d13, d14, d15, d16, d17, d18, d19, d20, d21, d22, d23, d24, d25, d26, d27, d28, d29, d30, d31));
                    // Only the first query adds to ctasSave. After it, inicioVar is true, so later
                    // queries neither add to the set nor rebuild it.
                    if (!inicioVar && (d23.equals("RC01") || d23.equals("INTR")) && fb.existeAvance(d4, getContext()))
                        ctasSave.add(d4);
                }

            } while (c.moveToNext());
        }
        c.close();
        inicioVar = true;

        if (a > 0) {

            // A new layout manager and adapter are built on every query. The adapter also receives
            // menuSave and its background.
            listBasedata.setHasFixedSize(true);

            // use a linear layout manager
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            listBasedata.setLayoutManager(manager);

            mAdapter = new AdapatadorBaseDatosSAP(ListaCuentas, getContext(), menuSave, fondomenuSave);
            listBasedata.setAdapter(mAdapter);
            beginMsg.setVisibility(View.GONE);
            listBasedata.setVisibility(View.VISIBLE);
            // The AVANCE chip is shown only while ctasSave has entries, and its label shows the
            // count either way.
            if (ctasSave.size() > 0) {
                cont_avance.setVisibility(View.VISIBLE);
                label_avance.setText("" + ctasSave.size());
            } else {
                cont_avance.setVisibility(View.GONE);
                label_avance.setText("" + ctasSave.size());
            }
        } else {
            // With no matching rows, a non-empty table means the search missed, so the no-match
            // animation and message replace the start message. With an empty table, the start
            // message is left as it is.
            Cursor mCount = db.rawQuery("select count(*) from CORTES_SAP", null);
            mCount.moveToFirst();
            int totalRegistros = mCount.getInt(0);
            mCount.close();
            if (totalRegistros > 0) {
                pictureObs.setAnimation("empty.json");
                pictureObs.loop(true);
                msgObs.setText("Ups, al parecer no existen coincidencias con el cuadro de búsqueda, reintenta por favor.");
            }
            beginMsg.setVisibility(View.VISIBLE);
            listBasedata.setVisibility(View.GONE);
        }
        db.close();

        // Every query ends with the save panel closed, so no stale selection stays open over a
        // rebuilt list.
        menuSave.setVisibility(View.GONE);
        fondomenuSave.setVisibility(View.GONE);
        return ListaCuentas;
    }

    public void setCerrarSave(Boolean animationWant) {

        // The slide animation runs only when requested. guardar closes the panel without it.
        if (animationWant) {
            Animation slide_down = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
            menuSave.startAnimation(slide_down);
        }
        menuSave.setVisibility(View.GONE);
        fondomenuSave.setVisibility(View.GONE);
    }

    public void guardar() {

        int position = Integer.parseInt("0" + posit.getText().toString());
        // A row marked "UP" cannot be changed here, and nothing below runs for it.
        if (ListaCuentas.get(position).getCOMENTARIO().equals("UP")) {
            Toast.makeText(getContext(), "NO SE PUEDEN MODIFICAR CUENTAS SINCRONIZADAS AL SERVIDOR, ENVÍE LA NOVEDAD AL ADMINISTRADOR, GRACIAS.", Toast.LENGTH_SHORT).show();
        } else {
            // CADE, INSP and DCDE orders skip the seal and reading checks. Every other class needs
            // a seal.
            if (ListaCuentas.get(position).getCLASE_ORDEN().equals("CADE") || ListaCuentas.get(position).getCLASE_ORDEN().equals("INSP") || ListaCuentas.get(position).getCLASE_ORDEN().equals("DCDE")) {
            } else {
                if (sello.getText().toString().equals("")) {
                    Snackbar mySnackbar = Snackbar.make(getView(), "Ingrese el número de sello por favor.", Snackbar.LENGTH_LONG).setAction("INGRESAR", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sello.requestFocus();
                        }
                    });
                    mySnackbar.show();
                    return;
                }
                // INSP orders never reach this branch, so the reading check applies to DC01 and
                // INTE orders.
                if (lectura.getText().toString().equals("") && (ListaCuentas.get(position).getCLASE_ORDEN().equals("DC01") || ListaCuentas.get(position).getCLASE_ORDEN().equals("INTE")
                        || ListaCuentas.get(position).getCLASE_ORDEN().equals("INSP"))) {
                    Snackbar mySnackbar = Snackbar.make(getView(), "Ingrese la lectura por favor.", Snackbar.LENGTH_LONG).setAction("INGRESAR", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            lectura.requestFocus();
                        }
                    });
                    mySnackbar.show();
                    return;
                }
            }

            // An INSP order still on code N00 must pick a different code first. The snackbar
            // action moves focus to the comment field.
            if (ListaCuentas.get(position).getCLASE_ORDEN().equals("INSP") && codNotaLectura.getText().toString().equals("N00")) {
                Snackbar mySnackbar = Snackbar.make(getView(), "Seleccione la novedad encontrada.", Snackbar.LENGTH_LONG).setAction("Seleccionar", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        comentariosEdit.requestFocus();
                    }
                });
                mySnackbar.show();
                return;
            } else {

                // INTE and INSP orders also need a non-empty comment.
                if (ListaCuentas.get(position).getCLASE_ORDEN().equals("INTE") || ListaCuentas.get(position).getCLASE_ORDEN().equals("INSP")) {
                    if (comentariosEdit.getText().toString().equals("")) {
                        Snackbar mySnackbar = Snackbar.make(getView(), "Ingrese una breve descripción de las novedades encontradas.", Snackbar.LENGTH_LONG).setAction("INGRESAR", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                comentariosEdit.requestFocus();
                            }
                        });
                        mySnackbar.show();
                        return;
                    }
                }

                // The four temp slots, using the same names as the capture buttons and previews.
                String crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp.jpg";
                File imgTe1 = new File(crimg);
                crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (2).jpg";
                File imgTe2 = new File(crimg);
                crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (3).jpg";
                File imgTe3 = new File(crimg);
                crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (4).jpg";
                File imgTe4 = new File(crimg);


                // "rtm" orders need both attached accounts unless the code is N404. N404 needs
                // only photo 1, while any other code needs photos 1, 2 and 4, and both cases need
                // the nine readings.
                if (ListaCuentas.get(position).getTIPO().equals("rtm")) {

                    if ((cta_adjunta1.getText().toString().equals("") || cta_adjunta2.getText().toString().equals("")) && !codNotaLectura.getText().toString().equals("N404")) {
                        final Snackbar mySnackbar = Snackbar.make(getView(), "Ingrese las cuentas adjuntas.", Snackbar.LENGTH_LONG);
                        mySnackbar.setAction("ACEPTAR", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mySnackbar.dismiss();
                            }
                        });
                        mySnackbar.show();
                        return;
                    }
                    if (codNotaLectura.getText().toString().equals("N404")) {
                        if (!imgTe1.exists()) {
                            Snackbar mySnackbar = Snackbar.make(getView(), "Debe al menos registrar una evidencia.", Snackbar.LENGTH_LONG).setAction("CAPTURAR", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    contPreviaImagenAdd.callOnClick();
                                }
                            });
                            mySnackbar.show();
                            return;
                        }
                    } else {
                        if (!imgTe1.exists() || !imgTe2.exists() || !imgTe4.exists()) {
                            Snackbar mySnackbar = Snackbar.make(getView(), "Capture todas las fotografías.", Snackbar.LENGTH_LONG).setAction("CAPTURAR", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    contPreviaImagenAdd.callOnClick();
                                }
                            });
                            mySnackbar.show();
                            return;
                        }
                    }
                    // "--------" is what nine empty reading fields join to, so it counts as no
                    // reading.
                    if (recuperar_Lecturas().equals("--------") || recuperar_Lecturas().equals("")) {
                        Snackbar mySnackbar = Snackbar.make(getView(), "Ingrese la lectura por favor.", Snackbar.LENGTH_LONG).setAction("INGRESAR", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                contenedor_lectura.callOnClick();
                            }
                        });
                        mySnackbar.show();
                        return;
                    }

                } else {
                    // "inte", "rim" and "cor" orders need photos 1 and 2. Every other type needs
                    // only photo 1.
                    if (ListaCuentas.get(position).getTIPO().equals("inte") || ListaCuentas.get(position).getTIPO().equals("rim") || ListaCuentas.get(position).getTIPO().equals("cor")) {
                        crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp.jpg";
                        imgTe1 = new File(crimg);
                        crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (2).jpg";
                        imgTe2 = new File(crimg);
                        if (!imgTe1.exists() || !imgTe2.exists()) {
                            Snackbar mySnackbar = Snackbar.make(getView(), "Capture todas las fotografías.", Snackbar.LENGTH_LONG).setAction("CAPTURAR", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    contPreviaImagenAdd.callOnClick();
                                }
                            });
                            mySnackbar.show();
                            return;
                        }
                    } else {
                        crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp.jpg";
                        imgTe1 = new File(crimg);
                        crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (2).jpg";
                        imgTe2 = new File(crimg);
                        crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (3).jpg";
                        imgTe3 = new File(crimg);
                        crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/temp (4).jpg";
                        imgTe4 = new File(crimg);
                        if (!imgTe1.exists()) {
                            // When slot 1 is empty for an RC01 or INTR order with saved progress,
                            // the progress photos named by ctaAvance[1] under temp/fotos are moved
                            // into the temp slots, so the check below finds them.
                            // fb.ChangeEstadoAvance runs only if the first photo was moved.
                            if (ListaCuentas.get(position).getCLASE_ORDEN().equals("RC01") || ListaCuentas.get(position).getCLASE_ORDEN().equals("INTR")) {
                                if (fb.existeAvance(ListaCuentas.get(position).getCUENTA(), getContext())) {
                                    String[] ctaAvance = fb.getAvance(ListaCuentas.get(position).getCUENTA(), getContext());
                                    String file = "/li0nreport/temp/fotos/" + ctaAvance[1] + ".jpg";
                                    Log.d("fileChange", "" + file);
                                    crimg = Environment.getExternalStorageDirectory() + file;
                                    File imgTe11 = new File(crimg);
                                    crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/fotos/" + ctaAvance[1] + " (2).jpg";
                                    File imgTe22 = new File(crimg);
                                    crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/fotos/" + ctaAvance[1] + " (3).jpg";
                                    File imgTe33 = new File(crimg);
                                    crimg = Environment.getExternalStorageDirectory() + "/li0nreport/temp/fotos/" + ctaAvance[1] + " (4).jpg";
                                    File imgTe44 = new File(crimg);
                                    if (imgTe11.exists()) {
                                        if (imgTe11.renameTo(imgTe1)) {
                                            if (imgTe22.exists()) {
                                                imgTe22.renameTo(imgTe2);
                                            }
                                            if (imgTe33.exists()) {
                                                imgTe33.renameTo(imgTe3);
                                            }
                                            if (imgTe44.exists()) {
                                                imgTe44.renameTo(imgTe4);
                                            }
                                            fb.ChangeEstadoAvance(getContext(), ListaCuentas.get(position).getCUENTA());
                                        }
                                    }
                                }
                            }
                        }
                        if (!imgTe1.exists()) {
                            Snackbar mySnackbar = Snackbar.make(getView(), "Capture la fotografía por favor.", Snackbar.LENGTH_LONG).setAction("CAPTURAR", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    fb.CaptureFot(getContext(), "");
                                }
                            });
                            mySnackbar.show();
                            return;
                        }
                    }
                }

                String longitud = "" + longitudText.getText().toString();
                String latitud = "" + latitudText.getText().toString();

                // If the labels still hold the placeholder text tested here, both values become
                // empty and the location is saved as ",".
                if (longitud.equals("LOCALIZANDO") || latitud.equals("Long: LOCALIZANDO")) {
                    longitud = "";
                    latitud = "";
                }

                // The folder comes from the row's TIPO: cor and rtm go to CORTES; rec, recpos, rim
                // and intr go to RECONEXIONES; inte goes to GESTION CARTERA; n goes to
                // NOTIFICACIONES; insp goes to INSPECCIONES; any other type goes to UNSIGNED.
                String dir = "UNSIGNED";
                if (ListaCuentas.get(position).getTIPO().equals("cor") || ListaCuentas.get(position).getTIPO().equals("rtm")) {
                    dir = "CORTES";
                } else {
                    if (ListaCuentas.get(position).getTIPO().equals("rec") || ListaCuentas.get(position).getTIPO().equals("recpos") || ListaCuentas.get(position).getTIPO().equals("rim") || ListaCuentas.get(position).getTIPO().equals("intr")) {
                        dir = "RECONEXIONES";
                    } else {
                        if (ListaCuentas.get(position).getTIPO().equals("inte")) {
                            dir = "GESTION CARTERA";
                        } else {
                            if (ListaCuentas.get(position).getTIPO().equals("n")) {
                                dir = "NOTIFICACIONES";
                            } else {
                                if (ListaCuentas.get(position).getTIPO().equals("insp")) {
                                    dir = "INSPECCIONES";
                                }
                            }
                        }
                    }
                }

                // The folder is created if it is missing. Its last part comes from
                // fb.tiempoActual("ff").
                String rutaNewImagen = Environment.getExternalStorageDirectory().getAbsolutePath() + "/li0nreport/FOTOS/" + dir + "/" + fb.tiempoActual("ff") + "/";
                File rutanewImagen = new File(rutaNewImagen);
                rutanewImagen.mkdirs();
                String cuentaT = ListaCuentas.get(position).getCUENTA();
                String cuentaC = ListaCuentas.get(position).getCTA_CONTRATO();
                String fecha = fb.tiempoActual("f");
                String hora = fb.tiempoActual("h");
                // The name is "<tipo> <cuenta> <code>_<trab[0]>_". If "cor 123 N01_7_.jpg" already
                // exists, the loop tries "cor 123 N01_7_(1).jpg", then "(2)", and so on, checking
                // only the name of the first photo.
                String path = rutaNewImagen + ListaCuentas.get(position).getTIPO() + " " + cuentaT + " " + codNotaLectura.getText().toString() + "_" + trab[0] + "_" + ".jpg";
                File to = new File(path);
                int a = 0;
                String nombreor = ListaCuentas.get(position).getTIPO() + " " + cuentaT + " " + codNotaLectura.getText().toString() + "_" + trab[0] + "_";
                String nombre = ListaCuentas.get(position).getTIPO() + " " + cuentaT + " " + codNotaLectura.getText().toString() + "_" + trab[0] + "_";
                while (to.exists()) {
                    a++;
                    nombre = nombreor + "(" + a + ")";
                    path = rutaNewImagen + nombre + ".jpg";
                    to = new File(path);
                }
                String lecturasAct = lectura.getText().toString();
                Boolean saveReg = false;
                String comentarioAdd = "";
                String comentariosGet = comentariosEdit.getText().toString();
                // Only the text before the first "___" is kept, so "abc___x,y" becomes "abc". A
                // DCDE comment that already carries its attached accounts is therefore not saved
                // with two suffixes.
                if (comentariosGet.contains("___")) {
                    try {
                        String[] parts = comentariosGet.split("___");
                        comentariosGet = parts[0];
                    } catch (Exception e) {
                    }
                }
                // Recording depends on moving the first photo. When renameTo returns false,
                // saveReg stays false and the row is left as it was.
                if (imgTe1.renameTo(to)) {
                    comentarioAdd = comentariosGet;
                    // DCDE saves the attached accounts after "___", and it takes the row's
                    // nine-part reading in place of the single reading field.
                    if (ListaCuentas.get(position).getCLASE_ORDEN().equals("DCDE")) {
                        comentarioAdd = comentariosGet + "___" + cta_adjunta1.getText().toString() + "," + cta_adjunta2.getText().toString();
                        lecturasAct = ListaCuentas.get(position).getLECTURA();
                    }
                    // The other photos follow the first photo's final name with their " (n)"
                    // suffix, so for a name with "(1)" the second photo becomes "...(1) (2).jpg".
                    if (imgTe2.exists()) {
                        path = rutaNewImagen + nombre + " (2).jpg";
                        File to2 = new File(path);
                        imgTe2.renameTo(to2);
                    }
                    if (imgTe3.exists()) {
                        path = rutaNewImagen + nombre + " (3).jpg";
                        File to2 = new File(path);
                        imgTe3.renameTo(to2);
                    }
                    if (imgTe4.exists()) {
                        path = rutaNewImagen + nombre + " (4).jpg";
                        File to2 = new File(path);
                        imgTe4.renameTo(to2);
                    }

                    // Records the activity through fb.guardarCorte. A false return shows an error,
                    // and the in-memory row is not updated.
                    saveReg = fb.guardarCorte(getContext(), cuentaT, sello.getText().toString(), nombre, lecturasAct, latitud + "," + longitud, fecha, "" + codNotaLectura.getText().toString(), "" + desc01NotaLectura.getText().toString(), hora, ListaCuentas.get(position).getORDEN(), comentarioAdd);
                    if (!saveReg) {
                        Snackbar mySnackbar = Snackbar.make(getView(), "Existió un problema, contacta al desarrollador por favor", Snackbar.LENGTH_LONG).setAction("OK", null);
                        mySnackbar.show();
                    }
                }

                if (saveReg) {
                    // commit writes synchronously, so linLayLast can find this account
                    // immediately.
                    sharedEditor.putString("lastCuenta", "" + cuentaT).commit();
                    // The selected row is updated in memory so the list and the history view show
                    // the new values without a new query.
                    ListaCuentas.get(position).setLECTURA(lecturasAct + "");
                    ListaCuentas.get(position).setSELLOS(sello.getText().toString() + "");
                    ListaCuentas.get(position).setFECHA(fecha);
                    ListaCuentas.get(position).setHORA(hora);
                    ListaCuentas.get(position).setLOCALIZACION(latitud + "," + longitud);
                    ListaCuentas.get(position).setFOTO(nombre);
                    ListaCuentas.get(position).setCODIGO_CIERRE(codNotaLectura.getText().toString() + "");
                    ListaCuentas.get(position).setOBS_CIERRE(desc01NotaLectura.getText().toString() + "");
                    ListaCuentas.get(position).setCOMENTARIO_ADD(comentarioAdd + "");
                    Toast.makeText(getContext(), "Registrada la actividad " + codNotaLectura.getText().toString() + " al suministro " + cuentaT + " cta. contrato " + cuentaC,
                            Toast.LENGTH_SHORT).show();
                    mAdapter.notifyDataSetChanged();
                    // Closes without animation, and the two lines below it hide the same views
                    // again.
                    setCerrarSave(false);
                    menuSave.setVisibility(View.GONE);
                    fondomenuSave.setVisibility(View.GONE);
                    MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.ok);
                    // Each save creates its own player, and each player is released when its sound
                    // finishes.
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayer.start();
                    // The chip counters are recounted, and fb.subirDatabasePersistente receives
                    // the search field and the socket connected in onCreate.
                    actualizacionFiltros(getContext());
                    fb.subirDatabasePersistente(getContext(), cuentaBuscar, mSocket);
                }
            }
        }
    }


    private void capturarVoz() {
        // Free-form recognition in the device's default locale.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

        // Verifica si el dispositivo es compatible con la entrada de voz
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, RCODE);
        } else {
            Log.e("ERROR", "Su dispositivo no admite entrada de voz");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requires this request code, an OK result and non-null data. Cancelling or failing
        // recognition leaves the comment unchanged.
        if (requestCode == RCODE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Recognizers list their results best match first, so index 0 is taken, and it
            // replaces the comment instead of being appended.
            comentariosEdit.setText(result.get(0));
        }
    }


    @Override
    public void onResume() {
        // Refreshes the photo panels each time the fragment resumes, which is after onCreateView
        // has bound their views.
        Exists_Fot_retiro();
        super.onResume();
    }

    /**
     * A non-static inner class, so it can write the fragment's labels and fields directly.
     */
    public class MyLocationListener implements LocationListener {
        MainActivity mainActivity;

        public MainActivity getMainActivity() {
            return mainActivity;
        }

        public void setMainActivity(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onLocationChanged(Location loc) {
            // Writes plain decimal degrees into the labels that guardar reads when it saves.
            longitudText.setText("" + loc.getLongitude());
            latitudText.setText("" + loc.getLatitude());
            ubicacionState = "" + loc.getLongitude() + "," + loc.getLatitude();
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Switches the icon to off and records the state. The coordinate labels keep their
            // last values.
            localizacion.setImageResource(R.drawable.ic_ubic_off1);
            gpsActivo = false;
            ubicacionState = "GPS desactivado";
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Switches the icon back on. ubicacionState stays unchanged until the next fix
            // arrives.
            localizacion.setImageResource(R.drawable.ic_ubic_on1);
            gpsActivo = true;
        }

        /**
         * Status changes are not used here.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

}
