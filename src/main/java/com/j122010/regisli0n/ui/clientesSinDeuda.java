/*
 * Manages today's entries in a local ClientesSinDeuda database alongside closed cut orders from a
 * SAP table. On creation it marks today's open entries that have an advance or a reconnection on
 * record, counts today's entries, collects SAP accounts not among them, and shows today's open
 * entries in a RecyclerView. The menu action sends the collected accounts to AccountCheckService.
 * A local "CONSULTA_BACKGROUND" broadcast with consulta "ok" then triggers a recount and rebuilds
 * the list. The receiver is registered in onCreateView and removed in onDestroyView, so refreshes
 * reach the fragment only while its view exists. fb must exist before actualizarDatos or
 * actCuentasAlDia runs.
 */
package com.j122010.regisli0n.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;
import com.j122010.regisli0n.adaptador.AdaptadorBaseClientesSinDeuda;
import com.j122010.regisli0n.serializable.BaseDatosClientesSinDeudaSerializable;
import com.j122010.regisli0n.servicios.AccountCheckService;
import com.j122010.regisli0n.sql_helper.BaseDataClientesSinDeudaSQLiteHelper;
import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;

import java.util.ArrayList;

public class clientesSinDeuda extends Fragment {

    public clientesSinDeuda() {}
    TextView label_todos,label_pagados;
    /**
     * accounts holds the SAP accounts to check; accountsPagadas holds the account column of
     * today's entries. actualizarDatos rebuilds both.
     */
    ArrayList<String> accounts, accountsPagadas;
    FuncionesBasicas fb;
    RecyclerView listBasedata;
    AdaptadorBaseClientesSinDeuda mAdapter;
    NavController navController;
    ArrayList<BaseDatosClientesSinDeudaSerializable> cuentasAlDia;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_clientes_sin_deuda, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Passes the current accounts list to the service; the outcome comes back through the
            // CUENTACONSULTADA broadcast.
            case R.id.verifDeuda:
                // Ejecutar el servicio en segundo plano
                Intent serviceIntent = new Intent(getContext(), AccountCheckService.class);
                serviceIntent.putStringArrayListExtra("accounts_to_check", accounts);
                getContext().startService(serviceIntent);
                Toast.makeText(getContext(), "Consulta el estado de la tarea en la barra de notificaciones", Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only a consulta value of "ok" refreshes the counts and the list; any other value is ignored.
     */
    private final BroadcastReceiver CUENTACONSULTADA = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String datos = intent.getStringExtra("consulta");
            if (datos.equals("ok")) {
                actualizarDatos();
                cuentasAlDia= actCuentasAlDia();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Desregistrar el BroadcastReceiver
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(CUENTACONSULTADA);
    }



    /**
     * Makes two passes over the data. The first counts today's entries and how many have a
     * non-empty column 11: for example, 5 entries with 2 filled gives "pendientes: 3/5". The
     * second collects closed DC01 orders with EJ01 or EJ02 and closed INTE orders with either pole
     * or meter cut codes, and queues each account that is not already among today's entries.
     */
    public void actualizarDatos() {
        accounts = new ArrayList<>();
        accountsPagadas = new ArrayList<>();
        BaseDataClientesSinDeudaSQLiteHelper usdbh1 = new BaseDataClientesSinDeudaSQLiteHelper(getContext(), fb.getBaseClientesSinDeuda(), null, 1);
        SQLiteDatabase db1 = usdbh1.getWritableDatabase();
        Cursor c1 = db1.rawQuery("SELECT * FROM ClientesSinDeuda where fecha='" + fb.tiempoActual("f") + "' order by sector,ruta", null);
        int pagadas =0;
        int ejecutadas =0;
        if (c1.moveToFirst()) {
            do {
                pagadas++;
                String Account = c1.getString(2);
                accountsPagadas.add(Account);
                if (!c1.getString(11).equals("")) {
                    ejecutadas++;
                }

            } while (c1.moveToNext());
        }
        c1.close();
        db1.close();

        BaseDatosSAPSQLiteHelper usdbh = new BaseDatosSAPSQLiteHelper(getContext(), fb.getBaseDatosSAP(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT cta_contrato FROM CORTES_SAP where codigo_cierre!='' and ((clase_orden='DC01' and ((codigo_cierre='EJ01') or (codigo_cierre='EJ02'))) or (clase_orden='INTE' and ((codigo_cierre='Corte en el poste') or (codigo_cierre='Corte en el medidor'))))", null);
        int a = 0;
        int b =0;
        if (c.moveToFirst()) {
            do {
                a++;
                String cta_contrato = c.getString(0);
                // contains is a linear scan, so the cost grows with the number of SAP rows times
                // the number of today's entries. A cta_contrato repeated in the SAP table is added
                // once per row.
                if(!accountsPagadas.contains(cta_contrato)){
                    accounts.add(cta_contrato);
                    b++;
                }

            } while (c.moveToNext());
        }

        // Shows b, the number of accounts actually queued, rather than a, the number of matching
        // SAP rows.
        label_todos.setText("Cortes a consultar: " +b);
        label_pagados.setText("pendientes: " + (pagadas - ejecutadas) + "/" + pagadas);
        c.close();
        db.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_clientes_sin_deuda,container,false);
        label_todos = v.findViewById(R.id.label_todos);
        label_pagados = v.findViewById(R.id.label_pagados);
        // Registered before any data work, and matched by the unregister call in onDestroyView.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(CUENTACONSULTADA, new IntentFilter("CONSULTA_BACKGROUND"));

        // Assumes the host activity contains nav_host_fragment; the controller is later handed to
        // the list adapter.
        NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHostFragment.getNavController();
        fb=new FuncionesBasicas();

        BaseDataClientesSinDeudaSQLiteHelper usdbh = new BaseDataClientesSinDeudaSQLiteHelper(getContext(), fb.getBaseClientesSinDeuda(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // For each of today's open entries, column 1 is checked for an advance and column 2 for a
        // reconnection; either match updates the entry by its column 2 value. This runs before the
        // list is built, so those updates show in it.
        Cursor c = db.rawQuery("SELECT * FROM ClientesSinDeuda where estado='' and fecha='"+fb.tiempoActual("f")+"'", null);
        if (c.moveToFirst()) {
            do {
                if(fb.existeAvanceAnticipado(c.getString(1).toString(),getContext())){
                    fb.ChangeEstadoUpClientesAlDia(getContext(),c.getString(2).toString());
                }
                if(fb.existeReconexion(c.getString(2).toString(),getContext())){
                    fb.ChangeEstadoUpClientesAlDia(getContext(),c.getString(2).toString());
                }

            } while (c.moveToNext());

        }
        c.close();
        db.close();

        accounts =  new ArrayList<>();
        accountsPagadas =  new ArrayList<>();
        listBasedata=v.findViewById(R.id.recycler_view_reg);
        actualizarDatos();
        cuentasAlDia=new ArrayList<>();
        cuentasAlDia=actCuentasAlDia();

        return v;

    }


    /**
     * Builds a list from today's open entries, giving each a 1-based sequence number with column 0
     * parsed as an Integer, so a non-numeric column 0 throws. A new adapter replaces the old one
     * on every call. The recycler is hidden when there are no entries, and the list is returned
     * for cuentasAlDia.
     */
    public ArrayList<BaseDatosClientesSinDeudaSerializable> actCuentasAlDia() {
        LinearLayoutManager manager;
        ArrayList<BaseDatosClientesSinDeudaSerializable> ListaCuentas = new ArrayList<>();
        ListaCuentas.clear();
        BaseDataClientesSinDeudaSQLiteHelper usdbh = new BaseDataClientesSinDeudaSQLiteHelper(getContext(), fb.getBaseClientesSinDeuda(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM ClientesSinDeuda where estado='' and fecha='"+fb.tiempoActual("f")+"'", null);
        int a=0;

        if (c.moveToFirst()) {
            do {
                a++;
                ListaCuentas.add(new BaseDatosClientesSinDeudaSerializable(a,
                        Integer.valueOf(c.getString(0)),
                        c.getString(1),
                        c.getString(2),
                        c.getString(3),
                        c.getString(4),
                        c.getString(5),
                        c.getString(6),
                        c.getString(7),
                        c.getString(8),
                        c.getString(9),
                        c.getString(10),
                        c.getString(11)
                ));

            } while (c.moveToNext());

        }
        c.close();
        db.close();
        if (a > 0) {
            listBasedata.setHasFixedSize(true);
            manager = new LinearLayoutManager(getContext());
            listBasedata.setLayoutManager(manager);
            mAdapter = new AdaptadorBaseClientesSinDeuda(ListaCuentas, getContext(), navController);
            listBasedata.setAdapter(mAdapter);
            listBasedata.setVisibility(View.VISIBLE);



        } else {
            listBasedata.setVisibility(View.GONE);
        }
        return ListaCuentas;
    }
}
