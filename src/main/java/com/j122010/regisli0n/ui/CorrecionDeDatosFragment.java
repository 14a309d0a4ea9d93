/*
 * Shows the records whose fecha matches fb.tiempoActual("f") in a list and lets the user correct
 * the account and activity of a tapped record. onCreateView inflates the layout, loads the list
 * through ActualizarDatosLis and installs the item-click handler. That handler opens a dialog
 * prefilled from the record at the same position in ListObj, and its save button hands old and new
 * values to fb.editarCuenta. After a successful save, the dialog closes and the list is reloaded.
 */
package com.j122010.regisli0n.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.j122010.regisli0n.AdaptadorListarRegistros;
import com.j122010.regisli0n.BasedataGeneralSerializable;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;

import java.util.ArrayList;

public class CorrecionDeDatosFragment extends Fragment {
    FuncionesBasicas fb;
    ListView contRegistros;
    /**
     * Replaced on each refresh and handed to the adapter, so a clicked row's position indexes the
     * same record here.
     */
    ArrayList<BasedataGeneralSerializable> ListObj;
    View view;

    /**
     * Returning false leaves each touch unconsumed, so the list's normal handling, including item
     * clicks, still runs.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return false;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_correcion_de_datos, container, false);
        contRegistros = view.findViewById(R.id.listViewCorrecionDeDatos);
        fb = new FuncionesBasicas();
        // Must run after contRegistros is found, because the refresh sets the adapter on it.
        ActualizarDatosLis();
        contRegistros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView sinresultados = view.findViewById(R.id.idRegistro);
                // A row whose idRegistro text is "false" is a placeholder with no record behind
                // it, so tapping it opens nothing.
                if (!sinresultados.getText().equals("false")) {
                    AlertDialog.Builder Mb = new AlertDialog.Builder(getContext());
                    final View v = getLayoutInflater().inflate(R.layout.layout_correccion_dato_selec, null);
                    TextView cuentaSelec = v.findViewById(R.id.cuenta);
                    TextView registroSelec = v.findViewById(R.id.actividad);
                    TextView fechayhoraSelec = v.findViewById(R.id.fechahora);
                    final EditText cuentaEdit = v.findViewById(R.id.cuentaedit);
                    Button saveEdition = v.findViewById(R.id.guardar_edicion);
                    cuentaSelec.setText(ListObj.get(position).getCUENTA());
                    // Captured as finals so the save listener can pass the record's original
                    // values along with the edited ones.
                    final String actividadAv, fechaact, horaact, fotoact, idact, cuentaact, idenlace;
                    actividadAv = ListObj.get(position).getACTIVIDAD();
                    fechaact = ListObj.get(position).getFECHA();
                    horaact = ListObj.get(position).getHORA();
                    fotoact = ListObj.get(position).getFOTOS();
                    idact = String.valueOf(ListObj.get(position).getID());
                    cuentaact = ListObj.get(position).getCUENTA();
                    idenlace = ListObj.get(position).getENLACE();
                    cuentaEdit.setText(cuentaact);
                    registroSelec.setText(fb.obtenerActividadLabel(actividadAv));
                    fechayhoraSelec.setText(ListObj.get(position).getFECHA() + " " + ListObj.get(position).getHORA());
                    final Spinner opcionesAct = v.findViewById(R.id.spinner);
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.opciones, R.layout.spinner_item);
                    opcionesAct.setAdapter(adapter);
                    // posicion del spinner segun el codigo de actividad
                    Integer act = 0;
                    if (actividadAv.equals("c")){
                        act = 0;
                    } else if (actividadAv.equals("r")){
                        act = 1;
                    } else if (actividadAv.equals("cp")){
                        act = 2;
                    } else if (actividadAv.equals("rp")){
                        act = 3;
                    } else if (actividadAv.equals("n")){
                        act = 4;
                    }
                    opcionesAct.setSelection(act);
                    Mb.setView(v);
                    final AlertDialog d = Mb.create();
                    d.show();
                    // The listener is set after show(), but it only reads views and values
                    // captured above.
                    saveEdition.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For an ArrayAdapter, the item id equals the position, so the inverse
                            // of the mapping above applies: id 3 becomes "rp". An id outside 0 to
                            // 4 leaves actAb empty.
                            float opcId = opcionesAct.getSelectedItemId();
                            String actAb = "";
                            if (opcId == 0){
                                actAb = "c";
                            } else if (opcId == 1){
                                actAb = "r";
                            } else if (opcId == 2){
                                actAb = "cp";
                            } else if (opcId == 3){
                                actAb = "rp";
                            } else if (opcId == 4){
                                actAb = "n";
                            }
                            // Sends the old and new account, the old and new activity code, and
                            // the record's date, time, photos, id and link in one call.
                            boolean changeactividad = fb.editarCuenta(getContext(), cuentaact, cuentaEdit.getText().toString(), actividadAv, actAb, fechaact, horaact, fotoact, idact, idenlace);
                            if (changeactividad){
                                Toast.makeText(getContext(),"Cuenta " + cuentaact + " modificada a " + cuentaEdit.getText().toString(), Toast.LENGTH_LONG).show();
                                d.dismiss();
                                // Reloads so the list shows the edited record without reopening
                                // the screen.
                                ActualizarDatosLis();
                            } else {
                                // A false result from editarCuenta is reported to the user as
                                // having no connection, and the dialog stays open for another try.
                                Toast.makeText(getContext(),"NO TIENES CONEXION", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        return view;
    }

    public void ActualizarDatosLis(){
        ListObj = new ArrayList<>();
        // The date value is concatenated into the SQL without quotes, and rows come back ordered
        // by IDTRABAJO.
        String sql = "SELECT * FROM BasedataGeneral where fecha="+fb.tiempoActual("f")+" order by IDTRABAJO";
        ListObj =  fb.GenerarListado(getContext(), ListObj, sql);
        AdaptadorListarRegistros miadaptador;
        // A first record with activity "sinresultados" marks an empty result set.
        if(ListObj.get(0).getACTIVIDAD().equals("sinresultados")){
            miadaptador = new AdaptadorListarRegistros(getContext(), ListObj, mTouchListener);
        } else {
            miadaptador = new AdaptadorListarRegistros(getContext(), ListObj, mTouchListener);
        }
        contRegistros.setAdapter(miadaptador);
    }
}
