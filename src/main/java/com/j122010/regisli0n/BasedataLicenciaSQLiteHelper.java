package com.j122010.regisli0n;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j122010.regisli0n.sql_helper.TablaSQLiteHelper;

/**
 * Base PERMISOR: datos del trabajador y estado de su licencia, una sola fila (IDLIC=1).
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BasedataLicenciaSQLiteHelper extends TablaSQLiteHelper {
    public BasedataLicenciaSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "Licencia",
                "IDLIC INTEGER PRIMARY KEY AUTOINCREMENT, CODIGO TEXT, NOMBRE TEXT, " +
                "ESTADO TEXT");
    }
}
