/*
 * Runs as a screen whose only view is a spinner: a background task fetches the customer file
 * through FuncionesBasicas and rebuilds the customer table from it, then the main thread records
 * the version and closes. The version arrives with the launching intent and reaches the "clientes"
 * preferences only when the task's result is zero or more, so a failed fetch or load keeps the
 * version recorded before.
 */
package com.j122010.regisli0n;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.j122010.regisli0n.sql_helper.BaseDataClientesSQLiteHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Actualiza la base de clientes: descarga clientes.csv, carga sus líneas en BaseClientes,
 * guarda la versión recibida (VERSION) en "verClientes" y se cierra.
 */
public class clientes extends AppCompatActivity {
    FuncionesBasicas fb;
    String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        fb = new FuncionesBasicas();
        // Kept until onPostExecute, which saves it only after a successful load.
        version = getIntent().getStringExtra("VERSION");
        new actualizarBaseClientes().execute();
    }

    public class actualizarBaseClientes extends AsyncTask<Object, Integer, Integer> {
        @Override
        protected Integer doInBackground(Object... objects) {
            // A failed download returns -1 before the file is opened, so the table keeps its old
            // rows.
            if (!fb.downloadBaseClientes()) {
                return -1;
            }
            try {
                // Any exception while reading or inserting also becomes -1; by then the
                // transaction inside has rolled back.
                cargarBaseClientes();
            } catch (Exception e) {
                Log.e("clientes", "No se pudo cargar la base de clientes", e);
                return -1;
            }
            // The count is taken after the commit, so the message reports what the table now
            // holds.
            return fb.consultCantBaseClientes(clientes.this);
        }

        @Override
        protected void onPostExecute(Integer cant) {
            // -1 is the only failure value this task produces itself; a count of zero is still a
            // success and stores the version.
            if (cant >= 0) {
                SharedPreferences sharedJ122010cl = getSharedPreferences("clientes", Context.MODE_PRIVATE);
                sharedJ122010cl.edit().putString("verClientes", version).apply();
                Toast.makeText(clientes.this, "Base de clientes actualizada, " + cant + " cliente(s).", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(clientes.this, "No se pudo actualizar la base de clientes.", Toast.LENGTH_SHORT).show();
            }
            // Closes in both branches, so the screen never stays open after the task ends.
            finish();
        }
    }

    /**
     * Reemplaza el contenido de BaseClientes por las líneas de clientes.csv, campos separados por
     * ";" en el orden de la tabla (CUENTA;SECTOR;RUTA;TIPO;MEDIDOR;SECUENCIA;BLOQUE;TELEFONO;CELULAR).
     */
    public void cargarBaseClientes() throws Exception {
        // The same fixed path on shared external storage is read on every update.
        String filename = Environment.getExternalStorageDirectory() + "/li0nreport/temp/base/clientes.csv";
        BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
        BaseDataClientesSQLiteHelper usdbh = new BaseDataClientesSQLiteHelper(this, fb.getBaseClientes(), null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // The delete and every insert share one transaction: if any line fails, endTransaction
        // runs without setTransactionSuccessful, all of it is discarded and the old rows survive.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM BaseClientes");
            String linea;
            while ((linea = fin.readLine()) != null) {
                if (linea.equals("")) { continue; }
                // The -1 limit keeps trailing empty fields, so "100339;S1;;" gives four fields;
                // the loop below pads the missing ones up to nine with "" and drops any beyond
                // nine.
                String[] campos = linea.split(";", -1);
                Object[] valores = new Object[9];
                for (int i = 0; i < 9; i++) {
                    valores[i] = i < campos.length ? campos[i] : "";
                }
                db.execSQL("insert into BaseClientes values(?,?,?,?,?,?,?,?,?)", valores);
            }
            db.setTransactionSuccessful();
        } finally {
            // Runs on success and on failure, so the database and the file are closed even when a
            // line throws.
            db.endTransaction();
            db.close();
            fin.close();
        }
    }
}
