/*
 * Shows a list of downloadable listings and, when a row not yet loaded is tapped, fetches its CSV
 * over FTP into a temporary file and imports its rows into the local SQLite table CORTES_SAP. The
 * tap opens a bottom sheet and starts a downloadDato task, passing the row position and that
 * sheet. The task runs the FTP session and database inserts in the background, then reports 50 for
 * success or 10 for failure through progress updates. The UI thread uses that code to mark the row
 * loaded, send a real-time notice over the socket and switch the sheet to its result or error
 * form.
 */
package com.j122010.regisli0n.adaptador;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;
import com.j122010.regisli0n.serializable.BaseDatosListadosSerializable;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;
import com.j122010.regisli0n.utils.SocketSingleton;

import io.socket.client.Socket;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class AdaptadorBaseListados extends RecyclerView.Adapter<AdaptadorBaseListados.MyViewHolder> {

    /**
     * Row data used by reference; each item's getESTADO() decides whether the row is already
     * loaded, and the download task flips it to true on success.
     */
    ArrayList<BaseDatosListadosSerializable> mDataset;
    Context context;
    /**
     * Shared between the click handler and the running task, so it always refers to the sheet of
     * the most recently started download.
     */
    BottomSheetDialog bottomSheetDialog;
    FuncionesBasicas fb;
    LayoutInflater inflater;


    public AdaptadorBaseListados(ArrayList<BaseDatosListadosSerializable> myDataset, Context contexto, LayoutInflater inf) {
        this.mDataset = myDataset;
        this.context = contexto;
        this.fb = new FuncionesBasicas();
        this.inflater = inf;
    }


    //Socket Controllers
    Socket mSocket;


    //FTP global
    FTPClient mFtpClient = new FTPClient();

    /**
     * Returns only the login result; any connect or lookup exception is printed and yields false.
     * Callers here ignore the result and check mFtpClient.getReplyCode() instead.
     */
    public Boolean conectarFTP(String ip, String userName, String pass) {
        boolean status = false;
        try {
            // The timeout is in milliseconds, so 10 * 1000 waits 10 seconds for the connection.
            mFtpClient.setConnectTimeout(10 * 1000);
            mFtpClient.connect(InetAddress.getByName(ip));
            status = mFtpClient.login(userName, pass);
            // Passive mode makes the client open the data connections used by retrieveFile.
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

    /**
     * Logout needs a live session, so an IOException here reaches the caller's catch before
     * disconnect runs.
     */
    public void desconectarFTP(FTPClient ftpClient) throws IOException {
        ftpClient.logout();
        ftpClient.disconnect();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public AdaptadorBaseListados.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_view_files_ftp, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdaptadorBaseListados.MyViewHolder holder, final int position) {
        final int pos = position;
        View v = holder.itemView;
        ImageView imageViewFile = v.findViewById(R.id.imageViewFile);
        ImageView ImageViewAction = v.findViewById(R.id.ImageViewAction);
        TextView textViewLogMsg = v.findViewById(R.id.textViewLogMsg);
        // The listing text is HTML, so markup in the name is rendered rather than shown raw.
        textViewLogMsg.setText(Html.fromHtml(mDataset.get(pos).getLISTADO()));

        try{
            // Loaded rows get the file and ok icons; others get download icons and stay clickable.
            if( mDataset.get(pos).getESTADO() ) {
                imageViewFile.setImageResource(R.drawable.baseline_file);
                ImageViewAction.setImageResource(R.drawable.ok);
            }
            else
            {
                imageViewFile.setImageResource(R.drawable.baseline_cloud_download_white);
                ImageViewAction.setImageResource(R.drawable.baseline_download_black);
            }
        }
        catch(Exception e) { e.getMessage(); }

        // realiza la descarga del archivo de la base de datos.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows already loaded ignore taps, so a listing is not imported twice from this
                // screen.
                if( mDataset.get(pos).getESTADO() ) return;

                bottomSheetDialog = new BottomSheetDialog(context,R.style.BottomSheetDialog);
                View mDialogView = inflater.inflate(R.layout.estado_descarga_listado, null);
                bottomSheetDialog.setContentView(mDialogView);
                bottomSheetDialog.show();
                // The sheet stays non-cancelable until onProgressUpdate makes it cancelable again
                // after success or failure.
                bottomSheetDialog.setCancelable(false);
                TextView menu_cancelar= bottomSheetDialog.findViewById(R.id.menu_cancelar);
                TextView listado = bottomSheetDialog.findViewById(R.id.labelCuenta);
                listado.setText(mDataset.get(pos).getLISTADO());

                menu_cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing the sheet does not cancel the running download task.
                        bottomSheetDialog.dismiss();
                    }
                });

                try
                {
                    // Argument order matters: doInBackground reads index 0 as the position and
                    // index 1 as the sheet.
                    new downloadDato().execute(pos, bottomSheetDialog);
                    Log.d("clicListado",pos+" "+mDataset.get(pos).getLISTADO());
                }
                catch(Exception e) {
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * The counters are written in doInBackground and read in onProgressUpdate, so one task
     * instance must serve one download.
     */
    public class downloadDato extends AsyncTask<Object, Integer, Integer> {

        int position = 0;
        int cResgistros=0;
        int cExiste=0;

        @Override
        protected Integer doInBackground(Object... integers) {
            // Unboxes the Integer passed by execute; a different type here would throw
            // ClassCastException.
            position = (int)integers[0];
            bottomSheetDialog = (BottomSheetDialog)integers[1];
            conectarFTP("ftp.servidor.example","FTP_USER","FTP_PASSWORD");
            // Goes on only after a positive completion reply; otherwise it disconnects and reports
            // failure with code 10.
            if (FTPReply.isPositiveCompletion(mFtpClient.getReplyCode())) {
                try {
                    mFtpClient.changeWorkingDirectory("/domains/servidor.example/public_html/app_cortes/listados");
                } catch (Exception e) {
                    try {
                        mFtpClient.changeWorkingDirectory("/domains/servidor.example/public_html/app_cortes/listados");
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                    try {
                        mFtpClient.changeWorkingDirectory("/domains/servidor.example/public_html/app_cortes/listados");
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }

                // One fixed temporary path is overwritten on every download. If the folder does
                // not exist, opening the stream throws and the outer catch reports failure.
                String filename = Environment.getExternalStorageDirectory() + "/li0nreport/temp/tempData.csv";
                try (BufferedOutputStream buffOut = new BufferedOutputStream(new FileOutputStream(filename))) {
                    String nombreListado = mDataset.get(position).getLISTADO_OR();
                    // The remote file name comes from getLISTADO_OR(), while the sheet shows
                    // getLISTADO().
                    boolean estado =  mFtpClient.retrieveFile(nombreListado, buffOut);
                    buffOut.close();
                    // The session is closed before parsing, so the import runs without an open FTP
                    // connection.
                    desconectarFTP(mFtpClient);
                    if(estado)
                    {
                        // The rows are read and stored here, off the UI thread; onProgressUpdate only shows the result.
                        File f = new File(filename);
                        BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
                        String linea;
                        String[] parts1;
                        String direccion, planilla, deuda, asignacion;
                        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(context, fb.getBaseDatosSAP(), null, 1);
                        SQLiteDatabase db = usdbh.getWritableDatabase();
                        try {
                            while ((linea = fin.readLine()) != null) {
                                // The regex splits on the two-character sequence "|,", so
                                // "a|,b|,c" gives three fields; a lone "|" or "," stays inside a
                                // field.
                                parts1 = linea.split("\\|,");
                                if(db!=null){
                                    // Fields 16 to 19 are optional and default to an empty string
                                    // when the line has fewer columns.
                                    planilla = ""; try { planilla = ""+parts1[17]; } catch(Exception e) {}
                                    deuda = ""; try { deuda = ""+parts1[18]; } catch(Exception e) {}
                                    direccion = ""; try{ direccion = ""+parts1[16]; }  catch (Exception e) {}
                                    asignacion = ""; try{ asignacion = ""+parts1[19]; }  catch (Exception e) {}
                                    // Field 1 is the key checked for duplicates. Fields 0 to 15
                                    // are required: a short line throws, stops the loop and the
                                    // task reports failure, but rows already inserted stay in the
                                    // table.
                                    if(!fb.existeDato(parts1[1],context))
                                    {
                                        cResgistros=cResgistros+1;
                                        // Twenty placeholders map to fields 0–6, 10, 7, 8, 9, 15,
                                        // address (16), 12, 13, 14, 11, then planilla, deuda and
                                        // asignacion; the literal '' values fill columns this
                                        // import leaves blank.
                                        String sql = "insert into CORTES_SAP values(null,?,?,?,?,?,?," +
                                                "?,?,?,?,?,'','','','','','','',?,?,'','',?,?," +
                                                "?,?,?,?,'','',?)";
                                        db.execSQL(sql, new Object[]{parts1[0], parts1[1], parts1[2], parts1[3], parts1[4], parts1[5],
                                                parts1[6], parts1[10], parts1[7], parts1[8], parts1[9], parts1[15], direccion, parts1[12], parts1[13],
                                                parts1[14], parts1[11], planilla, deuda, asignacion});
                                    }
                                    else
                                    {
                                        cExiste++;
                                    }
                                }
                            }
                        } finally {
                            // Closes the reader and database whether the loop ends normally or
                            // throws.
                            fin.close();
                            db.close();
                        }
                        // Records the listing name once, guarded against inserting the same name
                        // again.
                        if(!fb.existeListado(mDataset.get(position).getLISTADO_OR(), context))
                        {
                            fb.insertListado(mDataset.get(position).getLISTADO_OR(), context);
                        }
                        // Code 50 means success; publishProgress hands it to onProgressUpdate on
                        // the UI thread.
                        publishProgress(50);
                    }
                    else publishProgress(10);
                } catch (Exception e) {
                    Log.d("ftp", ""+e.getMessage());
                    // Disconnect errors are ignored so the failure code 10 is still published.
                    try { mFtpClient.disconnect(); } catch (IOException ex) { }
                    publishProgress(10);
                }
            }
            else
            {
                try { mFtpClient.disconnect(); } catch (IOException ex) { }
                publishProgress(10);
            }
            // The return value is not used; onPostExecute only calls super.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer o) {
            super.onPostExecute(o);
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int datoPreogress = values[0];

            // On success, for example 12 new rows and 3 already present, the message reads "Ruta
            // cargada, 12 registro(s) nuevo(s), 3 registro(s) anteriormente procesados.", though
            // it is only built here and not shown.
            if(datoPreogress==50)
            {
                bottomSheetDialog.setCancelable(true);
                try {
                    String msgToas = "Ruta cargada, "+cResgistros+" registro(s) nuevo(s)";
                    if(cExiste>0)
                        msgToas = msgToas+", "+cExiste+" registro(s) anteriormente procesados.";

                    // Marking the row loaded and redrawing switches it to the ok icons and makes
                    // later taps return early.
                    mDataset.get(position).setESTADO(true);
                    notifyDataSetChanged();
                    String[] trab = fb.consIdTrabajadorSQL(context);
                    mSocket = SocketSingleton.getInstance();
                    mSocket.connect();
                    // Sends the listing name and both counters as a real-time notice, using the
                    // worker id read from local SQL.
                    fb.infoRealTimeInterno("listados", mDataset.get(position).getLISTADO() + " con "+cResgistros+" registros cargados, "+cExiste+" registros procesados anteriormente","",mSocket,trab);
                    TextView listado = bottomSheetDialog.findViewById(R.id.labelCuenta);
                    TextView labelPro = bottomSheetDialog.findViewById(R.id.labelPro);
                    TextView labelNoPro = bottomSheetDialog.findViewById(R.id.labelNoPro);
                    LinearLayout formMainEstado = bottomSheetDialog.findViewById(R.id.formMainEstado);
                    LinearLayout  formMainResutados = bottomSheetDialog.findViewById(R.id.formMainResutados);
                    labelPro.setText(cResgistros+"");
                    labelNoPro.setText(cExiste+"");
                    // Hides the progress form and shows the results form with the new and existing
                    // counts.
                    formMainEstado.setVisibility(View.GONE);
                    formMainResutados.setVisibility(View.VISIBLE);
                    listado.setText(mDataset.get(position).getLISTADO());
                }
                catch(Exception e)
                {
                    Log.d("error_listado",""+e.getMessage());
                }
            }
            else if(datoPreogress==10)
            {
                try {
                    // On failure the sheet becomes cancelable and shows the error form; the row
                    // stays unloaded so it can be tapped again.
                    bottomSheetDialog.setCancelable(true);
                    LinearLayout formMainEstado = bottomSheetDialog.findViewById(R.id.formMainEstado);
                    LinearLayout formMainError = bottomSheetDialog.findViewById(R.id.formMainError);
                    formMainEstado.setVisibility(View.GONE);
                    formMainError.setVisibility(View.VISIBLE);
                } catch (Exception e) { }
            }
        }
    }


}
