/*
 * Stand-in for ftp4j's FTPClient; it is not the ftp4j library, which no registry serves here.
 * Only the members the app calls. It hands the work to Apache Commons Net's FTPClient
 * (commons-net:commons-net): passive data connections, the file type set with setType
 * (binary for TYPE_BINARY, else FTP's default ASCII) applied to each transfer, and the FTPDataTransferListener told
 * as a download goes (started, transferred per chunk, completed; failed, or aborted when the
 * server answers 426 "transfer aborted"). A negative FTP reply becomes FTPException(code, message).
 * Commons Net reports a malformed reply as an IOException (MalformedServerReplyException),
 * so it reaches the callers as IOException; FTPIllegalReplyException is declared for them to catch.
 */
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {

    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    // until setType(TYPE_BINARY), transfers use FTP's default type, ASCII
    private int tipo;

    public void connect(String host, int port) throws IOException, FTPException {
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            FTPException e = respuestaNegativa();
            ftp.disconnect();
            throw e;
        }
        ftp.enterLocalPassiveMode();
    }

    public void login(String user, String password) throws IOException, FTPException {
        if (!ftp.login(user, password)) {
            throw respuestaNegativa();
        }
    }

    public void setType(int tipo) {
        this.tipo = tipo;
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public void changeDirectory(String ruta) throws IOException, FTPException {
        if (!ftp.changeWorkingDirectory(ruta)) {
            throw respuestaNegativa();
        }
    }

    public FTPFile[] list(String ruta) throws IOException, FTPException {
        org.apache.commons.net.ftp.FTPFile[] archivos = ftp.listFiles(ruta);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            throw respuestaNegativa();
        }
        FTPFile[] lista = new FTPFile[archivos.length];
        for (int i = 0; i < archivos.length; i++) {
            lista[i] = new FTPFile(archivos[i].getSize());
        }
        return lista;
    }

    public void download(String remoto, File local, FTPDataTransferListener listener) throws IOException, FTPException {
        aplicarTipo();
        OutputStream salida = new FileOutputStream(local);
        try {
            InputStream entrada = ftp.retrieveFileStream(remoto);
            if (entrada == null) {
                throw respuestaNegativa();
            }
            listener.started();
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = entrada.read(buffer)) != -1) {
                    salida.write(buffer, 0, n);
                    listener.transferred(n);
                }
            } catch (IOException e) {
                listener.failed();
                throw e;
            } finally {
                entrada.close();
            }
            if (!ftp.completePendingCommand()) {
                if (ftp.getReplyCode() == 426) {
                    listener.aborted();
                } else {
                    listener.failed();
                }
                throw respuestaNegativa();
            }
            listener.completed();
        } finally {
            salida.close();
        }
    }

    public void disconnect(boolean enviarQuit) throws IOException, FTPIllegalReplyException, FTPException {
        if (!ftp.isConnected()) {
            return;
        }
        FTPException error = null;
        try {
            if (enviarQuit && !ftp.logout()) {
                error = respuestaNegativa();
            }
        } finally {
            ftp.disconnect();
        }
        if (error != null) {
            throw error;
        }
    }

    private void aplicarTipo() throws IOException, FTPException {
        int tipoFtp = tipo == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE;
        if (!ftp.setFileType(tipoFtp)) {
            throw respuestaNegativa();
        }
    }

    private FTPException respuestaNegativa() {
        String respuesta = ftp.getReplyString();
        String mensaje = respuesta == null || respuesta.length() < 4 ? "" : respuesta.substring(4).trim();
        return new FTPException(ftp.getReplyCode(), mensaje);
    }
}
