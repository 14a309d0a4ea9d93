package com.j122010.regisli0n;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j122010.regisli0n.sql_helper.TablaSQLiteHelper;

/**
 * Base DATO: cuentas para cortar que lista el registro anterior.
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BasedataDatosSQLiteHelper extends TablaSQLiteHelper {
    public BasedataDatosSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "BaseCortes",
                "id INTEGER PRIMARY KEY AUTOINCREMENT, CUENTA TEXT, USUARIO TEXT, " +
                "DIRECCION TEXT, SECTOR TEXT, RUTA TEXT, SECUENCIA TEXT, DEUDA TEXT, " +
                "PLANILLA TEXT, ESTADO TEXT, MEDIDOR TEXT");
    }
}
