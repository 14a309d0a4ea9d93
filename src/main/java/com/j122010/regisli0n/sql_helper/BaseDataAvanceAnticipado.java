package com.j122010.regisli0n.sql_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base del trabajo anticipado (fb.getBaseAvance()).
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BaseDataAvanceAnticipado extends TablaSQLiteHelper {
    public BaseDataAvanceAnticipado(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "AvanceAnticipado",
                "id INTEGER PRIMARY KEY AUTOINCREMENT, CUENTA TEXT, COMENTARIO TEXT, " +
                "FOTO TEXT, SELLO TEXT, ESTADO TEXT");
    }
}
