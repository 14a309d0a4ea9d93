package com.j122010.regisli0n;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base DATO: cuentas para cortar que lista el registro anterior.
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BasedataDatosSQLiteHelper extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE BaseCortes (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, CUENTA TEXT, USUARIO TEXT, " +
            "DIRECCION TEXT, SECTOR TEXT, RUTA TEXT, SECUENCIA TEXT, DEUDA TEXT, " +
            "PLANILLA TEXT, ESTADO TEXT, MEDIDOR TEXT" +
            ")";

    public BasedataDatosSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Todos abren la versión 1; una base nueva lleva otro nombre (fb.gbm(), fb.gbc()...).
        db.execSQL("DROP TABLE IF EXISTS BaseCortes");
        db.execSQL(sqlCreate);
    }
}
