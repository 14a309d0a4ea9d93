/*
 * Lists file records as rows showing a name, a thumbnail and a waiting animation, and opens a
 * dialog viewer with wrap-around previous and next buttons when a row is tapped. onBindViewHolder
 * takes the display name from the last path segment, shows the animation when the record's state
 * is "WAIT", and loads the thumbnail through Glide. The tap handler stores the dialog's views in
 * adapter fields and keeps the shown index in posView. The buttons move posView before each call
 * to fb.changeView. Those fields belong to the whole adapter, so they always hold the views of the
 * most recently opened dialog.
 */
package com.j122010.regisli0n.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class AdaptadorBaseDatosFotos extends
        RecyclerView.Adapter<AdaptadorBaseDatosFotos.MyViewHolder> {
    /**
     * Stored by reference from the constructor, so getItemCount and every index read use the
     * caller's list as it stands at that moment.
     */
    ArrayList<BaseDatosSincFotos> mDataset;
    Context context;
    FuncionesBasicas fb;
    LayoutInflater inflater;
    PhotoView ImgViewAnexos;
    String nombreArchivo;
    /**
     * Set again on each row tap from the newly inflated viewer layout; the button listeners read
     * these fields rather than local copies.
     */
    TextView tvr,antBt,sigBt,avanc;
    VideoView vid;
    MediaController mediaControls;
    /**
     * Index of the item shown in the viewer; it starts at the tapped row and the previous and next
     * buttons move it within 0 to size-1.
     */
    int posView=0;
    /**
     * Holds no view references, so onBindViewHolder looks up the child views by id on every bind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View v) {
            super(v);
        }

    }


    // Adapter's constructor
    public AdaptadorBaseDatosFotos(ArrayList<BaseDatosSincFotos> myDataset, Context contexto, LayoutInflater inflat) {

        mDataset = myDataset;
        this.context = contexto;
        this.fb = new FuncionesBasicas();
        this.inflater = inflat;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.visualizar_sinc_archivos, parent, false);

        return new AdaptadorBaseDatosFotos.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdaptadorBaseDatosFotos.MyViewHolder holder, final int position) {

        TextView textView = holder.itemView.findViewById(R.id.descSincArch);
        ImageView imageView = holder.itemView.findViewById(R.id.picSincArch);
        LottieAnimationView picFotWait = holder.itemView.findViewById(R.id.picSincronizacionFot);



        // Example: a path ending in "cuenta--12.jpg" gives the segment "cuenta--12.jpg", then
        // "cuenta--12" after the extension is removed, then "cuenta12" once "--" is stripped
        // further down.
        String[] separated = mDataset.get(position).getPath().split("/");
        // nombreArchivo is a field overwritten on every bind, so its value is only meaningful
        // within the current bind.
        nombreArchivo = separated[separated.length - 1].replace(".jpg", "").replace(".mp4","");
        holder.itemView.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("CountMdataset", ""+mDataset.size());
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        View vActVisualizarAnexo = inflater.inflate(R.layout.visualizador_, null);
                        ImgViewAnexos = vActVisualizarAnexo.findViewById(R.id.ImageViewVisualizar);
                         vid = vActVisualizarAnexo.findViewById(R.id.playVideo);
                         tvr = vActVisualizarAnexo.findViewById(R.id.nameFile);
                         antBt = vActVisualizarAnexo.findViewById(R.id.antBt);
                         sigBt = vActVisualizarAnexo.findViewById(R.id.sigBt);
                         avanc = vActVisualizarAnexo.findViewById(R.id.avanc);



                        // position is the bound row's index captured by the listener, so the
                        // viewer opens on the tapped item.
                        posView=position;
                        // The counter text is 1-based: the third of five items shows "3/5".
                        fb.changeView(mDataset.get(position).getPath(), tvr, ImgViewAnexos, vid, context,(posView+1)+"/"+mDataset.size(),avanc);

                        // Botones de siguiente y anterior
                        sigBt.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Wraps forward: with 4 items, posView 3 goes to 0 and the
                                        // counter reads "1/4".
                                        if(posView<mDataset.size()-1){
                                            posView=posView+1;
                                        }else{
                                            posView=0;
                                        }
                                        fb.changeView(mDataset.get(posView).getPath(), tvr, ImgViewAnexos, vid, context,(posView+1)+"/"+mDataset.size(),avanc);
                                    }
                                });



                        antBt.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Wraps backward: with 4 items, posView 0 goes to 3 and
                                        // the counter reads "4/4".
                                        if(posView>0){
                                            posView=posView-1;
                                        }else{
                                            posView=mDataset.size()-1;
                                        }
                                        fb.changeView(mDataset.get(posView).getPath(), tvr, ImgViewAnexos, vid, context,(posView+1)+"/"+mDataset.size(),avanc);
                                    }
                                });



                        // Each tap inflates and shows a new dialog view, after its listeners are
                        // set.
                        builder.setView(vActVisualizarAnexo);
                        AlertDialog dialogo = builder.create();
                        dialogo.show();

                    }

                }
        );


        // getEstado must not return null, since equals is called on it. Both branches set
        // visibility because recycled rows keep the previous item's state.
        if (mDataset.get(position).getEstado().equals("WAIT")) {
            picFotWait.setVisibility(View.VISIBLE);
        }else{
            picFotWait.setVisibility(View.GONE);
        }
        nombreArchivo = nombreArchivo.replace("--", "");
        textView.setText("" + nombreArchivo);
        File fotoArchivo = new File(mDataset.get(position).getPath());
        // The thumbnail is loaded only when the file still exists on disk; otherwise a recycled
        // row's thumbnail (and its pending load) is dropped for the layout's file icon.
        if (fotoArchivo.exists()) {
            Glide.with(context).load(fotoArchivo.getAbsolutePath()).into(imageView);
        }else{
            Glide.with(context).clear(imageView);
            imageView.setImageResource(R.drawable.baseline_file);
        }

    }

    /**
     * The count is read from the shared list on each call, so it follows any size change once the
     * adapter is notified.
     */
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
