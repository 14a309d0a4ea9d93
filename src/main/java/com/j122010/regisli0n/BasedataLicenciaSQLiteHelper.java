package com.j122010.regisli0n;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base PERMISOR: datos del trabajador y estado de su licencia, una sola fila (IDLIC=1).
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BasedataLicenciaSQLiteHelper extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE Licencia (" +
            "IDLIC INTEGER PRIMARY KEY AUTOINCREMENT, CODIGO TEXT, NOMBRE TEXT, ESTADO TEXT" +
            ")";

    public BasedataLicenciaSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Todos abren la versión 1; una base nueva lleva otro nombre (fb.gbm(), fb.gbc()...).
        db.execSQL("DROP TABLE IF EXISTS Licencia");
        db.execSQL(sqlCreate);
    }
}
