/*
 * Holds one record of seven values, two int ids and five strings, all set together by the
 * constructor; each has its own getter and setter, and nothing is validated, so nulls and any int
 * are stored as given.
 */
package com.j122010.regisli0n.serializable;

public class BaseDatosAvanceSerializable {
	
	private int IDBASAVANCE;
	private int IDBASAVANCE_1;
	private String CUENTA;
	private String COMENTARIO;
	private String FOTO;
	private String ESTADO;
	private String SELLO;
	
	/**
	 * Argument order differs from field order: sello is the sixth argument and estado the seventh,
	 * as in (1, 2, cuenta, comentario, foto, sello, estado), so swapping them silently stores each
	 * in the other's field.
	 */
	public BaseDatosAvanceSerializable(int idbasavance, int idbasavance_1,
			String cuenta, String comentario, String foto,String sello, String estado) {
		this.IDBASAVANCE = idbasavance;
		this.IDBASAVANCE_1 = idbasavance_1;
		this.CUENTA = cuenta;
		this.COMENTARIO = comentario;
		this.FOTO = foto;
		this.ESTADO=estado;
		this.SELLO=sello;
	}

	public String getSELLO() {
		return SELLO;
	}

	public void setSELLO(String sELLO) {
		SELLO = sELLO;
	}

	public int getIDBASAVANCE() {
		return IDBASAVANCE;
	}

	public int getIDBASAVANCE_1() {
		return IDBASAVANCE_1;
	}

	public String getCOMENTARIO() {
		return COMENTARIO;
	}

	public String getCUENTA() {
		return CUENTA;
	}

	public void setCOMENTARIO(String cOMENTARIO) {
		COMENTARIO = cOMENTARIO;
	}

	public void setCUENTA(String cUENTA) {
		CUENTA = cUENTA;
	}

	public void setESTADO(String eSTADO) {
		ESTADO = eSTADO;
	}

	public void setFOTO(String fOTO) {
		FOTO = fOTO;
	}

	public void setIDBASAVANCE(int iDBASAVANCE) {
		IDBASAVANCE = iDBASAVANCE;
	}

	public void setIDBASAVANCE_1(int iDBASAVANCE_1) {
		IDBASAVANCE_1 = iDBASAVANCE_1;
	}

	public String getESTADO() {
		return ESTADO;
	}

	public String getFOTO() {
		return FOTO;
	}

}
