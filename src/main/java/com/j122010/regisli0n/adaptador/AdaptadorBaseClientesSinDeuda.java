/*
 * Lists customers without debt in a RecyclerView. Each row shows the account, meter, contract,
 * route and sequence, address and user, plus an icon looked up by name from TIPO_REC. Tapping a
 * row opens a bottom sheet with two actions. The first navigates to the nav_anticipado destination
 * with the account in a Bundle. The second looks up the account's coordinates through
 * FuncionesBasicas and opens a map only when it gets a first coordinate.
 */
package com.j122010.regisli0n.adaptador;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;
import com.j122010.regisli0n.serializable.BaseDatosClientesSinDeudaSerializable;

import java.util.ArrayList;

public class AdaptadorBaseClientesSinDeuda extends RecyclerView.Adapter<AdaptadorBaseClientesSinDeuda.MyViewHolder> {
    /**
     * Keeps the caller's list reference; rows and the count read its contents at the time of each
     * call.
     */
    ArrayList<BaseDatosClientesSinDeudaSerializable> mDataset;
    Context context;
    int val=0;
    /**
     * Supplied by the caller; used only by the first sheet option to leave this list.
     */
    NavController navController;

    public AdaptadorBaseClientesSinDeuda(ArrayList<BaseDatosClientesSinDeudaSerializable> myDataset, Context contexto, NavController NAVCONTROLLER) {
        mDataset = myDataset;
        context   =  contexto;
        fb = new FuncionesBasicas();
        navController = NAVCONTROLLER;
    }

    FuncionesBasicas fb;

    // Create new views (invoked by the layout manager)
    @Override
    public AdaptadorBaseClientesSinDeuda.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_view_reg_clientes_sin_deuda, parent, false);
        return new AdaptadorBaseClientesSinDeuda.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdaptadorBaseClientesSinDeuda.MyViewHolder holder, final int position) {
        View v = holder.itemView;
        // Account and meter are read once per bind, while the other fields are read straight from
        // the list.
        String cuenta=mDataset.get(position).getCUENTA();
        String medidor=mDataset.get(position).getMEDIDOR();
        TextView cuentaT = v.findViewById(R.id.cuentaCamp);
        TextView medidorT = v.findViewById(R.id.medidorCamp);
        TextView secuenciaT = v.findViewById(R.id.secuenciaCamp);
        TextView direccionT = v.findViewById(R.id.direccionCamp);
        TextView ctaContrato = v.findViewById(R.id.ctaContrato);
        TextView usuarioT = v.findViewById(R.id.userCamp);
        LinearLayout layout= v.findViewById(R.id.campoCuenta);
        ImageView imgAct = v.findViewById(R.id.imgActividad);
        cuentaT.setText(cuenta);
        medidorT.setText(medidor);
        // Only the label sits inside the span; the contract value is appended unescaped, so any
        // HTML in it is parsed as well.
        ctaContrato.setText( Html.fromHtml("<span style='color:black'>CTA CONTRATO: </span>"+mDataset.get(position).getCTA_CONTRATO()));
        // Sector "05", route "12" and sequence "300" render as "RUTA: 05 12 SECUENCIA: 300", with
        // both labels in black.
        secuenciaT.setText( Html.fromHtml("<span style='color:black'>RUTA: </span>"+mDataset.get(position).getSECTOR()+" "+mDataset.get(position).getRUTA()+"<span style='color:black'> SECUENCIA: </span>"+mDataset.get(position).getSECUENCIA()));
        direccionT.setText(mDataset.get(position).getDIRECCION());
        usuarioT.setText(mDataset.get(position).getUSUARIO());
        try {
            // getIdentifier returns 0 when no drawable has that name. If any exception is thrown,
            // it is caught and the icon view keeps its current image.
            imgAct.setImageResource(context.getResources().getIdentifier(mDataset.get(position).getTIPO_REC(), "drawable" , context.getPackageName()));
        }catch (Exception ex){
            ex.getMessage();
        }
        v.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {


                // A new sheet is built on every tap, so no state carries over between taps.
                final BottomSheetDialog bottomSheetDialog1 = new BottomSheetDialog(context);
                bottomSheetDialog1.setContentView(R.layout.menu_opciones_cliente_sin_deuda);


                TextView menu_enrutar_cancelar = bottomSheetDialog1.findViewById(R.id.menu_redireccionar_cancelar);
                LinearLayout buttonSelect1= bottomSheetDialog1.findViewById(R.id.buttonSelect1);
                LinearLayout buttonSelect2= bottomSheetDialog1.findViewById(R.id.buttonSelect2);

                menu_enrutar_cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog1.dismiss();
                    }
                });

                buttonSelect1.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();


                        // Concatenating with "" turns a null account into the text "null" rather
                        // than leaving the value absent.
                        bundle.putString("cuentaAnticipada",""+mDataset.get(position).getCUENTA());


                        // The sheet is dismissed after navigate returns, so it does not stay open
                        // over the new destination.
                        navController.navigate(R.id.nav_anticipado, bundle);
                        bottomSheetDialog1.dismiss();
                    }
                });

                buttonSelect2.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Only the first two entries are read, and only the first is checked
                        // before the map opens; the sheet closes either way.
                        String[] coord = fb.getUbicacion(mDataset.get(position).getCUENTA(), context);
                        Log.d("registro_new","localizar "+mDataset.get(position).getCUENTA()+" "+ coord[0] +","+ coord[1]);


                        if(!coord[0].equals("")) {
                            fb.showMap(mDataset.get(position).getCUENTA(), coord[0], coord[1], context);
                        }
                        bottomSheetDialog1.dismiss();
                    }
                });
                bottomSheetDialog1.show();
            }
        });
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
