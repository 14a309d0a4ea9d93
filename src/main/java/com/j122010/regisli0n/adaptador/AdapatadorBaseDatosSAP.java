/*
 * Binds a list of BaseDatosSAPSerializable records to RecyclerView rows, and turns a tap on a row
 * into one of two views. onBindViewHolder styles each row from the record's FECHA, TIPO and
 * COMENTARIO fields, fills its texts, and sets a click listener. Tapping a record whose COMENTARIO
 * is "CLOUD" opens a bottom sheet with two browser links for the account. Any other tap writes the
 * record into the menuSave panel the caller passed in, stores the row position in that panel, and
 * shows the panel together with the fondo layout. The adapter reads the caller's list directly, so
 * a change to it appears once the affected rows are bound again.
 */
package com.j122010.regisli0n.adaptador;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;
import com.j122010.regisli0n.serializable.BaseDatosSAPSerializable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One adapter serves every row, and all rows share the single menuSave panel. Each tap therefore
 * overwrites what an earlier tap wrote there, and any view that the taken branches leave untouched
 * keeps the text or state from the last tap.
 */
public class AdapatadorBaseDatosSAP extends RecyclerView.Adapter<AdapatadorBaseDatosSAP.MyViewHolder>{
    int val=0;
    /**
     * This is the caller's list itself, because the constructor assigns the reference.
     * getItemCount returns its size, and both binding and click handling index into it by adapter
     * position.
     */
    ArrayList<BaseDatosSAPSerializable> ListaObjetos;
    /**
     * Used for resource and identifier lookups, for creating the bottom sheet, for loading the
     * slide animation and for reaching the application context that starts the browser.
     */
    Context contexto;
    /**
     * Created once per adapter. It supplies the worker id, the debt request, the image previews,
     * the closing-note texts and the saved progress used during binding and taps.
     */
    FuncionesBasicas fb;
    /**
     * Panel that lives outside the list and belongs to the caller. Each non-CLOUD tap finds its
     * children by id, fills them and makes the panel visible; this adapter never hides it.
     */
    LinearLayout menuSave;
    /**
     * Made visible together with menuSave on every non-CLOUD tap; nothing in this adapter sets it
     * back to hidden.
     */
    LinearLayout fondo;

    /**
     * Only stores the references and creates the helper. No view is touched until a row is bound
     * or tapped.
     */
    public AdapatadorBaseDatosSAP(ArrayList<BaseDatosSAPSerializable> myDataset, Context context, LinearLayout menusave, LinearLayout FONDO) {
        ListaObjetos = myDataset;
        contexto = context;
        fb=new FuncionesBasicas();
        menuSave=menusave;
        fondo=FONDO;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AdapatadorBaseDatosSAP.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView adds the row itself, while the parent's
        // layout params still apply to the inflated root.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_view_reg_main, parent, false);
        // The holder only wraps the row view. Binding looks up the child views with findViewById
        // on every bind instead of caching them in the holder.
        return new AdapatadorBaseDatosSAP.MyViewHolder(v);
    }

    /**
     * Each bind sets the background, every text colour and every text on the row, because recycled
     * rows keep what the previous record put there. Example: a record with FECHA set and TIPO
     * "rec" gets a solid greenRec background and white text; the same record with an empty FECHA
     * gets a white card drawable and dark text.
     */
    @Override
    public void onBindViewHolder(AdapatadorBaseDatosSAP.MyViewHolder holder, final int position) {
        // pos and position hold the same index, and the click listener below captures both. When
        // tapped, the listener reads the record at the index the row had when it was bound.
        final int pos = position;
        final View v=holder.itemView;

        final String cuenta = ListaObjetos.get(position).getCUENTA();
        String medidor = ListaObjetos.get(position).getMEDIDOR();
        TextView cuentaT=v.findViewById(R.id.cuentaCamp);
        TextView medidorT = v.findViewById(R.id.medidorCamp);
        TextView secuenciaT = v.findViewById(R.id.secuenciaCamp);
        TextView direccionT = v.findViewById(R.id.direccionCamp);
        TextView ctaContrato = v.findViewById(R.id.ctaContrato);
        TextView usuarioT = v.findViewById(R.id.userCamp);
        LinearLayout Lcampo = v.findViewById(R.id.campoCuenta);
        ImageView imgAct = v.findViewById(R.id.imgActividad);
        // getIdentifier maps TIPO to a drawable of the same name and returns 0 when none exists.
        // The catch lets the bind go on if this lookup throws.
        try {
            imgAct.setImageResource(contexto.getResources().getIdentifier(ListaObjetos.get(position).getTIPO(), "drawable", contexto.getPackageName()));
        }catch (Exception e){
            e.getMessage();
        }
        // A non-empty FECHA selects a solid colour with white text: danger for cor and rtm,
        // greenRec for rec, recpos and rim, redaviso for inte, celeste for intr, and the
        // notification colour for any other TIPO.
        if(!ListaObjetos.get(position).getFECHA().equals("")){
            if(ListaObjetos.get(position).getTIPO().equals("cor") || ListaObjetos.get(position).getTIPO().equals("rtm"))
                Lcampo.setBackgroundColor(contexto.getResources().getColor(R.color.colorPrimaryDanger));
            else if(ListaObjetos.get(position).getTIPO().equals("rec") || ListaObjetos.get(position).getTIPO().equals("recpos") || ListaObjetos.get(position).getTIPO().equals("rim"))
                Lcampo.setBackgroundColor(contexto.getResources().getColor(R.color.greenRec));


            else if(ListaObjetos.get(position).getTIPO().equals("inte"))
                Lcampo.setBackgroundColor(contexto.getResources().getColor(R.color.redaviso));
            else if(ListaObjetos.get(position).getTIPO().equals("intr"))
                Lcampo.setBackgroundColor(contexto.getResources().getColor(R.color.celeste));

            else
                Lcampo.setBackgroundColor(contexto.getResources().getColor(R.color.colorPrimaryNotificacion));


            // All six text views switch to white in this branch, so that a recycled row coming
            // from the empty-FECHA style does not keep dark text on a solid background.
            cuentaT.setTextColor(contexto.getResources().getColor(R.color.whiteFont));
            medidorT.setTextColor(contexto.getResources().getColor(R.color.whiteFont));
            secuenciaT.setTextColor(contexto.getResources().getColor(R.color.whiteFont));
            usuarioT.setTextColor(contexto.getResources().getColor(R.color.whiteFont));
            direccionT.setTextColor(contexto.getResources().getColor(R.color.whiteFont));
            ctaContrato.setTextColor(contexto.getResources().getColor(R.color.whiteFont));
        }else{

            Lcampo.setBackgroundColor(contexto.getResources().getColor(R.color.white));

            // Without FECHA the row gets a card drawable with dark text. The cor and rtm types use
            // the background_card_user1 variant, and every other type uses background_card_users1.
            if(ListaObjetos.get(position).getTIPO().equals("cor") || ListaObjetos.get(position).getTIPO().equals("rtm"))
                Lcampo.setBackground(contexto.getResources().getDrawable(R.drawable.background_card_user1));
            else
            Lcampo.setBackground(contexto.getResources().getDrawable(R.drawable.background_card_users1));

            cuentaT.setTextColor(contexto.getResources().getColor(R.color.black_overlay1));
            medidorT.setTextColor(contexto.getResources().getColor(R.color.black_overlay1));
            secuenciaT.setTextColor(contexto.getResources().getColor(R.color.black_overlay1));
            usuarioT.setTextColor(contexto.getResources().getColor(R.color.black_overlay1));
            direccionT.setTextColor(contexto.getResources().getColor(R.color.black_overlay1));
            ctaContrato.setTextColor(contexto.getResources().getColor(R.color.black_overlay1));

        }
        // This check runs after both FECHA branches, so a CLOUD record always ends up with the
        // black_overlay background. Its text colours stay as the branch above set them.
        if(ListaObjetos.get(position).getCOMENTARIO().equals("CLOUD"))
            Lcampo.setBackgroundColor(contexto.getResources().getColor(R.color.black_overlay));

        cuentaT.setText(cuenta);
        // Starts empty and collects optional HTML lines. These are appended after the contract
        // number in ctaContrato.
        String deudaPlan ="";
        // An empty PLANILLA leaves out the debt line even when DEUDA has a value. Example: DEUDA
        // "12.50" with PLANILLA "2" appends "DEUDA: $12.50 - 2 planilla(s)" on a new line.
        if(!ListaObjetos.get(position).getPLANILLA().equals(""))
            deudaPlan =  "<br><span style='color:black'>DEUDA: </span> $" + ListaObjetos.get(position).getDEUDA() + " - " + ListaObjetos.get(position).getPLANILLA() + " planilla(s)";


        // consIdTrabajadorSQL is called on every bind, and only its first element is read. The
        // GENERADA and ASIGNADO A lines are appended only when that element is "5" or "14".
        String[] trab=fb.consIdTrabajadorSQL(contexto);
        if(trab[0].equals("5") || trab[0].equals("14"))
            deudaPlan += "<br><span style='color:black'>GENERADA:</span> " + ListaObjetos.get(position).getFECHA_ORDEN() + "<br><span style='color:black'>ASIGNADO A:</span> " + ListaObjetos.get(position).getLISTADO();


        // Html.fromHtml turns each <br> into a line break, so the contract number, the optional
        // debt line and the optional order lines appear as stacked lines. Record values are joined
        // into the markup without escaping.
        ctaContrato.setText(Html.fromHtml("<span style='color:black'>CTA CONTRATO: </span>" + ListaObjetos.get(position).getCTA_CONTRATO() + deudaPlan));
        medidorT.setText(medidor);
        // Sector and route share the RUTA label. Example: SECTOR "204" and RUTA "3" appear as
        // "RUTA: 204 3", followed by the sequence and MRU labels on the same line.
        secuenciaT.setText(Html.fromHtml("<span style='color:black'>RUTA: </span>" + ListaObjetos.get(position).getSECTOR() + " " + ListaObjetos.get(position).getRUTA() + "<span style='color:black'> SECUENCIA: </span>" + ListaObjetos.get(position).getSECUENCIA() + "<span style='color:black'> MRU: </span>" + ListaObjetos.get(position).getMRU() ));
        direccionT.setText(ListaObjetos.get(position).getDIRECCION());
        usuarioT.setText(ListaObjetos.get(position).getUSUARIO());

        // Each bind sets a new listener, replacing the one a recycled row carried. The CLOUD test
        // runs when the row is tapped, so it uses the record's COMENTARIO as it is at that moment.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ListaObjetos.get(position).getCOMENTARIO().equals("CLOUD")){
                    // A new bottom sheet is built on every tap on a CLOUD record. Its cancel text
                    // only dismisses it.
                    final BottomSheetDialog bottomSheetDialog1 = new BottomSheetDialog(contexto);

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

                    // The two options open the c_his and l_his queries for the same account,
                    // passing the record's CUENTA as the cta parameter. Either one hands the link
                    // to whatever app handles ACTION_VIEW for it.
                    buttonSelect1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = "https://portal-cuentas.example/consulta/?p=c_his&cta=" + ListaObjetos.get(position).getCUENTA() + "&tip=cuenta&view=none"; // web address
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            // The activity is started from the application context, which is not
                            // an Activity. Android needs FLAG_ACTIVITY_NEW_TASK in that case and
                            // throws without it.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            contexto.getApplicationContext().startActivity(i);
                            // The sheet is dismissed only after startActivity returns. If no app
                            // can open the link, the exception leaves this handler first and the
                            // sheet stays open.
                            bottomSheetDialog1.dismiss();
                        }
                    });

                    buttonSelect2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = "https://portal-cuentas.example/consulta/?p=l_his&cta=" +  ListaObjetos.get(position).getCUENTA() + "&tip=cuenta&view=none"; // web address
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            contexto.getApplicationContext().startActivity(i);
                            bottomSheetDialog1.dismiss();
                        }
                    });

                    // show() is the last step, so both button listeners are already set when the
                    // sheet appears.
                    bottomSheetDialog1.show();

                }else{
                    // The views below are looked up by id inside menuSave on every tap. The panel
                    // layout must contain each of these ids, or the first call made on a missing
                    // one throws a NullPointerException.
                    TextView regCuenta = menuSave.findViewById(R.id.cuentaSelSave);
                    TextView regUser = menuSave.findViewById(R.id.userSelSave);
                    TextView labelActividad = menuSave.findViewById(R.id.labelActividad);
                    TextView labelPreviaImagen1 = menuSave.findViewById(R.id.labelPreviaImagen1);
                    TextView labelPreviaImagen2 = menuSave.findViewById(R.id.labelPreviaImagen2);
                    TextView labelPreviaImagen3 = menuSave.findViewById(R.id.labelPreviaImagen3);
                    TextView labelPreviaImagen4 = menuSave.findViewById(R.id.labelPreviaImagen4);

                    TextView labelDeudaMeses = menuSave.findViewById(R.id.labelDeudaMeses);
                    TextView labelDeudaMonto = menuSave.findViewById(R.id.labelDeudaMonto);

                    LinearLayout contenedorDeudaMonto = menuSave.findViewById(R.id.contenedorDeudaMonto);
                    LinearLayout contenedorDeudaAlDia = menuSave.findViewById(R.id.contenedorDeudaAlDia);
                    LinearLayout contenedorDeudaSinConexion= menuSave.findViewById(R.id.contenedorDeudaSinConexion);
                    LinearLayout contenedorDeudaProceso= menuSave.findViewById(R.id.contenedorDeudaProceso);

                    labelActividad.setText(ListaObjetos.get(position).getACTIVIDAD());
                    EditText sello = menuSave.findViewById(R.id.sello);
                    EditText lectura = menuSave.findViewById(R.id.lectura);

                    EditText cta_adjunta1 = menuSave.findViewById(R.id.cta_adjunta1);
                    EditText cta_adjunta2 = menuSave.findViewById(R.id.cta_adjunta2);

                    ImageView imgActm = menuSave.findViewById(R.id.imgActividadMenu);

                    final TextView codNotaLectura = menuSave.findViewById(R.id.codNotaLectura);
                    final TextView descNotaLectura = menuSave.findViewById(R.id.descNotaLectura);
                    final TextView desc01NotaLectura = menuSave.findViewById(R.id.desc01NotaLectura);
                    final ImageView icon_not_lect = menuSave.findViewById(R.id.icon_not_lect);
                    final LinearLayout historial = menuSave.findViewById(R.id.historial);
                    final LinearLayout contreglecse = menuSave.findViewById(R.id.contreglecse);

                    LinearLayout comentarioNovedad = menuSave.findViewById(R.id.comentarioNovedad);
                    LinearLayout cont_ctas_adjuntas = menuSave.findViewById(R.id.cont_ctas_adjuntas);
                    LinearLayout contenedorPreview = menuSave.findViewById(R.id.contenedorPreview);
                    final TextInputEditText comentario_Nov = menuSave.findViewById(R.id.comentarioNov);
                    // Concatenating with "" turns a null COMENTARIO_ADD into the text "null"
                    // instead of failing. For DCDE, this text is replaced below when it contains
                    // the "___" separator.
                    comentario_Nov.setText(""  +  ListaObjetos.get(position).getCOMENTARIO_ADD());

                    // The four preview captions depend on CLASE_ORDEN. Example: DCDE gives ANTES,
                    // DESPUÉS, ADICIONAL and ENTORNO. A class not listed in this chain leaves the
                    // captions from the previous tap.
                    if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("CADE")){
                        labelPreviaImagen1.setText("ACTIVIDAD (*)");
                        labelPreviaImagen2.setText("ADICIONAL");
                        labelPreviaImagen3.setText("ADICIONAL");
                        labelPreviaImagen4.setText("ADICIONAL");
                    }else if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("INSP")){
                        labelPreviaImagen1.setText("ACTIVIDAD (*)");
                        labelPreviaImagen2.setText("ADICIONAL");
                        labelPreviaImagen3.setText("ADICIONAL");
                        labelPreviaImagen4.setText("ADICIONAL");
                    }else if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("DC01")){
                        labelPreviaImagen1.setText("ACTIVIDAD (*)");
                        labelPreviaImagen2.setText("SELLADO (*)");
                        labelPreviaImagen3.setText("ADICIONAL");
                        labelPreviaImagen4.setText("ADICIONAL");
                    }else if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("RC01")){
                        labelPreviaImagen1.setText("ACTIVIDAD (*)");
                        labelPreviaImagen2.setText("ADICIONAL");
                        labelPreviaImagen3.setText("ADICIONAL");
                        labelPreviaImagen4.setText("ADICIONAL");
                    }else if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("INTE")){
                        labelPreviaImagen1.setText("ANTES (*)");
                        labelPreviaImagen2.setText("ACTIVIDAD (*)");
                        labelPreviaImagen3.setText("ADICIONAL");
                        labelPreviaImagen4.setText("ADICIONAL");
                    }else if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("INTR")){
                        labelPreviaImagen1.setText("ACTIVIDAD (*)");
                        labelPreviaImagen2.setText("ADICIONAL");
                        labelPreviaImagen3.setText("ADICIONAL");
                        labelPreviaImagen4.setText("ADICIONAL");
                    }else if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("DCDE")){
                        labelPreviaImagen1.setText("ANTES (*)");
                        labelPreviaImagen2.setText("DESPUÉS (*)");
                        labelPreviaImagen3.setText("ADICIONAL");
                        labelPreviaImagen4.setText("ENTORNO (*)");
                    }

                    // Receives the preview container and the context on every non-CLOUD tap,
                    // before the debt and note sections are filled.
                    fb.vistaPreviaImagenesCapturadas(contenedorPreview ,contexto );

                    // All four debt containers are hidden first, so that exactly one of them is
                    // visible after the branch below, whichever one the previous tap showed.
                    contenedorDeudaMonto.setVisibility(View.GONE);contenedorDeudaProceso.setVisibility(View.GONE);contenedorDeudaAlDia.setVisibility(View.GONE);contenedorDeudaSinConexion.setVisibility(View.GONE);
                    // An empty DEUDA shows the in-progress container and passes the contract, the
                    // empty debt and the order to fb.verDeudaREGIS. "0" shows the up-to-date
                    // container. Any other value, for example "35.20" with PLANILLA "3", shows "$
                    // 35.20" and "3 meses".
                    if(ListaObjetos.get(pos).getDEUDA().equals("")){
                        contenedorDeudaProceso.setVisibility(View.VISIBLE);
                        fb.verDeudaREGIS(contexto, ListaObjetos.get(pos).getCTA_CONTRATO(),ListaObjetos.get(pos).getDEUDA(), ListaObjetos.get(pos).getORDEN());
                    }else if(ListaObjetos.get(pos).getDEUDA().equals("0")){
                        contenedorDeudaAlDia.setVisibility(View.VISIBLE);
                    }else{
                        contenedorDeudaMonto.setVisibility(View.VISIBLE);
                        labelDeudaMonto.setText("$ " + ListaObjetos.get(pos).getDEUDA());
                        labelDeudaMeses.setText(ListaObjetos.get(pos).getPLANILLA() + " meses");
                    }

                    // sello is preloaded from SELLOS. For RC01 or INTR with saved progress and no
                    // closing code, it is replaced further down.
                    comentarioNovedad.setVisibility(View.VISIBLE);
                    sello.setText(ListaObjetos.get(pos).getSELLOS());
                    // Only DCDE shows the attached-account fields. Every other class hides them,
                    // so values left in them from a DCDE tap are not visible.
                    if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("DCDE")){
                        cont_ctas_adjuntas.setVisibility(View.VISIBLE);
                        // COMENTARIO_ADD for DCDE is read as "comment___acct1,acct2". For example,
                        // "Sin acceso___123,456" puts "Sin acceso" in the comment and "123" and
                        // "456" in the two account fields. If the part after "___" has no comma,
                        // or the text ends in "___" (split drops the trailing empty part), the
                        // index error is caught after the earlier fields were already set. The
                        // account fields are cleared first, so none keeps a value from a previous
                        // tap.
                        cta_adjunta1.setText("");
                        cta_adjunta2.setText("");
                        if(!ListaObjetos.get(position).getCOMENTARIO_ADD().equals("") && ListaObjetos.get(position).getCOMENTARIO_ADD().contains("___")){
                            try{
                                String[] parts = ListaObjetos.get(position).getCOMENTARIO_ADD().split("___");
                                comentario_Nov.setText(parts[0]);
                                String[]parts1=parts[1].split(",");
                                cta_adjunta1.setText(parts1[0]);
                                cta_adjunta2.setText(parts1[1]);
                            }catch (Exception e){}
                        }
                    }
                    else{
                        cont_ctas_adjuntas.setVisibility(View.GONE);
                    }

                    //Verificamos paincipales motivos por los cuales se puede haber cerrado la anterior visita
                    if(!ListaObjetos.get(pos).getCODIGO_CIERRE().equals("")){
                        // A non-empty CODIGO_CIERRE means the record already carries a closing
                        // code. This branch shows that code, the stored observation and its note
                        // description, and reveals historial.
                        codNotaLectura.setText("" + ListaObjetos.get(pos).getCODIGO_CIERRE());
                        // This exact text is also the default written below. Both strings
                        // must stay identical, or a closed visit with no issue would get the error
                        // icon and its text shown as an observation. When they match, the panel
                        // shows that text with the ok icon, as the default branch below does.
                        if(!ListaObjetos.get(pos).getOBS_CIERRE().equals("Actividad realizada sin novedad")){
                            desc01NotaLectura.setText("" + ListaObjetos.get(pos).getOBS_CIERRE());

                            int resId = contexto.getResources().getIdentifier("error",
                                    "drawable", contexto.getPackageName());
                            icon_not_lect.setImageDrawable(contexto.getResources().getDrawable(resId));
                        }else{
                            desc01NotaLectura.setText("" + ListaObjetos.get(pos).getOBS_CIERRE());
                            int resId = contexto.getResources().getIdentifier("cod01",
                                    "drawable", contexto.getPackageName());
                            icon_not_lect.setImageDrawable(contexto.getResources().getDrawable(resId));
                        }
                        // The closing code and the order class are passed together, and only index
                        // 1 of the returned array is shown, as the note description.
                        String[] codNotas=fb.obtArrayNotasDeEjecucion(ListaObjetos.get(pos).getCODIGO_CIERRE(), ListaObjetos.get(position).getCLASE_ORDEN());
                        descNotaLectura.setText(codNotas[1]);
                        historial.setVisibility(View.VISIBLE);
                    }else{
                        //VERIFICAMOS QUE SE TENGA OBTENGA LA INFO DE LA ULTIMA VISITA EL DOCUMENTO
                        if((ListaObjetos.get(pos).getCLASE_ORDEN().equals("RC01") || ListaObjetos.get(pos).getCLASE_ORDEN().equals("INTR")) && fb.existeAvance(ListaObjetos.get(pos).getCUENTA(), contexto)){
                            // For RC01 and INTR with saved progress for the account, element 0 of
                            // getAvance becomes the comment and element 2 the sello text. This
                            // overrides the values taken from the record above.
                            String[] ctaAvance=fb.getAvance(ListaObjetos.get(pos).getCUENTA(), contexto);
                            comentario_Nov.setText("" + ctaAvance[0]);
                            sello.setText("" + ctaAvance[2]);
                        }
                        //Cargamos el codigo de lectura por defecto segun la clase de orden
                        String[] rurales={"204","205","206","207","209","210","211"};
                        // A record whose SECTOR is in this list gets the pole variant of the
                        // default note. Example: DC01 in sector "205" shows EJ02 "Corte en el
                        // poste", while DC01 in sector "100" with TIPO "cor" keeps EJ01.
                        List<String> rural = Arrays.asList(rurales);
                        // DC01 switches to the pole text when TIPO is "corpos" or the sector is in
                        // the list.
                        if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("DC01")){
                            codNotaLectura.setText("EJ01");  descNotaLectura.setText("Corte en el medidor");
                            if(ListaObjetos.get(pos).getTIPO().equals("corpos") || rural.contains(ListaObjetos.get(pos).getSECTOR())){
                                codNotaLectura.setText("EJ02");
                                descNotaLectura.setText("Corte en el poste");
                            }
                        }
                        else if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("RC01")){
                            // RC01 starts from EJ01 and uses "recpos" or a listed sector to switch
                            // to the pole text.
                            codNotaLectura.setText("EJ01");
                            descNotaLectura.setText("Reconexión en el medidor");
                            if(rural.contains(ListaObjetos.get(pos).getSECTOR()) || ListaObjetos.get(pos).getTIPO().equals("recpos") ){
                                codNotaLectura.setText("EJ02");
                                descNotaLectura.setText("Reconexión en el poste");
                            }
                        }else if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("CADE")){
                            // CADE and DCDE each get a single fixed default code and description.
                            codNotaLectura.setText("CA01");
                            descNotaLectura.setText("Notificación entregada");

                        }else if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("DCDE")){
                            codNotaLectura.setText("M110");
                            descNotaLectura.setText("Medidor monofásico");
                        }

                        // The default observation and the ok icon apply to every class in this
                        // branch. INSP replaces the icon below, and INTE and INTR replace this
                        // text.
                        desc01NotaLectura.setText("Actividad realizada sin novedad");
                        int resId = contexto.getResources().getIdentifier("cod01",
                                "drawable", contexto.getPackageName());
                        icon_not_lect.setImageDrawable(contexto.getResources().getDrawable(resId));

                        // INTE and INTR must stay after the defaults above, because they overwrite the
                        // default description set there. INSP likewise replaces the icon set just
                        // above.
                        if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("INTE")){
                            // For INTE, the meter or pole choice goes into the observation line,
                            // and the description stays fixed. The test uses the same sector list
                            // and the "recpos" type as RC01.
                            codNotaLectura.setText("EJ10");
                            descNotaLectura.setText("Gestión-Desconexión administrativa");
                            desc01NotaLectura.setText("Corte en el medidor");

                            if (rural.contains(ListaObjetos.get(pos).getSECTOR()) || ListaObjetos.get(pos).getTIPO().equals("recpos")) {
                                desc01NotaLectura.setText("Corte en el poste");
                            }
                        }
                        if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("INTR")){
                            // INTR mirrors INTE with reconnection texts and the same EJ10 code.
                            codNotaLectura.setText("EJ10");
                            descNotaLectura.setText("Gestión-Reconexión administrativa");
                            desc01NotaLectura.setText("Reconexión en el medidor");

                            if (rural.contains(ListaObjetos.get(pos).getSECTOR()) || ListaObjetos.get(pos).getTIPO().equals("recpos")) {
                                desc01NotaLectura.setText("Reconexión en el poste");
                            }
                        }
                        if(ListaObjetos.get(pos).getCLASE_ORDEN().equals("INSP")){
                            // INSP gets the N00 placeholder and the error icon in place of the ok
                            // icon set above.
                            codNotaLectura.setText("N00");
                            descNotaLectura.setText("Seleccionar observación");

                            int resId1 = contexto.getResources().getIdentifier("error",
                                    "drawable", contexto.getPackageName());
                            icon_not_lect.setImageDrawable(contexto.getResources().getDrawable(resId1));
                        }

                        // No closing code means no history section. It is hidden here because a
                        // previous tap may have shown it.
                        historial.setVisibility(View.GONE);
                    }

                    try {
                        // Same TIPO-to-drawable lookup as on the row, this time for the panel's
                        // icon. The catch lets the tap go on if it throws.
                        imgActm.setImageResource(contexto.getResources().getIdentifier(ListaObjetos.get(position).getTIPO(), "drawable", contexto.getPackageName()));
                    }catch (Exception e){
                        e.getMessage();
                    }

                    // Only CADE hides contreglecse. Every other class shows it again after a CADE
                    // tap.
                    if(ListaObjetos.get(position).getCLASE_ORDEN().equals("CADE")){
                        contreglecse.setVisibility(View.GONE);
                    }
                    else
                        contreglecse.setVisibility(View.VISIBLE);
                    lectura.setText(ListaObjetos.get(pos).getLECTURA());

                    TextView posit = menuSave.findViewById(R.id.posSave);
                    // The tapped position is stored as decimal text, for example "7" for the
                    // eighth item. This is the only place the adapter puts the item's index into
                    // the panel.
                    posit.setText(""+position);

                    TextView datoscliente =menuSave.findViewById(R.id.datoscliente);

                    // datoscliente is filled with the address, sector, route and sequence, but it
                    // stays hidden.
                    datoscliente.setVisibility(View.GONE);
                    datoscliente.setText(Html.fromHtml(ListaObjetos.get(pos).getDIRECCION() + " <br><b>Sector: </b>" + ListaObjetos.get(pos).getSECTOR()+ " " + ListaObjetos.get(pos).getRUTA()  + " <b>Secuencia: </b>"+  ListaObjetos.get(pos).getSECUENCIA()  ));
                    regCuenta.setText(ListaObjetos.get(pos).getCUENTA());
                    regUser.setText(Html.fromHtml("<b>MEDIDOR:</b> " + ListaObjetos.get(pos).getMEDIDOR() + " <br>" +  ListaObjetos.get(pos).getUSUARIO()));

                    // cor and rtm get the rounded_corners_c style for the account label, and all
                    // other types get rounded_corners.
                    if(ListaObjetos.get(position).getTIPO().equals("cor") || ListaObjetos.get(position).getTIPO().equals("rtm"))
                        regCuenta.setBackground(contexto.getResources().getDrawable(R.drawable.rounded_corners_c));
                    else
                        regCuenta.setBackground(contexto.getResources().getDrawable(R.drawable.rounded_corners));

                    ImageView camaraBut = menuSave.findViewById(R.id.camaraBut);
                    ImageView camaraButRetiro = menuSave.findViewById(R.id.camaraButRetiro);
                    ImageView camaraGest = menuSave.findViewById(R.id.camaraGest);
                    ImageView materialesBut = menuSave.findViewById(R.id.materialesBut);
                    ImageView planillaBut = menuSave.findViewById(R.id.planillaBut);

                    ImageView estado_Lectura = menuSave.findViewById(R.id.estado_Lectura);

                    RelativeLayout contenedor_lectura = menuSave.findViewById(R.id.contenedor_lectura);
                    RelativeLayout contenedor_lectura_text = menuSave.findViewById(R.id.contenedor_lectura_text);

                    // TIPO picks the panel tools. rtm shows the materials button and the
                    // reading-state icon. Every other type shows the planilla button and the text
                    // reading container, and the inte/rim, cor and default branches set identical
                    // visibilities.
                    if(ListaObjetos.get(position).getTIPO().equals("rtm")){
                        planillaBut.setVisibility(View.GONE);
                        materialesBut.setVisibility(View.VISIBLE);
                        contenedor_lectura.setVisibility(View.VISIBLE);
                        contenedor_lectura_text.setVisibility(View.GONE);
                        // A LECTURA of "--------" or an empty one counts as missing and gets the
                        // error icon. Any other value gets the ok icon.
                        if(ListaObjetos.get(position).getLECTURA().equals("--------") || ListaObjetos.get(position).getLECTURA().equals(""))
                            estado_Lectura.setImageDrawable(contexto.getResources().getDrawable(R.drawable.error));
                        else
                            estado_Lectura.setImageDrawable(contexto.getResources().getDrawable(R.drawable.ok));
                    }
                    else if(ListaObjetos.get(position).getTIPO().equals("inte") || ListaObjetos.get(position).getTIPO().equals("rim") ){
                        planillaBut.setVisibility(View.VISIBLE);
                        materialesBut.setVisibility(View.GONE);
                        contenedor_lectura.setVisibility(View.GONE);
                        contenedor_lectura_text.setVisibility(View.VISIBLE);
                    }
                    else if(ListaObjetos.get(pos).getTIPO().equals("cor")){
                        planillaBut.setVisibility(View.VISIBLE);
                        materialesBut.setVisibility(View.GONE);
                        contenedor_lectura.setVisibility(View.GONE);
                        contenedor_lectura_text.setVisibility(View.VISIBLE);
                    }
                    else{
                        planillaBut.setVisibility(View.VISIBLE);
                        materialesBut.setVisibility(View.GONE);
                        contenedor_lectura.setVisibility(View.GONE);
                        contenedor_lectura_text.setVisibility(View.VISIBLE);
                    }

                    // The slide-in animation plays only when the panel was not visible yet. A tap
                    // while the panel is open refreshes its contents without animating it again.
                    if (menuSave.getVisibility() != View.VISIBLE){
                        menuSave.setVisibility(View.VISIBLE);
                        fondo.setVisibility(View.VISIBLE);
                        Animation slide_down = AnimationUtils.loadAnimation(contexto,R.anim.slide_in_top);
                        menuSave.startAnimation(slide_down);
                    }else{
                        menuSave.setVisibility(View.VISIBLE);
                        fondo.setVisibility(View.VISIBLE);
                    }
                }
            }});
    }

    @Override
    public int getItemCount() {
        // Reads the size of the caller's list on each call, so the item count follows changes to
        // that list.
        return ListaObjetos.size();
    }

    /**
     * Wraps the inflated row. Binding reaches the row's children through itemView.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        public View view;
        public MyViewHolder( View v) {
            super(v);
        }
    }
}
