/*
 * Holds one record of two int ids and eleven strings, all set by the constructor. Every value can
 * be read back, but only ESTADO has a setter, so it is the one value that can change after
 * construction. Nothing is checked, so nulls, empty strings and any int are kept as given.
 */
package com.j122010.regisli0n.serializable;

public class BaseDatosClientesSinDeudaSerializable {
	
	private int IDCLIENTESSINDEUDA;
	private int IDCLIENTESSINDEUDA_1;
	private String CUENTA;
	private String CTA_CONTRATO;
	private String MEDIDOR;
	private String TIPO_REC;
	private String USUARIO;
	private String DIRECCION;
	private String SECTOR;
	private String RUTA;
	private String SECUENCIA;
	private String FECHA;
	private String ESTADO;
	
	/**
	 * Arguments map one-to-one, in declaration order, onto the fields above; every string,
	 * including fecha, is stored as plain text with no parsing or trimming.
	 */
	public BaseDatosClientesSinDeudaSerializable(int idclientessindeuda,
			int idclientessindeuda_1, String cuenta, String cta_contrato,
			String medidor, String tipo_rec, String usuario, String direccion,
			String sector, String ruta, String secuencia, String fecha, String estado) {
		super();
		this.IDCLIENTESSINDEUDA = idclientessindeuda;
		this.IDCLIENTESSINDEUDA_1 = idclientessindeuda_1;
		this.CUENTA = cuenta;
		this.CTA_CONTRATO = cta_contrato;
		this.MEDIDOR = medidor;
		this.TIPO_REC = tipo_rec;
		this.USUARIO = usuario;
		this.DIRECCION = direccion;
		this.SECTOR = sector;
		this.RUTA = ruta;
		this.SECUENCIA = secuencia;
		this.FECHA = fecha;
		this.ESTADO=estado;
	}
	public int getIDCLIENTESSINDEUDA() {
		return IDCLIENTESSINDEUDA;
	}
	public int getIDCLIENTESSINDEUDA_1() {
		return IDCLIENTESSINDEUDA_1;
	}
	public String getCUENTA() {
		return CUENTA;
	}
	public String getCTA_CONTRATO() {
		return CTA_CONTRATO;
	}
	public String getMEDIDOR() {
		return MEDIDOR;
	}
	public String getTIPO_REC() {
		return TIPO_REC;
	}
	public String getUSUARIO() {
		return USUARIO;
	}
	public String getDIRECCION() {
		return DIRECCION;
	}
	public String getSECTOR() {
		return SECTOR;
	}
	public String getRUTA() {
		return RUTA;
	}
	public String getSECUENCIA() {
		return SECUENCIA;
	}
	public String getFECHA() {
		return FECHA;
	}
	public String getESTADO() {
		return ESTADO;
	}
	/**
	 * This is the only mutator, so a caller that needs a different value for any other field has
	 * to build a new object.
	 */
	public void setESTADO(String eSTADO) {
		ESTADO = eSTADO;
	}

}
