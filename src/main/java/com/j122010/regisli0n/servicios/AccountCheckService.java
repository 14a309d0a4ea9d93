/*
 * Runs as a foreground service that takes a list of account strings from the start intent and
 * queries a remote HTTP endpoint about each one, starting one background thread per account. Each
 * thread reads and parses the reply, bumps the without-debt or with-debt counter, refreshes the
 * single progress notification and sends a local "CONSULTA_BACKGROUND" broadcast, then calls
 * checkNextAccount again, so the queries run one after another rather than in parallel.
 * currentAccountIndex and both counters are shared across these threads. Once the index reaches
 * the list size, a summary replaces the notification text and the service stops itself.
 */
package com.j122010.regisli0n.servicios;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.j122010.regisli0n.FuncionesBasicas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

public class AccountCheckService extends Service {

    private static final String CHANNEL_ID = "account_check_channel";
    /**
     * Replaced in onCreate by a value from 1 to 50: for example, Math.random() of 0.999 gives
     * 50.95, truncated to 50. Every notification this service posts uses this id, so each update
     * overwrites the previous one.
     */
    private int NOTIFICATION_ID = 1;
    private final IBinder binder = new LocalBinder();
    private List<String> accountsToCheck;
    /**
     * Index of the next account to query; it is advanced before the worker thread starts, so each
     * list entry is taken once.
     */
    private int currentAccountIndex = 0;
    /**
     * The sum of both counters is the "done" figure in the notification title.
     */
    private int cuentasPagadas = 0;
    private int cuentasNoPagadas = 0;
    private int sizeAccounts = 0;
    FuncionesBasicas fb;

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        fb = new FuncionesBasicas();
        // Must be set before startForeground below, because that call registers the foreground
        // notification under this id.
        NOTIFICATION_ID = (int) (Math.random() * 50 + 1);
        startForeground(NOTIFICATION_ID, createNotification("Comenzando a verificar cuentas..."));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra leaves accountsToCheck null, so no query thread starts and sizeAccounts
        // becomes 0.
        accountsToCheck = intent.getStringArrayListExtra("accounts_to_check");
        if (accountsToCheck != null) {
            checkNextAccount();
        }
        sizeAccounts = accountsToCheck != null ? accountsToCheck.size() : 0;
        // From Android Q, startForeground takes a service type, here data sync; calling it again
        // with the same id only replaces the notification shown since onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, createNotification("Comenzando a verificar cuentas..."), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NOTIFICATION_ID, createNotification("Comenzando a verificar cuentas..."));
        }

        // If the system kills the process, the service is not recreated until something starts it
        // again with a new list.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Hands in-process clients that bind the running service instance; getService is
     * package-private.
     */
    public class LocalBinder extends Binder {
        AccountCheckService getService() {
            return AccountCheckService.this;
        }
    }

    /**
     * Takes the account at currentAccountIndex and queries it on a new thread; that thread calls
     * this method again when it finishes, so the recursion is a chain of threads, not a growing
     * stack.
     */
    private void checkNextAccount() {
        if (currentAccountIndex < accountsToCheck.size()) {
            String account = accountsToCheck.get(currentAccountIndex);
            currentAccountIndex++;
            new Thread(() -> {
                try {
                    // The account string is placed directly into the cta query parameter.
                    String url = "https://consultas.example/API_CONSULTA/consulta2.php?cta=" + account;
                    URL obj = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                    con.setRequestMethod("GET");
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();
                    boolean sinDeuda = false;
                    String deuda = "";

                    try {
                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }
                    } finally {
                        in.close();
                        con.disconnect();
                    }
                    try {
                        Log.d("AccountCheckService0", url+" \n"+response);

                        // The reply is read as "OK;account;count;amount". A count of 0 with an
                        // empty amount means no debt (split -1 keeps an empty last field);
                        // otherwise deuda reads, for example, "3 planillas $450".
                        String[] datosRecibidos = response.toString().split(";", -1);
                        // The reply must start with OK and echo the same account. Any other reply
                        // leaves sinDeuda false and deuda empty, so it counts as debt and the
                        // notification reads, for example, "Cuenta no cancelada: 1234; ".
                        if (datosRecibidos[0].equals("OK") && datosRecibidos[1].equals(account)) {
                            if ((Integer.parseInt(datosRecibidos[2]) == 0) && (datosRecibidos[3].equals(""))) {
                                sinDeuda = true;
                            } else {
                                deuda = datosRecibidos[2] + " planillas $" + datosRecibidos[3];
                            }
                        }
                    } catch (Exception ex) {
                        // A short reply or a non-numeric count also lands here and is counted as
                        // debt.
                        sinDeuda = false;
                    }

                    if (sinDeuda) {
                        cuentasPagadas++;
                        notifyAccountStatus(account, true);
                        fb.insertClienteSinDeuda(account,getApplicationContext());
                    } else {
                        cuentasNoPagadas++;
                        notifyAccountStatus(account + "; " + deuda, false);
                    }

                    // Sent once per account that got a reply, whichever way it was classified.
                    Intent broadcastIntent = new Intent("CONSULTA_BACKGROUND");
                    broadcastIntent.putExtra("consulta", "ok");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

                } catch (ProtocolException e) {
                    // A network error or an HTTP error status leaves this account unchecked
                    // (counted neither way), and checkNextAccount below goes on with the rest.
                } catch (MalformedURLException e) {
                } catch (IOException e) {
                }

                checkNextAccount(); // Recursively call for the next account
            }).start();
        } else {
            // Example: "3 al día, 2 mantienen deuda".
            String message = cuentasPagadas + " al día, " + cuentasNoPagadas + " mantienen deuda";
            Log.d("AccountCheckService", message);
            updateNotification(message);
            stopSelf(); // Stop the service when all accounts are processed
        }
    }

    private void notifyAccountStatus(String account, boolean isCancelled) {
        // isCancelled true means the account was found without debt.
        String message = isCancelled ? "Cuenta cancelada: " + account : "Cuenta no cancelada: " + account;
        Log.d("AccountCheckService", message);
        updateNotification(message);
    }

    private void updateNotification(String message) {
        Notification notification = createNotification(message);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private Notification createNotification(String message) {
        // The title shows progress, for example "Verificación de cuentas 2/5" after two accounts
        // out of five.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Verificación de cuentas "+(cuentasNoPagadas+cuentasPagadas)+"/"+sizeAccounts)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    private void createNotificationChannel() {
        // Channels exist only from Android O; on older versions the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Account Check",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
