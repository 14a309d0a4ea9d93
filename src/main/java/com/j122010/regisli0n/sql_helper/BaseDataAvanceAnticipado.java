package com.j122010.regisli0n.sql_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base del trabajo anticipado (fb.gba()).
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BaseDataAvanceAnticipado extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE AvanceAnticipado (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, CUENTA TEXT, COMENTARIO TEXT, FOTO TEXT, " +
            "SELLO TEXT, ESTADO TEXT" +
            ")";

    public BaseDataAvanceAnticipado(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Todos abren la versión 1; una base nueva lleva otro nombre (fb.gbm(), fb.gbc()...).
        db.execSQL("DROP TABLE IF EXISTS AvanceAnticipado");
        db.execSQL(sqlCreate);
    }
}
