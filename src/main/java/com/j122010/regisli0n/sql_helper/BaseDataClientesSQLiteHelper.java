package com.j122010.regisli0n.sql_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de clientes (fb.gbc()): una fila por cliente, en el orden de los campos de clientes.csv.
 * Sin id: nadie lo lee; clientes inserta los nueve campos de cada línea en este orden.
 */
public class BaseDataClientesSQLiteHelper extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE BaseClientes (" +
            "CUENTA TEXT, SECTOR TEXT, RUTA TEXT, TIPO TEXT, MEDIDOR TEXT, SECUENCIA TEXT, " +
            "BLOQUE TEXT, TELEFONO TEXT, CELULAR TEXT" +
            ")";

    public BaseDataClientesSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Todos abren la versión 1; una base nueva lleva otro nombre (fb.gbm(), fb.gbc()...).
        db.execSQL("DROP TABLE IF EXISTS BaseClientes");
        db.execSQL(sqlCreate);
    }
}
