/*
 * Stand-in for ftp4j's FTPIllegalReplyException; it is not the ftp4j library, which no registry serves here.
 * Declared by the stand-in FTPClient's disconnect so that the app's catch clause compiles; the stand-in never
 * throws it, since Commons Net reports a malformed reply as an IOException.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
}
