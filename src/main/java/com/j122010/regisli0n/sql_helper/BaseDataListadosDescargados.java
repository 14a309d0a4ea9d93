package com.j122010.regisli0n.sql_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de los listados ya descargados (fb.gbl()).
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BaseDataListadosDescargados extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE BaseListados (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, LISTADO TEXT" +
            ")";

    public BaseDataListadosDescargados(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Todos abren la versión 1; una base nueva lleva otro nombre (fb.gbm(), fb.gbc()...).
        db.execSQL("DROP TABLE IF EXISTS BaseListados");
        db.execSQL(sqlCreate);
    }
}
