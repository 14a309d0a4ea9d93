package com.j122010.regisli0n;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base ANDROID: actividades guardadas en el registro anterior (RegistroFragment).
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BasedataGeneralSQLiteHelper extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE BasedataGeneral (" +
            "IDTRABAJO INTEGER PRIMARY KEY AUTOINCREMENT, CUENTA TEXT, ACTIVIDAD TEXT, " +
            "FECHA TEXT, FOTOS TEXT, HORA TEXT, ENLACE TEXT, NOMBREUS TEXT, " +
            "DIRECCIONUS TEXT, SECTOR TEXT, SECUENCIA TEXT, LATITUD TEXT, LONGITUD TEXT" +
            ")";

    public BasedataGeneralSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Todos abren la versión 1; una base nueva lleva otro nombre (fb.gbm(), fb.gbc()...).
        db.execSQL("DROP TABLE IF EXISTS BasedataGeneral");
        db.execSQL(sqlCreate);
    }
}
