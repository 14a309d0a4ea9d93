/*
 * Builds and posts a status bar notification from its constructor, with a title, text and a large
 * icon taken from a drawable resource id. On Android 8 and later it first registers the channel
 * ID, which is needed to post there; registering an existing channel again does not create a
 * second one. Posting with an idNot already in use replaces that notification.
 */
package com.j122010.regisli0n;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class NotificationesBarraDeEstado {
    public NotificationesBarraDeEstado(Context context, Integer idNot, String text, String titulo, int img){

        NotificationCompat.Builder notification;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("ID", "NAME", importance);
            manager.createNotificationChannel(notificationChannel);
            notification = new NotificationCompat.Builder(context,notificationChannel.getId());
        } else {
            notification = new NotificationCompat.Builder(context);
        }

        notification.setSmallIcon(R.mipmap.blanklogo)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), img))
        .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                .setContentTitle(titulo)
                .setContentText(text)
                .setContentInfo("")
                .setPriority(Notification.PRIORITY_MAX)
                .setTicker("Regisli0n")
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        manager.notify(idNot, notification.build());
    }
}
