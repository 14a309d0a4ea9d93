package com.j122010.regisli0n.sql_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base de clientes (fb.getBaseClientes()): una fila por cliente, en el orden de los campos de clientes.csv.
 * Sin id: nadie lo lee; clientes inserta los nueve campos de cada línea en este orden.
 */
public class BaseDataClientesSQLiteHelper extends TablaSQLiteHelper {
    public BaseDataClientesSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "BaseClientes",
                "CUENTA TEXT, SECTOR TEXT, RUTA TEXT, TIPO TEXT, MEDIDOR TEXT, " +
                "SECUENCIA TEXT, BLOQUE TEXT, TELEFONO TEXT, CELULAR TEXT");
    }
}
