package com.j122010.regisli0n;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j122010.regisli0n.sql_helper.TablaSQLiteHelper;

/**
 * Base ANDROID: actividades guardadas en el registro anterior (RegistroFragment).
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BasedataGeneralSQLiteHelper extends TablaSQLiteHelper {
    public BasedataGeneralSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "BasedataGeneral",
                "IDTRABAJO INTEGER PRIMARY KEY AUTOINCREMENT, CUENTA TEXT, " +
                "ACTIVIDAD TEXT, FECHA TEXT, FOTOS TEXT, HORA TEXT, ENLACE TEXT, " +
                "NOMBREUS TEXT, DIRECCIONUS TEXT, SECTOR TEXT, SECUENCIA TEXT, " +
                "LATITUD TEXT, LONGITUD TEXT");
    }
}
