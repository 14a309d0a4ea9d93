/*
 * Serializable holder pairing a path string with a state string; the constructor sets both fields,
 * and plain getters and setters read or replace them.
 */
package com.j122010.regisli0n.ui;

import java.io.Serializable;

public class BaseDatosSincFotos implements Serializable {

    private String path;
    private String estado;

    public  BaseDatosSincFotos(String path, String estado){
        this.path = path;
        this.estado = estado;
    }

    public String getEstado() {
        return estado;
    }

    public String getPath() {
        return path;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
