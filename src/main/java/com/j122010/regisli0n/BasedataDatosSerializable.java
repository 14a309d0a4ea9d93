/*
 * Serializable holder for one account row: an int id and nine strings, all set by the constructor,
 * each with a getter and a setter. AdaptadorSeleccionarCuenta shows IdListado, Cuenta, Sector and
 * Ruta joined with "_", Usuario, Direccion and Secuencia, and returns IdListado as the row id;
 * Deuda, Planilla and Estado are not read there.
 */
package com.j122010.regisli0n;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or changing
 * fields makes earlier serialized instances fail to deserialize.
 */
public class BasedataDatosSerializable implements Serializable {

    private  int IdListado;
    private String Cuenta;
    private String Usuario;
    private String Direccion;
    private String Sector;
    private String Ruta;
    private String Secuencia;
    private String Deuda;
    private String Planilla;
    private String Estado;

    /**
     * The nine String parameters are positional, so swapping two of them, such as sector and ruta,
     * still compiles and stores the values in the wrong fields.
     */
    public BasedataDatosSerializable(int idListado, String cuenta, String usuario, String dirección, String sector, String ruta, String secuencia, String deuda, String planilla, String estado) {
         IdListado = idListado;
         Cuenta = cuenta;
         Usuario = usuario;
         Direccion = dirección;
         Sector = sector;
         Ruta = ruta;
         Secuencia = secuencia;
         Deuda = deuda;
         Planilla = planilla;
         Estado = estado;
    }

    public int getIdListado() {
        return IdListado;
    }

    public void setIdListado(int idListado) {
        IdListado = idListado;
    }

    public String getCuenta() {
        return Cuenta;
    }

    public void setCuenta(String cuenta) {
        Cuenta = cuenta;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }

    public String getDireccion() {
        return Direccion;
    }

    public void setDireccion(String direccion) {
        Direccion = direccion;
    }

    public String getSector() {
        return Sector;
    }

    public void setSector(String sector) {
        Sector = sector;
    }

    public String getRuta() {
        return Ruta;
    }

    public void setRuta(String ruta) {
        Ruta = ruta;
    }

    public String getSecuencia() {
        return Secuencia;
    }

    public void setSecuencia(String secuencia) {
        Secuencia = secuencia;
    }

    public String getDeuda() {
        return Deuda;
    }

    public void setDeuda(String deuda) {
        Deuda = deuda;
    }

    public String getPlanilla() {
        return Planilla;
    }

    public void setPlanilla(String planilla) {
        Planilla = planilla;
    }

    public String getEstado() {
        return Estado;
    }

    public void setEstado(String estado) {
        Estado = estado;
    }
}
