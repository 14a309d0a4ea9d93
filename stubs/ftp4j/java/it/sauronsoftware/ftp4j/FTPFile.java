/*
 * Stand-in for ftp4j's FTPFile; it is not the ftp4j library, which no registry serves here.
 * An entry of a listing made by the stand-in FTPClient (through Commons Net); only the size, which the app reads.
 */
package it.sauronsoftware.ftp4j;

public class FTPFile {

    private final long size;

    FTPFile(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
