package com.j122010.regisli0n.sql_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base de las órdenes (fb.getBaseDatosSAP()): las órdenes de los listados descargados y lo registrado en cada una.
 * Las columnas siguen el orden en que el código las lee por índice y las inserta por posición.
 */
public class BaseDatosSAPSQLiteHelper extends TablaSQLiteHelper {
    public BaseDatosSAPSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "CORTES_SAP",
                "id INTEGER PRIMARY KEY AUTOINCREMENT, ACTIVIDAD TEXT, ORDEN TEXT, " +
                "FECHA_ORDEN TEXT, CUENTA TEXT, MEDIDOR TEXT, CTA_CONTRATO TEXT, " +
                "INSTALACION TEXT, MRU TEXT, SECTOR TEXT, RUTA TEXT, SECUENCIA TEXT, " +
                "SELLOS TEXT, FOTO TEXT, COMENTARIO TEXT, LECTURA TEXT, " +
                "LOCALIZACION TEXT, FECHA TEXT, HORA TEXT, USUARIO TEXT, DIRECCION TEXT, " +
                "CODIGO_CIERRE TEXT, OBS_CIERRE TEXT, CLASE_ORDEN TEXT, COORDX TEXT, " +
                "COORDY TEXT, TIPO TEXT, PLANILLA TEXT, DEUDA TEXT, MATERIALES TEXT, " +
                "COMENTARIO_ADD TEXT, LISTADO TEXT");
    }
}
