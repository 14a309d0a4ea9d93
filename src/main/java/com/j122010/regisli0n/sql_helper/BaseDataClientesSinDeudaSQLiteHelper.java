package com.j122010.regisli0n.sql_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base de los clientes cortados que ya no tienen deuda (fb.getBaseClientesSinDeuda()).
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BaseDataClientesSinDeudaSQLiteHelper extends TablaSQLiteHelper {
    public BaseDataClientesSinDeudaSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "ClientesSinDeuda",
                "id INTEGER PRIMARY KEY AUTOINCREMENT, CUENTA TEXT, CTA_CONTRATO TEXT, " +
                "MEDIDOR TEXT, TIPO_REC TEXT, USUARIO TEXT, DIRECCION TEXT, SECTOR TEXT, " +
                "RUTA TEXT, SECUENCIA TEXT, FECHA TEXT, ESTADO TEXT");
    }
}
