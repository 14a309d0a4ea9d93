package com.j122010.regisli0n.sql_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de los clientes cortados que ya no tienen deuda (fb.gbsd()).
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BaseDataClientesSinDeudaSQLiteHelper extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE ClientesSinDeuda (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, CUENTA TEXT, CTA_CONTRATO TEXT, " +
            "MEDIDOR TEXT, TIPO_REC TEXT, USUARIO TEXT, DIRECCION TEXT, SECTOR TEXT, " +
            "RUTA TEXT, SECUENCIA TEXT, FECHA TEXT, ESTADO TEXT" +
            ")";

    public BaseDataClientesSinDeudaSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Todos abren la versión 1; una base nueva lleva otro nombre (fb.gbm(), fb.gbc()...).
        db.execSQL("DROP TABLE IF EXISTS ClientesSinDeuda");
        db.execSQL(sqlCreate);
    }
}
