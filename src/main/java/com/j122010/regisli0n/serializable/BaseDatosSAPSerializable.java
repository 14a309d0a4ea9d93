/*
 * Holds one record of thirty-three values, two int ids and thirty-one strings, filled all at once
 * by a single constructor. Every value has a getter, and every value except LISTADO has a setter
 * that overwrites it with no check, so an instance can be built once and then updated field by
 * field. Numbers, dates, times and coordinates are all kept as text, so any parsing or formatting
 * is left to the code that reads them.
 */
package com.j122010.regisli0n.serializable;

public class BaseDatosSAPSerializable {

	/**
	 * Both ids are plain ints set by the constructor and replaceable through their setters;
	 * nothing ties them to each other or keeps them unique.
	 */
	private int ID_CORTE;
	private int ID_CORTE_1;
	private String ACTIVIDAD;
	private String ORDEN;
	private String FECHA_ORDEN;
	private String CUENTA;
	private String MEDIDOR;
	private String CTA_CONTRATO;
	private String INSTALACION;
	private String MRU;
	private String SECTOR;
	private String RUTA;
	private String SECUENCIA;
	private String SELLOS;
	private String FOTO;
	private String COMENTARIO;
	private String LECTURA;
	private String LOCALIZACION;
	private String FECHA;
	private String HORA;
	private String USUARIO;
	private String DIRECCION;
	private String TIPO;
	private String CODIGO_CIERRE;
	private String OBS_CIERRE;
	private String CLASE_ORDEN;
	/**
	 * Coordinates are stored as strings exactly as supplied, so a caller that needs numbers must
	 * parse them, and a null or empty value passes through unchanged.
	 */
	private String COORDX;
	private String COORDY;
	private String PLANILLA;
	private String DEUDA;
	private String MATERIALES;
	private String COMENTARIO_ADD;
	/**
	 * LISTADO is the one field without a setter, so it keeps its constructor value for the life of
	 * the object.
	 */
	private String LISTADO;

	/**
	 * Arguments follow field order except for tipo, which comes twenty-eighth, right after coordy,
	 * instead of after direccion as the field does. Two parameters are named differently from
	 * their fields: planillas fills PLANILLA and comentarios_add fills COMENTARIO_ADD.
	 */
	public BaseDatosSAPSerializable(int id_corte, int id_corte_1,
			String actividad, String orden, String fecha_orden, String cuenta,
			String medidor, String cta_contrato, String instalacion, String mru,
			String sector, String ruta, String secuencia, String sellos,
			String foto, String comentario, String lectura,
			String localizacion, String fecha, String hora, String usuario,
			String direccion, String codigo_cierre, String obs_cierre,
			String clase_orden, String coordx, String coordy, String tipo,
			String planillas, String deuda, String materiales,
			String comentarios_add, String listado) {

		this.ID_CORTE = id_corte;
		this.ID_CORTE_1 = id_corte_1;
		this.ACTIVIDAD = actividad;
		this.ORDEN = orden;
		this.FECHA_ORDEN = fecha_orden;
		this.CUENTA = cuenta;
		this.MEDIDOR = medidor;
		this.CTA_CONTRATO = cta_contrato;
		this.INSTALACION = instalacion;
		this.MRU = mru;
		this.SECTOR = sector;
		this.RUTA = ruta;
		this.SECUENCIA = secuencia;
		this.SELLOS = sellos;
		this.FOTO = foto;
		this.COMENTARIO = comentario;
		this.LECTURA = lectura;
		this.LOCALIZACION = localizacion;
		this.FECHA = fecha;
		this.HORA = hora;
		this.USUARIO = usuario;
		this.DIRECCION = direccion;
		// tipo is taken from the argument placed after coordy, not the one after direccion; since
		// both are strings, swapping them at a call site compiles and stores the wrong value.
		this.TIPO = tipo;
		this.CODIGO_CIERRE = codigo_cierre;
		this.OBS_CIERRE = obs_cierre;
		this.CLASE_ORDEN = clase_orden;
		this.COORDX = coordx;
		this.COORDY = coordy;
		this.PLANILLA = planillas;
		this.DEUDA = deuda;
		this.MATERIALES = materiales;
		this.COMENTARIO_ADD = comentarios_add;
		this.LISTADO = listado;

	}

	public String getLISTADO() {
		return LISTADO;
	}

	public String getPLANILLA() {
		return PLANILLA;
	}

	public String getDEUDA() {
		return DEUDA;
	}

	public String getMATERIALES() {
		return MATERIALES;
	}

	/**
	 * Replaces MATERIALES outright; like every setter here it keeps no earlier value and does no
	 * validation, so null is accepted.
	 */
	public void setMATERIALES(String mAT) {
		MATERIALES = mAT;
	}

	public String getCOORDX() {
		return COORDX;
	}

	public String getCOORDY() {
		return COORDY;
	}

	public void setCOORDX(String cOORDX) {
		COORDX = cOORDX;
	}

	public void setCOORDY(String cOORDY) {
		COORDY = cOORDY;
	}

	public String getCLASE_ORDEN() {
		return CLASE_ORDEN;
	}

	public void setCLASE_ORDEN(String cLASE_ORDEN) {
		CLASE_ORDEN = cLASE_ORDEN;
	}

	public void setOBS_CIERRE(String oBS_CIERRE) {
		OBS_CIERRE = oBS_CIERRE;
	}

	public String getOBS_CIERRE() {
		return OBS_CIERRE;
	}

	public String getCODIGO_CIERRE() {
		return CODIGO_CIERRE;
	}

	public void setCODIGO_CIERRE(String cODIGO_CIERRE) {
		CODIGO_CIERRE = cODIGO_CIERRE;
	}

	public int getID_CORTE() {
		return ID_CORTE;
	}

	public int getID_CORTE_1() {
		return ID_CORTE_1;
	}

	public String getACTIVIDAD() {
		return ACTIVIDAD;
	}

	public String getCOMENTARIO() {
		return COMENTARIO;
	}

	public String getCOMENTARIO_ADD() {
		return COMENTARIO_ADD;
	}

	public String getCTA_CONTRATO() {
		return CTA_CONTRATO;
	}

	public String getCUENTA() {
		return CUENTA;
	}

	public String getFECHA() {
		return FECHA;
	}

	public String getFECHA_ORDEN() {
		return FECHA_ORDEN;
	}

	public String getFOTO() {
		return FOTO;
	}

	public String getHORA() {
		return HORA;
	}

	public String getINSTALACION() {
		return INSTALACION;
	}

	public String getMEDIDOR() {
		return MEDIDOR;
	}

	public String getMRU() {
		return MRU;
	}

	public String getORDEN() {
		return ORDEN;
	}

	public String getLECTURA() {
		return LECTURA;
	}

	public String getLOCALIZACION() {
		return LOCALIZACION;
	}

	public String getRUTA() {
		return RUTA;
	}

	public String getSECTOR() {
		return SECTOR;
	}

	public String getSELLOS() {
		return SELLOS;
	}

	public String getTIPO() {
		return TIPO;
	}

	public void setACTIVIDAD(String aCTIVIDAD) {
		ACTIVIDAD = aCTIVIDAD;
	}

	public void setCTA_CONTRATO(String cTA_CONTRATO) {
		CTA_CONTRATO = cTA_CONTRATO;
	}

	public void setCUENTA(String cUENTA) {
		CUENTA = cUENTA;
	}

	public void setFECHA_ORDEN(String fECHA_ORDEN) {
		FECHA_ORDEN = fECHA_ORDEN;
	}

	public void setFOTO(String fOTO) {
		FOTO = fOTO;
	}

	public void setCOMENTARIO(String cOMENTARIO) {
		COMENTARIO = cOMENTARIO;
	}

	public void setCOMENTARIO_ADD(String cOMENTARIO_ADD) {
		COMENTARIO_ADD = cOMENTARIO_ADD;
	}

	public void setID_CORTE(int iD_CORTE) {
		ID_CORTE = iD_CORTE;
	}

	public void setID_CORTE_1(int iD_CORTE_1) {
		ID_CORTE_1 = iD_CORTE_1;
	}

	public void setINSTALACION(String iNSTALACION) {
		INSTALACION = iNSTALACION;
	}

	public void setFECHA(String fECHA) {
		FECHA = fECHA;
	}

	public void setMEDIDOR(String mEDIDOR) {
		MEDIDOR = mEDIDOR;
	}

	public void setMRU(String mRU) {
		MRU = mRU;
	}

	public void setORDEN(String oRDEN) {
		ORDEN = oRDEN;
	}

	public void setHORA(String hORA) {
		HORA = hORA;
	}

	public void setLECTURA(String lECTURA) {
		LECTURA = lECTURA;
	}

	public void setLOCALIZACION(String lOCALIZACION) {
		LOCALIZACION = lOCALIZACION;
	}

	public void setRUTA(String rUTA) {
		RUTA = rUTA;
	}

	public void setSECTOR(String sECTOR) {
		SECTOR = sECTOR;
	}

	public void setSELLOS(String sELLOS) {
		SELLOS = sELLOS;
	}

	/**
	 * TIPO can be replaced after construction, unlike LISTADO.
	 */
	public void setTIPO(String tIPO) {
		TIPO = tIPO;
	}

	public String getSECUENCIA() {
		return SECUENCIA;
	}

	public void setSECUENCIA(String sECUENCIA) {
		SECUENCIA = sECUENCIA;
	}

	public String getDIRECCION() {
		return DIRECCION;
	}

	public String getUSUARIO() {
		return USUARIO;
	}

	public void setDIRECCION(String dIRECCION) {
		DIRECCION = dIRECCION;
	}

	public void setUSUARIO(String uSUARIO) {
		USUARIO = uSUARIO;
	}

	/**
	 * DEUDA is set as text, so a value such as 12.50 is kept exactly as written, with no rounding
	 * or conversion.
	 */
	public void setDEUDA(String dEUDA) {
		DEUDA = dEUDA;
	}

	/**
	 * Overwrites the value first given to the constructor as planillas.
	 */
	public void setPLANILLA(String pLANILLA) {
		PLANILLA = pLANILLA;
	}

}
