/*
 * Admin screen that sends eight buttons to one click handler, which branches on the clicked view's
 * id. Each database case opens a fresh helper at version 1, runs one statement on CORTES_SAP,
 * closes the database and then shows a toast. Three of these fill rows whose COMENTARIO and fecha
 * are both empty with fixed closing values, one blanks every non-empty COMENTARIO, and one deletes
 * all rows. The remaining cases return to MainActivity, open a dialog that passes a worker id and
 * name to fb.changeEstadoDatabaseLicencia, or call fb.generarBackup.
 */
package com.j122010.regisli0n;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.j122010.regisli0n.sql_helper.BaseDatosSAPSQLiteHelper;

/**
 * Admin screen. Most buttons run one bulk change on the CORTES_SAP table in the database named by
 * fb.getBaseDatosSAP().
 */
public class Administrador extends AppCompatActivity implements View.OnClickListener{
    /**
     * Supplies the database name, the fecha value and the license and backup calls that onClick
     * uses; it is assigned after the try block in onCreate, so it exists even if a button lookup
     * throws.
     */
    FuncionesBasicas fb;
    Button btEliminarTemp;Button btCerrarSesion;Button btSincronizacionesDefect;
    Button btDatosTrabajador;Button btPerifoneo;Button btInte;Button btgenerarCSV;Button btDC01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_administrador);
        // The lookups and listener calls run in order inside one try; if one throws, the buttons
        // after it get no listener and the exception is dropped, while fb below is still created.
        try {
            btgenerarCSV = findViewById(R.id.btgenerarCSV);
            btEliminarTemp = findViewById(R.id.btEliminarTemp);
            btCerrarSesion = findViewById(R.id.btCerrarSesion);
            btDatosTrabajador = findViewById(R.id.btDatosTrabajador);
            btSincronizacionesDefect= findViewById(R.id.btSincronizacionesDefect);
            btPerifoneo= findViewById(R.id.btPerifoneo);
            btInte= findViewById(R.id.btInte);
            btDC01= findViewById(R.id.btDC01);
            btgenerarCSV.setOnClickListener(this);
            btEliminarTemp.setOnClickListener(this);btCerrarSesion.setOnClickListener(this);
            btDatosTrabajador.setOnClickListener(this);btSincronizacionesDefect.setOnClickListener(this);
            btPerifoneo.setOnClickListener(this);btInte.setOnClickListener(this);btDC01.setOnClickListener(this);
        }catch(Exception e){}
        fb=new FuncionesBasicas();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btCerrarSesion:
                Toast.makeText(this, "Hasta luego Tomas. ;)", Toast.LENGTH_SHORT).show();
                // finish() removes this screen, so pressing Back in MainActivity does not come
                // back here.
                Intent i = new Intent(this,MainActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.btDC01:
                // SE COLOCAN TODOS LOS REGISTROS NO GUARDADOS COMO DC01 CON CODIGO NO02
                BaseDatosSAPSQLiteHelper usdbh4 =
                        new BaseDatosSAPSQLiteHelper(this.getApplicationContext(), fb.getBaseDatosSAP(), null, 1);

                // The three bulk cases write the same six columns and differ only in values; the
                // where clause matches rows whose COMENTARIO and fecha are both '' (NULL does not
                // match), and after the update fecha holds fb.tiempoActual("f"), so if that value
                // is non-empty a second press changes none of the same rows.
                ContentValues valores3 = new ContentValues();

                valores3.put("foto", "SINDEUDA");
                  valores3.put("fecha", fb.tiempoActual("f"));
                  valores3.put("codigo_cierre", "NO02");
                  valores3.put("obs_cierre", "Pagado por el cliente");
                  valores3.put("hora","12:00");
                  valores3.put("comentario_add","");
                //Establecemos en modo escritura para la base datos
                SQLiteDatabase db4 = usdbh4.getWritableDatabase();
                // The where clause is a literal with no placeholders, so the argument array is
                // null; the returned row count is not used.
                db4.update("CORTES_SAP", valores3, " COMENTARIO='' and fecha='' ", null);
                db4.close();
                Toast.makeText(this.getApplicationContext(), "REGISTROS DC01 ESTABLECIDOS COMO NO EJECUTADOS", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btDatosTrabajador:
                AlertDialog.Builder Mb = new  AlertDialog.Builder(this);
                View v = getLayoutInflater().inflate(R.layout.fragment_datos_cortador,null);
                EditText id =v.findViewById(R.id.id); EditText nombre =v.findViewById(R.id.nomb_cort);
                Button savechanges= v.findViewById(R.id.guardar_cambios);
                savechanges.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Only zero-length text is rejected: an id made of a single space passes
                        // this check and is saved as is.
                        if(id.getText().toString().isEmpty()==false && nombre.getText().toString().isEmpty()==false){
                            String dat = id.getText().toString()+" - "+nombre.getText().toString();
                            Toast.makeText(getApplicationContext(), dat, Toast.LENGTH_SHORT).show();
                            // The fourth argument is always passed as an empty string from this
                            // screen.
                            fb.changeEstadoDatabaseLicencia(Administrador.this.getApplicationContext(), id.getText().toString(), nombre.getText().toString(),"");
                        }else{
                            Toast.makeText(getApplicationContext(), "DATOS INVÁLIDOS", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                Mb.setView(v);
                // Saving does not dismiss the dialog, so save can be pressed again with edited
                // values.
                AlertDialog d = Mb.create();
                d.show();
                break;
            case R.id.btEliminarTemp:
                BaseDatosSAPSQLiteHelper usdbh1 =
                        new BaseDatosSAPSQLiteHelper(this, fb.getBaseDatosSAP(), null, 1);

                //Abrimos la base de datos en modo escritura
                SQLiteDatabase db1 = usdbh1.getWritableDatabase();
                // Deletes every row but keeps the table; the null check covers only execSQL and
                // close, and the toast shows either way.
                if (db1 != null) {db1.execSQL("delete from CORTES_SAP");db1.close();}
                Toast.makeText(this, "BASE DE DATOS REINICIADA.", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btInte:
                // SE COLOCAN TODOS LOS REGISTROS NO GUARDADOS COMO INTE con el codigo NE07
                BaseDatosSAPSQLiteHelper usdbh3 =
                        new BaseDatosSAPSQLiteHelper(this.getApplicationContext(), fb.getBaseDatosSAP(), null, 1);

                ContentValues valores2 = new ContentValues();

                valores2.put("foto", "SINDEUDA");
                valores2.put("fecha", fb.tiempoActual("f"));
                valores2.put("codigo_cierre", "NE07");
                valores2.put("obs_cierre", "Medidor se encuentra al día");
                valores2.put("hora","12:00");
                valores2.put("comentario_add","");
                //Establecemos en modo escritura para la base datos

                SQLiteDatabase db3 = usdbh3.getWritableDatabase();

                db3.update("CORTES_SAP", valores2, " COMENTARIO='' and fecha='' ", null);
                db3.close();
                Toast.makeText(this.getApplicationContext(), "REGISTROS inte ESTABLECIDOS COMO NO EJECUTADOS", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btPerifoneo:
                // SE COLOCAN TODOS LOS REGISTROS NO GUARDADOS COMO PERIFONEO.
                BaseDatosSAPSQLiteHelper usdbh2 =
                        new BaseDatosSAPSQLiteHelper(this.getApplicationContext(), fb.getBaseDatosSAP(), null, 1);

                ContentValues valores1 = new ContentValues();

                // Unlike the other two bulk cases, foto gets "PERIFONEO" and comentario_add gets
                // "Perifoneo" instead of an empty string.
                valores1.put("foto", "PERIFONEO");
                valores1.put("fecha", fb.tiempoActual("f"));
                valores1.put("codigo_cierre", "CA01");
                valores1.put("obs_cierre", "Actividad realizada sin novedad");
                valores1.put("hora","12:00");
                valores1.put("comentario_add","Perifoneo");
                //Establecemos en modo escritura para la base datos

                SQLiteDatabase db2 = usdbh2.getWritableDatabase();

                db2.update("CORTES_SAP", valores1, " COMENTARIO='' and fecha='' ", null);
                db2.close();
                Toast.makeText(this.getApplicationContext(), "REGISTROS ESTABLECIDOS COMO EJECUTADOS", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btSincronizacionesDefect:
                BaseDatosSAPSQLiteHelper usdbh11 =
                        new BaseDatosSAPSQLiteHelper(this.getApplicationContext(), fb.getBaseDatosSAP(), null, 1);
                SQLiteDatabase db11 = usdbh11.getWritableDatabase();
                ContentValues valores = new ContentValues();
                // Resets COMENTARIO to '' on every row where it is non-empty, so rows whose fecha
                // is also '' fall back into the filter of the three bulk cases; rows with NULL
                // COMENTARIO are untouched, since NULL != '' is not true in SQL.
                valores.put("COMENTARIO","");db11.update("CORTES_SAP", valores, "COMENTARIO!=''", null);
                db11.close();
                Toast.makeText(this.getApplicationContext(), "REGISTROS REESTABLECIDOS", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btgenerarCSV:
                // The backup is left entirely to fb, with the application context; no toast is
                // shown here.
                fb.generarBackup(this.getApplicationContext());
                break;
            default:
                break;
        }
    }
}
