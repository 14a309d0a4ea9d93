/*
 * Shows a transparent window as wide as the screen and speaks a fixed Spanish reminder about
 * uploading data through TextToSpeech as soon as it is created, then releases the engine in
 * onDestroy.
 */
package com.j122010.regisli0n;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class AlarmaSubidaInformacion extends AppCompatActivity {
    private TextToSpeech tts;
    private static final String TAG = "ActivityAlarma";

    private void speakMessage(final  String message) {

        // The engine starts asynchronously, so on the first call the message is captured and
        // spoken from onInit once the status arrives; later calls reuse the engine and speak at
        // once.
        if (tts == null) {
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        try {
                            // The device default locale is used only when setLanguage throws.
                            tts.setLanguage(new Locale("es", "MX"));
                        }catch(Exception ea){tts.setLanguage(Locale.getDefault());}

                        // QUEUE_FLUSH drops any speech still queued, so only the newest message
                        // plays.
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

    //Alarma para la subida de la información
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width is set to the screen width in pixels and height wraps the layout.
        getWindow().setLayout(getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_alarma_subida_informacion);
        speakMessage("Hola, sube la información por favor, recuerda que pasada las 4pm, la información no sincronizada se marcará como no ejecutada");
    }

    @Override
    protected void onDestroy() {
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }
}
