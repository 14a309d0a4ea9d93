/*
 * Holds one list entry: an int id and two strings, fixed at construction, and a boolean ESTADO,
 * which alone has a setter and so is the only value that can change afterward.
 */
package com.j122010.regisli0n.serializable;

public class BaseDatosListadosSerializable {

	private int IDLISTADO;
	private String LISTADO;
	private String LISTADO_OR;
	private boolean ESTADO;

	public BaseDatosListadosSerializable(int idlistado, String listado,
			String listado_or, boolean estado) {
		this.IDLISTADO = idlistado;
		this.LISTADO = listado;
		this.LISTADO_OR = listado_or;
		this.ESTADO = estado;
	}

	public String getLISTADO_OR() {
		return LISTADO_OR;
	}

	public int getIDLISTADO() {
		return IDLISTADO;
	}

	public String getLISTADO() {
		return LISTADO;
	}

	public boolean getESTADO() {
		return ESTADO;
	}

	public void setESTADO(boolean eSTADO) {
		ESTADO = eSTADO;
	}
}
