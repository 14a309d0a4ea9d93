/*
 * Fetches the names of CSV listing files from an FTP server on a background task, shows them in a
 * filterable RecyclerView, and lets the user wipe the local listing and SAP tables. Each listFiles
 * run connects the shared mFtpClient, lists names, disconnects, and in onPostExecute swaps the
 * list and switches which status container is visible. listaNombresArchivosTemp keeps the full
 * result, and the search TextWatcher filters it into listaNombresArchivos, which the adapter
 * shows. The reset button first checks CORTES_SAP for rows with a fecha but no comentario, then
 * either navigates to nav_avance or asks for confirmation, which can repeat for worker id "2".
 */
package com.j122010.regisli0n.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;
import com.j122010.regisli0n.adaptador.AdaptadorBaseListados;
import com.j122010.regisli0n.serializable.BaseDatosListadosSerializable;
import com.j122010.regisli0n.sql_helper.BaseDataListadosDescargados;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class DatosFragment extends Fragment {

    private String directorioRaiz;

    ImageView actualizarListado, borrarText;

    RecyclerView archivos_listado;
    /**
     * The list the adapter displays; each search keystroke clears and refills it from
     * listaNombresArchivosTemp, and onPostExecute replaces it outright.
     */
    ArrayList<BaseDatosListadosSerializable> listaNombresArchivos;
    /**
     * Unfiltered copy of the last successful listing; while it is empty the search filter does
     * nothing.
     */
    ArrayList<BaseDatosListadosSerializable> listaNombresArchivosTemp;
    AdaptadorBaseListados adapterUser;

    /**
     * Status panels for connecting, no connection, no results and the file list; the code shows
     * one state at a time by toggling their visibility together.
     */
    LinearLayout contenedor_sin_conexion, contenedor_sin_resultados, contenedor_conectando,contenedor_files, contentBuscar;
    LayoutInflater inf;

    SwipeRefreshLayout swipeRefreshListFiles;

    Button verArchivos, buttonbegin;
    View v;

    LinearLayout buttonCont;

    FuncionesBasicas fb;
    NavController navController;
    String ip;

    String deuda = "";
    String planilla = "";

    EditText contBuscar;

    /**
     * Kept as a field so the positive branch can hand the same listener back to continueDialog and
     * reopen the dialog.
     */
    DialogInterface.OnClickListener dialogClickListener;

    /**
     * Filled from fb.consIdTrabajadorSQL; index 0 builds the default search prefix and selects the
     * repeated-confirmation path.
     */
    String[] trab;

    //FTP CONNECT
    FTPClient mFtpClient = new FTPClient();
    /**
     * Applies a 10 second connect timeout, then returns the login result; socket, host and I/O
     * errors are printed and leave the result false. Passive mode makes the client open the data
     * connection for listings. Every listFiles task uses this same client instance, connecting and
     * disconnecting it in turn.
     */
    public Boolean conectarFTP(String ip,String userName,String pass) {
        boolean status = false;
        try {
            mFtpClient.setConnectTimeout(10000);
            mFtpClient.connect(InetAddress.getByName(ip));
            status = mFtpClient.login(userName, pass);
            mFtpClient.enterLocalPassiveMode();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return status;
    }

    //DESCONECTAR FTP
    public void desconectarFTP(FTPClient ftpClient) throws IOException {
        // Logs out before closing the socket; any IOException reaches the caller, where listFiles
        // turns it into a failed result.
        ftpClient.logout();
        ftpClient.disconnect();
    }

    /**
     * Network work runs in doInBackground off the UI thread; onPostExecute runs on the UI thread
     * and is the only place these views are updated from the result. A new instance is created for
     * every refresh because an AsyncTask can be executed only once.
     */
    public class listFiles extends AsyncTask<Object,Boolean, Boolean> {
        ArrayList<BaseDatosListadosSerializable> listaNueva;

        @Override
        protected Boolean doInBackground(Object... objects) {

            Boolean conexion;
            // The returned status is not read; success is judged from the reply code on the next
            // check, so a refused login also counts as failure.
            conectarFTP("ftp.listados-cortes.example","FTP_USER","FTP_PASSWORD");
            listaNueva = new ArrayList<>();
            listaNueva.clear();
            if (FTPReply.isPositiveCompletion(mFtpClient.getReplyCode())) {
                try{
                    // changeWorkingDirectory reports a missing directory by its reply code rather
                    // than by throwing, which is why the reply code is tested again before
                    // listing.
                    mFtpClient.changeWorkingDirectory("/domains/listados-cortes.example/public_html/app_cortes/listados");
                }catch (Exception e){
                    try{
                        mFtpClient.changeWorkingDirectory("/domains/listados-cortes.example/public_html/app_cortes/listados");
                    }catch (IOException ex){
                        throw new RuntimeException(ex);
                    }
                    try{
                        mFtpClient.changeWorkingDirectory("/domains/listados-cortes.example/public_html/app_cortes/listados");
                    }catch (IOException ex){
                        throw new RuntimeException(ex);
                    }
                }
                try{
                    if (!FTPReply.isPositiveCompletion(mFtpClient.getReplyCode())) throw new IOException(mFtpClient.getReplyString());
                    String[] lista = mFtpClient.listNames();
                    // Disconnects as soon as the names are read, so the loop below works only on
                    // the local array; a null listing throws in the loop and lands in the catch as
                    // a failed connection.
                    desconectarFTP(mFtpClient);
                    for (int i = 0; i < lista.length; i++) {
                        // Re-reads the name's characters as ISO-8859-1 bytes and decodes them as
                        // UTF-8 for display, e.g. an "ñ" that arrived as the two characters "Ã±"
                        // becomes "ñ" again; the raw lista[i] is kept as the original name for
                        // lookups.
                        String nombreListado = new String(lista[i].getBytes("ISO-8859-1"), "UTF-8");
                        // Keeps any name containing ".csv" anywhere. The id is the position in the
                        // full server list plus one, so ids can skip: for [a.txt, b.csv] the only
                        // entry gets id 2.
                        if(lista[i].contains(".csv")){
                            int idListado = i + 1;
                            // The last argument is a per-file flag taken from fb.existeListado for
                            // the raw name.
                            listaNueva.add(new BaseDatosListadosSerializable(idListado, nombreListado, lista[i], fb.existeListado(lista[i],getContext())));
                        }
                    }
                    conexion = true;
                }catch (Exception e){
                    conexion = false;
                    Log.e("DATOSFRAGMENT",e.getMessage());
                    // Disconnect errors are swallowed so the task still returns false instead of
                    // failing.
                    try { mFtpClient.disconnect(); } catch (IOException ex) { }
                }
            }
            else{
                conexion = false;
                try { mFtpClient.disconnect(); } catch (IOException e) { }
            }
            return conexion;
        }

        protected void onPostExecute(Boolean resultadoConexion){
            super.onPostExecute(resultadoConexion);
            // Replaced even on failure, when listaNueva may be empty or partly filled.
            listaNombresArchivos = listaNueva;
            if(resultadoConexion){

                contenedor_conectando.setVisibility(View.GONE);
                contenedor_sin_conexion.setVisibility(View.GONE);
                contenedor_files.setVisibility(View.VISIBLE);

                if(listaNombresArchivos.size() > 0){

                    // Stops the swipe spinner that a pull or the reset flow may have started.
                    swipeRefreshListFiles.setRefreshing(false);

                    archivos_listado.setHasFixedSize(true);


                    LinearLayoutManager manager = new LinearLayoutManager(getContext());
                    archivos_listado.setLayoutManager(manager);

                    adapterUser = new AdaptadorBaseListados(listaNombresArchivos,getContext(), inf);

                    archivos_listado.setAdapter(adapterUser);



                    // A separate copy is required because the filter clears listaNombresArchivos;
                    // sharing one object would empty the source too.
                    listaNombresArchivosTemp = new ArrayList<>(listaNombresArchivos);

                    // Setting the text fires the TextWatcher, so the list is filtered at once to
                    // names containing this prefix, e.g. trab[0] "7" keeps only names containing
                    // "R7-".
                    contBuscar.setText("R"+trab[0]+"-");

                    contenedor_sin_resultados.setVisibility(View.GONE);
                    swipeRefreshListFiles.setVisibility(View.VISIBLE);
                }else{
                    // A successful listing with no CSV names shows the no-results panel instead of
                    // an empty list.
                    contenedor_conectando.setVisibility(View.GONE);
                    contenedor_sin_conexion.setVisibility(View.GONE);

                    contenedor_files.setVisibility(View.VISIBLE);
                    swipeRefreshListFiles.setVisibility(View.GONE);
                    contenedor_sin_resultados.setVisibility(View.VISIBLE);
                }
            }else{
                // Connection or listing failure: only the no-connection panel stays, and tapping
                // it retries.
                contenedor_conectando.setVisibility(View.GONE);
                contenedor_files.setVisibility(View.GONE);
                contenedor_sin_conexion.setVisibility(View.VISIBLE);
            }
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultNightMode is process-wide, so this forces light mode for every activity, not
        // just this fragment.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Counts extra confirmations in the repeated dialog; reset to 0 each time the view is created.
     */
    int intento = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(false);

        v = inflater.inflate(R.layout.fragment_datos, container, false);
        listaNombresArchivosTemp = new ArrayList<>();
        inf = inflater;
        // Requires the host activity to hold a NavHostFragment with this id; its controller is
        // used later to open nav_avance.
        NavHostFragment navHostFragment =(NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHostFragment.getNavController();
        fb = new FuncionesBasicas();
        ip = "ftp.listados-cortes.example";
        trab = fb.consIdTrabajadorSQL(getContext());
        archivos_listado = v.findViewById(R.id.list_archivos_descarga);

        // Creates the temp folder under external storage; the mkdirs result is ignored, so an
        // existing or uncreatable folder goes unnoticed.
        File imagesFolder = new File((Environment.getExternalStorageDirectory()+"/li0nreport/temp/"));
        Log.d("takepic",""+imagesFolder.getAbsolutePath());
        imagesFolder.mkdirs();

        listaNombresArchivos = new ArrayList<>();

        contBuscar = v.findViewById(R.id.contBuscar);
        contentBuscar = v.findViewById(R.id.contentBuscar);

        contenedor_sin_conexion = v.findViewById(R.id.contenedor_sin_conexion);
        contenedor_sin_resultados = v.findViewById(R.id.contenedor_sin_resultados);
        contenedor_conectando = v.findViewById(R.id.contenedor_conectando);
        contenedor_files = v.findViewById(R.id.contenedor_files);


        borrarText = v.findViewById(R.id.borrarText);
        actualizarListado = v.findViewById(R.id.actualizarListado);

        // Manual refresh: hides the list, shows the connecting panel and starts a fresh listing
        // task.
        actualizarListado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contenedor_files.setVisibility(View.GONE);
                contenedor_conectando.setVisibility(View.VISIBLE);
                new listFiles().execute();
            }
        });

        borrarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contBuscar.setText("");
            }
        });

        contBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon is shown only while the search box holds text.
                if(contBuscar.getText().toString().equals("")){
                    borrarText.setVisibility(View.GONE);
                }else{
                    borrarText.setVisibility(View.VISIBLE);
                }
                try{
                    // Filtering runs only after a non-empty listing has filled the unfiltered
                    // copy.
                    if(listaNombresArchivosTemp.size() > 0){
                        listaNombresArchivos.clear();
                        for ( int f = 0; f < listaNombresArchivosTemp.size(); f++){
                            // Matches the upper-cased query against the display name with a
                            // case-sensitive contains, so typing "r7" finds "R7". Items are
                            // rebuilt so the existeListado flag is recomputed on each keystroke.
                            if(listaNombresArchivosTemp.get(f).getLISTADO().contains(contBuscar.getText().toString().toUpperCase())){
                                listaNombresArchivos.add(
                                        new BaseDatosListadosSerializable(listaNombresArchivosTemp.get(f).getIDLISTADO(), listaNombresArchivosTemp.get(f).getLISTADO(), listaNombresArchivosTemp.get(f).getLISTADO_OR(), fb.existeListado(listaNombresArchivosTemp.get(f).getLISTADO_OR(),getContext()))
                                );
                            }
                        }
                        Log.d("resultadoBusqueda",listaNombresArchivosTemp.size()+" de "+listaNombresArchivos.size());
                        if(listaNombresArchivos.size() > 0){
                            contenedor_sin_resultados.setVisibility(View.GONE);
                            swipeRefreshListFiles.setVisibility(View.VISIBLE);
                            swipeRefreshListFiles.setRefreshing(false);
                            archivos_listado.setHasFixedSize(true);
                            // A new adapter is attached on every change instead of notifying the
                            // old one.
                            adapterUser = new AdaptadorBaseListados(listaNombresArchivos,getContext(), inf);
                            archivos_listado.setAdapter(adapterUser);
                        }else{
                            swipeRefreshListFiles.setVisibility(View.GONE);
                            contenedor_sin_resultados.setVisibility(View.VISIBLE);
                            Log.d("resultadoBusqueda","sin resultados");
                        }
                    }
                }catch (Exception e){
                    // Any error during filtering is only logged; the list keeps whatever state it
                    // reached.
                    Log.d("errorBusqueda",e.getMessage());
                }

            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Assigned before the first listFiles run, whose onPostExecute and the filter both use it.
        swipeRefreshListFiles = v.findViewById(R.id.swipe_refresh_layout);

        buttonbegin = v.findViewById(R.id.buttonbegin);

        directorioRaiz = Environment.getExternalStorageDirectory().getPath()+"/Download";

        File FOLDERTEMP = new File(Environment.getExternalStorageDirectory().getPath()+"/li0nreport/temp/");
                    FOLDERTEMP.mkdirs();

        try{
            // Starts the first listing as soon as the view is built.
            new listFiles().execute();
        } catch (Exception e){

        }

        //SWIPTLISTENER

        swipeRefreshListFiles.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
               // Pull-to-refresh follows the same path as the refresh icon.
               contenedor_files.setVisibility(View.GONE);
               contenedor_conectando.setVisibility(View.VISIBLE);
               new listFiles().execute();
            }
        });

        contenedor_sin_conexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the no-connection panel retries the listing.
                contenedor_files.setVisibility(View.GONE);
                contenedor_conectando.setVisibility(View.VISIBLE);
                new listFiles().execute();
            }
        });

        intento = 0;


        // Activity-scoped private preferences; they hold the "trollmsg2" flag that ends the
        // repeated confirmation.
        SharedPreferences sharedJ122010 = getActivity().getPreferences( Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedEditor = sharedJ122010.edit();

        buttonbegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A backup is generated on every press, before the pending-row check, even when
                // the press ends in navigation.
                fb.generarBackup(getContext());
                Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
                BaseDatosSAPSQLiteHelper usdbh =
                        new BaseDatosSAPSQLiteHelper(getContext(), fb.getBaseDatosSAP(), null, 1);
                SQLiteDatabase db = usdbh.getWritableDatabase();
                // Counts CORTES_SAP rows with a non-empty fecha and an empty comentario; any such
                // row blocks the reset and sends the user to nav_avance with a "subirInformacion"
                // argument.
                Cursor mCount2= db.rawQuery("select count(*) from CORTES_SAP where fecha!='' and comentario=''", null);
                mCount2.moveToFirst();
                int count= mCount2.getInt(0);
                mCount2.close();
                db.close();
                if(count > 0){
                    Snackbar.make(getView(), "Sincroniza la información pendiente, por favor", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    Bundle bundle = new Bundle();
                    bundle.putString("subirInformacion", "");
                    navController.navigate(R.id.nav_avance, bundle);
                }else{

                    dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // One listener serves both buttons; which tells them apart.
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // For worker "2", while "trollmsg2" is still "0", yes answers
                                    // 1 to 5 reopen the dialog with intento 1 to 5; the sixth yes
                                    // fails intento < 5 and erases. Once the flag is "1", the
                                    // first yes erases.
                                    if(trab[0].equals("2")){
                                        String trollmsg = sharedJ122010.getString("trollmsg2", "0");
                                        if(intento < 5 && trollmsg.equals("0")){
                                            intento = intento+1;
                                            continueDialog(dialogClickListener, intento);
                                        }else{
                                            // commit writes synchronously, so the flag is stored
                                            // before the tables are cleared.
                                            sharedEditor.putString("trollmsg2", "1").commit();
                                            //ERASE INFORMATION
                                            BaseDataListadosDescargados usdbh =
                                                    new BaseDataListadosDescargados(getContext(), fb.getBaseListados(), null, 1);
                                            SQLiteDatabase db = usdbh.getWritableDatabase();
                                            // Removes every row of the downloaded-listings table,
                                            // then every row of CORTES_SAP.
                                            db.execSQL("DELETE FROM BaseListados");
                                            db.close();

                                            BaseDatosSAPSQLiteHelper usdbh1 =
                                                    new BaseDatosSAPSQLiteHelper(getContext(), fb.getBaseDatosSAP(), null, 1);
                                            SQLiteDatabase db1 = usdbh1.getWritableDatabase();
                                            db1.execSQL("DELETE FROM CORTES_SAP");
                                            db1.close();

                                            //LISTADOS RECARGAR
                                            contenedor_files.setVisibility(View.GONE);
                                            contenedor_conectando.setVisibility(View.VISIBLE);

                                            // Reloads the listing so each item's existeListado
                                            // flag reflects the emptied tables.
                                            swipeRefreshListFiles.setRefreshing(true);
                                            new listFiles().execute();

                                            Toast toast1 =
                                                    Toast.makeText(getContext(),
                                                            "TU DISPOSITIVO SE ENCUENTRA LISTO PARA LA CARGA DE UNA NUEVA ACTIVIDAD.", Toast.LENGTH_SHORT);
                                            toast1.show();
                                        }
                                    }else{
                                        //ERASE INFORMATION
                                        BaseDataListadosDescargados usdbh =
                                                new BaseDataListadosDescargados(getContext(), fb.getBaseListados(), null, 1);
                                        // The same erase and reload as the worker "2" path, but
                                        // after a single confirmation.
                                        SQLiteDatabase db = usdbh.getWritableDatabase();
                                        db.execSQL("DELETE FROM BaseListados");
                                        db.close();

                                        BaseDatosSAPSQLiteHelper usdbh1 =
                                                new BaseDatosSAPSQLiteHelper(getContext(), fb.getBaseDatosSAP(), null, 1);
                                        SQLiteDatabase db1 = usdbh1.getWritableDatabase();
                                        db1.execSQL("DELETE FROM CORTES_SAP");
                                        db1.close();

                                        //LISTADOS RECARGAR

                                        contenedor_files.setVisibility(View.GONE);
                                        contenedor_conectando.setVisibility(View.VISIBLE);

                                        swipeRefreshListFiles.setRefreshing(true);
                                        new listFiles().execute();

                                        Toast toast1 =
                                                Toast.makeText(getContext(),
                                                        "TU DISPOSITIVO SE ENCUENTRA LISTO PARA LA CARGA DE UNA NUEVA ACTIVIDAD.", Toast.LENGTH_SHORT);
                                        toast1.show();
                                    }

                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // A negative answer leaves both tables untouched and only
                                    // shows a message.
                                    Snackbar.make(getView(), "No se realizado ninguna modificación.", Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    break;
                            }
                        }
                    };
                    // The first dialog always starts with intento 0, which shows the plain
                    // wording.
                    continueDialog(dialogClickListener, 0);
                }
            }
        });
        return v;
    }

    /**
     * Builds the question word from the attempt count: 0 gives "seguro", and 2 gives "seguri" plus
     * "sisi" plus "mo", that is "segurisisimo", one "si" per attempt.
     */
    public void continueDialog(DialogInterface.OnClickListener dialogClickListener, int intentoo){
        String sisi = "seguro";
        String sisisi = "";
        if(intentoo > 0) {
            for (int i = 1; i <= intentoo; i++) {
                sisisi = sisisi+"si";
            }
            sisi = "seguri"+sisisi+"mo";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Si acepta eliminar el avance que ha realizado proceda dando clic en si. ¿Está "+sisi+" de eliminar el progreso del listado descargado?").setPositiveButton("Si", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }
}
