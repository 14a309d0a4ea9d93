/*
 * Inflates the registration layout and provides a background task that uploads one activity to the
 * server. Of the many declared fields, only fb and v are set, so the task relies on onCreateView
 * having run first to create fb.
 */
package com.j122010.regisli0n.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.j122010.regisli0n.BasedataDatosSerializable;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;

import java.io.File;
import java.util.ArrayList;

/**
 * onCreateView only creates fb and inflates fragment_registro into v. No other field is assigned
 * in this class.
 */
public class Registro1Fragment extends Fragment {

    View view;
    Button capturePic;
    MapView map;
    TextView latitudText;
    TextView longitudText;
    EditText numerodecuenta;
    Spinner opcionesAct;
    File imgTemp;
    FuncionesBasicas fb;
    float actividadSelec;
    TextView bienvenida;
    TextView medidordecuenta;
    TextView sectordecuenta;
    TextView datnombre;
    TextView datdireccion;
    TextView datsecuencia;
    TextView datdeuda;
    LinearLayout lcd;
    ArrayList<BasedataDatosSerializable> ListaCuentas;
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fb = new FuncionesBasicas();
        v = inflater.inflate(R.layout.fragment_registro, container, false);
        return v;
    }

    /**
     * Reads only objects[2] to objects[4] (URL, message and int id), so callers must pass at least
     * five arguments. The upload result is discarded and the task always returns an empty string.
     */
    public class registrarActividadServer extends AsyncTask<Object, String, String> {

        @Override
        protected String doInBackground(Object... objects) {

            String urlAdd = (String) objects[2];
            String msgNot = (String) objects[3];
            int id = (int) objects[4];
            fb.subirCuentaServer(getContext(), urlAdd, msgNot, id);
            return "";
        }
    }
}
