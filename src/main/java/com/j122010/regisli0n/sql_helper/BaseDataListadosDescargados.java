package com.j122010.regisli0n.sql_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base de los listados ya descargados (fb.getBaseListados()).
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BaseDataListadosDescargados extends TablaSQLiteHelper {
    public BaseDataListadosDescargados(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "BaseListados",
                "id INTEGER PRIMARY KEY AUTOINCREMENT, LISTADO TEXT");
    }
}
