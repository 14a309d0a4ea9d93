/*
 * Shared helper routines for a field-work app that records meter cut, reconnection and
 * notification orders. Most database methods open one of several SQLite helpers by name, run one
 * query or update, and close it. In the order table CORTES_SAP, an order is pending while FECHA is
 * empty, executed once FECHA is set, and marked UP or CLOUD in COMENTARIO. Photos, GPX routes and
 * CSV reports are kept under li0nreport on external storage and leave the app through the package
 * FileProvider. Network work runs as queued Volley POSTs, as blocking handler calls after
 * StrictMode is relaxed, or on a background thread that answers by local broadcast.
 */
package com.j122010.regisli0n;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.Gson;
import com.j122010.regisli0n.net.Vconnection;
import com.j122010.regisli0n.net.httpHandlerFaltantes;
import com.j122010.regisli0n.serializable.BaseDatosSAPSerializable;
import com.j122010.regisli0n.sql_helper.BaseDataAvanceAnticipado;
import com.j122010.regisli0n.sql_helper.BaseDataClientesSQLiteHelper;
import com.j122010.regisli0n.sql_helper.BaseDataClientesSinDeudaSQLiteHelper;
import com.j122010.regisli0n.sql_helper.BaseDataListadosDescargados;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;

import io.socket.client.Socket;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FuncionesBasicas {

    Context context;
    /**
     * Returned as is by getIpServer; no other method here reads it.
     */
    String ip="203.0.113.50";
    /**
     * Database name that every BaseDatosSAPSQLiteHelper in this class receives through
     * getBaseDatosSAP, so all methods on CORTES_SAP open the same database. Changing it makes all
     * of them open a different one.
     */
    String actualDatabase="ACT10";
    /**
     * Database names for the client base, advance, downloaded-list and debt-free client helpers.
     * They are reached through the four getters below, so every method on one table passes the
     * same name.
     */
    String VersionBaseClientesMain = "CLI01";
    String VersionBaseAvance = "AVA03";
    String VersionBaseListados = "LIST02";
    String VersionBaseClientesSinDeuda = "LIST03";
    /**
     * Comma-terminated list of CORTES_SAP ids gathered by subirDatabase and
     * subirDatabasePersistente and reset at the start of each. Both copy it into a final local
     * before queuing the request, so a later upload that resets it does not change which rows an
     * earlier response marks UP.
     */
    String codigo="";

    public String getBaseClientes(){return VersionBaseClientesMain;}
    public String getBaseAvance(){return VersionBaseAvance;}
    public String getBaseListados(){return VersionBaseListados;}
    public String getBaseClientesSinDeuda(){return VersionBaseClientesSinDeuda;}

    /**
     * muestra una Vista con BottomSheetDialog
     * @param imagePostFijo fin del nombre con que fue guardada la foto
     * @param ctx contexto actual
     * @param fotoTit Es el valor del titulo de la vista
     */
    public void actionPreviaImagenSinEliminacion(String imagePostFijo, Context ctx,String fotoTit){

        // Looks in temp/fotos, not temp, and uses imagePostFijo as the whole file name with its
        // extension. actionPreviaImagen instead wraps the postfix as temp<postfix>.jpg.
        File imagesFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/li0nreport/temp/fotos/");

        File image = new File(imagesFolder +"/"+ imagePostFijo);
        // A missing file only shows a toast and logs the path; no dialog is built.
        if(!image.exists()){ Toast.makeText(ctx, "No se ha encontrado la imagen.", Toast.LENGTH_SHORT).show();
            Log.d("NOEXISTEFOTO",image.getAbsolutePath());
        }else {
            final BottomSheetDialog previewImageDialog = new BottomSheetDialog(ctx);
            previewImageDialog.setContentView(R.layout.menu_registro_fotos_anticipados);
            PhotoView imageViewAnexo = previewImageDialog.findViewById(R.id.imageViewAnexo);
            TextView labelFoto = previewImageDialog.findViewById(R.id.labelFoto);
            labelFoto.setText(fotoTit);
            // The file is decoded at full size. PhotoViewAttacher adds pinch zoom to the view, and
            // update() makes it pick up the bitmap set just before.
            Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
            imageViewAnexo.setImageBitmap(bitmap);
            PhotoViewAttacher pAttacher;
            pAttacher = new PhotoViewAttacher(imageViewAnexo);
            pAttacher.update();

            LinearLayout buttonCompartir = previewImageDialog.findViewById(R.id.buttonCompartir);

            TextView menu_cancelar = previewImageDialog.findViewById(R.id.menu_cancelar);
            menu_cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImageDialog.dismiss();
                }
            });

            // Sharing dismisses the preview, turns the same path into a content Uri and sends it
            // with ACTION_SEND. FLAG_ACTIVITY_NEW_TASK lets ctx start the target even when ctx is
            // not an Activity.
            buttonCompartir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImageDialog.dismiss();
                    String fotoshare = Environment.getExternalStorageDirectory()+"/li0nreport/temp/fotos/"+imagePostFijo;
                    Log.d("fotoShare",""+fotoshare);
                    // The authority is the package name plus .fileprovider, the same string the
                    // other shares in this class build. It must match the provider declared for
                    // the app, or getUriForFile throws IllegalArgumentException; it also throws
                    // for a path outside the provider's configured folders.
                    String autorities1 = ctx.getPackageName() + ".fileprovider";
                    Uri imageU1 = FileProvider.getUriForFile(ctx,autorities1, new File(fotoshare));
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, imageU1);
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    intent.setType("image/jpg");
                    ctx.startActivity(intent);
                }
            });
            previewImageDialog.show();
        }
    }

    /**
     * muestra una Vista con BottomSheetDialog
     * @param imagePostFijo fin del nombre con que fue guardada la foto
     * @param ctx contexto actual
     * @param fotoTit Es el valor del titulo de la vista
     */
    public void actionPreviaImagen(String imagePostFijo, Context ctx,String fotoTit,View contenedor){

        File imagesFolder = new File(Environment.getExternalStorageDirectory()+"/li0nreport/temp/");

        // The file name is temp + imagePostFijo + .jpg. A postfix of "" gives temp.jpg and " (2)"
        // gives temp (2).jpg; these are the names vistaPreviaImagenesCapturadas looks for and
        // CaptureFot writes.
        File image = new File(imagesFolder +"/temp"+imagePostFijo+".jpg");
        // With no photo yet there is nothing to preview, so the camera opens at once for that
        // slot.
        if(!image.exists()){
            CaptureFot(ctx,imagePostFijo);
        }else {
            final BottomSheetDialog previewImageDialog = new BottomSheetDialog(ctx);
            previewImageDialog.setContentView(R.layout.menu_registro_fotos);
            PhotoView imageViewAnexo = previewImageDialog.findViewById(R.id.imageViewAnexo);
            TextView labelFoto = previewImageDialog.findViewById(R.id.labelFoto);
            labelFoto.setText(fotoTit);
            Bitmap bitmap = BitmapFactory.decodeFile(imagesFolder +"/temp"+imagePostFijo+".jpg");
            imageViewAnexo.setImageBitmap(bitmap);
            PhotoViewAttacher pAttacher;
            pAttacher = new PhotoViewAttacher(imageViewAnexo);
            pAttacher.update();

            LinearLayout buttonIntento = previewImageDialog.findViewById(R.id.buttonIntento);
            LinearLayout buttonCompartir = previewImageDialog.findViewById(R.id.buttonCompartir);
            LinearLayout buttonEliminar = previewImageDialog.findViewById(R.id.buttonEliminar);

            TextView menu_cancelar = previewImageDialog.findViewById(R.id.menu_cancelar);
            menu_cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImageDialog.dismiss();
                }
            });

            // Retaking calls CaptureFot with the same postfix, so the new picture overwrites this
            // file instead of adding one.
            buttonIntento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImageDialog.dismiss();
                    CaptureFot(ctx,imagePostFijo);
                }
            });

            // Shares the same temp file shown in the dialog, with the same authority rule as in
            // actionPreviaImagenSinEliminacion.
            buttonCompartir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImageDialog.dismiss();
                    String fotoshare = Environment.getExternalStorageDirectory()+"/li0nreport/temp/"+"temp"+imagePostFijo+".jpg";
                    Log.d("fotoShare",""+fotoshare);
                    String autorities1 = ctx.getPackageName() + ".fileprovider";
                    Uri imageU1 = FileProvider.getUriForFile(ctx,autorities1, new File(fotoshare));
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, imageU1);
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    intent.setType("image/jpg");
                    ctx.startActivity(intent);
                }
            });
            // Deletes the file first and then redraws the thumbnails in contenedor. That slot
            // falls back to the add icon and the add button reappears before the dialog closes.
            buttonEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    image.delete();

                    vistaPreviaImagenesCapturadas(contenedor, ctx);

                    previewImageDialog.dismiss();
                }
            });
            previewImageDialog.show();
        }
    }

    /** Vista previa de las fotos de Registro de Anticipados
     * @param contenedor Es el conetedor de la vista
     * @param ctx contexto actual*/
    public void vistaPreviaImagenesCapturadas(View contenedor, Context ctx){
        // Each view used below must exist in contenedor; a null from findViewById makes the later
        // calls on it throw NullPointerException.
        TextView labelPreviaImagen1 = contenedor.findViewById(R.id.labelPreviaImagen1);
        TextView labelPreviaImagen2 = contenedor.findViewById(R.id.labelPreviaImagen2);
        TextView labelPreviaImagen3 = contenedor.findViewById(R.id.labelPreviaImagen3);
        TextView labelPreviaImagen4 = contenedor.findViewById(R.id.labelPreviaImagen4);
        ShapeableImageView PreviaImagen1 = contenedor.findViewById(R.id.PreviaImagen1);
        ShapeableImageView PreviaImagen2 = contenedor.findViewById(R.id.PreviaImagen2);
        ShapeableImageView PreviaImagen3 = contenedor.findViewById(R.id.PreviaImagen3);
        ShapeableImageView PreviaImagen4 = contenedor.findViewById(R.id.PreviaImagen4);
        LinearLayout contPreviaImagen1 = contenedor.findViewById(R.id.contPreviaImagen1);
        LinearLayout contPreviaImagen2 = contenedor.findViewById(R.id.contPreviaImagen2);
        LinearLayout contPreviaImagen3 = contenedor.findViewById(R.id.contPreviaImagen3);
        LinearLayout contPreviaImagen4 = contenedor.findViewById(R.id.contPreviaImagen4);
        LinearLayout contPreviaImagenAdd = contenedor.findViewById(R.id.contPreviaImagenAdd);

        // The four slots match the fixed names CaptureFot writes for the postfixes "", " (2)", "
        // (3)" and " (4)".
        File imagesFolder = new File(Environment.getExternalStorageDirectory()+"/li0nreport/temp/");

        File image1 = new File (imagesFolder +"/temp.jpg");
        File image2 = new File (imagesFolder +"/temp (2).jpg");
        File image3 = new File (imagesFolder +"/temp (3).jpg");
        File image4 = new File (imagesFolder +"/temp (4).jpg");

        // Slots two to four start hidden, and each branch below decides whether to show them
        // again. Slot one is never hidden.
        contPreviaImagen2.setVisibility(View.GONE);
        contPreviaImagen3.setVisibility(View.GONE);
        contPreviaImagen4.setVisibility(View.GONE);

        Boolean add_button=false;

        if (image1.exists()) {
            // Glide skips both its disk and memory caches because a retaken photo keeps the same
            // path. With caching, the old thumbnail could still be shown.
            Glide.with(ctx).load(image1.getAbsolutePath()).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(PreviaImagen1);
        }else{
            // A missing first photo shows the placeholder and turns on the add button.
            add_button=true;
            PreviaImagen1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.imagen_add_alert_1));
        };
        if (image2.exists()){
            contPreviaImagen2.setVisibility(View.VISIBLE);
            Glide.with(ctx).load(image2.getAbsolutePath()).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(PreviaImagen2);
        }else{
            PreviaImagen2.setImageDrawable( ctx.getResources().getDrawable(R.drawable.imagen_add_alert_1));
            // A missing slot whose label text is ADICIONAL stays hidden. A missing slot with any
            // other label stays visible and shows the placeholder.
            if(labelPreviaImagen2.getText().toString().equals("ADICIONAL")){
                contPreviaImagen2.setVisibility(View.GONE);
            }else{contPreviaImagen2.setVisibility(View.VISIBLE);}
            // Any missing file sets add_button, hidden ADICIONAL slots included. Example: photos 1
            // to 3 present and slot 4 labelled ADICIONAL but missing leaves slot 4 hidden and
            // still shows the add button.
            add_button=true;
        }
        if (image3.exists()){
            contPreviaImagen3.setVisibility(View.VISIBLE);
            Glide.with(ctx).load(image3.getAbsolutePath()).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(PreviaImagen3);
        }else{
            PreviaImagen3.setImageDrawable( ctx.getResources().getDrawable(R.drawable.imagen_add_alert_1));
            if(labelPreviaImagen3.getText().toString().equals("ADICIONAL")){
                contPreviaImagen3.setVisibility(View.GONE);
            }else{contPreviaImagen3.setVisibility(View.VISIBLE);}
            add_button=true;
        }
        if (image4.exists()){
            contPreviaImagen4.setVisibility(View.VISIBLE);
            Glide.with(ctx).load(image4.getAbsolutePath()).diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(PreviaImagen4);
        }else{
            PreviaImagen4.setImageDrawable( ctx.getResources().getDrawable(R.drawable.imagen_add_alert_1));
            Log.d("focoRegistro","Foco en registro imagen 4 no existe "+labelPreviaImagen4.getText().toString());
            if(labelPreviaImagen4.getText().toString().equals("ADICIONAL")){
                contPreviaImagen4.setVisibility(View.GONE);
            }else{contPreviaImagen4.setVisibility(View.VISIBLE);}

            add_button=true;
        }

        // habilita la opción de añadir más fotos si falta alguna
        if(add_button){
            contPreviaImagenAdd.setVisibility(View.VISIBLE);
        }else{
            contPreviaImagenAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Devuelve las cuentas de la base de clientes de un sector y ruta
     */
    public List<String> getClientesBaseClientesBySectorRuta(Context cont,String sector,String ruta){
        List<String> result = new ArrayList<String>();
        try { result.clear();
        }catch (Exception e){}
        BaseDataClientesSQLiteHelper usdbh = new BaseDataClientesSQLiteHelper(cont, getBaseClientes(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // sector and ruta arrive as text; CAST(? AS NUMERIC) turns them into numbers so they
        // compare equal to numeric column values, and "05" matches 5. Rows with tipo 9 are left
        // out, and no match returns an empty list.
        Cursor c = db.rawQuery("select cuenta from BaseClientes WHERE sector=CAST(? AS NUMERIC) and ruta=CAST(? AS NUMERIC) and tipo!=9 ", new String[]{sector, ruta});
        if (c.moveToFirst()) { do {
            result.add(c.getString(0));
        } while (c.moveToNext()); }
        c.close();
        return result;
    }

    /** Método para mostrar la imagen temporal capturada
     * @param ctx contexto actual
     */
    public void verTemporal(Context ctx){
        AlertDialog.Builder Mb = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vActVisualizarAnexo = inflater.inflate(R.layout.view_foto_temporal, null);
        ImageView ImgViewAnexos = vActVisualizarAnexo.findViewById(R.id.ImageViewVisualizarAnexo);
        TextView text_temp_img = vActVisualizarAnexo.findViewById(R.id.text_temp_img);
        File photoView;
        // Only the first capture slot, temp.jpg, is shown; the other slot files are not consulted.
        photoView = new File(Environment.getExternalStorageDirectory()+"/li0nreport/temp/temp.jpg");
        if (photoView.exists()) {
            android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/li0nreport/temp/temp.jpg");
            ImgViewAnexos.setImageBitmap(bitmap);
            PhotoViewAttacher pAttacher;
            pAttacher = new PhotoViewAttacher(ImgViewAnexos);
            pAttacher.update();
        }else{
            // Without the file the dialog still opens, showing only this text.
            text_temp_img.setText("No se ha capturado ninguna imagen aún.");
        }

        Mb.setView(vActVisualizarAnexo);
        AlertDialog d = Mb.create();
        d.show();
    }

    public String getIpServer(){
        return ip;
    }

    public void showMap(String numerodecuenta, String lat, String lon,Context context) {
        // The notification is created with id 12345 and the coordinates as its text; the reference
        // is not kept.
        NotificationesBarraDeEstado nbe = new NotificationesBarraDeEstado(context, 12345, lat + "," + lon, "CUENTA " + numerodecuenta + " LOCALIZADA", R.drawable.localizar);
        // Builds a geo: Uri with the same pair as centre and query. For example, lat 1.5 and lon
        // 2.5 give geo:1.5,2.5?q=1.5,2.5, which map apps treat as a place to mark.
        Uri uri = Uri.parse("geo:"+lat+","+lon+"?q="+lat+","+lon);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app handles the Uri. The start is then
        // skipped instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public String getBaseDatosSAP(){
        return actualDatabase;
    }

    // Lista de actividades obtenidas con la consulta dada
    public ArrayList<BasedataGeneralSerializable> GenerarListado(Context context, ArrayList<BasedataGeneralSerializable> ListObj, String sql){
        // Runs the caller's SQL against the ANDROID database. The result needs at least 13
        // columns, and column 0 must hold integer text, because every row reads indexes 0 to 12
        // and parses index 0 with Integer.valueOf.
        BasedataGeneralSQLiteHelper usdbh = new BasedataGeneralSQLiteHelper(context, "ANDROID", null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);
        // a numbers the appended items from 0 and also serves as the row count.
        int a=0;
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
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

                //Añadir datos a un array llamado obj
                ListObj.add(new BasedataGeneralSerializable(a,Integer.valueOf(d0), d1,d2, d3, d4,d5, d6, d7, d8,d9, d10,d11, d12));
                a=a+1;
            } while(c.moveToNext());
        }
        db.close();
        // An empty result adds one placeholder whose fourth field is sinresultados. Callers always
        // get a non-empty list and can test that field.
        if(a==0){
            //Añadir datos a un array llamado obj
            ListObj.add(new BasedataGeneralSerializable(0,0,"","sinresultados","","","","","","","","","",""));
        }
        return ListObj;
    }


    /**LISTADO PLANILLA DE CUENTAS
     */
    public String GenerarListadoPlan(Context context, TextView tv1, TextView tv2, LinearLayout bt){
        ArrayList<String> ctas = new ArrayList<>();

        BasedataGeneralSQLiteHelper usdbh = new BasedataGeneralSQLiteHelper(context, "ANDROID", null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Selects today's cut ('c') accounts not marked SD that have no reconnection ('r') row
        // today with enlace above 0. The correlated subquery uses the alias cta to compare each
        // outer account, and tiempoActual("f") inlines today's date as eight digits.
        String sql1="SELECT cuenta as cta FROM BasedataGeneral " +
                "where ACTIVIDAD ='c' and fecha ='"+tiempoActual("f")+"' and secuencia!='SD' and " +
                "(SELECT count(*) FROM BasedataGeneral where cuenta=cta and  enlace>0 and ACTIVIDAD ='r' and fecha ='"+tiempoActual("f")+"')<1";

        Cursor c = db.rawQuery(sql1, null);
        int a=0;
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                String cuenta = c.getString(0);

                ctas.add(cuenta);
                a++;
            } while(c.moveToNext());
        }
        db.close();

        // The pending count is shown before the server is asked, so it appears even when the
        // request fails.
        tv1.setText("Cuentas cortadas pendientes de reconexión: "+ctas.size());

        Gson gson = new Gson();
        // The accounts travel as a JSON array of strings in the POST field array.
        String newDataArray = gson.toJson(ctas);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servicios-campo.example/app_cortes/scripts/consult_json_plan.php", new Response.Listener<String>()      {
            @Override
            public void onResponse(String response) {
                String result = response.toString();
                // The reply is read as a comma list of accounts. A reply that parses as the
                // integer 5555555 is handled as no matches; any non-numeric reply makes parseInt
                // fail, which gives res 0 and takes the list branch.
                String[] cuentasSD = result.split(",");
                Integer res;
                try {
                    res = Integer.parseInt(result);
                }
                catch (Exception e) {
                    res=0;
                }

                if (res!=5555555){
                    // Each non-empty account is marked SD for today through cuentaSDchange, which
                    // drops it from this query next time. Example: "101,202," splits into two
                    // items, because String.split drops trailing empties; both are marked and tv2
                    // reports 2.
                    for(int i=0; i<cuentasSD.length; i++) {
                        if(!cuentasSD[i].equals("")){
                            cuentaSDchange(context,cuentasSD[i]);
                        }
                        tv2.setText("Cuentas al día encontradas: "+cuentasSD.length);
                        bt.setVisibility(View.VISIBLE);
                    }
                }else{
                    tv2.setText("No hay cuentas al día aún.");
                    bt.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                tv2.setText(""+error.getMessage());
                bt.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  param = new HashMap<>();
                param.put("array", newDataArray);
                return param;
            }
        };
        // Fifteen-second timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Vconnection.getInstance(context).addToRequestQueue(stringRequest);

        // The empty string returns at once; the outcome reaches tv2 and bt later, through the
        // callbacks.
        return "";
    }

    /**
     * Añade el contenido al fichero ruta.txt de la memoria interna.
     * @param cont contexto en el cual va a ejecutarse el metodo
     * @param contenido texto con todas las lineas del fichero a crear
     * @return true si se pudo crear el fichero exitosamente o false si hay falla al crearlo
     */
    public Boolean writeFileGpxInterno (Context cont,String contenido)
    {
        Boolean resultado = false;

        try
        {
            // MODE_APPEND adds to any existing ruta.txt in the app files folder, so successive
            // calls build one file that copyToExternalGpx later moves out. Any exception,
            // including one while opening the file, returns false.
            OutputStreamWriter fout = new OutputStreamWriter(cont.openFileOutput("ruta.txt", Context.MODE_APPEND));

            fout.write(contenido);
            fout.close();
            resultado = true;
        }
        catch(Exception ex)
        {
            Log.e("AdministradorGenerarGpx", "Error al escribir fichero a memoria interna");
            resultado = false;
        }
        return resultado;
    }


    /** Copia el fichero ruta.txt a la carpeta gpx con el nombre indicado
     * @return true si se pudo realizar el copiado exitosamente o false si hay falla
     * ESTE MÉTODO, SE ENCARGA DE COPIAR EL ARCHIVO DESDE LA MEMORIA INTERNA A LA EXTERNA
     */
    public Boolean copyToExternalGpx(String nameFile){
        Boolean result=false;

        // Reads ruta.txt by absolute path under the package data folder, where the ruta.txt
        // written by writeFileGpxInterno and genGpx is expected to be.
        File in1 = new File("/data/data/com.j122010.regisli0n/files/ruta.txt");
        File pathSD = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/gpx");
        // The gpx folder is created first so the output stream can open. A missing source throws
        // FileNotFoundException before the output is opened, and the method returns false.
        pathSD.mkdirs();
        File pathSDCard = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/gpx/" + nameFile + ".gpx");
        try {
            FileInputStream in = new FileInputStream(in1);
            FileOutputStream out = new FileOutputStream(pathSDCard);
            try {
                // Transfer bytes from in to out
                byte[] buff = new byte[1024];
                int read;
                // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
                //Remueve el fichero interno
                File in2 = new File("/data/data/com.j122010.regisli0n/files/ruta.txt");
                // The internal file is deleted after copying, and result becomes true only when it
                // is really gone. A copy that succeeded but whose delete failed still returns
                // false.
                in2.delete();
                //Comprobar la eliminación del archivo de la memoria interna
                in2 = new File("/data/data/com.j122010.regisli0n/files/ruta.txt");
                if(!in2.exists()){
                    result=true;
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void generarBackup(Context cont){
        String [] userId;
        //Generando backup
        String s = cont.getFilesDir()+"/reporte.txt";
        File in1 = new File(s);
        if(in1.exists()){
            in1.delete();
        }
        // Worker data is read once, and userId[0] ends every exported line.
        userId = consIdTrabajadorSQL(cont);
        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Every CORTES_SAP row is exported whatever its state. Each row needs at least 31 columns,
        // since indexes 0 to 30 are read.
        Cursor c = db.rawQuery("SELECT * FROM CORTES_SAP", null);
        String d0,d1,d2,d3,d4,d5,d6,d7,d8,d9,d10,d11,d12,d13,d14,d15,d16,d17,d18,d19,d20,d21,d22,d23,d24,d25,d26,d27,d28,d29,d30;
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                d0 = c.getString(0);
                d1 = c.getString(1);
                d2 = c.getString(2);
                d3 = c.getString(3);
                d4 = c.getString(4);
                d5 = c.getString(5);
                d6 = c.getString(6);
                d7 = c.getString(7);
                d8 = c.getString(8);
                d9 = c.getString(9);
                d10 = c.getString(10);
                d11 = c.getString(11);
                d12 = c.getString(12);
                d13 = c.getString(13);
                d14 = c.getString(14);
                d15 = c.getString(15);
                d16 = c.getString(16);
                d17 = c.getString(17);
                d18 = c.getString(18);
                d19 = c.getString(19);
                d20 = c.getString(20);
                d21 = c.getString(21);
                d22 = c.getString(22);
                d23 = c.getString(23);
                d24 = c.getString(24);
                d25 = c.getString(25);
                d26 = c.getString(26);
                d27 = c.getString(27);
                d28 = c.getString(28);
                d29 = c.getString(29);
                d30 = c.getString(30);
                try {
                    // The writer is reopened in append mode for each row, and a failure drops only
                    // that row's line. Fields are joined with |; so a line reads a|;b|;...|;worker
                    // followed by a newline.
                    OutputStreamWriter fout = new OutputStreamWriter(cont.openFileOutput("reporte.txt", Context.MODE_APPEND));
                    fout.write(d0+"|;"+d1+"|;"+d2+"|;"+d3+"|;"+d4+"|;"+d5+"|;"+d6+"|;"+d7+"|;"+d8
                            +"|;"+d9+"|;"+d10+"|;"+d11+"|;"+d12+"|;"+d13+"|;"+d14+"|;"+d15+"|;"+d16+"|;"+d17+"|;"+d18+"|;"+d19
                            +"|;"+d20+"|;"+d21+"|;"+d22+"|;"+d23+"|;"+d24+"|;"+d25+"|;"+d26+"|;"+d27+"|;"+d28+"|;"+d29+"|;"+d30
                            +"|;"+userId[0]+"\n");
                    fout.close();
                }
                catch(Exception ex){
                    Log.e("AdministradorGenerarcsv", "Error al escribir fichero a memoria interna");
                }
            } while(c.moveToNext());
        }
        db.close();

        //Descargar Backup
        File pathSDCard = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/reporte "+tiempoActual("codFecha")+".csv");
        // With no rows, reporte.txt was never created. The toast shows, and opening the file below
        // throws FileNotFoundException, which is caught, so no CSV is made.
        if(!in1.exists()){ Toast.makeText(cont, "No existe registro.", Toast.LENGTH_SHORT).show(); }
        try { FileInputStream in = new FileInputStream(in1); FileOutputStream out = new FileOutputStream(pathSDCard);
            try { // Transfer bytes from in to out
                byte[] buff = new byte[1024];
                int read;
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
                //Remueve el fichero interno
                File in2 = new File(s);
                // The internal file is deleted once copied, leaving only the external CSV.
                in2.delete();
                in2.exists();
            } finally { in.close(); out.close(); }
        } catch (FileNotFoundException e) { e.printStackTrace();
        } catch (IOException e) { e.printStackTrace(); }
    }

    public Boolean conectarFTP(String ip,String userName,String pass,FTPClient mFtpClient){
        boolean status = false;
        try {
            // Ten-second connect timeout. The host name is resolved first, so an unknown host
            // fails with UnknownHostException before any socket opens.
            mFtpClient.setConnectTimeout(10000);
            mFtpClient.connect(InetAddress.getByName(ip));
            // status is the login result. Passive mode is set after login, even when login
            // returned false.
            status = mFtpClient.login(userName, pass);
            mFtpClient.enterLocalPassiveMode();
        } catch (SocketException ex) {
            ex.printStackTrace();
            // A network error returns the status reached so far, which is false unless login had
            // already succeeded.
            return status;
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            return status;
        } catch (IOException ex) {
            ex.printStackTrace();
            return status;
        }
        return status;
    }

    public boolean downloadBaseClientes(){
        boolean est= false;
        FTPClient mFtpClient = new FTPClient();
        // The boolean from conectarFTP is not used; success is judged from the last reply code
        // instead.
        conectarFTP("servicios-campo.example","FTP_USER","FTP_PASSWORD",mFtpClient);
        // isPositiveCompletion accepts 2xx codes; after a successful conectarFTP, the last reply
        // is the login reply.
        if(FTPReply.isPositiveCompletion(mFtpClient.getReplyCode()))
        {
            File imagesFolder = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/base/");
            imagesFolder.mkdirs();
            String filename = Environment.getExternalStorageDirectory() + "/li0nreport/temp/base/clientes.csv";
            File nameFile = new File(filename);
            // A previous clientes.csv is deleted before the new download.
            if(nameFile.exists()){
                nameFile.delete();
                Log.d("fb descfile",filename+" del");
            }

            try {
                // A failed directory change is only logged, and the retrieve then runs in whatever
                // directory is current.
                mFtpClient.changeWorkingDirectory("/domains/servicios-campo.example/public_html/base_clientes/");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            BufferedOutputStream buffOut = null;
            try {
                buffOut = new BufferedOutputStream(new FileOutputStream(filename));
                // retrieveFile returns true when the transfer completed. The stream is closed and
                // the session logged out afterwards.
                est = mFtpClient.retrieveFile("clientes.csv", buffOut);
                buffOut.close();
                desconectarFTP(mFtpClient);
            } catch (Exception ex) {
                est = false;
                ex.printStackTrace();
                // On any error est is false, and the stream and connection are closed with any
                // further errors ignored.
                try { if (buffOut != null) buffOut.close(); mFtpClient.disconnect(); } catch (IOException e) { }
            }
        }

        return est;
    }

    public void desconectarFTP (FTPClient ftpClient) throws IOException
    {
        // Logs out before disconnecting; an IOException from either call goes to the caller.
        ftpClient.logout();
        ftpClient.disconnect();
    }

    public Integer consultCantBaseClientes(Context cont){
        Integer result=0;
        //DATOS DE BASE CLIENTES DESCARGADO
        BaseDataClientesSQLiteHelper usdbh = new BaseDataClientesSQLiteHelper(cont, getBaseClientes(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // count(*) without grouping always returns one row, so moveToFirst succeeds even on an
        // empty table and the result is 0.
        Cursor mCount= db.rawQuery("select count(*) from BaseClientes ", null);
        mCount.moveToFirst();
        result = mCount.getInt(0);
        mCount.close(); db.close();
        return result;
    }


    public Integer cantLineasBaseClientes(){
        Integer lineas=0;
        BufferedReader fin;
        //Obtaining base file
        String filename = Environment.getExternalStorageDirectory() + "/li0nreport/temp/base/clientes.csv";
        try{
            File f = new File(filename);
            fin = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
            // Counts every line of the downloaded CSV, a header line included if the file has one.
            // A missing file is logged and gives 0.
            while (fin.readLine() != null) {
                lineas=lineas+1;
            }
            fin.close();
            Log.d("cantLineasBaseCli fb",lineas+" ");
        }catch (Exception e){
            Log.d("cantLineasBaseCli fb",e.getMessage());
        }

        return lineas;
    }

    public List<String> getFilesGpxRecents(){
        List<String> item = new ArrayList<>();

        File f = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/gpx/");
        // listFiles returns null when the folder does not exist. The loop then throws, and the
        // catch returns the empty list.
        File[] files = f.listFiles();
        try {
            for (int i = 0; i < files.length; i++)
            {
                File file = files[i];

                // Subfolders get a trailing slash. Entries keep the order listFiles gives, with no
                // sorting.
                if (file.isDirectory())
                    item.add(file.getName() + "/");
                else
                    item.add(file.getName());
            }

        }catch (Exception e){}
        return item;
    }


    public String getUbicacionx5 (String ndcuenta,Context cont) {
        String ubic = "";
        boolean buscar = true;
        InputStream baseDataCoord = cont.getResources().openRawResource(R.raw.coordenadasx5);
        BufferedReader buffer = new BufferedReader((new InputStreamReader(baseDataCoord)));
        // The loop ends only through the catch: at end of stream readLine returns null and split
        // throws. The whole resource is therefore read, and the last line whose first ;-field
        // equals ndcuenta is kept whole; no match returns "".
        while (buscar) {
            try {
                String linea=buffer.readLine();
                if(ndcuenta.equals(linea.split(";")[0])){ubic=linea;}
            }catch (Exception a){buscar=false;}
        }
        return ubic;
    }


    public String consultCoordAdds(Context cont,String cta){
        String resp="";

        // Offline returns the empty string without any request.
        if (comprobarConexion(cont)) {
            // permitAll lifts StrictMode's network-on-main-thread check so handler.post can block
            // the calling thread. The relaxed policy stays set on that thread afterwards.
            StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(p);

            httpHandlerFaltantes handler = new httpHandlerFaltantes();
            String url = "https://servicios-campo.example/app_lecturas/regislect/modulos/informacion/coordenadas_adicionales.php?cta=" + cta;

            resp = handler.post(url, 5);

        }
        return resp;
    }

    /**
     * Recibir y ejecutar la función de subir la base de datos
     */
    public void subirDatabasePersistente(Context cont,EditText cuentaBuscar, Socket mSocket){
        // Offline, nothing is read or sent and no message is shown.
        if (!comprobarConexion(cont)) {
            return; }

        //OBTENERNDO DATABASE
        ArrayList<BaseDatosSAPSerializable> ListaCuentas = new ArrayList<BaseDatosSAPSerializable>();

        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Selects executed rows not yet uploaded: FECHA set and COMENTARIO empty. ChangeEstadoUp
        // later sets COMENTARIO to UP, which keeps them out of the next upload.
        Cursor c = db.rawQuery("SELECT * FROM CORTES_SAP WHERE FECHA!='' AND COMENTARIO=''", null);
        String [] userId;
        userId = consIdTrabajadorSQL(cont);
        codigo = "";
        String d0,d1,d2,d3,d4,d5,d6,d7,d8,d9,d10,d11,d12,d13,d14,d15,d16,d17,d18,d19,d20,d21,d22,d23,d24,d25,d26,d27,d28,d29,d30,d31;
        Integer a = 0;
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                // a numbers the serialized items from 1.
                a = a + 1;
                // Columns 0 to 31 are read. Column 14 is not sent; the worker id from
                // consIdTrabajadorSQL takes its place in the serialized object. Column 0 must be
                // numeric text for Integer.valueOf.
                d0 = c.getString(0); d1 = c.getString(1); d2 = c.getString(2); d3 = c.getString(3); d4 = c.getString(4); d5 = c.getString(5); d6 = c.getString(6); d7 = c.getString(7);
                d8 = c.getString(8); d9 = c.getString(9); d10 = c.getString(10); d11 = c.getString(11); d12 = c.getString(12); d13 = c.getString(13); d14=c.getString(14);
                d15 = c.getString(15); d16 = c.getString(16); d17 = c.getString(17); d18 = c.getString(18); d19 = c.getString(19); d20 = c.getString(20);
                d21 = c.getString(21); d22 = c.getString(22); d23 = c.getString(23); d24 = c.getString(24); d25 = c.getString(25); d26 = c.getString(26); d27=c.getString(27);
                d28= c.getString(28); d29 = c.getString(29); d30 = c.getString(30); d31 = c.getString(31);
                // Column 0 is the row id; ids collect as 7,9, for rows 7 and 9, the form
                // ChangeEstadoUp splits.
                codigo+=d0+",";

                //Añadir datos a un array llamado obj
                ListaCuentas.add(new BaseDatosSAPSerializable(a,Integer.valueOf(d0), d1,d2, d3,d4, d5, d6, d7,d8, d9, d10, d11, d12, d13, userId[0], d15, d16,d17, d18, d19, d20, d21,
                        d22, d23, d24, d25, d26, d27, d28, d29, d30, d31));
            } while(c.moveToNext());
        }
        db.close();
        // enviados freezes the id list for the response callback, since codigo can be reset by
        // another upload before the reply arrives.
        final String enviados = codigo;

        //SUBIENDO DATOS A SERVER
        Gson gson = new Gson();
        // Gson serializes the whole list into one JSON array, sent in the POST field array.
        String newDataArray = gson.toJson(ListaCuentas);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servicios-campo.example/app_cortes/control/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String msg;
                Integer img;
                String result = response.toString();
                Log.d("response","result"+result);
                try
                {
                    // FAIL and BEFORE are explicit server refusals. Both vibrate for half a second
                    // and notify, changing no local state.
                    if(result.equals("FAIL")){
                        Vibrator v = (Vibrator)cont.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);
                        msg="No se ha seleccionado registro.";
                        img=R.drawable.fail;
                    }else if(result.equals("BEFORE")){
                        Vibrator v = (Vibrator)cont.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);
                        msg="Anteriormente fue realizada la tarea.";
                        img=R.drawable.fail;
                    }else if(result.matches("\\d+") && Integer.parseInt(result)>0){
                        msg = result + " registros procesados.";
                        img=R.drawable.ok;
                        //EFECTO DE SINCRONIZACION EXITOSA
                        MediaPlayer mediaPlayer = MediaPlayer.create(cont, R.raw.up_notification);
                        mediaPlayer.start(); //play Song notification
                        //Modificando su estado a UP
                        ChangeEstadoUp(cont,result,enviados);
                        // Setting the text to itself notifies the field's TextWatchers, which
                        // re-runs whatever search is attached to it.
                        cuentaBuscar.setText(cuentaBuscar.getText().toString()+"");

                        //ENVIANDO INDICADOR A WEB
                        String[] trab = consIdTrabajadorSQL(cont);//Obtiene el user id del cortador
                        // Announces the upload on the real-time socket under module avance, with
                        // the worker code read again.
                        infoRealTimeInterno("avance",msg,"",mSocket,trab);

                    }else{
                        msg=result+" contacte al administrador.";
                        img=R.drawable.fail;
                        //EFECTO ERROR DE SINCRONIZACION
                        MediaPlayer mediaPlayer = MediaPlayer.create(cont, R.raw.err);
                        mediaPlayer.start(); //play Song notification
                    }


                    // Every handled branch ends in one notification with id 12346, the same id
                    // subirDatabase uses. Any exception inside the callback is swallowed.
                    NotificationesBarraDeEstado nbe = new NotificationesBarraDeEstado(cont, 12346, msg, "SINCRONIZACION DE REGISTROS",img);
                }catch (Exception e){}

            }



        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only printed. No rows change, so they stay eligible for the
                // next upload.
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  param = new HashMap<>();
                param.put("array", newDataArray);
                return param;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Vconnection.getInstance(cont).addToRequestQueue(stringRequest);

        db.close();
    }

    //COMPRUEBA SI EXISTE UN AVANCE PENDIENTE DE LA CUENTA
    public boolean existeAvance(String cta, Context cont){
        // Starts true and drops to false when no pending (estado '') row matches. Unlike
        // existeAvanceAnticipado, a database error here propagates to the caller instead of giving
        // false.
        boolean existe=true;
        BaseDataAvanceAnticipado dbHelper = new BaseDataAvanceAnticipado(cont, getBaseAvance(), null,1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "SELECT * FROM AvanceAnticipado WHERE estado='' and cuenta = ?";
        Cursor cursor = db.rawQuery(query, new String[]{cta});
        if (cursor.getCount() <= 0) { existe=false; } cursor.close(); db.close(); return existe;
    }


    //COMPRUEBA SI EL LISTADO YA FUE DESCARGADO
    public boolean existeListado(String ORDEN, Context cont){
        // Any error, such as a missing table, counts as not downloaded.
        boolean existe=false;
        try {
            BaseDataListadosDescargados usdbh = new BaseDataListadosDescargados(cont, getBaseListados(), null, 1);
            SQLiteDatabase db = usdbh.getReadableDatabase();
            String query = "SELECT * FROM BaseListados WHERE LISTADO = ?";
            Cursor cursor = db.rawQuery(query, new String[]{ORDEN});
            existe= (cursor.getCount() > 0);
            cursor.close();
            db.close();
        } catch (Exception e){}
        return existe;
    }

    /**
     * Same test as existeAvance, but any exception gives false. Rows set to UP by
     * ChangeEstadoAvance no longer count.
     */
    public boolean existeAvanceAnticipado(String cta, Context cont){
        boolean existe=false;
        try {
            BaseDataAvanceAnticipado usdbh = new BaseDataAvanceAnticipado(cont, getBaseAvance(), null, 1);
            SQLiteDatabase db = usdbh.getReadableDatabase();
            String query = "SELECT * FROM AvanceAnticipado WHERE estado='' AND cuenta=?";
            Cursor cursor = db.rawQuery(query, new String[]{cta});
            existe = (cursor.getCount() > 0);
            cursor.close();
            db.close();
        } catch (Exception e){}
        return existe;
    }

    /**Obtiene si la cuenta tiene una reconexión previa
     * @param cta_contrato Cuenta a revisar
     * @param cont Contexto
     * @return Si tiene una reconexión
     */
    public boolean existeReconexion(String cta_contrato, Context cont){
        boolean existe=false;
        try {
            BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, getBaseDatosSAP(), null, 1);
            SQLiteDatabase db = usdbh.getReadableDatabase();
            // A row of either class RC01 or INTR counts as a reconnection for the contract.
            String query = "SELECT * FROM CORTES_SAP WHERE (clase_orden='RC01' or clase_orden='INTR') AND cta_contrato=?";
            Cursor cursor = db.rawQuery(query, new String[]{cta_contrato});
            existe = (cursor.getCount() > 0);
            cursor.close();
            db.close();
        } catch (Exception e){}
        return existe;
    }

    /**Inserta una cuenta en la base de datos de clientes sin deuda
     * @param cta_contrato Cuenta
     * @param cont Contexto
     */
    public void insertClienteSinDeuda(String cta_contrato, Context cont){
        BaseDataClientesSinDeudaSQLiteHelper usdbh1 = new BaseDataClientesSinDeudaSQLiteHelper(cont, getBaseClientesSinDeuda(), null, 1);
        SQLiteDatabase db1 = usdbh1.getReadableDatabase();
        // A contract already stored for today's date returns at once, keeping one row per contract
        // per day; a new day allows another.
        Cursor c1 = db1.rawQuery("SELECT * FROM ClientesSinDeuda where CTA_CONTRATO=? and fecha=?", new String[]{cta_contrato, tiempoActual("f")});
        int a1 = 0;
        if (c1.moveToFirst()) {
            do { a1++;} while(c1.moveToNext()); }
        if(a1>0){ return; }

        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Only the first matching order is used (a == 1); further rows are stepped over without
        // effect. When the contract has no order, nothing is inserted.
        Cursor c = db.rawQuery("SELECT cuenta,medidor,clase_orden,codigo_cierre,comentario,usuario,direccion,sector,ruta,secuencia FROM CORTES_SAP where cta_contrato=?", new String[]{cta_contrato});
        String tipoCor="rec";
        int a = 0;
        if (c.moveToFirst()) {
            do {
                a = a + 1;
                if(a==1){
                    // The type becomes recpos when the closing code is EJ02 or the comment is
                    // Corte en el poste, the pair returnNotasDeEjecucion lists for a pole cut
                    // under DC01. Otherwise it stays rec.
                    String codileBd = c.getString(3); if(codileBd.equals("EJ02") || c.getString(4).equals("Corte en el poste")){ tipoCor="recpos"; }
                    // Inserted values, in order: null id, cuenta, contract, meter, type, usuario,
                    // direccion, sector, ruta, secuencia, today's date, then an empty last column.
                    // clase_orden and codigo_cierre are read only to choose the type.
                    String sql = "insert into ClientesSinDeuda values(null,?,?,?,?,?,?,?,?,?,?,'');";
                    db1.execSQL(sql, new Object[]{c.getString(0), cta_contrato, c.getString(1) // MEDIDOR
                            , tipoCor, c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), tiempoActual("f")});
                    Log.d("insertClienteSinDeuda",sql);
                }
            } while (c.moveToNext());
        }
        db.close();
        db1.close();
    }

    //REGISTRA UN LISTADO DESCARGADO
    public void insertListado(String ORDEN, Context cont){
        BaseDataListadosDescargados usdbh = new BaseDataListadosDescargados(cont,getBaseListados(), null, 1);
        SQLiteDatabase db = usdbh.getReadableDatabase();
        String sql="insert into BaseListados values(null,?);";
        // There is no duplicate check: calling twice stores two rows. existeListado only tests for
        // presence, so it answers the same either way.
        db.execSQL(sql, new Object[]{ORDEN});
        db.close();

    }
    //EXISTE CUENTA
    public boolean existeDato(String ORDEN, Context cont) {
        boolean existe=true;
        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getReadableDatabase();
        // Looks up by ORDEN only; any number of matches counts as existing.
        String query = "SELECT * FROM CORTES_SAP WHERE ORDEN = ?";
        Cursor cursor = db.rawQuery(query, new String[]{ORDEN});
        if (cursor.getCount() <= 0) {
            existe=false;
        }
        cursor.close();
        db.close();
        return existe;
    }

    /**Obtiene el Avance Anticipado ingresado previamente por cuenta
     * @param cta Número de cuenta
     * @param cont Contexto
     * @return Devuelve un array con la información del avance guardado en la base de datos
     */
    public String[] getAvance(String cta, Context cont) {
        String[] result = {"", "", ""};
        BaseDataAvanceAnticipado dbHelper = new BaseDataAvanceAnticipado(cont,getBaseAvance(), null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM AvanceAnticipado where estado='' AND cuenta=? ", new String[]{cta});
        int a = 0;
        if (c.moveToFirst()) {
            do {
                a = a + 1;
                // Takes columns 2 to 4 of the pending row. With several pending rows the last one
                // read wins; with none the result stays three empty strings.
                result[0] = c.getString(2);
                result[1] = c.getString(3);
                result[2] = c.getString(4);
            } while (c.moveToNext());
        }
        Log.d("getAvance", result[0] + " " + result[1] + " " + result[2]);
        db.close();
        return result;
    }

    /**Obtiene las cuentas con avance anticipado pendiente
     * @param cont Contexto
     * @return Devuelve la cantidad en la posición [0] y las cuentas separadas por ";" en la posición [1]
     */
    public String[] getCuentasAvanceAnticipado(Context cont) {
        String[] result = {"", ""};
        BaseDataAvanceAnticipado dbHelper = new BaseDataAvanceAnticipado(cont,getBaseAvance(), null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT cuenta FROM AvanceAnticipado where estado='' ", null);
        int a = 0;
        if (c.moveToFirst()) {
            do {
                a = a + 1;
                String coma = "";
                // Semicolons go only between accounts. Pending rows for 100 and 200 give {"2",
                // "100;200"}, and none gives {"0", ""}.
                if (a > 1) { coma = ";"; }
                result[1] = result[1] + coma + c.getString(0);
            } while (c.moveToNext());
        }
        result[0] = a + "";
        Log.d("getAvanceAnt", result[0] + " " + result[1]);
        db.close();
        return result;
    }

    /**Obtiene la información del cliente seleccionado
     * @param cta Número de cuenta
     * @param cont Contexto
     * @return Devuelve un array con la información del cliente
     */
    public String[] getCliente(String cta, Context cont) {
        String [] result ={"","","","","",""};

        BaseDataClientesSQLiteHelper usdbh = new BaseDataClientesSQLiteHelper(cont, getBaseClientes(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        Cursor c = db.rawQuery("select MEDIDOR,SECTOR,RUTA,SECUENCIA,BLOQUE,TIPO,TELEFONO,CELULAR from BaseClientes where cuenta=?", new String[]{cta});
        int a = 0;
        if (c.moveToFirst()) {
            do{ a=a+1;
                result[0]=c.getString(0);
                // Index 1 joins sector, ruta and secuencia as sector-ruta, two spaces, secuencia;
                // values 3, 12 and 45 give "3-12  45". Indexes 2 to 5 hold BLOQUE, TIPO, TELEFONO
                // and CELULAR. The last matching row wins, and no match leaves six empty strings.
                result[1]=c.getString(1)+"-"+c.getString(2)+"  "+c.getString(3);
                result[2]=c.getString(4);
                result[3]=c.getString(5);
                result[4]=c.getString(6);
                result[5]=c.getString(7);
            }while (c.moveToNext());
        }
        Log.d("getCliente",result[0]+" "+result[1]+" "+result[2] );
        db.close();
        return result;
    }

    /** Obtiene las órdenes que aún no han sido ejecutadas
     * @param cont Contexto
     * @return Devuelve un array con todas las órdenes y la cantidad existente en
     * la posición [1]
     */
    public String[] getCuentasNoEjecutadas(Context cont) {
        String [] result ={"",""};
        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Selects pending orders only: FECHA still empty and COMENTARIO empty, which also leaves
        // out orders marked CLOUD.
        Cursor c = db.rawQuery("SELECT orden,fecha_orden,clase_orden FROM CORTES_SAP WHERE FECHA='' AND COMENTARIO='' ", null);
        int a = 0;
        if (c.moveToFirst()) {
            do{ a=a+1;
                // Orders are separated by | and their fields by ;. Two orders give "A;B;C|D;E;F"
                // with count "2".
                if (a>1){result[0]=result[0]+"|";}
                result[0]=result[0]+c.getString(0)+";"+c.getString(1)+";"+c.getString(2);
            }while (c.moveToNext());
        }
        result[1]=a+"";
        Log.d("getCuentasNoEjec",result[0]+" "+result[1] );
        db.close();
        return result;
    }

    /**Envía por el socket lo ejecutado por el trabajador para el consolidado
     * de actividades reportadas en tiempo real
     * @param mrus Puede contener mensajes adicionales
     * @param modulo Es el tipo de indicación a realizar
     * @param msg Mensaje obtenido en tiempo real de lo ejecutado
     * @param mSocket Socket el cual está conectado a tiempo real
     * @param id Id del trabajador
     */
    public void infoRealTimeInterno(String modulo,String msg, String mrus, Socket mSocket,String[] id){
        // id[0] is the worker code as returned by consIdTrabajadorSQL.
        String tecnico = id[0];
        try {
            // A disconnected socket gets one connect attempt. connect starts the handshake without
            // waiting for it; errors are only logged, and the emit is tried anyway.
            if (!mSocket.connected()) {
                try {
                    mSocket.connect();
                } catch (Exception e) {
                    Log.d("SOCKET",e.getMessage());
                }
            }
            JSONObject jsonData = new JSONObject();
            jsonData.put("modulo", modulo);
            jsonData.put("msg", msg);
            jsonData.put("mrus", mrus);
            jsonData.put("tecnico", tecnico);
            // Emits event real_time_up_sinc1 with modulo, msg, mrus and tecnico; a JSONException
            // is rethrown unchecked.
            mSocket.emit("real_time_up_sinc1", jsonData);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Recibir y ejecutar la función de subir la base de datos
     * @param cont Contexto
     * @param linsinc Información de progreso
     * @param LAV Animación del resultado
     * @param mensSINC Información de progreso
     * @param Aceptar Botón que se muestra al terminar
     */
    public void subirDatabase(Context cont, LinearLayout linsinc,LottieAnimationView LAV,TextView mensSINC,Button Aceptar){
        // Offline shows the failure animation and text and reveals Aceptar so the user can leave;
        // nothing is read or sent.
        if (!comprobarConexion(cont)) {
            Aceptar.setVisibility(View.VISIBLE);
            LAV.setAnimation("fail.json");
            LAV.setRepeatCount(1); // Para que se repita
            LAV.playAnimation();
            mensSINC.setText("¡No hay conexión activa a Internet!");
            return;
        }

        // A CSV backup of the whole CORTES_SAP table is written before the upload, so a local copy
        // exists whatever the server answers.
        generarBackup(cont);

        ArrayList<BaseDatosSAPSerializable> ListaCuentas = new ArrayList<BaseDatosSAPSerializable>();

        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Same selection and serialization as subirDatabasePersistente: executed rows not yet UP,
        // column 14 replaced by the worker id, ids gathered in codigo.
        Cursor c = db.rawQuery("SELECT * FROM CORTES_SAP WHERE FECHA!='' AND COMENTARIO=''", null);
        String [] userId;
        userId = consIdTrabajadorSQL(cont);
        codigo = "";
        String d0,d1,d2,d3,d4,d5,d6,d7,d8,d9,d10,d11,d12,d13,d14,d15,d16,d17,d18,d19,d20,d21,d22,d23,d24,d25,d26,d27,d28,d29,d30,d31;
        Integer a = 0;
        if (c.moveToFirst()) {
            do {
                a = a + 1;
                d0 = c.getString(0); d1 = c.getString(1); d2 = c.getString(2); d3 = c.getString(3);
                d4 = c.getString(4); d5 = c.getString(5); d6 = c.getString(6); d7 = c.getString(7);
                d8 = c.getString(8); d9 = c.getString(9); d10 = c.getString(10); d11 = c.getString(11);
                d12 = c.getString(12); d13 = c.getString(13); d14=c.getString(14); d15 = c.getString(15);
                d16 = c.getString(16); d17 = c.getString(17); d18 = c.getString(18); d19=c.getString(19);
                d20 = c.getString(20); d21 = c.getString(21); d22 = c.getString(22); d23 = c.getString(23);
                d24 = c.getString(24); d25 = c.getString(25); d26 = c.getString(26); d27=c.getString(27);
                d28= c.getString(28); d29 = c.getString(29); d30 = c.getString(30); d31 = c.getString(31);
                codigo+=d0+",";
                ListaCuentas.add(new BaseDatosSAPSerializable(a,Integer.valueOf(d0), d1,d2, d3,d4, d5, d6, d7,d8, d9, d10, d11, d12, d13, userId[0], d15, d16,d17, d18, d19, d20, d21, d22, d23, d24,
                        d25, d26, d27, d28, d29, d30, d31));
            } while(c.moveToNext());
        }
        db.close();
        final String enviados = codigo;

        Gson gson = new Gson();
        final String newDataArray = gson.toJson(ListaCuentas);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://servicios-campo.example" +
                "/app_cortes/control/index.php", new Response.Listener<String>()      {
            @Override
            public void onResponse(String response) {
                String msg; Integer img;
                String result = response.toString();
                Log.d("response","result"+result);
                try
                {
                    // FAIL and BEFORE refuse the batch. Both vibrate, play the error sound and
                    // load the failure animation, with no local change.
                    if(result.equals("FAIL")){
                        Vibrator v = (Vibrator)cont.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);
                        msg="No se ha seleccionado registro.";
                        img=R.drawable.fail;
                        //EFECTO ERROR DE SINCRONIZACION
                        MediaPlayer mediaPlayer = MediaPlayer.create(cont, R.raw.err);
                        mediaPlayer.start(); //play Song notification
                        LAV.setAnimation("fail.json");
                        mensSINC.setText("No existen registros a subir");
                    }else if(result.equals("BEFORE")){
                        Vibrator v = (Vibrator)cont.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);
                        msg="Anteriormente fue realizada la tarea.";
                        img=R.drawable.fail;
                        //EFECTO ERROR DE SINCRONIZACION
                        MediaPlayer mediaPlayer = MediaPlayer.create(cont, R.raw.err);
                        mediaPlayer.start(); //play Song notification
                        LAV.setAnimation("fail.json");
                        mensSINC.setText("Anteriormente fue realizada la tarea");
                    }else if(result.matches("\\d+") && Integer.parseInt(result)>0){
                        msg = result + " registros procesados.";
                        img=R.drawable.ok;
                        //EFECTO DE SINCRONIZACION EXITOSA
                        MediaPlayer mediaPlayer = MediaPlayer.create(cont, R.raw.ok);
                        mediaPlayer.start(); //play Song notification

                        linsinc.setVisibility(View.GONE);
                        mensSINC.setText(ChangeEstadoUp(cont,result,enviados));
                        LAV.setAnimation("okSINC.json");
                    }else{
                        msg=result+" contacte al administrador.";
                        img=R.drawable.fail;
                        //EFECTO ERROR DE SINCRONIZACION
                        MediaPlayer mediaPlayer = MediaPlayer.create(cont, R.raw.err);
                        mediaPlayer.start(); //play Song notification
                        LAV.setAnimation("fail.json");
                    }
                    // repeatCount 1 plays the chosen animation twice. Aceptar becomes visible in
                    // every handled branch so the screen can be closed.
                    LAV.setRepeatCount(1); // Para que se repita
                    LAV.playAnimation();
                    Aceptar.setVisibility(View.VISIBLE);
                    NotificationesBarraDeEstado nbe = new NotificationesBarraDeEstado(cont, 12346, msg, "SINCRONIZACION DE REGISTROS",img);
                }catch (Exception e){
                    Aceptar.setVisibility(View.VISIBLE);
                }
            }



        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors show the Volley message and reveal Aceptar. No rows change, so
                // they are sent again on the next upload.
                error.printStackTrace();

                mensSINC.setText(error.getMessage()+" contacte al administrador.");
                LAV.setAnimation("fail.json");
                //EFECTO ERROR DE SINCRONIZACION
                MediaPlayer mediaPlayer = MediaPlayer.create(cont, R.raw.err);
                mediaPlayer.start(); //play Song notification
                Aceptar.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  param = new HashMap<>();
                param.put("array", newDataArray);
                return param;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Vconnection.getInstance(cont).addToRequestQueue(stringRequest);
        db.close();

    }

    /**
     * Marca como CLOUD la orden indicada que aún no ha sido ejecutada.
     * Este cambia de: COMENTARIO = '' y FECHA = '', ahora COMENTARIO = 'CLOUD'
     * @param context Contexto
     * @return cantidad de registros modificados
     */
    public int ChangeEstadoUpCloud(Context context,String ordenClase,String orden) {

        BaseDatosSAPSQLiteHelper usdbh1 = new BaseDatosSAPSQLiteHelper(context, getBaseDatosSAP(), null, 1);
        ContentValues valores = new ContentValues();
        // A non-empty fecha with COMENTARIO CLOUD takes the order out of the pending queries
        // (FECHA empty). It also stays out of the upload query, which needs COMENTARIO empty.
        valores.put("comentario", "CLOUD"); valores.put("fecha", "20250000");

        SQLiteDatabase db1 = usdbh1.getWritableDatabase();
        // Only a still-pending row of that class and order changes; an executed or already marked
        // order returns 0.
        int regChange = db1.update("CORTES_SAP", valores, " clase_orden=? and orden=? and COMENTARIO='' and fecha='' ", new String[]{ordenClase, orden});
        db1.close();
        return regChange;
    }

    public int ChangeEstadoUpClientesAlDia(Context context,String cta_contrato) {
        BaseDataClientesSinDeudaSQLiteHelper usdbh1 = new BaseDataClientesSinDeudaSQLiteHelper(context, getBaseClientesSinDeuda(), null, 1);
        ContentValues valores = new ContentValues();
        valores.put("estado", "OK");
        SQLiteDatabase db1 = usdbh1.getWritableDatabase();
        // Marks every row of the contract OK, whatever its date.
        int regChange = db1.update("ClientesSinDeuda", valores, " CTA_CONTRATO=? ", new String[]{cta_contrato});
        db1.close();
        return regChange;
    }

    /**
     * Cambia el estado de los registros que fueron subidos al servidor web.
     * Este cambia de: COMENTARIO = '',  FECHA lleno, a COMENTARIO = 'UP'
     * @param context Contexto
     * @param codigo ids de los registros enviados, cada uno seguido de una coma; solo esos cambian
     * @return String de actividades subidas/actividades faltantes
     */
    public String ChangeEstadoUp(Context context,String result,String codigo) {

        BaseDatosSAPSQLiteHelper usdbh1 = new BaseDatosSAPSQLiteHelper(context, getBaseDatosSAP(), null, 1);
        ContentValues valores = new ContentValues();
        valores.put("comentario", "UP");

        SQLiteDatabase db1 = usdbh1.getWritableDatabase();
        int regChange = 0;
        // codigo "7,9," splits into 7 and 9, because String.split drops trailing empty strings. An
        // empty codigo gives one empty id that matches no row, so the count is 0.
        for (String id : codigo.split(",")) {
            // The extra conditions skip rows already UP, so a repeated call does not count them
            // twice.
            regChange += db1.update("CORTES_SAP", valores, "id=? and FECHA!='' and COMENTARIO=''", new String[]{id});
        }
        db1.close();
        // The text always ends with the remaining-rows note, whatever the two counts are.
        return regChange+" de "+result+" registros procesados, faltan registros por ejecutar.";
    }

    /**
     * Cambiar estado a avance actualizado
     * @param context
     */
    public void ChangeEstadoAvance(Context context,String cta){
        BaseDataAvanceAnticipado usdbh1 = new BaseDataAvanceAnticipado(context, getBaseAvance(), null, 1);
        ContentValues valores = new ContentValues();
        valores.put("estado","UP");
        SQLiteDatabase db1 = usdbh1.getWritableDatabase();
        // Marks all of the account's advances UP, after which existeAvance and getAvance no longer
        // see them.
        int regChange = db1.update("AvanceAnticipado", valores, " cuenta=? ", new String[]{cta});
        db1.close();
    }

    /**LISTADO PLANILLA DE CUENTAS
     */
    public ArrayList<String> GenerarListadoPlanAct(Context context, TextView tv1, TextView tv2, LinearLayout bt){
        ArrayList<String> ctas = new ArrayList<>();
        ctas.clear();

        BasedataGeneralSQLiteHelper usdbh = new BasedataGeneralSQLiteHelper(context, "ANDROID", null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Same selection as GenerarListadoPlan, without the server request; the list goes back to
        // the caller.
        String sql1="SELECT cuenta as cta FROM BasedataGeneral " +
                "where ACTIVIDAD ='c' and fecha ='"+tiempoActual("f")+"' and secuencia!='SD' and " +
                "(SELECT count(*) FROM BasedataGeneral where cuenta=cta and  enlace>0 and ACTIVIDAD ='r' and fecha ='"+tiempoActual("f")+"')<1";
        Cursor c = db.rawQuery(sql1, null);
        int a=0; if (c.moveToFirst()) { do { String cuenta = c.getString(0); ctas.add(cuenta); a++; } while(c.moveToNext()); }
        db.close();

        tv1.setText("Cuentas cortadas pendientes de reconexión: "+ctas.size());

        return ctas;
    }

    /**
     * OBTIENE LA DEUDA DE UNA CUENTA ESPECIFICA
     * @param cont Contexto
     * @param cta Es la cuenta a verificar
     * @return String con la respuesta del servidor.
     */
    public String verDeuda(Context cont, String cta){
        String txt="";
        if (comprobarConexion(cont)) {
            String[] trab = consIdTrabajadorSQL(cont);
            // Blocking request on the calling thread after relaxing StrictMode; offline returns
            // the empty string.
            StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(p);
            httpHandler handler = new httpHandler();
            String url = "https://servicios-campo.example/app_cortes/consulta_p.php?c="+cta;
            txt = handler.post(url, 0);
        }
        return txt;
    }


    public boolean guardarDeuda(Context cont, String cta_contrato, String monto, String meses, String orden){
        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, getBaseDatosSAP(), null, 1);

        SQLiteDatabase db = usdbh.getWritableDatabase();

        ContentValues valores = new ContentValues();
        valores.put("PLANILLA", meses);
        valores.put("DEUDA", monto);

        // Stores months in PLANILLA and the amount in DEUDA for the matching contract and order.
        // Returns true when at least one row changed.
        int numreg= db.update("CORTES_SAP", valores, "CTA_CONTRATO=? and ORDEN=?", new String[]{cta_contrato, orden});
        db.close();

        return numreg>0;
    }

    public void sendBroadCastRegister(Context cont,String cta_contrato, String meses, String deuda, String extra){
        // LocalBroadcastManager delivers CUENTA_CONSULTADA only to receivers registered in this
        // process, on the main thread. extra carries the outcome: cancelada, deuda or error.
        Intent intent = new Intent("CUENTA_CONSULTADA");
        intent.putExtra("deuda", deuda);
        intent.putExtra("meses", meses);
        intent.putExtra("cta_contrato", cta_contrato);
        intent.putExtra("extra", extra);
        LocalBroadcastManager.getInstance(cont).sendBroadcast(intent);
    }

    public void verDeudaREGIS(Context cont, String CTA_CONTRATO, String deudaOR, String orden){
        if (comprobarConexion(cont)) {
            try {
                // The request runs on a new thread so the caller is not blocked. Every outcome is
                // reported through sendBroadCastRegister instead of a return value.
                Runnable runnable = () -> {
                    HttpURLConnection con = null;
                    BufferedReader in = null;
                    String deuda, meses;
                    try {
                        // URL
                        String url = "https://consulta-deuda.example/API_CONSULTA/consulta2.php?cta=" + CTA_CONTRATO;
                        URL obj = new URL(url);
                        con = (HttpURLConnection) obj.openConnection();
                        con.setRequestMethod("GET");
                        // Ten-second connect and read timeouts; a timeout throws and lands in the
                        // outer catch as error.
                        con.setConnectTimeout(10000); con.setReadTimeout(10000);
                        in = new BufferedReader(new InputStreamReader(con.getInputStream())); String inputLine;
                        StringBuilder response = new StringBuilder();
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine); }
                        in.close();

                        try {
                            // The reply is split on semicolons. The -1 limit keeps trailing empty
                            // fields, so "OK;123;0;" gives four fields with an empty amount.
                            String[] datosRecibidos = response.toString().split(";", -1);
                            // Only a reply marked OK for the same contract is accepted; anything
                            // else broadcasts error.
                            if (datosRecibidos[0].equals("OK") && datosRecibidos[1].equals(CTA_CONTRATO)) {

                                // Zero months with an empty amount is sent as cancelada with deuda
                                // and meses "0", as for "OK;123;0;". "OK;123;3;45.60" instead
                                // sends deuda with months 3 and amount 45.60.
                                if(Integer.parseInt(datosRecibidos[2]) == 0 && datosRecibidos[3].equals("")){
                                    deuda="0"; meses="0";
                                    sendBroadCastRegister(cont,CTA_CONTRATO,meses,deuda,"cancelada");
                                }else{
                                    deuda = datosRecibidos[3]; meses = datosRecibidos[2];
                                    sendBroadCastRegister(cont, CTA_CONTRATO, meses,deuda, "deuda");
                                }

                                // The values are stored through guardarDeuda only when the order
                                // had no stored debt (deudaOR empty).
                                if(deudaOR.equals("")) {
                                    guardarDeuda(cont,CTA_CONTRATO,deuda,meses,orden);
                                }

                                } else {
                                    sendBroadCastRegister(cont, CTA_CONTRATO, "", "", "error");
                            }
                        } catch (Exception e) {
                            // A short reply or a non-numeric months field throws here and
                            // broadcasts error.
                            sendBroadCastRegister(cont,CTA_CONTRATO,"","","error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendBroadCastRegister(cont, CTA_CONTRATO,"","", "error");
                    } finally {
                        // The reader and connection are released whatever happened above.
                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (con != null) {
                                con.disconnect();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();
            }catch (Exception e) {
                sendBroadCastRegister(cont, CTA_CONTRATO, "","", "error");
            }
        }else{
            // Offline sends error at once, on the caller's thread.
            sendBroadCastRegister(cont, CTA_CONTRATO,"","", "error");
        }
    }


    //Devolver actividad por ruta o misión
    public String obtenerActividadLabel(String tipoActividad){
        String act="";

        // Maps activity codes to the photo folder labels. r and intr share RECONEXIONES, and any
        // other code returns the empty string; editarCuenta builds folder paths from this label.
        if(tipoActividad.equals("n")){ act="NOTIFICACIONES"; } else if(tipoActividad.equals("c")){ act="CORTES"; }
        else if(tipoActividad.equals("r") || tipoActividad.equals("intr")){  act="RECONEXIONES"; }
        else if(tipoActividad.equals("cp")){ act="CORTES-AL-POSTE"; }
        else if(tipoActividad.equals("rp")){ act="RECONEXIONES-AL-POSTE"; }
        else if(tipoActividad.equals("rtm")){ act="RETIRO-DE-MEDIDOR"; }
        else if(tipoActividad.equals("rim")){ act="REINSTALACION-DE-MEDIDOR"; }
        else if(tipoActividad.equals("inte")){ act="GESTION CARTERA"; }

        return act;
    }

    //Comprobar conexión
    public static boolean comprobarConexion(Context context) {
        boolean connected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // An active network is required first; then Wi-Fi or mobile must report connected. Any
        // other transport counts as offline.
        if (ni != null) {
            //Network Info de WiFi
            ConnectivityManager connManager1 = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager1.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            //Network Info de Mobile
            ConnectivityManager connManager2 = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobile = connManager2.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if ((mWifi != null && mWifi.isConnected()) || (mMobile != null && mMobile.isConnected())) {
                connected=true;
            } else {
                connected=false;
            }
        } else {
            connected=false;
        }

        return connected;
    }

    public Boolean subirCuentaServer(Context cont,String urlAdd,String MsgNot, int idNot){
        Boolean exitoProceso=false;
        // The in-progress notification uses idNot, and the outcome notifications below are built
        // with the same id.
        NotificationesBarraDeEstado nbe = new NotificationesBarraDeEstado(cont, idNot, MsgNot, "EN PROCESO",R.drawable.sync);
        if (comprobarConexion(cont)) {
            try {
                StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(p);
                httpHandler handler = new httpHandler();
                String url = "";
                String[] respuesta;
                String[] userId;
                userId = consIdTrabajadorSQL(cont);
                // urlAdd is appended as given after the worker code, so any further parameters in
                // it need their own & separators.
                url = "https://servicios-campo.example/app_cortes/control/index.php?cortador=" + userId[0] + urlAdd;
                String txt = "";
                Log.d("ENLACE1", "" + url);
                txt = handler.post(url, 5);
                Log.d("RESPUESTA1", "" + txt);
                // The reply is split on ;. A first field other than OK counts as failure: the row
                // is left unsynced and false is returned.
                respuesta = txt.split(";");
                if (!respuesta[0].equals("OK")){
                    Vibrator v = (Vibrator)cont.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);nbe = new NotificationesBarraDeEstado(cont, idNot, MsgNot, "SIN CONEXIÓN PARA REGISTRAR",R.drawable.fail);return exitoProceso; }
                else{
                    //CAMBIAR ESTADO DEL REGISTRO PARA NO VOLVEAR A ENVIARLO
                    BasedataGeneralSQLiteHelper usdbh = new BasedataGeneralSQLiteHelper(cont, "ANDROID", null, 1);
                    SQLiteDatabase db = usdbh.getWritableDatabase();
                    ContentValues valores = new ContentValues();
                    // On OK the second field is stored as ENLACE in the BasedataGeneral row whose
                    // IDTRABAJO equals idNot, so idNot is both notification id and row id.
                    // "OK;845" stores 845; an OK reply with no second field throws here and ends
                    // in the error notification.
                    valores.put("ENLACE", respuesta[1]);
                    int cant=db.update("BasedataGeneral",valores,"IDTRABAJO="+idNot,null);
                    db.close();
                    nbe = new NotificationesBarraDeEstado(cont, idNot, MsgNot, "SINCRONIZADA",R.drawable.ok);
                    //Play Song
                    MediaPlayer mediaPlayer = MediaPlayer.create(cont, R.raw.ok);
                    mediaPlayer.start(); //play Song notification
                    exitoProceso=true;
                }
                //TERMINANDO DE SUBIR
            }catch (Exception e){
                Vibrator v = (Vibrator)cont.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
                nbe = new NotificationesBarraDeEstado(cont, idNot, MsgNot, "ERROR AL REGISTRAR",R.drawable.fail);
                Log.d("FB1",e.getMessage());
            }
        }else{
            // Offline, vibrates and reports no connection without touching the row.
            Vibrator v = (Vibrator)cont.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
            nbe = new NotificationesBarraDeEstado(cont, idNot, MsgNot, "SIN CONEXIÓN PARA REGISTRAR",R.drawable.fail);
        }
        return exitoProceso;
    }

    /**
     * Shared with the dialog listeners: vistaPrevia and vistaPreviaNew set these while building a
     * dialog, and the click handlers read them only when clicked. They hold the values of the most
     * recent preview this instance built. DatosTxt collects the text sent with a share.
     */
    String cuentaM,latitudM,longitudM,DatosTxt="";

    /**
     * Muestra en un BottomSheetDialog el resumen y las fotos de un registro
     */
    public void vistaPreviaNew(Context cont, LayoutInflater inflater,String cuenta,String localizacion,String fecha,String Actividad,String foto, int id, String hora, String infoAdd, String tipFile, BaseDatosSAPSerializable datosRegistro){
        Context context=cont;
        BottomSheetDialog vActVisualizarAnexo = new BottomSheetDialog(context);
        vActVisualizarAnexo.setContentView(R.layout.activity_visualizar_anexo);
        TextView resumenActividad = vActVisualizarAnexo.findViewById(R.id.resumenActividad);
        ImageView ImgViewAnexos = vActVisualizarAnexo.findViewById(R.id.ImageViewVisualizarAnexo);
        ImageView ImgViewAnexos2 = vActVisualizarAnexo.findViewById(R.id.ImageViewVisualizarAnexo2);
        ImageView ImgViewAnexos3 = vActVisualizarAnexo.findViewById(R.id.ImageViewVisualizarAnexo3);
        ImageView ImgViewAnexos4 = vActVisualizarAnexo.findViewById(R.id.ImageViewVisualizarAnexo4);
        ImageView ImgViewAnexosComent = vActVisualizarAnexo.findViewById(R.id.ImageViewVisualizarAnexoComent);
        VideoView VideoViewAnexo = vActVisualizarAnexo.findViewById(R.id.VideoViewVisualizarAnexo);
        ImageView Localizar = vActVisualizarAnexo.findViewById(R.id.Localizar);
        ImageView Compartir = vActVisualizarAnexo.findViewById(R.id.compartirDatos);
        LinearLayout LocalizarLL = vActVisualizarAnexo.findViewById(R.id.Localizar_cont);

        cuentaM = cuenta;
        String fotoPath="";
        // Segundo archivo a compartir; vacío comparte solo la foto principal
        String file2share="";
        try{
            // fecha must start with eight digits, year, month and day, which become folders. A
            // shorter value throws, and the catch skips the rest of the setup while the dialog
            // still opens.
            String parts = fecha.substring(0, 4);
            String parts1 = fecha.substring(4, 6);
            String parts2 = fecha.substring(6, 8);
            String dir="UNSIGNED"; // carpeta de Registro_new.guardar para un tipo no listado
            // Activity codes map to photo folders: cor and rtm to CORTES; rec, recpos, rim and
            // intr to RECONEXIONES; n, inte and insp to their own. Any other code keeps UNSIGNED.
            if(Actividad.equals("cor") || Actividad.equals("rtm")){ dir="CORTES"; }
            else if(Actividad.equals("rec") || Actividad.equals("recpos") || Actividad.equals("rim") || Actividad.equals("intr")){ dir="RECONEXIONES"; }
            else if(Actividad.equals("n")){ dir="NOTIFICACIONES"; }
            else if(Actividad.equals("inte")){ dir="GESTION CARTERA"; }
            else if(Actividad.equals("insp")){ dir="INSPECCIONES"; }
            String pathmain = "/li0nreport/FOTOS/" + dir + "/" + parts + "/" + parts1 + "/" + parts2 + "/";

            // Up to four files share the base name: foto.tipFile, then foto (2), foto (3) and foto
            // (4) with the same extension. Each image view is made visible only when its file
            // exists.
            fotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + pathmain + foto + "." + tipFile;
            String fotoPath2 = Environment.getExternalStorageDirectory().getAbsolutePath() + pathmain + foto + " (2)." + tipFile;
            String fotoPath3 = Environment.getExternalStorageDirectory().getAbsolutePath() + pathmain + foto + " (3)." + tipFile;
            String fotoPath4 = Environment.getExternalStorageDirectory().getAbsolutePath() + pathmain + foto + " (4)." + tipFile;

            DatosTxt="";
            // The summary is built twice: as HTML for the view, and as plain text with * markers
            // in DatosTxt for sharing.
            Spanned resumen = Html.fromHtml(
                    "<br><b>CUENTA:</b> " + cuenta +" <b>ID:</b> "+ id +
                            "<br><br><b>REGISTRADA EN:</b> " + dir +
                            "<br><br><b>FECHA:</b> " + parts + "-" + parts1 + "-" + parts2 +
                            "<br><b>HORA:</b> " + hora + "<br>");
            resumenActividad.setText(resumen);
            DatosTxt=DatosTxt+"*CUENTA:* " + cuenta +" *ID:* "+ id +
                    " \n*REGISTRADA EN:* " + dir +
                    "\n*FECHA:* " + parts + "-" + parts1 + "-" + parts2 +
                    " *HORA:* " + hora + "\n";
            if(!infoAdd.isEmpty()){
                resumenActividad.append(Html.fromHtml(infoAdd+"<br>"));
                DatosTxt=DatosTxt+infoAdd;
            }
            // localizacion is lat,lon. A value of just a comma skips the location line and keeps
            // the map button hidden.
            if(!localizacion.equals(",")){
                resumenActividad.append(Html.fromHtml("<br><b>LOCALIZACION:</b> "+localizacion+"<br>"));
                DatosTxt=DatosTxt+"\n*UBICACIÓN:* \n\nhttp://maps.google.es/?q="+localizacion;
                LocalizarLL.setVisibility(View.VISIBLE);
            }
            resumenActividad.append(Html.fromHtml("<br><b>DIRECTORIO:</b><br> <a href='#'>"+fotoPath+"</a><br>"));

            File photoView = new File(fotoPath);
            if (photoView.exists()) {
                ImgViewAnexos.setVisibility(View.VISIBLE);
                android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(fotoPath);
                ImgViewAnexos.setImageBitmap(bitmap);
                PhotoViewAttacher pAttacher = new PhotoViewAttacher(ImgViewAnexos);
                pAttacher.update();
            }
            File photoView2 = new File(fotoPath2);
            File photoView3 = new File(fotoPath3);
            File photoView4 = new File(fotoPath4);
            if (photoView2.exists()) {
                android.graphics.Bitmap bitmap2 = BitmapFactory.decodeFile(fotoPath2);
                ImgViewAnexos2.setVisibility(View.VISIBLE);
                ImgViewAnexos2.setImageBitmap(bitmap2);
                PhotoViewAttacher pAttacher2 = new PhotoViewAttacher(ImgViewAnexos2);
                pAttacher2.update();
            }
            if (photoView3.exists()) {
                android.graphics.Bitmap bitmap3 = BitmapFactory.decodeFile(fotoPath3);
                ImgViewAnexos3.setVisibility(View.VISIBLE);
                ImgViewAnexos3.setImageBitmap(bitmap3);
                PhotoViewAttacher pAttacher3 = new PhotoViewAttacher(ImgViewAnexos3);
                pAttacher3.update();
            }
            if (photoView4.exists()) {
                android.graphics.Bitmap bitmap4 = BitmapFactory.decodeFile(fotoPath4);
                ImgViewAnexos4.setVisibility(View.VISIBLE);
                ImgViewAnexos4.setImageBitmap(bitmap4);
                PhotoViewAttacher pAttacher4 = new PhotoViewAttacher(ImgViewAnexos4);
                pAttacher4.update();
            }
        }catch (Exception e){}

        // Final copies let the anonymous listeners below capture the values.
        final String fotoPath1=fotoPath;
        final String file2share1=file2share;
        Localizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                try {
                    // Splits localizacion into lat and lon. A value without a comma makes coor[1]
                    // throw, and the click does nothing.
                    String[] coor = localizacion.split(",");
                    showMap(cuentaM, coor[0], coor[1], context);
                }catch (Exception e){}
            }
        });

        Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    File file = new File(fotoPath1);
                    String autorities1 = context.getPackageName() + ".fileprovider";
                    Uri imageU1 = FileProvider.getUriForFile(context,autorities1, file);
                    // Rewrites any bold and break tags left in DatosTxt, such as those coming in
                    // through infoAdd, into * markers and newlines for plain-text apps.
                    DatosTxt=DatosTxt.replaceAll("<b>","*");
                    DatosTxt=DatosTxt.replaceAll("</b>","* ");
                    DatosTxt=DatosTxt.replaceAll("<br>","\n");
                    // file2share stays empty in this method, so the single ACTION_SEND branch
                    // runs. Its type is image/jpg for jpg files and video/mp4 for anything else.
                    if(!file2share1.equals("")){
                        File file1 = new File(file2share1);
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        ArrayList<Uri> uris = new ArrayList<>();
                        Uri imageU2 = FileProvider.getUriForFile(context,autorities1, file1);
                        uris.add(imageU1);
                        uris.add(imageU2);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, DatosTxt+"");
                        intent.setType("image/jpg");
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_STREAM, imageU1);
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, DatosTxt+"");
                        if(tipFile.equals("jpg")){
                            intent.setType("image/jpg");
                        }else{
                            intent.setType("video/mp4");
                        }
                        context.startActivity(intent);
                    }
                }catch(Exception ex){ex.printStackTrace();}
            }
        });
        vActVisualizarAnexo.show();
    }

    public void vistaPrevia(Context cont, LayoutInflater inflater,String cuenta,String latitud,String longitud,String fecha,String Actividad,String foto, int id, String hora, String infoAdd){
        Context context=cont;
        AlertDialog.Builder Mb = new AlertDialog.Builder(cont);
        View vActVisualizarAnexo = inflater.inflate(R.layout.activity_visualizar_anexo, null);
        TextView resumenActividad = vActVisualizarAnexo.findViewById(R.id.resumenActividad);
        ImageView ImgViewAnexos = vActVisualizarAnexo.findViewById(R.id.ImageViewVisualizarAnexo);
        ImageView Localizar = vActVisualizarAnexo.findViewById(R.id.Localizar);
        ImageView Compartir = vActVisualizarAnexo.findViewById(R.id.compartirDatos);
        LinearLayout LocalizarLL = vActVisualizarAnexo.findViewById(R.id.Localizar_cont);


        cuentaM = cuenta;
        latitudM = latitud;
        longitudM = longitud;
        String parts="",parts1="",parts2="",ret="";
        String pathmain="";
        String fotoPath="";
        try{
            //REDEFINIENDO LA VARIABLE FECHA
            parts = fecha.substring(0, 4);
            parts1 = fecha.substring(4, 6);
            parts2 = fecha.substring(6, 8);
            // Here Actividad is already the folder label, such as CORTES, and goes into the path
            // unchanged.
            pathmain = "/li0nreport/FOTOS/" + Actividad + "/" + parts + "/" + parts1 + "/" + parts2 + "/";
            // Meter removal and reinstallation photos carry a (1) suffix, so their first photo is
            // foto (1).jpg.
            if(Actividad.equals("RETIRO-DE-MEDIDOR") || Actividad.equals("REINSTALACION-DE-MEDIDOR")){ ret=" (1)"; }

            fotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + pathmain + foto + ret + ".jpg";

            DatosTxt="";
            resumenActividad.setText(Html.fromHtml(
                    "<b>CUENTA:</b> " + cuenta +" <b>ID:</b> "+ id +
                            "<br><b>REGISTRADA EN:</b> " + Actividad +
                            "<br><b>FECHA:</b> " + parts + "-" + parts1 + "-" + parts2 +
                            "<br><b>HORA:</b> " + hora + "<br>"));
            DatosTxt=DatosTxt+"*CUENTA:* " + cuenta +" *ID:* "+ id +
                    " \n*REGISTRADA EN:* " + Actividad +
                    "\n*FECHA:* " + parts + "-" + parts1 + "-" + parts2 +
                    " *HORA:* " + hora + "\n";
            if(!infoAdd.isEmpty()){
                resumenActividad.append(Html.fromHtml(infoAdd+"<br>"));
                DatosTxt=DatosTxt+infoAdd;
            }
            // The location block appears only when longitud is non-empty; the map button then uses
            // the latitudM and longitudM fields.
            if(!longitud.isEmpty()){
                resumenActividad.append(Html.fromHtml("<br><b>LONGITUD:</b> "+longitud+"<br><b>LATITUD:</b> "+latitud));
                DatosTxt=DatosTxt+"\n*UBICACIÓN:* \n\nhttps://maps.google.es/?q="+latitud+","+longitud;
                LocalizarLL.setVisibility(View.VISIBLE);
            }

            File photoView;
            photoView = new File(fotoPath);
            if (photoView.exists()) {
                android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(fotoPath);
                Log.d("FB",fotoPath);
                ImgViewAnexos.setImageBitmap(bitmap);
                PhotoViewAttacher pAttacher;
                pAttacher = new PhotoViewAttacher(ImgViewAnexos);
                pAttacher.update();
            }

        } catch (Exception e) {Log.e("VisualizarAnexos", "Error al visualizar la pic.");
            // Any failure above, such as a short fecha, replaces the summary with an error
            // message.
            resumenActividad.setText("Error al obtener información.");
        }


        final String fotoPath1=fotoPath;
        Localizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){ showMap(cuentaM,latitudM,longitudM,context); }
        });

        Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    File file = new File(fotoPath1);
                    String autorities1 = cont.getPackageName() + ".fileprovider";
                    Uri imageU1 = FileProvider.getUriForFile(cont,autorities1, file);
                    DatosTxt=DatosTxt.replaceAll("<b>","*");
                    DatosTxt=DatosTxt.replaceAll(" </b>","* ");
                    DatosTxt=DatosTxt.replaceAll("<br>","\n");

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, imageU1);
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, DatosTxt+"");
                    intent.setType("image/jpg");
                    cont.startActivity(intent);
                }catch(Exception ex){ex.printStackTrace();}
            }
        });
        // Unlike vistaPreviaNew, this variant uses an AlertDialog and shows only the first photo.
        Mb.setView(vActVisualizarAnexo);
        AlertDialog d = Mb.create();
        d.show();
    }

    public String[] obtArrayNotasDeEjecucion (String cod, String claseOrden){
        String[] result= {};
        try {
            ArrayList<String[]> notaCod = returnNotasDeEjecucion(claseOrden);
            for (int i=0; i<notaCod.size(); i++) {
                // The first row whose code equals cod wins, and setting i to the size ends the
                // loop. EJ02 under DC01 returns {EJ02, Corte en el poste, Actividad realizada sin
                // novedad, "", ""}. No match returns an empty array, and an exception gives five
                // empty strings.
                if(notaCod.get(i)[0].equals(cod)){
                    result=notaCod.get(i);
                    i= notaCod.size();
                }
            }
        }catch (Exception e){ result=new String[]{"", "", "", "", ""}; }

        return result;
    }

    /**
     * Abre la cámara para guardar la foto en temp{postFijo}.jpg
     */
    public void CaptureFot(Context context, String postFijo){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imagesFolder = new File(Environment.getExternalStorageDirectory()+"/li0nreport/temp/");
        Log.d("takepic",""+imagesFolder.getAbsolutePath());
        // The folder is created before the Uri is built so the camera app has a place to write.
        imagesFolder.mkdirs();
        File image = new File(imagesFolder +"/temp"+postFijo+".jpg");
        String autorities1 = context.getPackageName() + ".fileprovider";
        Uri imageU1 = FileProvider.getUriForFile(context,autorities1, image);
        // EXTRA_OUTPUT makes the camera app write the full-size picture to this Uri, over any
        // earlier photo with the same postfix. context must be an Activity because it is cast for
        // startActivityForResult; the result returns to its onActivityResult with request code 45.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageU1);
        ((Activity) context).startActivityForResult(cameraIntent, 45);
    }

    /**
     * Devuelve la fecha u hora actual en el formato indicado por t
     */
    public String tiempoActual(String t){
        SimpleDateFormat dateFormata = new SimpleDateFormat("yyyy", Locale.getDefault());
        SimpleDateFormat dateFormatm = new SimpleDateFormat("MM", Locale.getDefault());
        SimpleDateFormat dateFormatd = new SimpleDateFormat("dd", Locale.getDefault());
        SimpleDateFormat dateFormath = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat dateFormaths = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        SimpleDateFormat fechaYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat hora24 = new SimpleDateFormat("HH", Locale.getDefault());
        SimpleDateFormat codFecha = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
        // All parts come from one Date, so they describe the same instant.
        Date date = new Date();
        String anio = dateFormata.format(date);
        String mes = dateFormatm.format(date);
        String dia = dateFormatd.format(date);
        String hora = dateFormath.format(date);
        String horas = dateFormaths.format(date);
        String fechYMD = fechaYMD.format(date);
        String h24 = hora24.format(date);
        String codFechahor = codFecha.format(date);
        // Keys: f gives yyyyMMdd with no separators, h HH:mm, hs HH:mm:ss, ff /yyyy/MM/dd/,
        // fAvance dd/MM/yyyy, fechaYMD yyyy-MM-dd, hora24 the hour alone, and codFecha yyyy-MM-dd
        // HH-mm-ss. An unknown key returns the empty string.
        if(t.equals("f")){ return anio+mes+dia; }
        if(t.equals("h")){ return hora; }
        if(t.equals("hs")){ return horas; }
        if(t.equals("ff")){ return "/"+anio+"/"+mes+"/"+dia+"/"; }
        if(t.equals("fAvance")){ return dia+"/"+mes+"/"+anio; }
        if(t.equals("fechaYMD")){ return fechYMD; }
        if(t.equals("hora24")){ return h24; }
        if(t.equals("codFecha")){ return codFechahor; }
        return "";
    }

    public String[] consIdTrabajadorSQL(Context context){
        int codigoPlus=0;
        String d0="0",d1="",d2="",d3="";
        String [] trab ={"","",""};
        BasedataLicenciaSQLiteHelper usdbh = new BasedataLicenciaSQLiteHelper(context, "PERMISOR", null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM Licencia", null);
        // Every Licencia row is read, and the last row's columns 1 to 3 become code, name and
        // state.
        if (c.moveToFirst()) {
            do {
                d0 = c.getString(0);
                d1 = c.getString(1);
                d2 = c.getString(2);
                d3 = c.getString(3);
            } while (c.moveToNext());
        }
        // d0 keeps its default "0" only when the table is empty or the last row's first column is
        // 0. Then one row with code 1, name (EDITAR USUARIO) and state OK is inserted and
        // returned; the loop body runs once, as codigoPlus goes from 0 to 1.
        if(d0.equals("0")){
            if(db != null) {
                do{
                    db.execSQL("insert into Licencia values(null,'"+(codigoPlus+1)+"','(EDITAR USUARIO)','OK')");
                    trab[0] = ""+(codigoPlus+1); trab[1] = "(EDITAR USUARIO)"; trab[2] = "OK";
                    codigoPlus=codigoPlus+1;
                }while(codigoPlus<1);
            }
        }else{
            trab[0]=d1; trab[1]=d2; trab[2]=d3;
        }
        db.close();
        return trab;
    }

    public ArrayList<String[]> returnNotasDeEjecucion(String claseOrden){
        ArrayList<String[]> outerArr;
        outerArr = new ArrayList<String[]>();

        // Each entry is five strings: code, label, result text, a ;-separated list of
        // option-result pairs for codes that need a detail, and error on the no-execution codes.
        // An unknown class returns one all-empty entry, so callers always get at least one row.
        if(claseOrden.equals("DC01")) {
            // Agregando array de innerArr's
            outerArr.add(new String[]{"EJ01", "Corte en el medidor", "Actividad realizada sin novedad", "", ""});
            outerArr.add(new String[]{"EJ02", "Corte en el poste", "Actividad realizada sin novedad", "", ""});
            outerArr.add(new String[]{"NO01", "Cliente no permite el corte", "Actividad no realizada", "", ""});
            outerArr.add(new String[]{"NO02", "Pagado por el cliente", "Actividad no realizada", "", ""});
            outerArr.add(new String[]{"NO03", "No se puede ejecutar el corte", "",
                    "Mal clima-Actividad no ejecutada;Termino de la jornada-Actividad no ejecutada;" +
                            "Medidor con candado-Actividad no ejecutada;Puerta cerrada-Actividad no ejecutada;No existe el medidor en el sitio-Actividad no ejecutada;" +
                            "Entidad oficial, escuela, hospital-Actividad no ejecutada;Medidor inaccesible-Actividad no ejecutada", "error"});
        }else if(claseOrden.equals("CADE")){
            outerArr.add(new String[]{"CA01","Notificación entregada","Actividad realizada sin novedad","",""});
            outerArr.add(new String[]{"NO01","Notificación no entregada","Actividad no realizada","",""});
        }else if(claseOrden.equals("RC01")){
            outerArr.add(new String[]{"EJ01","Reconexión en el medidor","Actividad realizada sin novedad","",""});
            outerArr.add(new String[]{"EJ02","Reconexión en el poste","Actividad realizada sin novedad","",""});
        }else if(claseOrden.equals("INTE")){
            outerArr.add(new String[]{"EJ10","Gestión-Desconexión administrativa","Corte en el medidor",
                    "Corte en el medidor-Supensión del servicio;Corte en el poste-Supensión del servicio",""});
            outerArr.add(new String[]{"NE07","No se puede ejecutar","","Medidor suspendido-Activida no ejecutada;" +
                    "Medidor se encuentra al día-Deuda cancelada;Cliente no permite el corte-Usuario agresivo;"+
                    "Mal clima-Actividad no ejecutada;Termino de la jornada-Actividad no ejecutada;" +
                    "Medidor con candado-Actividad no ejecutada;Puerta cerrada-Actividad no ejecutada;" +
                    "No existe el medidor en el sitio-Actividad no ejecutada;" +
                    "Entidad oficial, escuela, hospital-Actividad no ejecutada;" +
                    "Medidor inaccesible-Actividad no ejecutada;Por disposición de la empresa-Actividad no ejecutada","error"});
        }else if(claseOrden.equals("INTR")){
            outerArr.add(new String[]{"EJ10","Gestión-Reconexión administrativa","Reconexión en el medidor",
                    "Reconexión en el medidor-Reconexión del servicio;Reconexión en el poste-Reconexión del servicio",""});
        }else if(claseOrden.equals("DCDE")){
            outerArr.add(new String[]{"M110","Medidor monofásico","Actividad realizada sin novedad","",""});
            outerArr.add(new String[]{"M220","Medidor bifásico","Actividad realizada sin novedad","",""});
            outerArr.add(new String[]{"M330","Medidor trifásico","Actividad realizada sin novedad","",""});
            outerArr.add(new String[]{"N404","No se puede ejecutar","",
                    "Medidor se encuentra al día-Deuda cancelada;"+
                            "No existe el medidor en el sitio-Actividad no ejecutada;" +
                            "Cliente no permite el retiro-Usuario agresivo;"+
                            "Medidor dentro del domicilio-Actividad no ejecutada;" +
                            "Entidad oficial, escuela, hospital, etc-Actividad no ejecutada;" +
                            "Medidor inaccesible-Actividad no ejecutada","error"});
        }else if(claseOrden.equals("INSP")){
            outerArr.add(new String[]{"N00","Seleccionar observación","Escoger la novedad","",""});
            outerArr.add(new String[]{"N01","Medidor cortado","Actividad realizada sin novedad","",""});
            outerArr.add(new String[]{"N02","Medidor no cortado","Actividad realizada sin novedad","",""});
            outerArr.add(new String[]{"N03","Medidor retirado","Actividad realizada sin novedad","",""});
        }else{
            outerArr.add(new String[]{"", "", "", "", ""});
        }
        return outerArr;
    }

    public boolean guardarMaterial(Context cont, String orden, String material){
        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();

        ContentValues valores = new ContentValues();
        valores.put("materiales", material);
        // Updates every CORTES_SAP row with that ORDEN; returns true when any row changed.
        int numreg= db.update("CORTES_SAP", valores, "ORDEN=?", new String[]{orden});
        db.close();

        return numreg>0;
    }

    public boolean guardarLectura(Context cont, String orden, String lectura){

        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();

        ContentValues valores = new ContentValues();
        valores.put("lectura", lectura);

        // Same pattern as guardarMaterial, for the lectura column. guardarCorte also writes
        // lectura, but matches by account and order instead.
        int numreg= db.update("CORTES_SAP", valores, "ORDEN=?", new String[]{orden});
        db.close();

        return numreg>0;

    }

    public boolean guardarCorte(Context cont, String cuenta, String sello, String foto, String lectura, String localizacion, String fecha,
                                String cod_cierre, String obs_det, String hora, String orden, String comentario_add) {

        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, getBaseDatosSAP(), null, 1);

        SQLiteDatabase db = usdbh.getWritableDatabase();

        ContentValues valores = new ContentValues();
        valores.put("foto", foto);
        valores.put("sellos", sello);
        valores.put("lectura", lectura);
        valores.put("localizacion", localizacion);
        valores.put("fecha", fecha);
        valores.put("codigo_cierre", cod_cierre);
        valores.put("obs_cierre", obs_det);
        valores.put("hora", hora);
        valores.put("comentario_add", comentario_add);

        Log.d("cortesSave","foto: "+foto+" sello: "+sello+" lectura:"+lectura+" localizacion:"+localizacion+" fecha:"+fecha+" "+hora+" cuenta:"+cuenta);
        // A non-empty fecha moves the order from pending to executed, which puts it in the next
        // upload (FECHA set, COMENTARIO empty). Matching needs both CUENTA and orden; the result
        // is false when no row matched.
        int numreg= db.update("CORTES_SAP", valores, "CUENTA=? and orden=?", new String[]{cuenta, orden});
        db.close();
        return numreg>0;
    }

    public String upperCaseFirst(String val) {
        try {
            char[] arr = val.toCharArray();
            // Lowercases everything and then capitalizes only the first character, so "SECTOR
            // NORTE" becomes "Sector norte". An empty or null value throws inside and returns the
            // empty string.
            for (int i = 0; i < arr.length; i++) {
                arr[i] = Character.toLowerCase(arr[i]);
            }

            arr[0] = Character.toUpperCase(arr[0]);
            return new String(arr);
        }catch (Exception e){ return "";}
    }

    public String consultClima(String sector,Context cont){
        String resp="";

        if (comprobarConexion(cont)) {
            StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(p);
            httpHandlerFaltantes handler = new httpHandlerFaltantes();
            // Blocking request like consultCoordAdds. The sector goes into the query string as
            // given, and offline returns "".
            String url = "https://servicios-campo.example/clima/index.php?sector=" + sector;
            resp = handler.post(url, 5);
        }
        return resp;
    }

    public List<String> obtSectores(Context context){
        List<String> secs = new ArrayList<>();
        BasedataDatosSQLiteHelper usdbh1 = new BasedataDatosSQLiteHelper(context, "DATO", null, 1);
        SQLiteDatabase db = usdbh1.getWritableDatabase();
        // Selects the distinct sector-ruta pairs of BaseCortes in the DATO database; sector 3 with
        // ruta 12 gives "3-12".
        Cursor c = db.rawQuery("SELECT sector,ruta FROM BaseCortes group by sector,ruta", null);
        int cont = 0;
        if (c.moveToFirst()) {
            do {
                String d0 = c.getString(0);
                String d1 = c.getString(1);
                secs.add(d0+"-"+d1);
                cont++;
            } while (c.moveToNext());
        }
        // An empty table gives the single entry 505 instead of an empty list.
        if(cont<1){ secs.add("505"); }
        return secs;
    }

    public String quitHorasClima (String s) {
        String [] resp = new String[0];
        String last1 = "", acumS = "";
        try {
            String ta = tiempoActual("fechaYMD");
            // s is split on <br>. The first line is kept as a header; each later line starts with
            // a yyyy-MM-dd date and an HH:mm time, separated by commas.
            resp = s.split("<br>");
            int h1, h2;
            s = resp[0]+"<br>";
            int inclant=0; String[] hr, r;
            for (int i = 1; i < resp.length; i++) {
                r = resp[i].split(",");
                // Lines dated today survive only when their hour is later than the current hour;
                // lines with any other date are all kept.
                if (ta.equals(r[0])) {
                    hr = r[1].split(":");
                    // Hours go through psi, so an unparsable hour counts as 0.
                    h1 = psi(hr[0]);
                    h2 = psi(tiempoActual("hora24"));
                    if (h1 > h2){
                        if(inclant==0 && !last1.equals("") && !acumS.contains(last1)){
                            Log.d("fbquithorasif",last1+" "+inclant);
                            acumS = acumS + last1 + "<br>"; inclant++;
                        }
                        acumS = acumS + resp[i] + "<br>";
                    }
                } else {
                    if(inclant==0 && !last1.equals("") && !acumS.contains(last1)){
                        Log.d("fbquithorasif2",last1+" "+inclant);
                        acumS = acumS + last1 + "<br>"; inclant++; }
                    acumS = acumS + resp[i] + "<br>";
                }
                last1=resp[i];
            }
            // The kept lines are joined to the header only after the loop, so an exception midway
            // returns just the header line.
            s = s+acumS;
        }catch(Exception e){ Log.d("fbquithoras",e.getMessage()); e.printStackTrace(); }
        Log.d("fbquithorasresult",""+s);
        return s;
    }

    public boolean estaInstaladaAplicacion(String nombrePaquete, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot find, which
            // gives false.
            packageManager.getPackageInfo(nombrePaquete, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e)
        { e.printStackTrace(); return false; }
    }

    public void abrirGPXRuta(Context cont, String ruta){
        File tempGPX;
        // ruta is relative to temp: ruta.GPX for genGpx's output, or gpx/<name> for files listed
        // by getFilesGpxRecents.
        tempGPX = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/"+ruta);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setPackage limits the intent to one fixed app. If that app is absent, startActivity
        // throws ActivityNotFoundException; estaInstaladaAplicacion can test for it first.
        intent.setPackage("net.osmand");
        if (tempGPX.exists()) {
            Uri uri = FileProvider.getUriForFile(cont, cont.getApplicationContext().getPackageName() +".fileprovider", tempGPX);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The read grant lets the receiving app open the content Uri, and NEW_TASK allows a
            // non-Activity context.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            cont.startActivity(intent);
        }else{Log.d("fb","no existe archivo gpx "+ruta);}
    }

    public Boolean deleteFileGpx(String file){
        Boolean result=false;

        // An empty name returns false without touching the folder; otherwise the result is
        // File.delete on that name inside temp/gpx.
        if(!file.equals("")){
            File f = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/gpx/"+file);
            result = f.delete();
        }

        return result;
    }

    /**
     * Devuelve el listado de sectores de la base de clientes
     */
    public List<String> sectoresBaseClientes(Context cont){
        List<String> result = new ArrayList<String>();
        try { result.clear();
        }catch (Exception e){}
        BaseDataClientesSQLiteHelper usdbh = new BaseDataClientesSQLiteHelper(cont, getBaseClientes(), null, 1);
        // Returns one entry per distinct sector, in the order GROUP BY yields them.
        Cursor c = usdbh.getWritableDatabase().rawQuery("select sector from BaseClientes GROUP BY sector", null);
        if (c.moveToFirst()) { do {
            result.add(c.getString(0));
        } while (c.moveToNext()); }
        c.close();
        return result;
    }

    public List<String> rutasBaseClientes(Context cont,String sector){
        List<String> result = new ArrayList<String>();
        try { result.clear();
        }catch (Exception e){}
        BaseDataClientesSQLiteHelper usdbh = new BaseDataClientesSQLiteHelper(cont, getBaseClientes(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Returns the distinct routes of one sector; the sector text is cast to a number as in
        // getClientesBaseClientesBySectorRuta.
        Cursor c = db.rawQuery("select ruta from BaseClientes WHERE sector=CAST(? AS NUMERIC) GROUP BY ruta", new String[]{sector});
        if (c.moveToFirst()) { do {
            result.add(c.getString(0));
        } while (c.moveToNext()); }
        c.close();
        return result;
    }

    public void shareGPXRuta(Context cont, String ruta){
        String rut=Environment.getExternalStorageDirectory() + "/li0nreport/temp/"+ruta;
        File tempGPX = new File(rut);
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (tempGPX.exists()) {
            Uri uri = FileProvider.getUriForFile(cont, cont.getApplicationContext().getPackageName() +".fileprovider", tempGPX);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("text/*");
            cont.startActivity(intent);
        }else{Log.d("fb","no existe archivo gpx "+rut);}
    }

    public String sendCorreo(Context cont, String gets){
        String resp="";
        if(comprobarConexion(cont)){
            StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(p);

            httpHandlerFaltantes hhf = new httpHandlerFaltantes();

            // gets is appended raw after the ?, so the caller passes an already built query
            // string. The reply is returned unchanged, and offline returns "".
            String url1 = "https://servicios-campo.example/app_cortes/loginGeneral/solicitud_licencia.php?"+gets;
            String intResp = hhf.post(url1, 5);
            intResp=(""+intResp);
            resp = intResp;

            Log.d("fbsc",""+intResp);
        }
        return resp;
    }
    /** Comprueba la licencia en el servidor; si no es posible, usa la licencia guardada localmente*/
    public boolean comprobarPermisoWeb(Context cont, SharedPreferences sh){
        boolean estPerm=false;
        String txt="";
        // Falls back to comprobarLicenciaOffline whenever the server gives no verdict: no
        // connection, the reply error, an empty second field, or a reply that throws while being
        // parsed.
        if (comprobarConexion(cont)) {
            String[] trab = consIdTrabajadorSQL(cont);
            StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(p);
            httpHandler handler = new httpHandler();
            String url = "https://servicios-campo.example/app_cortes/index.php";
            // The worker code is sent as an integer. A non-numeric code throws
            // NumberFormatException here, outside the inner try, and reaches the caller.
            Integer cod = Integer.parseInt(trab[0]);
            txt = handler.post(url, cod);
            if (!txt.equals("error")) {
                String resp = txt;
                try {
                    // The reply splits on ;--. FAIL in the first field stores code 1, the
                    // placeholder name and FAIL locally, so later offline checks also refuse.
                    String[] respServer = resp.split(";--");
                    if (respServer[0].equals("FAIL")) {
                        changeEstadoDatabaseLicencia(cont,"1","(EDITAR USUARIO)","FAIL");
                        estPerm = false;
                        NotificationesBarraDeEstado nbe = new NotificationesBarraDeEstado(cont, 30, "Contacta al Administrador. 000" + trab[0], "ACCESO NO PERMITIDO", R.drawable.fail);
                    } else if(!respServer[1].isEmpty()){
                            // With a second field present, ACTIVO in the third stores the first
                            // two fields joined by a space as the name, with state OK;
                            // "NOMBRE;--APELLIDO;--ACTIVO" stores NOMBRE APELLIDO. Any other third
                            // field stores FAIL.
                            if (respServer[2].equals("ACTIVO")) {
                                changeEstadoDatabaseLicencia(cont,trab[0],respServer[0]+" "+respServer[1],"OK");
                                estPerm = true;
                                // After the notification, the check date is saved under
                                // verfLicFech as yyyy-MM-dd with commit, which writes
                                // synchronously.
                                NotificationesBarraDeEstado nbe = new NotificationesBarraDeEstado(cont, 30, "Éxito en tus labores. 000" + trab[0], "LICENCIA VERIFICADA", R.drawable.ic_launcher);
                                //Se guarda la fecha en la cual se realizó la última verificación
                                sh.edit().putString("verfLicFech",""+tiempoActual("fechaYMD")).commit();
                            } else {
                                changeEstadoDatabaseLicencia(cont,trab[0],respServer[0]+" "+respServer[1],"FAIL");
                                estPerm = false;
                                NotificationesBarraDeEstado nbe = new NotificationesBarraDeEstado(cont, 30, "Contacta al Administrador. 000" + trab[0], "ACCESO NO PERMITIDO", R.drawable.fail);
                            }
                    }else{estPerm = comprobarLicenciaOffline(cont);}
                }catch (Exception e){ Log.d("FB",e.getMessage()); estPerm = comprobarLicenciaOffline(cont); }
            }else { estPerm = comprobarLicenciaOffline(cont); }
        }else{ estPerm = comprobarLicenciaOffline(cont); }
        return estPerm;
    }

    /** Devuelve los días transcurridos desde la fecha dada hasta hoy*/
    public String restarFechas(String fecha){
        long diffrence = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            // Both dates are parsed as yyyy-MM-dd, the form tiempoActual("fechaYMD") gives and
            // verfLicFech stores. The millisecond gap is converted to whole days with truncation;
            // a later fecha gives a negative count, and an unparsable one leaves 0.
            Date secondDate = sdf.parse(tiempoActual("fechaYMD"));
            Date firstDate = sdf.parse(fecha);
            //in milliseconds
            long diff = secondDate.getTime() - firstDate.getTime();
            diffrence = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (Exception e1) {
        }
        Log.d("fechadiff","guardada: "+fecha+" actual: "+tiempoActual("fechaYMD")+" resultado: "+diffrence);
        return diffrence+"";
    }


    public void changeEstadoDatabaseLicencia(Context cont,String id,String nombres,String estado){
        BasedataLicenciaSQLiteHelper usdbh = new BasedataLicenciaSQLiteHelper(cont, "PERMISOR", null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        ContentValues valores = new ContentValues();
        valores.put("CODIGO",id);
        valores.put("NOMBRE",nombres);
        valores.put("ESTADO",estado);
        // Only the Licencia row with IDLIC 1 changes; CODIGO, NOMBRE and ESTADO are overwritten
        // together.
        int verif = db.update("Licencia",valores,"IDLIC=1",null);
        db.close();
    }
    /**
     * String to int
     */
    public Integer psi (String texto){
        // Unparsable text gives 0: "08" gives 8, while "" or "x" give 0.
        Integer in=0;
        try {
            in = Integer.parseInt(texto);
        } catch (Exception er) { }
        return in;
    }

    /** comprueba la licencia con los datos guardados localmente por si se dan casos en donde estemos trabajando
     * sin conexión a internet*/
    public boolean comprobarLicenciaOffline(Context cont){
        boolean permiso=false;
        NotificationesBarraDeEstado nbe;
        String [] datosUser =consIdTrabajadorSQL(cont);
        // Uses only the stored state: OK grants access and anything else refuses. Both
        // notifications use id 30, the id comprobarPermisoWeb also uses.
        if(datosUser[2].equals("OK")){
           permiso=true;
            nbe = new NotificationesBarraDeEstado(cont,30,"Éxito en tus labores. 000"+datosUser[0],"LICENCIA VERIFICADA", R.drawable.ic_launcher_background);
        }else{
            nbe = new NotificationesBarraDeEstado(cont,30,"Contacta al Administrador. 000"+datosUser[0],"ACCESO NO PERMITIDO", R.drawable.fail);
        }
        return permiso;
    }

    public boolean loginAdmin(Context cont,String user,String pass){
        boolean resp=false;
        if (comprobarConexion(cont)) {
            StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(p);
            httpHandler handler = new httpHandler();
            String url = "https://servicios-campo.example/app_cortes/admin/admin.php";
            // Sends u and p to the admin endpoint by a blocking post. Only the exact reply OK
            // gives true, and offline gives false.
            String intResp = handler.post(url, 5, "u", user, "p", pass);
            if(intResp.equals("OK")){ resp=true; }else{ resp=false; }
            Log.d("ADMIN",""+intResp);
        }
        return resp;
    }

    public void cuentaSDchange(Context cont,String cta){
            BasedataGeneralSQLiteHelper usdbh = new BasedataGeneralSQLiteHelper(cont, "ANDROID", null, 1);
            SQLiteDatabase db = usdbh.getWritableDatabase();
            ContentValues valores = new ContentValues(); valores.put("SECUENCIA", "SD");
            // Marks today's rows of the account with SECUENCIA SD, casting the account text to a
            // number so it matches numeric CUENTA values. GenerarListadoPlan's query then skips
            // those rows.
            db.update("BasedataGeneral",valores,"CUENTA=CAST(? AS NUMERIC) and fecha=?",new String[]{cta, tiempoActual("f")});
            db.close();
    }


    //Corrige la cuenta y actividad de un registro en el servidor y localmente
    public boolean editarCuenta(Context cont,String cuentaant,String cuentanew,String actant,String actnew,String fecha,String hora, String foto, String id,String idenlace){
        boolean estado = false;
        if (comprobarConexion(cont)){
            String[] trab = consIdTrabajadorSQL(cont);
            StrictMode.ThreadPolicy p = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(p);
            httpHandler handler = new httpHandler();
            // The server is told the old and new account and activity, with date, time, worker and
            // sync id. Only the exact reply OK leads to local changes.
            String url = "https://servicios-campo.example/app_cortes/control/correccion.php?cuenta="+cuentaant+"&cuenta_mod="+
                    cuentanew+"&actividad="+actant+"&actividad_mod="+actnew+
                    "&fecha="+fecha+"&hora="+hora+"&cortador="+trab[0]+"&regsinc="+idenlace;
            Log.d("url",""+url);
            String resp = handler.post(url, 5);
            if(resp.equals("OK")){
                // Cambiando el nombre de la foto correspondiente al id activo
                String parts = fecha.substring(0, 4);
                String parts1 = fecha.substring(4, 6);
                String parts2 = fecha.substring(6, 8);
                // Old and new folders come from obtenerActividadLabel; a code it does not know
                // gives an empty label folder in the path.
                String pathmain = "/sdcard/li0nreport/FOTOS/"+obtenerActividadLabel(actant)+"/"+parts+"/"+parts1+"/"+parts2+"/";
                String newpathmain = "/sdcard/li0nreport/FOTOS/"+obtenerActividadLabel(actnew)+"/"+parts+"/"+parts1+"/"+parts2+"/";
                File f2= new File(newpathmain); f2.mkdirs();
                try{String foto1;
                    foto1=pathmain+foto+".jpg";
                    File from = new File(foto1);
                    File to = new File (newpathmain+actnew+cuentanew+".jpg");
                    int a=0;
                    String nombreor=actnew+cuentanew;
                    String s=actnew+cuentanew+"";
                    // The photo is renamed to new activity plus new account, with a counter added
                    // while the name is taken. With c1234.jpg present the name becomes c1234 (1),
                    // then c1234 (2).
                    while(to.exists()){
                        a=a+1;
                        s=nombreor+" ("+a+")";
                        to= new File(newpathmain+""+s+".jpg");
                    }
                    from.renameTo(to);



                    BasedataGeneralSQLiteHelper usdbh = new BasedataGeneralSQLiteHelper(cont, "ANDROID", null, 1);
                    SQLiteDatabase db = usdbh.getWritableDatabase();
                    ContentValues valores = new ContentValues();
                    valores.put("CUENTA", cuentanew); valores.put("ACTIVIDAD", actnew);
                    // FOTOS receives the final name without extension, counter included when one
                    // was added. The row is found by IDTRABAJO cast to a number.
                    valores.put("FOTOS", s+"");
                    int cant=db.update("BasedataGeneral",valores,"IDTRABAJO=CAST(? AS NUMERIC)",new String[]{id});
                    db.close();
                    estado = true;
                }catch (Exception e){estado = false;}
            }else{estado = false;}
        }else{estado = false;}
        return estado;
    }

    public String genGpx(Context cont) {
        String resultado = "";
        File in1 = new File("/data/data/com.j122010.regisli0n/files/ruta.txt");
        if (in1.exists()) {
            // Starts from an empty ruta.txt so the appends build only this export.
            in1.delete();
        }
        //OBTENER REGISTROS PENDIENTES
        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(cont, getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Only orders still pending (fecha empty) become waypoints.
        Cursor c = db.rawQuery("SELECT * FROM CORTES_SAP where fecha=''", null);
        String d4;
        String d9;
        String d10;
        int a = 0;
        String contText = "";
        //GPX cabecera
        String cab="<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n" +
                "<gpx version=\"1.1\" creator=\"GDAL 2.2.2\" xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n ";
        try {
            OutputStreamWriter fout = new OutputStreamWriter(cont.openFileOutput("ruta.txt", Context.MODE_APPEND));
            fout.write(cab + "\n");
            fout.close();
        } catch (Exception ex) {
            Log.e("AdministradorGenerarGpx", "Error al escribir fichero a memoria interna");
        }
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                d4= c.getString(4);
                d9= c.getString(9);
                d10= c.getString(10);

                // Column 4 is looked up in the bundled coordinate resource. With coordinates,
                // column 4 value 1234 gives a waypoint named 1234 with description
                // column9-column10; without them an empty line is written.
                String[] ubic=this.getUbicacion(d4,cont);
                a = a + 1;
                contText = "";
                if(!ubic[0].equals("")){
                    contText = " <wpt lat=\""+ubic[0]+"\" lon=\""+ubic[1]+"\"><name>"+d4+"</name><desc>"+d9+"-"+d10+"</desc></wpt>";
                }
                //update main file
                try {
                    OutputStreamWriter fout = new OutputStreamWriter(cont.openFileOutput("ruta.txt", Context.MODE_APPEND));
                    fout.write(contText + "\n");
                    fout.close();
                } catch (Exception ex) {
                    Log.e("AdministradorGenerarGpx", "Error al escribir fichero a memoria interna");
                }

            } while (c.moveToNext());
        }

        // The closing gpx tag is written only when at least one row was read; with no rows the
        // file holds just the header.
        if(a>0){
            //GPX pie
            String gpxFooter="</gpx>";
            //save to File
            try {
                OutputStreamWriter fout = new OutputStreamWriter(cont.openFileOutput("ruta.txt", Context.MODE_APPEND));
                fout.write(gpxFooter);
                fout.close();
            } catch (Exception ex) {
                Log.e("AdministradorGenerarGpx", "Error al escribir fichero a memoria interna");
            }
        }

        // The result is copied to temp/ruta.GPX, the file abrirGPX opens, and the internal copy is
        // deleted. "Gpx" is returned only when that deletion is confirmed, otherwise "".
        File pathSDCard = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/ruta.GPX");
        try {
            FileInputStream in = new FileInputStream(in1);
            FileOutputStream out = new FileOutputStream(pathSDCard);
            try {
                // Transfer bytes from in to out
                byte[] buff = new byte[1024];
                int read;
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
                //Remueve el fichero interno
                File in2 = new File("/data/data/com.j122010.regisli0n/files/ruta.txt");
                in2.delete();
                //Comprobar la eliminación del archivo de la memoria interna
                in2 = new File("/data/data/com.j122010.regisli0n/files/ruta.txt");
                if (!in2.exists()) {
                    resultado = "Gpx";
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultado;
    }

    public ArrayList<Object[]> countTiposActividad(Context context) {
        ArrayList<Object[]> listaActividades = new ArrayList<>();
        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(context, getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();

        // Builds one entry per clase_orden: class, total rows and rows still without fecha, all as
        // strings; ten DC01 rows with four pending give {DC01, 10, 4}. The inner count query
        // always returns one row, so each class adds exactly one entry.
        Cursor c = db.rawQuery("SELECT clase_orden,count(*) FROM CORTES_SAP group by clase_orden", null);
        String d0,d1;
        if (c.moveToFirst()) {
            do {
                d0 = c.getString(0);
                d1= c.getString(1);

                Cursor c1 = db.rawQuery("SELECT count(*) FROM CORTES_SAP WHERE clase_orden=? and fecha='' ", new String[]{d0});
                String faltan="0";
                if (c1.moveToFirst()) {
                    do {
                        faltan = c1.getString(0);
                        //Añadir datos a un array llamado obj
                        listaActividades.add(new Object[]{d0, d1, faltan});
                    } while (c1.moveToNext());
                }
                c1.close();

            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return listaActividades;
    }

    public String[] getUbicacion (String ndcuenta,Context cont) {
        String[] ubic = {"", ""};
        boolean buscar = true;
        InputStream baseDataCoord = cont.getResources().openRawResource(R.raw.coodenadasdzon);
        BufferedReader buffer = new BufferedReader((new InputStreamReader(baseDataCoord)));
        while (buscar) {
            try {
                // Each resource line is account;lat;lon. The first match stops the scan; at end of
                // stream readLine returns null and split throws, which also stops it. No match
                // returns two empty strings, which genGpx tests.
                String[] texto = buffer.readLine().split(";");
                if(ndcuenta.equals(texto[0])){
                    ubic[0]=texto[1];
                    ubic[1]=texto[2];
                    buscar=false;
                }
            }catch(Exception a){buscar=false;}
        }
        try { buffer.close(); } catch (IOException e) { }
        return ubic;
    }

    public void abrirGPX(Context cont){
        File tempGPX = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/ruta.GPX");
        // The authority is written out here instead of built from getPackageName. It equals the
        // one used elsewhere only while the package stays com.j122010.regisli0n.
        Uri contentUri = FileProvider.getUriForFile(cont, "com.j122010.regisli0n.fileprovider", tempGPX);
        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openFileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openFileIntent.setData(contentUri);
        // FLAG_ACTIVITY_NEW_TASK is not added here, so cont has to be an Activity.
        cont.startActivity(openFileIntent);

    }

    public void compartirReporte(Context cont,String file) {
        Log.d("fbSR",Environment.getExternalStorageDirectory() + "/li0nreport/temp/" + file + ".csv");
        // file is the report name without extension inside temp, such as reporte YYYY MM DD from
        // generarReporte. A missing file shares nothing.
        File temp = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/" + file + ".csv");
        if (temp.exists()) {
            String autorities1 = cont.getPackageName() + ".fileprovider";
            Uri imageU1 = FileProvider.getUriForFile(cont,autorities1, temp);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, imageU1);
            intent.setType("text/csv");
            cont.startActivity(intent);
        }
    }

    public String convertirPeso (int peso)
    {
        int kiloByte = 1024;
        int megaByte = kiloByte * 1024;
        int GigaByte = megaByte * 1024;

        // Integer division truncates each unit: 1536 gives 1 kb and 1048575 gives 1023 kb. Values
        // from 1073741824 up to the int maximum give 1 Gb.
        if(peso < kiloByte) { return peso + " bytes"; }
        else if(peso < megaByte) { return (peso / kiloByte) + " kb"; }
        else if(peso < GigaByte) { return (peso / megaByte) + " Mb"; }
        else { return (peso / GigaByte) + " Gb"; }
    }

    /**
     * @param tvr TextView con el nombre del archivo
     * @param ImgViewAnexos Vista de foto
     * @param vid Vista de video
     * @param avanc Avance guardado
     * @param cont Contexto
     * @param avance Información del avance
     * @param nameFile Nombre del archivo a mostrar
     */
    public void changeView(String nameFile,TextView tvr,PhotoView ImgViewAnexos,VideoView vid,Context cont,String avance,TextView avanc){
        // The extension is the text after the last dot. The account label is the last path segment
        // without .jpg, .mp4 and any --, so /a/b/--1234.mp4 shows CUENTA 1234 and plays as video.
        String[] ext = nameFile.split("\\.");
        String extension = ext[ext.length - 1];
        String[] separated = nameFile.split("/");
        String w =separated[(separated.length) - 1].replace(".jpg","").replace(".mp4","").replace("--","");
        tvr.setText("CUENTA "+w);
        avanc.setText(avance);
        // mp4 files swap the photo view for the video view, attach playback controls and start at
        // once. Any other extension is decoded as an image when the file exists.
        if(extension.equals("mp4")){
            ImgViewAnexos.setVisibility(View.GONE);
            vid.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(nameFile);
            MediaController mediaController=new MediaController(cont);
            mediaController.setAnchorView(vid);
            vid.setMediaController(mediaController);
            vid.setVideoURI(uri);
            vid.requestFocus();
            vid.start();
        }else{
            vid.setVisibility(View.GONE);
            ImgViewAnexos.setVisibility(View.VISIBLE);
            File photoView = new File(nameFile);
            if (photoView.exists()) {
                android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(nameFile);
                ImgViewAnexos.setImageBitmap(bitmap);
                PhotoViewAttacher pAttacher;
                pAttacher = new PhotoViewAttacher(ImgViewAnexos);
                pAttacher.update();
            }
        }
    }

    /**
     * Genera el reporte CSV de la fecha y lo comparte
     * @param context contexto
     * @param fecha tiempo de actuación
     */
    public void generarReporte(Context context, String fecha) {
        // Like generarBackup, rebuilds reporte.txt from scratch, here from the BasedataGeneral
        // rows of the given date.
        String s = context.getFilesDir() + "/reporte.txt";
        File in1 = new File(s);
        if (in1.exists()) {
            in1.delete();
        }
        BasedataGeneralSQLiteHelper usdbh = new BasedataGeneralSQLiteHelper(context, "ANDROID", null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM BasedataGeneral where FECHA=?" , new String[]{fecha});
        String d0, d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12;
        String[] trab;
        trab = consIdTrabajadorSQL(context);
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                d0 = c.getString(0);
                d1 = c.getString(1);
                d2 = c.getString(2);
                d3 = c.getString(3);
                d4 = c.getString(4);
                d5 = c.getString(5);
                d6 = c.getString(6);
                d7 = c.getString(7);
                d8 = c.getString(8);
                d9 = c.getString(9);
                d10 = c.getString(10);
                d11 = c.getString(11);
                d12 = c.getString(12);
                String[] se = {"", ""};
                try {
                    // Column 9 holds two parts joined by ___: the first fills column 9's slot and
                    // the second goes last, after the worker id. For activity n the second part is
                    // blanked. A null column leaves both parts empty; a value without ___ gives
                    // one part, that row's write fails into its catch, and the line is left out.
                    se = d9.split("___", -1);
                    if (d2.equals("n")) { se[1] = ""; }
                } catch (Exception e) { }
                try { OutputStreamWriter fout = new OutputStreamWriter(context.openFileOutput("reporte.txt", Context.MODE_APPEND));
                    fout.write(d0 + ";" + d1 + ";" + d2 + ";" + d3 + ";" + d4 + ";" + d5 + ";" + d6 + ";" + d7 + ";"
                            + d8 + ";" + se[0] + ";" + d10 + ";" + d11 + ";" + d12 + ";" + trab[0] + ";" + se[1] + "\n"); fout.close();
                } catch (Exception ex) { Log.e("AdministradorGenerarcsv", "Error al escribir fichero a memoria interna"); }
            } while (c.moveToNext());
        }
        db.close();
        //Descargar Backup
        File pathSDCard = new File(Environment.getExternalStorageDirectory() + "/li0nreport/temp/reporte " + fecha.substring(0, 4) + " " + fecha.substring(4, 6) + " " + fecha.substring(6, 8) + ".csv");

        // The external name uses the date's parts as reporte YYYY MM DD.csv. With no rows no
        // internal file exists, so the toast shows and the FileInputStream below fails into the
        // catch.
        if (!in1.exists()) {
            Toast.makeText(context, "No existe registro.", Toast.LENGTH_SHORT).show();
        }
        try {
            FileInputStream in;
            FileOutputStream out;
            // An existing report for the same date is deleted before writing.
            if (pathSDCard.exists()){ pathSDCard.delete(); }
            in = new FileInputStream(in1);
            out = new FileOutputStream(pathSDCard);
            try {
                // Transfer bytes from in to out
                byte[] buff = new byte[1024];
                int read;
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
                //Remueve el fichero interno
                File in2 = new File(s);
                in2.delete();
                //Comprobar la eliminación del archivo de la memoria interna
                in2 = new File(s);
                // Once the internal file is confirmed deleted, the CSV is announced and handed to
                // compartirReporte under the same name.
                if (!in2.exists()) { Toast.makeText(context, "Archivo Exportado!", Toast.LENGTH_SHORT).show();
                    s = "reporte " + fecha.substring(0, 4) + " " + fecha.substring(4, 6) + " " + fecha.substring(6, 8);
                    compartirReporte(context, s);
                }
            } finally { in.close(); out.close(); }
        } catch (FileNotFoundException e) { e.printStackTrace(); } catch (IOException e) { e.printStackTrace(); }
    }

}
