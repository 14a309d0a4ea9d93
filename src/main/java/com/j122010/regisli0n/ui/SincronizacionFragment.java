/*
 * Lists local records whose ENLACE value is non-empty and lacks the ";UP" suffix, and uploads each
 * record's photo to a server over FTP once Wi-Fi is confirmed. onCreateView loads the pending
 * records into the shared Lista field and wires the button, and verificarWifi gates each run and
 * puts the screen into its busy state. The sincFotos task checks the server over HTTP and opens
 * one FTP session in mFtpClient for the whole batch. For each record it builds the local photo
 * path, asks the server for a remote file name, uploads, registers the upload, deletes the local
 * file and marks the row ";UP". Progress text reaches the log view through publishProgress, and
 * onPostExecute restores the panel.
 */
package com.j122010.regisli0n.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.j122010.regisli0n.BasedataGeneralSQLiteHelper;
import com.j122010.regisli0n.BasedataGeneralSerializable;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.NotificationesBarraDeEstado;
import com.j122010.regisli0n.R;
import com.j122010.regisli0n.httpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class SincronizacionFragment extends Fragment {



    /**
     * Keeps the inflated root so the task's progress callbacks can look up the ImgSync view later.
     */
    View v;
    String red ="";
    TextView estadosinc, tlog,tDescGeneral;
    Button sincFotos;
    LinearLayout sincproceso;
    FuncionesBasicas fb;
    /**
     * Pending records loaded in onCreateView; the task reads them by index, so the list must not
     * change while a run is in progress.
     */
    ArrayList<BasedataGeneralSerializable> Lista;
    /**
     * One FTP client shared by conectarFTP, every uploadFile call and desconectarFTP, so a single
     * connection serves the whole batch.
     */
    FTPClient mFtpClient = new FTPClient();

    /**
     * Returns the login result; a socket, host lookup or I/O failure is printed and leaves the
     * result false. Passive mode is set after login so the client opens the data connections
     * itself.
     */
    public Boolean conectarFTP(String ip,String userName,String pass) {
        // 10 * 1000 ms is a 10 second limit, set before connect so that it governs the connection
        // attempt.
        mFtpClient.setConnectTimeout(10 * 1000);
        boolean status = false;
        try {
            mFtpClient.connect(InetAddress.getByName(ip));
            status = mFtpClient.login(userName, pass);
            mFtpClient.enterLocalPassiveMode();
            Log.e("isFTPConnected", String.valueOf(status));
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
     * Logs out and then closes the socket; an IOException from either call reaches the caller,
     * which in the task only prints it.
     */
    public void desconectarFTP(FTPClient ftpClient) throws IOException {
        ftpClient.logout();
        ftpClient.disconnect();
    }

    /**
     * Streams the local file to serverfilePath and returns the result of storeFile. Any exception,
     * including a missing local file, is printed and leaves the result false. The finally block
     * closes the stream even when storeFile throws.
     */
    public Boolean uploadFile(FTPClient ftpClient, File downloadFile, String serverfilePath) {
        Boolean status = false;
        try {
            FileInputStream srcFileStream = new FileInputStream(downloadFile);
            try {
                status = ftpClient.storeFile(serverfilePath, srcFileStream);
                Log.e("Status",serverfilePath+" "+downloadFile+" "+status);
            } finally {
                srcFileStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v=inflater.inflate(R.layout.fragment_sincronizacion,container,false);
        // Loads the AsyncTask class on the main thread before any task is created; if the class is
        // missing, the error is only printed.
        try { Class.forName("android.os.AsyncTask"); } catch(ClassNotFoundException e) {e.printStackTrace();}
        fb = new FuncionesBasicas();
        sincFotos=v.findViewById(R.id.sinc_bt);
        tlog=v.findViewById(R.id.Tlog);
        tDescGeneral=v.findViewById(R.id.TextViewRegistros);
        sincproceso =v.findViewById(R.id.msjSync);
        estadosinc=v.findViewById(R.id.textViewActividadResumen);
        Lista = new ArrayList<>();
        // Rows already uploaded carry ENLACE ending in ";UP" (set by the task), so this query
        // leaves them out the next time the screen opens.
        Lista=fb.GenerarListado(getContext(),Lista,"SELECT * FROM BasedataGeneral where ENLACE not like '%;UP' and ENLACE <>''");
        fb.tiempoActual("f");
        // The first element is checked for the ACTIVIDAD marker "sinresultados"; when it is
        // present the button is disabled so no run can start. Index 0 is read without a size
        // check, so this relies on the list holding at least one element.
        if(Lista.get(0).getACTIVIDAD().equals("sinresultados")){
            tDescGeneral.setText(Html.fromHtml("No se han encontrado registros por sincronizar."));
            sincFotos.setEnabled(false);
        }else{
            tDescGeneral.setText(Html.fromHtml("Se han encontrado "+Lista.size()+" registros por sincronizar."));
        }

        sincFotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The task starts only when verificarWifi returns true, and it receives
                // Lista.size() as the number of records to process.
                if(verificarWifi(getContext())){
                    new sincFotos().execute(Lista.size());
                }

            }
        });
        return v;
    }

    /**
     * Returns true only when there is an active network and the Wi-Fi interface reports connected.
     * In that case it also shows the progress panel, disables the button and writes the start
     * header to the log. Otherwise it shows a toast and returns false. The test is whether Wi-Fi
     * is connected, not whether Wi-Fi is the active network.
     */
    public boolean verificarWifi(Context cont){

        WifiManager wifiManager = (WifiManager) cont.getSystemService(Context.WIFI_SERVICE);
        wifiManager.getConnectionInfo().getSSID();
        boolean estado ;

        ConnectivityManager cm = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            ConnectivityManager connManager = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected()) {

                sincproceso.setVisibility(View.VISIBLE);
                // Disabling stops a second tap from starting a parallel task; only the failure
                // branch of onPostExecute enables the button again.
                sincFotos.setEnabled(false);
                tlog.append(Html.fromHtml("<b>INICIANDO LA SINCRONIZACIÓN:<b><br><br>"));
                estado = true;
            }else{
                Toast.makeText(cont,"CONÉCTATE A LA RED "+red,Toast.LENGTH_SHORT).show();
                estado = false;
            }
        }else{
            Toast.makeText(cont,"CONÉCTATE A LA RED "+red,Toast.LENGTH_SHORT).show();
            estado = false;
        }


        return estado;
    }

    /**
     * Builds an absolute photo path from a fecha in the form yyyyMMdd; a fecha shorter than 8
     * characters makes substring throw. Example: tipo "X", fecha "12345678", foto "a" gives the
     * external storage root + "/li0nreport/FOTOS/X/1234/56/78/a.jpg".
     */
    public String CrearRuta(String tipo,String fecha, String foto){

        String parts=fecha.substring(0, 4); //AÑO
        String parts1=fecha.substring(4, 6); //MES
        String parts2=fecha.substring(6, 8); //DIA

        String pathmain="/li0nreport/FOTOS/"+tipo+"/"+parts+"/"+parts1+"/"+parts2+"/";
        return Environment.getExternalStorageDirectory().getAbsolutePath()+pathmain+foto+".jpg";
    }

    /**
     * Takes the record count and returns it, or returns 0 when the server check fails. The server
     * address comes from the activity's "ip" preference, falling back to fb.getIpServer(). Both
     * fields are filled when the task is constructed on the UI thread, so the fragment must be
     * attached at that moment.
     */
    private class sincFotos extends AsyncTask<Object, Object, Integer> {
        String titulo;
        String server = getActivity().getPreferences(Context.MODE_PRIVATE).getString("ip", fb.getIpServer());
        Context contexto = getContext().getApplicationContext();
        @Override
        protected Integer doInBackground(Object... params) {
            int registros = (int)params[0];

            // Applies a permit-all StrictMode thread policy on this worker thread before the HTTP
            // and FTP calls.
            StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(p);
            String urlVal="http://"+server+"/REGISLI0N/val.php";

            httpHandler handler = new httpHandler();
            // Only an "OK" reply from val.php starts the batch; any other reply goes to the abort
            // branch, which reports 0.
            if(handler.post(urlVal,5).equals("OK")){
                // The login result is not stored. The reply-code check before each upload decides
                // whether to transfer.
                conectarFTP(server,"UploadActivity","FTP_PASSWORD");
                for (int a=0;a<=registros-1;a+=1) {

                    String titulo2 = "ESPERE POR FAVOR";
                    String titulo3 = "SINCRONIZANDO " + (a + 1) + " DE " + registros + " REGISTROS";
                    // Uses the same notification id as onPostExecute.
                    NotificationesBarraDeEstado notifyAll = new NotificationesBarraDeEstado(contexto, 5555555, titulo2, titulo3, R.drawable.sync);

                    String hora = fb.tiempoActual("hs");
                    String parts = "";
                    String parts1 = "";
                    String parts2 = "";
                    // Splits FECHA into year, month and day. If FECHA is too short, the exception
                    // is swallowed: parts already extracted keep their values and the rest stay
                    // empty, which yields empty path segments.
                    try {
                        String fecha = Lista.get(a).getFECHA();
                        parts = fecha.substring(0, 4); //AÑO
                        parts1 = fecha.substring(4, 6); //MES
                        parts2 = fecha.substring(6, 8); //DIA
                    }catch (Exception q){
                    }

                    String act_av = fb.obtenerActividadLabel(Lista.get(a).getACTIVIDAD());
                    // This relative path serves as the local directory under external storage and
                    // also as the remote directory sent to the server and to FTP.
                    String pathmain = "li0nreport/FOTOS/" + act_av + "/" + parts + "/" + parts1 + "/" + parts2 + "/";
                    String f1 = Lista.get(a).getFOTOS();
                    String foto1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + pathmain + f1 + ".jpg";
                    File imgFotoSincronizar = new File(foto1);

                    titulo = "<b>" + hora + "</b> REGISTRO " + (a + 1) + " DE " + registros + "<br> <b>CUENTA:</b> " + Lista.get(a).getCUENTA() + "<b> REGISTRADA EN: </b>" + act_av + "<br><b>DIRECTORIO:</b> " + foto1 + "<br>";

                    // Type 1 progress appends the record header to the log before any upload
                    // attempt.
                    if (a >= 0) {publishProgress(1, titulo);}

                    try {
                        // Adds half a second per record, so 20 records add at least 10 seconds.
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (imgFotoSincronizar.exists()) {
                        titulo = "Imagen localizada.";
                        Boolean SincFot = false;
                        String urlcode = "";

                        // getReplyCode returns the reply to the most recent FTP command. For the
                        // first record that is the login reply; for later records it is the reply
                        // to the previous record's commands. A negative reply skips the upload,
                        // and the row stays pending.
                        if (FTPReply.isPositiveCompletion(mFtpClient.getReplyCode())) {
                            try {
                                // Binary mode sends the JPEG bytes unchanged, with no ASCII
                                // line-ending conversion.
                                mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Spaces in the photo name become "_20" before the name goes into the
                            // query string.
                            String f1text = f1.replace(" ","_20");
                            String urlVal1="http://"+server+"/REGISLI0N/val_path_file.php?ruta="+pathmain+"&nombarchivo="+f1text;
                            httpHandler handler1 = new httpHandler();
                            urlcode = handler1.post(urlVal1, 5);

                            // Any reply other than "errorconexion" is used as the remote base
                            // name. Example: a reply of "abc" uploads the file to pathmain +
                            // "abc.jpg".
                            if (!urlcode.equals("errorconexion")) {
                                titulo = titulo + "<br><b>DIRECTORIO VALIDADO:</b> " + pathmain + urlcode + ".jpg ";
                                SincFot = uploadFile(mFtpClient, imgFotoSincronizar, pathmain + urlcode + ".jpg");}
                        }
                        // Only a successful FTP store leads to registering the upload, deleting
                        // the local file and marking the row. Otherwise the record is listed again
                        // on the next run.
                        if (SincFot) {

                            try {
                                // Registration runs in its own try block, so an exception or a
                                // non-OK reply here does not prevent the file deletion or the row
                                // update below.
                                String[] idTrab = fb.consIdTrabajadorSQL(contexto);
                                String url = "http://" + server + "/REGISLI0N/processsinb64.php?cuenta=" + Lista.get(a).getCUENTA() + "&ruta=" + pathmain + "&nombarchivo=" + urlcode + "&fecha=" + Lista.get(a).getFECHA() + "&hora=" + Lista.get(a).getHORA() + "&cortador="+idTrab[0];
                                httpHandler handler1 = new httpHandler();
                                String resultadopost = handler1.post(url, 5);
                                if (resultadopost.equals("OK")) {
                                    titulo = titulo + " <br>Registro realizado. ";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            titulo = titulo + "<b>SUBIDA FTP.</b> ";

                            boolean delfile = imgFotoSincronizar.delete();

                            if (delfile) {
                                titulo = titulo + " ESPACIO LIBERADO.";
                            }
                            BasedataGeneralSQLiteHelper usdbh = new BasedataGeneralSQLiteHelper(contexto, "ANDROID", null, 1);
                            SQLiteDatabase db = usdbh.getWritableDatabase();
                            ContentValues valores = new ContentValues();
                            // Appending ";UP" matches the exclusion in the onCreateView query. The
                            // update targets the row whose IDTRABAJO equals the record's ID.
                            String estado = Lista.get(a).getENLACE() + ";UP";
                            valores.put("ENLACE", estado);
                            db.update("BasedataGeneral", valores, "IDTRABAJO=" + Lista.get(a).getID(), null);
                            db.close();
                        } else {
                            titulo = titulo + "<br><b>NO SUBIDA FTP.</b> ";
                        }

                    } else {
                        titulo = "<b>Imagen no localizada.</b>";
                    }
                    titulo = titulo + "<br><br>";
                    // Type 2 progress appends this record's outcome to the log.
                    if (a >= 0 && a <= registros) {publishProgress(2, titulo);}
                }
                try {
                    // Runs only in the OK branch, after every record has been tried.
                    desconectarFTP(mFtpClient);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else{

                titulo="SINCRONIZACIÓN ABORTADA. CONTACTA AL ADMINISTRADOR DEL SERVIDOR. <br><br>";
                publishProgress(2, titulo);
                // A zero result sends onPostExecute to the branch that enables the button again.
                registros=0;

            }

            return registros;
        }
        @Override
        protected void onProgressUpdate(Object... values) {
            // Both message types append their HTML to the log and restart the spin animation on
            // ImgSync.
            if(values[0].equals(1)){tlog.append(Html.fromHtml((String) values[1]));
                ImageView img = v.findViewById(R.id.ImgSync);
                Animation animacion = AnimationUtils.loadAnimation(contexto, R.anim.animsync);
                img.startAnimation(animacion);}
            if(values[0].equals(2)){tlog.append(Html.fromHtml((String) values[1]));
                ImageView img = v.findViewById(R.id.ImgSync);
                Animation animacion = AnimationUtils.loadAnimation(contexto, R.anim.animsync);
                img.startAnimation(animacion);}
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            tlog.append(Html.fromHtml("<b>TAREA FINALIZADA<b><br><br>"));
            if(result > 0) {
                NotificationesBarraDeEstado notifyAll = new NotificationesBarraDeEstado(contexto, 5555555, result + " REGISTROS PROCESADOS", "TAREA FINALIZADA", R.drawable.ok);
                sincproceso.setVisibility(View.INVISIBLE);

            }
            else{
                NotificationesBarraDeEstado notifyAll = new NotificationesBarraDeEstado(contexto, 5555555, result + " REGISTROS PROCESADOS", "TAREA FINALIZADA", R.drawable.fail);
                sincproceso.setVisibility(View.INVISIBLE);
                sincFotos.setEnabled(true);
            }
        }
    }
}
