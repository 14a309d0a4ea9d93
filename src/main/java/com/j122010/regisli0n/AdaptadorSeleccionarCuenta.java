package com.j122010.regisli0n;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for choosing an account. It shows one row per BasedataDatosSerializable.
 */
public class AdaptadorSeleccionarCuenta extends BaseAdapter {

    Context contexto;
    List<BasedataDatosSerializable> ListaObjetos; //lista personalizada que mostraremos en el list View
    //el contructor necesita de contexto y la lista a mostrarse, para poder
    //matenerlo ciclo de vida activo
    public AdaptadorSeleccionarCuenta(Context c, List<BasedataDatosSerializable> l){
        this.contexto=c;
        this.ListaObjetos=l;
    }

    @Override
    public int getCount() {
        return ListaObjetos.size(); //retorna el numero de elementos que debemos mostrar.
    }

    @Override
    public Object getItem(int i) {
        return ListaObjetos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is IdListado, not the position in the list.
        return ListaObjetos.get(i).getIdListado(); // Obtener  ID con el metodo getter,  se obtiene el atributo
    }

    // se encarga de mostrar el elemento que se esta recorriendo en esta iteracion de d la lista
    //contiene todo el layer paa dibujar la fila.
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflate = LayoutInflater.from(contexto);
        // A new row is inflated on every call, and the view passed in is not reused.
        view=inflate.inflate(R.layout.item_list_view_cuenta_dato,null);


        TextView idCuenta =view.findViewById(R.id.idCuentaSel);
                                                                     //id de los componentes de la vista itemListView...
        TextView cuenta =view.findViewById(R.id.TextViewCuentaSel);
        TextView sector =view.findViewById(R.id.TextViewSectorSel);
        TextView nombres =view.findViewById(R.id.TextViewNombresSel);
        TextView direccion =view.findViewById(R.id.TextViewDireccionSel);
        TextView secuencia =view.findViewById(R.id.TextViewSecuenciaSel);


        // The "" + makes the int into text, so that setText does not read it as a resource id.
        idCuenta.setText(""+ListaObjetos.get(i).getIdListado());
        cuenta.setText(ListaObjetos.get(i).getCuenta());
        // Sector and route are joined by an underscore. For example, sector "3" and route "12"
        // show as "3_12".
        sector.setText(ListaObjetos.get(i).getSector()+"_"+ListaObjetos.get(i).getRuta());
        nombres.setText(ListaObjetos.get(i).getUsuario());
        direccion.setText(ListaObjetos.get(i).getDireccion());
        secuencia.setText(ListaObjetos.get(i).getSecuencia());
        return view;
    }


}
