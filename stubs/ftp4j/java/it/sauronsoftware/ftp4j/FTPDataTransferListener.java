/*
 * Stand-in for ftp4j's FTPDataTransferListener; it is not the ftp4j library, which no registry serves here.
 * The callbacks the app implements; the stand-in FTPClient calls them as a download goes.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

    void started();

    void transferred(int bytes);

    void completed();

    void aborted();

    void failed();
}
