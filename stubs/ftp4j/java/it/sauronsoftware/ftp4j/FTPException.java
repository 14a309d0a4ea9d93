/*
 * Stand-in for ftp4j's FTPException; it is not the ftp4j library, which no registry serves here.
 * The stand-in FTPClient throws it when the server gives a negative reply: its code and text.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

    public FTPException(int code, String message) {
        super(code + " " + message);
    }
}
