/*
 * Keeps a long-lived foreground service that holds a high-performance Wi-Fi lock and a Socket.IO
 * connection with unlimited reconnection attempts. On every connect it sends an identification
 * object built from the first value returned by consIdTrabajadorSQL. For each "msg-recibido" event
 * it copies the payload into instance fields. A text containing "RECORDATORIO" opens
 * AlarmaSubidaInformacion; any other text gets a notification with an image loaded through Glide
 * (or a plain one if loading fails) and is read aloud through TextToSpeech. The fields mensaje,
 * mensajeSpeak, idNot, img and nombres are shared by all events and overwritten by each new
 * message. onDestroy releases the lock, the socket and the speech engine.
 */
package com.j122010.regisli0n.servicios;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.j122010.regisli0n.AlarmaSubidaInformacion;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {

    private static final String TAG = "MessageService";
    /**
     * Two channels: this low-importance one carries the ongoing status notification and the
     * no-image fallback; CHANNEL_ID_EVENTOS, created with high importance, carries message
     * notifications that have images.
     */
    private static final String CHANNEL_ID = "Estado_servicio";
    private static final String CHANNEL_ID_EVENTOS = "eventos_canal"; // Canal de notificaciones de eventos
    private WifiManager.WifiLock wifiLock;
    private TextToSpeech tts;
    FuncionesBasicas fb = new FuncionesBasicas();
    String ssidActual = "";
    String mensaje = "";
    String mensajeSpeak = "";
    String nombres = "";
    /**
     * Holds the id of the latest message plus 1000; message notifications use it, while the status
     * notification uses id 1.
     */
    Integer idNot = 2;
    String img = "";
    private Socket mSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "start service Message");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Servicio de RegisCort")
                    .setContentText("En espera de eventos")
                    .setSmallIcon(R.drawable.ic_actividad)
                    .build();
        }

        // Id 1 is the status notification; message notifications use ids offset by 1000, so a
        // message id of 0 or above never replaces it.
        startForeground(1, notification);

        try {
            IO.Options options = new IO.Options();
            options.reconnection = true;
            options.reconnectionAttempts = Integer.MAX_VALUE; // Intentos de reconexión infinitos
            options.reconnectionDelay = 2000; // Retraso de 2 segundos entre intentos
            options.timeout = 10000; // Tiempo de espera para la conexión (10 segundos)

            // IO.socket only builds the client. The connection starts with mSocket.connect() at
            // the end of onCreate, after every listener is registered, so no early event is
            // missed.
            mSocket = IO.socket("https://eventos.example:8082", options);
        } catch (Exception e) {
        }

        //Mantener el wifi encendido
        WifiManager wifiManager;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WIFI_MODE_FULL_HIGH_PERF keeps the Wi-Fi radio fully active while the screen is off,
        // which lets the socket stay connected; onDestroy releases it.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "SocketLock");
        wifiLock.acquire();

        //Obtener los datos del trabajador
        String[] trab = fb.consIdTrabajadorSQL(getApplicationContext());

        // Configura el escuchador para el evento "connect"
        mSocket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                try {
                    // Runs on every connect, reconnects included, so the server gets the
                    // identification again each time. The string uses single quotes and unquoted
                    // keys, which org.json's lenient parser accepts.
                    mSocket.emit("indentificador", new JSONObject("{tecnico: \'" + trab[0] + "\',so:\'Android\',version:\'" + Build.VERSION.RELEASE + "\'}"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                Log.d(TAG, "Conectado al servidor");
            }
        }).on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // args[0] carries the error object supplied by the client library.
                Log.e(TAG, "Error de conexión: " + args[0].toString());
            }
        }).on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "Desconectado del servidor");
            }
        }).on("msg-recibido", new Emitter.Listener() { // Configura el escuchador para el evento "msg-recibido"
            @Override
            public void call(Object... args) {

                try {
                    // The payload is an array: [0] numeric id, [1] text, [2] sender name, [3] a
                    // prefix spoken before the text. With id 25 the notification id is 1025 and
                    // the image is 25.jpg. A short array or a non-numeric id is logged, and the
                    // message is dropped.
                    JSONArray data = (JSONArray) args[0];
                    // data.get throws JSONException for a missing index, which the catch below
                    // handles.
                    Log.d(TAG, "Mensaje recibido: " + data.get(0).toString() + " " + data.get(1).toString());

                    mensaje = data.get(1).toString();
                        // The spoken text is the prefix from index 3 followed by the message text.
                        mensajeSpeak = data.get(3).toString() + " " + data.get(1).toString();
                    idNot = Integer.parseInt(data.get(0).toString()) + 1000;
                    img = "https://imagenes.example/app_cortes/regiscort/modulos/licencias/img/" + data.get(0).toString() + ".jpg";
                    nombres = data.get(2).toString();

                } catch (Exception e) {
                    Log.e(TAG, "Error al obtener el mensaje", e);
                    return;
                }
                // Each message's own text, title and id go to its notification, even if another
                // message arrives before its image loads.
                final String texto = mensaje, titulo = nombres;
                // Unboxes the current idNot so the Glide callbacks keep this message's id.
                final int id = idNot;

                // Reminder messages open the activity only; they get no notification and are not
                // spoken.
                if (mensaje.contains("RECORDATORIO")) {
                    // Crea un Intent explícito para iniciar la nueva actividad
                    Intent activityIntent = new Intent(getApplicationContext(), AlarmaSubidaInformacion.class);
                    // Required because the activity is started from a service context, not from
                    // another activity.
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Agrega la bandera FLAG_ACTIVITY_NEW_TASK
                    // Inicia la nueva actividad
                    startActivity(activityIntent);
                } else {
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(img)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                    // The small icon is scaled down to 48 by 48 pixels, while the
                                    // large icon uses the full bitmap.
                                    Bitmap smallIconBitmap = getResizedBitmap(resource, 48, 48);
                                    IconCompat smallIconCompat = IconCompat.createWithBitmap(smallIconBitmap);

                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(MessageService.this, CHANNEL_ID_EVENTOS)
                                            .setSmallIcon(smallIconCompat)
                                            .setLargeIcon(resource)
                                            .setContentTitle(titulo)
                                            .setContentText(fb.tiempoActual("h") + " " + texto)
                                            .setPriority(NotificationCompat.PRIORITY_HIGH);

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    // A later message with the same payload id reuses this id and
                                    // replaces this notification.
                                    notificationManager.notify(id, builder.build());
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    // Este método se llama cuando el recurso es liberado de memoria.
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);

                                    // Mostrar una notificación sin imagen si Glide falla al cargar la imagen
                                    showNotification(id, titulo, fb.tiempoActual("h") + " " + texto, R.drawable.ic_actividad);
                                }
                            });
                    // Speech starts right after the image request is queued, without waiting for
                    // the image, and reads the shared mensajeSpeak field.
                    speakMessage(mensajeSpeak);
                }
            }
        });

        mSocket.connect(); // Conecta el socket
    }

    /**
     * Scales by drawing onto a new canvas, so the aspect ratio is not kept: a 96 by 64 image gets
     * factors 0.5 and 0.75 and fills the whole 48 by 48 square.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizedBitmap);
        canvas.scale(scaleWidth, scaleHeight);
        canvas.drawBitmap(bm, 0, 0, null);
        return resizedBitmap;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may recreate the service after killing it; all setup lives in onCreate, so it
        // runs again on that restart.
        return START_STICKY; // El servicio se reiniciará automáticamente si es terminado por el sistema
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Estado de RegisLect",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }

            // Crear el canal de notificaciones de eventos (y nuevos mensajes)
            NotificationChannel eventosChannel = new NotificationChannel(
                    CHANNEL_ID_EVENTOS,
                    "Eventos de RegisLect",
                    NotificationManager.IMPORTANCE_HIGH
            );
            NotificationManager manager1 = getSystemService(NotificationManager.class);
            if (manager1 != null) {
                manager1.createNotificationChannel(eventosChannel);
            }
        }
    }

    /**
     * The builder is created only from Android O and always uses the status channel; drawableNot
     * sets the small icon.
     */
    private void showNotification(int idNot, String title, String message, int drawableNot) {
        Notification.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(drawableNot);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(idNot, notificationBuilder.build());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null; // No se usa binding en este servicio
    }

    private void speakMessage(String message) {
        // The engine is created on the first message and initializes asynchronously, so that first
        // message is spoken from onInit. Later messages are spoken directly, and QUEUE_FLUSH cuts
        // off anything still being read.
        if (tts == null) {
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        tts.setLanguage(Locale.getDefault());
                        // This call overrides the default locale set just above, so Mexican
                        // Spanish is requested.
                        tts.setLanguage(new Locale("es", "MX")); // Establecer idioma a español de México
                        tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, null);
                    } else {
                        Log.e(TAG, "TextToSpeech initialization failed");
                    }
                }
            });
        } else {
            tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate acquired: the Wi-Fi lock only if still held, then the socket,
        // and the speech engine if a message created it.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (mSocket != null) {
            mSocket.disconnect();
        }
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }
}
