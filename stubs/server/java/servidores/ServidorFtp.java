// Test stand-in for the company's servers (not the real ones): their FTP server on 127.0.0.1:21, served
// by Apache MINA FtpServer over the work folder (order lists, clients base, apk, photo uploads), with
// exactly the users the app logs in with.
package servidores;

import java.nio.file.Path;
import java.util.Collections;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

class ServidorFtp {

    /** usuario, clave, puede escribir: los que usa la app (las fotos las sube UploadActivity). */
    static final String[][] USUARIOS = {
            {"FTP_USER", "FTP_PASSWORD", "no"},
            {"<FTP_USER>", "<FTP_PASSWORD>", "no"},
            {"UploadActivity", "FTP_PASSWORD", "si"},
    };

    void iniciar(Path home) throws Exception {
        PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
        umf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager usuarios = umf.createUserManager();
        for (String[] u : USUARIOS) {
            BaseUser user = new BaseUser();
            user.setName(u[0]);
            user.setPassword(u[1]);
            user.setHomeDirectory(home.toString());
            if (u[2].equals("si")) user.setAuthorities(Collections.singletonList(new WritePermission()));
            usuarios.save(user);
        }

        DataConnectionConfigurationFactory datos = new DataConnectionConfigurationFactory();
        datos.setPassiveAddress("127.0.0.1");
        datos.setPassiveExternalAddress("127.0.0.1");
        datos.setPassivePorts("40000-40099");
        ListenerFactory escucha = new ListenerFactory();
        escucha.setServerAddress("127.0.0.1");
        escucha.setPort(21);
        escucha.setDataConnectionConfiguration(datos.createDataConnectionConfiguration());

        ConnectionConfigFactory conexiones = new ConnectionConfigFactory();
        conexiones.setMaxLogins(100);
        conexiones.setAnonymousLoginEnabled(false);

        FtpServerFactory servidor = new FtpServerFactory();
        servidor.setUserManager(usuarios);
        servidor.setConnectionConfig(conexiones.createConnectionConfig());
        servidor.addListener("default", escucha.createListener());
        servidor.createServer().start();
    }
}
