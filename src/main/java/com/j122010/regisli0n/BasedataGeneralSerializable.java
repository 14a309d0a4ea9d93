/*
 * Serializable record for one registered activity: two ints and twelve strings, all set by the
 * constructor, with one setter and one getter per field. AdaptadorListarRegistros reads it to
 * build each list row, choosing the layout, label and icon from ACTIVIDAD and the upload icon from
 * ENLACE.
 */
package com.j122010.regisli0n;

import java.io.Serializable;

public class BasedataGeneralSerializable implements Serializable {
     // MODELO GENERAL DE LA INFORMACIÓN DE UN REGISTRO.
     int ID_REGISTRO;
     /**
      * Separate from ID_REGISTRO: the list adapter returns ID as the item id and prints it after
      * the date and time, while ID_REGISTRO is shown as the row number.
      */
     int ID;
     String CUENTA;
     /**
      * The list adapter maps "c", "r", "cp", "rp", "n", "rtm" and "rim" to a label and an icon,
      * treats "sinresultados" as a placeholder row and leaves the label empty for any other value;
      * it calls equals on this field, so the field must not be null.
      */
     String ACTIVIDAD;
     String FECHA;
     String FOTOS;
     String HORA;
     /**
      * The list adapter parses the text before the first ';' as an int: "3;x" gives 3 and the ok
      * icon tagged "OK", while "" or non-numeric text gives 0 and the sync icon; a negative value
      * such as "-1" sets neither icon.
      */
     String ENLACE;
     String NOMBREUS;
     String DIRECCIONUS;
     String SECTOR;
     String SECUENCIA;
     /**
      * Coordinates are kept as text; nothing in this class parses them.
      */
     String LATITUD;
     String LONGITUD;

     public BasedataGeneralSerializable(int id_registro, int Id, String Cuenta,String Actividad,String Fecha,String Fotos,String Hora,String Enlace,String Nombreus,String Direccionus,String Sector,String Secuencia,String sLatitud,String sLongitud){

          this.ID_REGISTRO=id_registro;
          this.ID=Id;
          this.CUENTA=Cuenta;
          this.ACTIVIDAD=Actividad;
          this.FECHA=Fecha;
          this.FOTOS=Fotos;
          this.HORA=Hora;
          this.ENLACE=Enlace;
          this.NOMBREUS=Nombreus;
          this.DIRECCIONUS=Direccionus;
          this.SECTOR=Sector;
          this.SECUENCIA=Secuencia;
          this.LATITUD=sLatitud;
          this.LONGITUD=sLongitud;
     }

     //Getter and Setter
     public void setID_REGISTRO( int id_registro) { ID_REGISTRO=id_registro; }
     public void setID(int id) { ID=id; }
     public void setCUENTA(String cuenta) { CUENTA=cuenta; }
     public void setACTIVIDAD(String actividad) { ACTIVIDAD=actividad; }
     public void setFECHA(String fecha) { FECHA=fecha; }
     public void setFOTOS(String fotos) { FOTOS=fotos; }
     public void setHORA(String hora) { HORA=hora; }
     public void setENLACE(String enlace) { ENLACE=enlace; }
     public void setNOMBREUS(String nombreus) { NOMBREUS=nombreus; }
     public void setDIRECCIONUS(String direccionus) { DIRECCIONUS=direccionus; }
     public void setSECTOR(String sector) { SECTOR=sector; }
     public void setSECUENCIA(String secuencia) { SECUENCIA=secuencia; }
     public void setLATITUD(String sLatitud) { LATITUD=sLatitud; }
     public void setLONGITUD(String sLongitud) { LONGITUD=sLongitud; }

     public int getID_REGISTRO() { return ID_REGISTRO; }
     public int getID() { return ID; }
     public String  getCUENTA() { return CUENTA; }
     public String getACTIVIDAD() { return ACTIVIDAD; }
     public String  getFECHA() { return FECHA; }
     public String  getFOTOS() { return FOTOS; }
     public String  getHORA() { return HORA;}
     public String  getENLACE() { return ENLACE;}
     public String  getNOMBREUS() { return NOMBREUS;}
     public String  getDIRECCIONUS() { return DIRECCIONUS;}
     public String  getSECTOR() { return SECTOR;}
     public String  getSECUENCIA() { return SECUENCIA;}
     public String  getLATITUD() { return LATITUD;}
     public String  getLONGITUD() { return LONGITUD;}
}
