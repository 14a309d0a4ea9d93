package com.j122010.regisli0n;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for the registro list. Each row shows the activity name and icon, the account, the date
 * and time, and an upload-state icon, and it passes touches on the swipe area to the listener
 * given in the constructor.
 */
public class AdaptadorListarRegistros extends BaseAdapter
{
    Context contexto;
    List<BasedataGeneralSerializable> ListaObjetos; //lista personalizada que mostraremos en el list View
    View.OnTouchListener mTouchListener;

    //el contructor necesita de contexto, la lista a mostrarse y el listener de toque de cada fila
    public AdaptadorListarRegistros(Context c, List<BasedataGeneralSerializable> l, View.OnTouchListener tls){
        this.contexto=c;
        this.ListaObjetos=l;
        this.mTouchListener = tls;
    }

    @Override
    public int getCount ()
    {
        return ListaObjetos.size(); //retorna el numero de elementos que debemos mostrar.
    }

    @Override
    public Object getItem ( int i)
    {
        return ListaObjetos.get(i);
    }

    @Override
    public long getItemId ( int i)
    {
        // The row id is the record's ID field, not its position in the list.
        return ListaObjetos.get(i).getID(); // Obtener  ID con el metodo getter,  se obtiene el atributo
    }

    // se encarga de mostrar el elemento que se esta recorriendo en esta iteracion de d la lista
    //contiene todo el layer paa dibujar la fila.
    @Override
    public View getView ( int i, View vista, ViewGroup viewGroup) {
         LayoutInflater inflate = LayoutInflater.from(contexto);

                                         // A record whose ACTIVIDAD is "sinresultados" gets the
                                         // empty-result layout and returns here, so it gets no
                                         // touch listener and none of the lookups below run.
                                         // ACTIVIDAD must not be null, since equals is called on
                                         // it.
                                         if (ListaObjetos.get(i).getACTIVIDAD().equals("sinresultados")){
            vista =inflate.inflate(R.layout.item_list_view_sin_resultados, null);
            return vista;
        }else{
            vista =inflate.inflate(R.layout.item_list_view, null);
        }
        LinearLayout vistaswipe = vista.findViewById(R.id.itemListViewSwipe);

        String actAb = ListaObjetos.get(i).getACTIVIDAD();
        String Actividad="";
        ImageView imagen =vista.findViewById(R.id.itemimageVa);

        // A code not in this chain leaves the activity text empty and the image as the layout sets
        // it.
        if (actAb.equals("c")) {
            Actividad="CORTES";
            imagen.setImageResource(R.drawable.cor);
        }else if (actAb.equals("r")) {
            Actividad="RECONEXIONES";
            imagen.setImageResource(R.drawable.rec);
        }else if (actAb.equals("cp")) {
            Actividad="CORTES AL POSTE";
            imagen.setImageResource(R.drawable.corpos);
        }else if (actAb.equals("rp")){
            Actividad="RECONEXIONES AL POSTE";
            imagen.setImageResource(R.drawable.recpos);
        }else if (actAb.equals("n")) {
            Actividad="NOTIFICACIONES";
            imagen.setImageResource(R.drawable.n);
        }else if (actAb.equals("rtm")) {
            Actividad="RETIRO-DE-MEDIDOR";
            imagen.setImageResource(R.drawable.rtm);
        }else if (actAb.equals("rim")) {
            Actividad="REINSTALACION-DE-MEDIDOR";
            imagen.setImageResource(R.drawable.rim);
        }


        ImageView imagenS =vista.findViewById(R.id.itemimageVaServer);

        ImageView view =vista.findViewById(R.id.itemimgFotoSinc);
                        //id de los componentes de la vista itemListView...
        TextView actividad =vista.findViewById(R.id.itemactividad);
        TextView cuenta =vista.findViewById(R.id.itemcuenta);

        TextView fechahora =vista.findViewById(R.id.itemfechahora);
        TextView numeracion =vista.findViewById(R.id.idRegistro);

        actividad.setText( Actividad );
        cuenta.setText(ListaObjetos.get(i).getCUENTA());
        // The "" + turns the int into text, because setText(int) would read the number as a
        // resource id.
        numeracion.setText(""+ListaObjetos.get(i).getID_REGISTRO());

        // For example, FECHA "2/3", HORA "10:15" and ID 5 give "2/3 - 10:15  ID:5".
        fechahora.setText(ListaObjetos.get(i).getFECHA()+" - " + ListaObjetos.get(i).getHORA()+"  ID:"+ListaObjetos.get(i).getID());

                    // Imagen de Subida a servidor.

        int numi = 0;
        try {
         // Only the text before the first ';' of ENLACE is parsed, so "12;x" gives 12. A null,
         // empty or non-numeric value leaves numi at 0.
         numi = Integer.parseInt(ListaObjetos.get(i).getENLACE().split(";")[0]);
        }catch (Exception Eb){}
        // A negative value matches neither branch, so the icon and tag stay as the layout sets
        // them.
        if (numi == 0){
            imagenS.setImageResource(R.drawable.sync);
            // The tag records the upload state: an empty string means pending and "OK" means
            // uploaded.
            imagenS.setTag("");
        }else if (numi > 0){
            imagenS.setImageResource(R.drawable.ok);
            // Etiqueta para definir la imagen es tipo OK.
            imagenS.setTag("OK");
        }

        // Only the swipe container gets the touch listener, not the whole row.
        vistaswipe.setOnTouchListener(mTouchListener);
        return vista;
    }
}
