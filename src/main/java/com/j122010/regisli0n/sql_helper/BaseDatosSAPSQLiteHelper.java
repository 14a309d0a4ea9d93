package com.j122010.regisli0n.sql_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de las órdenes (fb.gbm()): las órdenes de los listados descargados y lo registrado en cada una.
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BaseDatosSAPSQLiteHelper extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE CORTES_SAP (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, ACTIVIDAD TEXT, ORDEN TEXT, " +
            "FECHA_ORDEN TEXT, CUENTA TEXT, MEDIDOR TEXT, CTA_CONTRATO TEXT, " +
            "INSTALACION TEXT, MRU TEXT, SECTOR TEXT, RUTA TEXT, SECUENCIA TEXT, " +
            "SELLOS TEXT, FOTO TEXT, COMENTARIO TEXT, LECTURA TEXT, LOCALIZACION TEXT, " +
            "FECHA TEXT, HORA TEXT, USUARIO TEXT, DIRECCION TEXT, CODIGO_CIERRE TEXT, " +
            "OBS_CIERRE TEXT, CLASE_ORDEN TEXT, COORDX TEXT, COORDY TEXT, TIPO TEXT, " +
            "PLANILLA TEXT, DEUDA TEXT, MATERIALES TEXT, COMENTARIO_ADD TEXT, LISTADO TEXT" +
            ")";

    public BaseDatosSAPSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Todos abren la versión 1; una base nueva lleva otro nombre (fb.gbm(), fb.gbc()...).
        db.execSQL("DROP TABLE IF EXISTS CORTES_SAP");
        db.execSQL(sqlCreate);
    }
}
