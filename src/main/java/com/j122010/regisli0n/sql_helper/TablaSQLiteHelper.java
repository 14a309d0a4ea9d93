package com.j122010.regisli0n.sql_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Una base de la app con su única tabla, creada con las columnas dadas. Todos los llamadores abren la
 * versión 1; una base nueva lleva otro nombre (fb.getBaseDatosSAP(), fb.getBaseClientes()...), así que subir de versión solo la rehace.
 */
public class TablaSQLiteHelper extends SQLiteOpenHelper {
    private final String tabla, sqlCreate;

    public TablaSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String tabla, String columnas) {
        super(context, name, factory, version);
        this.tabla = tabla;
        this.sqlCreate = "CREATE TABLE " + tabla + " (" + columnas + ")";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + tabla);
        db.execSQL(sqlCreate);
    }
}
