/*
 * Lists records whose photos are stored as JPEG files under a fixed folder on external storage.
 * Each row shows the account, the seal and the base photo as a thumbnail. Tapping a row opens a
 * bottom sheet with the account details, up to four photos, a share action and a delete action.
 * Delete removes the base photo file and calls FuncionesBasicas.ChangeEstadoAvance for the
 * account. It then re-sets the caller's search field to its own text, which fires any text
 * listeners on it without changing what it shows. Every handler reads mDataset at the position
 * captured when its row was bound.
 */
package com.j122010.regisli0n.adaptador;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;
import com.j122010.regisli0n.serializable.BaseDatosAvanceSerializable;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class AdaptadorAvanceAnticipado  extends RecyclerView.Adapter<AdaptadorAvanceAnticipado.MyViewHolder> {
    /**
     * Holds the caller's own list reference, so getItemCount and every bind read whatever the list
     * holds at that moment.
     */
    ArrayList<BaseDatosAvanceSerializable> mDataset;
    Context context;
    int val=0;
    LayoutInflater inflater;
    /**
     * The caller's search field; it is touched only after a delete, to re-set its current text.
     */
    EditText textViewBuscar;
    /**
     * Overwritten on each bind with the view of the row bound most recently.
     */
    PhotoView ImgViewAnexos;

    // Provide a suitable constructor (depends on the kind of dataset)
    public AdaptadorAvanceAnticipado(ArrayList<BaseDatosAvanceSerializable> myDataset, Context contexto, LayoutInflater inflat, EditText TEXTViewBuscar) {
        mDataset = myDataset;
        context   =  contexto;
        // One FuncionesBasicas instance serves every row for image previews and for state changes
        // after a delete.
        fb = new FuncionesBasicas();
        inflater = inflat;
        textViewBuscar = TEXTViewBuscar;
    }

    FuncionesBasicas fb;

    // Create new views (invoked by the layout manager)
    @Override
    public AdaptadorAvanceAnticipado.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.visualizar_sinc_archivos, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        View v = holder.itemView;
        // Setting the listener on every bind replaces the one from the row's previous binding, so
        // a recycled row acts on its new position.
        v.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // A new sheet is inflated on every tap, so nothing carries over from an earlier
                // opening.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                bottomSheetDialog.setContentView(R.layout.menu_avance_anticipado);


                TextView labelCuenta = bottomSheetDialog.findViewById(R.id.labelCuenta);
                TextView comentarioCtaAdicional = bottomSheetDialog.findViewById(R.id.comentarioCtaAdicional);
                TextView labelSello = bottomSheetDialog.findViewById(R.id.labelSello);
                TextView menu_cancelar = bottomSheetDialog.findViewById(R.id.menu_cancelar);
                LinearLayout buttonCompartir=bottomSheetDialog.findViewById(R.id.buttonCompartir);
                LinearLayout buttonEliminar=bottomSheetDialog.findViewById(R.id.buttonEliminar);

                menu_cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                    }
                });

                labelCuenta.setText("Cuenta "+mDataset.get(position).getCUENTA());
                labelSello.setText(mDataset.get(position).getSELLO());
                // Only an exactly empty comment shows the placeholder; a comment of spaces is
                // shown as it is.
                if(mDataset.get(position).getCOMENTARIO().equals("")){
                    comentarioCtaAdicional.setText("SIN COMENTARIO");
                }else{
                    comentarioCtaAdicional.setText(mDataset.get(position).getCOMENTARIO());
                }

                // The same folder is rebuilt in the share handler, the delete handler and the row
                // binding, so all of them must stay in step.
                String rutaNewImagen = Environment.getExternalStorageDirectory().getAbsolutePath() + "/li0nreport/temp/fotos/";

                // For a FOTO value of "ABC", the four candidates are "ABC.jpg", "ABC (2).jpg",
                // "ABC (3).jpg" and "ABC (4).jpg".
                File fotoArchivo = new File(rutaNewImagen + mDataset.get(position).getFOTO()+".jpg");
                File fotoArchivo2 = new File(rutaNewImagen + mDataset.get(position).getFOTO()+" (2).jpg");
                File fotoArchivo3 = new File(rutaNewImagen + mDataset.get(position).getFOTO()+" (3).jpg");
                File fotoArchivo4 = new File(rutaNewImagen + mDataset.get(position).getFOTO()+" (4).jpg");
                ImageView imageViewAnexo=bottomSheetDialog.findViewById(R.id.imageViewAnexo);
                ImageView imageViewAnexo2=bottomSheetDialog.findViewById(R.id.imageViewAnexo2);
                ImageView imageViewAnexo3=bottomSheetDialog.findViewById(R.id.imageViewAnexo3);
                ImageView imageViewAnexo4=bottomSheetDialog.findViewById(R.id.imageViewAnexo4);

                // The base photo bypasses Glide's disk and memory caches, so a file replaced at
                // the same path is read again. When the file is missing, the view keeps whatever
                // the layout gives it.
                if (fotoArchivo.exists()){
                    Glide.with(context).load(fotoArchivo.getAbsolutePath())
                            .diskCacheStrategy(DiskCacheStrategy.NONE )
                            .skipMemoryCache( true )
                            .into(imageViewAnexo);

                }

                // Each extra photo view is made visible only when its file exists, and it uses
                // Glide's default caching. Every photo has its own try, so a failure on one does
                // not stop the others.
                try{
                    if(fotoArchivo2.exists()) {
                        imageViewAnexo2.setVisibility(View.VISIBLE);
                        Glide.with(context).load(fotoArchivo2.getAbsolutePath())
                                .into(imageViewAnexo2);
                    }
                }catch (Exception ex){}
                try{
                    if(fotoArchivo3.exists()){
                        imageViewAnexo3.setVisibility(View.VISIBLE);
                        Glide.with(context).load(fotoArchivo3.getAbsolutePath())
                                .into(imageViewAnexo3);
                    }
                }catch (Exception ex){}
                try{
                    if(fotoArchivo4.exists()){
                        imageViewAnexo4.setVisibility(View.VISIBLE);
                        Glide.with(context).load(fotoArchivo4.getAbsolutePath())
                                .into(imageViewAnexo4);}
                }catch (Exception ex){}
                // The preview gets only the file name and the account, not the full path. The
                // listener is attached even when the photo file is missing.
                imageViewAnexo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fb.actionPreviaImagenSinEliminacion(mDataset.get(position).getFOTO()+".jpg", context, mDataset.get(position).getCUENTA());
                    }
                });
                imageViewAnexo2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fb.actionPreviaImagenSinEliminacion(mDataset.get(position).getFOTO()+" (2).jpg", context, mDataset.get(position).getCUENTA());
                    }
                });
                imageViewAnexo3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fb.actionPreviaImagenSinEliminacion(mDataset.get(position).getFOTO()+" (3).jpg", context, mDataset.get(position).getCUENTA());
                    }
                });
                imageViewAnexo4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fb.actionPreviaImagenSinEliminacion(mDataset.get(position).getFOTO()+" (4).jpg", context, mDataset.get(position).getCUENTA());
                    }
                });



                // Only the base photo is shared; if that file is missing, tapping does nothing.
                buttonCompartir.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        String rutaNewImagen = Environment.getExternalStorageDirectory().getAbsolutePath() + "/li0nreport/temp/fotos/";
                        File fileCtaAdicional = new File(rutaNewImagen+mDataset.get(position).getFOTO()+".jpg");
                        if(fileCtaAdicional.exists()){
                            try{
                                // FileProvider.getUriForFile throws IllegalArgumentException when
                                // the authority or path is not configured for this file; the catch
                                // only prints the trace.
                                String autorities1 = context.getPackageName() + ".fileprovider";
                                Uri imageU1 = FileProvider.getUriForFile(context, autorities1, fileCtaAdicional);
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                // NEW_TASK lets startActivity work when context is not an
                                // Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(Intent.EXTRA_STREAM, imageU1);
                                intent.setType("image/jpg");
                                context.startActivity(intent);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                });
                buttonEliminar.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        // One listener serves both dialog buttons; only BUTTON_POSITIVE has a
                        // case, so "No" just lets the dialog close.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Si
                                        String rutaNewImagen = Environment.getExternalStorageDirectory().getAbsolutePath() + "/li0nreport/temp/fotos/";
                                        // Only the base photo is deleted here; the " (2)" to "
                                        // (4)" files are not touched.
                                        File fileCtaAdicional = new File(rutaNewImagen+mDataset.get(position).getFOTO()+".jpg");
                                        if(fileCtaAdicional.exists()){
                                            try{
                                                // ChangeEstadoAvance runs right after the delete
                                                // call, whatever the call returns.
                                                fileCtaAdicional.delete(); //eliminar imagen 1
                                                fb.ChangeEstadoAvance(context, mDataset.get(position).getCUENTA());
                                                // Assigning the field its own text triggers its text
                                                // listeners again while leaving the search term as
                                                // it was.
                                                textViewBuscar.setText(textViewBuscar.getText().toString());
                                            }catch (Exception ex){
                                                ex.printStackTrace();
                                            }
                                        }else{
                                            // With the photo already gone, the account still goes
                                            // through the same state change and re-search.
                                            fb.ChangeEstadoAvance(context, mDataset.get(position).getCUENTA());
                                            textViewBuscar.setText(textViewBuscar.getText().toString());
                                        }
                                        // The toast and dismiss run even when the photo file was
                                        // already missing; the account leaves the list all the same.
                                        Toast toast1 = Toast.makeText(context, "Cuenta eliminada de avance Anticipado.", Toast.LENGTH_SHORT);
                                        toast1.show();
                                        bottomSheetDialog.dismiss();
                                        break;

                                }
                            }
                        };

                        // The dialog is built on the adapter's context, and both buttons go to the
                        // listener above.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("¿Está seguro de eliminar la evidencia fotográfica de la cuenta "+mDataset.get(position).getCUENTA()+" del Avance Anticipado?").setPositiveButton("Si", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                    }
                });
                // The sheet is shown only after every control in it has its listener.
                bottomSheetDialog.show();
            }
        });

        ImageView imageView = v.findViewById(R.id.picSincArch);
        TextView descSincArch = v.findViewById(R.id.descSincArch);
        // The two escapes are the halves of one surrogate pair, so together they form a single
        // character between the account and the braced seal.
        descSincArch.setText(mDataset.get(position).getCUENTA()+" \uD83D" +
                "\uDD12{"+mDataset.get(position).getSELLO()+"}");
        String rutaNewImagen = Environment.getExternalStorageDirectory().getAbsolutePath() + "/li0nreport/temp/fotos/";
        File fotoArchivo = new File(rutaNewImagen + mDataset.get(position).getFOTO()+".jpg");
        ImgViewAnexos = v.findViewById(R.id.ImageViewVisualizar);

        // When the file is missing, the row's ImageView drops a recycled row's photo (and its
        // pending load) and shows the layout's file icon.
        if (fotoArchivo.exists()){
            // Unlike the base photo in the sheet, the thumbnail uses Glide's default caching.
            Glide.with(context).load(fotoArchivo.getAbsolutePath())
                        .into(imageView);

        }else{
            Glide.with(context).clear(imageView);
            imageView.setImageResource(R.drawable.baseline_file);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list's current size.
        return mDataset.size();
    }

    /**
     * The holder keeps no view references, so every bind looks up its views again with
     * findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View v) {
            super(v);

        }


    }


}
