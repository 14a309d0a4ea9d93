package com.j122010.regisli0n.utils;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * Un solo socket al servidor de eventos para toda la aplicación; quien lo pide lo conecta.
 */
public class SocketSingleton {
    private static Socket mSocket;

    public static synchronized Socket getInstance() {
        if (mSocket == null) {
            try {
                mSocket = IO.socket("https://eventos.example:8082");
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return mSocket;
    }
}
